package com.mironor.cloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.concurrent.Callable;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Test helpers: a server played by MockWebServer, and waiting on the main looper. */
public class UpdateServer {

    /**
     * Starts MockWebServer on this port; update.example and upload.qiniup.com name this machine (stubs/hosts).
     * Over https it shows update.example's test certificate, the one the tests' JVM trusts (surefire's argLine).
     */
    public static MockWebServer start(int port, boolean https, final Function<RecordedRequest, MockResponse> answer) throws Exception {
        MockWebServer server = new MockWebServer();
        if (https) {
            // The trust store file and its password also serve as the server's key store.
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            // false means TLS is served directly, not as a tunnel proxy.
            server.useHttps(context.getSocketFactory(), false);
        }
        // Every request is answered on the server's thread by the test's function.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer.apply(request);
            }
        });
        // Fixed port, so only one server can run at a time; each test closes its server before
        // starting the next.
        server.start(port);
        return server;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 rounds of 10ms each, 10 seconds in all. Idling runs the main-thread posts,
        // such as the HTTP replies.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more, so that a timeout fails with a message.
        assertTrue("timed out", condition.call());
    }
}
