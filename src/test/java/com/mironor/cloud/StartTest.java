/*
 * Launches SplashActivity against a local HTTPS server and checks that start-up sends exactly the
 * app update request and the bundle update request.
 */
package com.mironor.cloud;

import static org.junit.Assert.assertEquals;

import com.mironor.cloud.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashChecksAppAndBundleUpdates() throws Exception {
        // A concurrent set, because the server thread adds paths while the test thread polls the
        // size; a repeated path counts only once.
        final Set<String> paths = new ConcurrentSkipListSet<>();
        try (MockWebServer server = UpdateServer.start(5566, true, request -> {
            paths.add(request.getPath());
            // App update paths are answered with version 1, the same number the query sends; every
            // other path gets resCode 4000.
            return new MockResponse().setBody(request.getPath().startsWith("/common")
                    ? "{\"Android\":{\"version\":1,\"url\":\"\",\"note\":\"\",\"constraint\":false}}"
                    : "{\"resCode\":4000}");
        })) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            UpdateServer.waitFor(() -> paths.size() == 2);
        }
        assertEquals(Set.of("/common/api/appUpdate/last?version=1", "/app/bundleUpdate?isDiff=true&jsVersion="), paths);
    }
}
