/*
 * Drives the Qiniu upload module against a local mock server and checks both the answers the
 * page's callback receives and the bytes that reach the service. Each upload builds a fresh module
 * on a new Weex instance. It also starts a server whose handler splits the multipart form and
 * stores the file under its key, then waits for a final answer that is not a keep-alive. The tests
 * cover progress followed by success, JPEG recompression of a large PNG on phone-sized screens,
 * and the failure answer and toast for a bad token.
 */
package com.mironor.qiniu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mironor.cloud.UpdateServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QiniuModuleTest {

    /**
     * Matches one multipart part: group 1 is the name from its disposition line, further header
     * lines are skipped up to the blank line, and group 2 is the body up to the next CRLF and
     * boundary dashes. DOTALL lets a binary body span lines.
     */
    private static final Pattern PART = Pattern.compile("name=\"(\\w+)\"[^\r\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL);
    /**
     * The token has three colon-separated parts; the last is the URL-safe Base64 of a JSON policy
     * with scope and deadline fields.
     */
    private static final String TOKEN = "ak:sign:" + Base64.getUrlEncoder().encodeToString("{\"scope\":\"b\",\"deadline\":4102444800}".getBytes());

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /** What the upload service received: each key's bytes. */
    private final Map<String, String> mUploads = new ConcurrentHashMap<>();

    /** Uploads the file through the module and returns what reached the page's callback. */
    private List<Object> upload(String token, String key, File file) throws Exception {
        QiniuModule module = new QiniuModule();
        module.mWXSDKInstance = new WXSDKInstance(mActivity);
        // Copy-on-write, because the module may call back from another thread while waitFor polls
        // the list.
        List<Object> answers = new CopyOnWriteArrayList<>();
        try (MockWebServer server = UpdateServer.start(80, false, request -> {
            Map<String, String> form = new ConcurrentHashMap<>();
            // ISO-8859-1 maps each byte to one char, so a binary body survives as a string and
            // converts back exactly.
            Matcher part = PART.matcher(request.getBody().readString(StandardCharsets.ISO_8859_1));
            while (part.find()) {
                form.put(part.group(1), part.group(2));
            }
            mUploads.put(form.get("key"), form.get("file"));
            // The reply carries the Base64 SHA-1 of the received bytes and the key, which the
            // tests expect to see echoed in the final answer.
            return new MockResponse().setHeader("X-Reqid", "r1").setHeader("Content-Type", "application/json")
                    .setBody("{\"hash\":\"" + hash(form.get("file")) + "\",\"key\":\"" + form.get("key") + "\"}");
        })) {
            JSONObject param = new JSONObject();
            param.put("token", token);
            param.put("key", key);
            param.put("path", file.getPath());
            module.uploadImage(param, new JSCallback() {
                @Override
                public void invoke(Object data) {
                    answers.add(data);
                }

                // Keep-alive calls are wrapped as ["alive", data] so they can be told apart from
                // the final invoke.
                @Override
                public void invokeAndKeepAlive(Object data) {
                    answers.add(List.of("alive", data));
                }
            });
            // The wait ends only once the last answer is a final invoke, so progress reports alone
            // never end it; the server closes after that.
            UpdateServer.waitFor(() -> answers.size() > 0 && !(answers.get(answers.size() - 1) instanceof List));
        }
        return answers;
    }

    private static String hash(String bytes) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes.getBytes(StandardCharsets.ISO_8859_1)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether this process still holds the file open (Linux lists its descriptors in /proc/self/fd). */
    private static boolean isOpen(File file) throws IOException {
        // The /proc/self/fd links point at resolved paths, so the file's path is resolved too
        // before the comparison.
        Path path = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(path);
                } catch (IOException e) {
                    return false; // closed while listed
                }
            });
        }
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(mActivity.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void uploadReportsProgressThenHashAndKey() throws Exception {
        List<Object> answers = upload(TOKEN, "img/a.txt", file("a.txt", "hello".getBytes()));
        assertEquals("hello", mUploads.get("img/a.txt"));
        // The first answer is expected to be a keep-alive progress report with status 2.
        assertEquals(2, ((JSONObject) ((List<?>) answers.get(0)).get(1)).getIntValue("status"));
        // Both hash and key are expected with "/" replaced by "-", so "img/a.txt" comes back as
        // "img-a.txt".
        assertEquals(JSON.parseObject("{\"status\":1,\"message\":\"上传成功\",\"data\":{\"hash\":\"" + hash("hello").replace("/", "-")
                + "\",\"key\":\"img-a.txt\"}}"), answers.get(answers.size() - 1));
    }

    @Test
    public void phoneRecompressesImagesAsJpegUnder500KbAndTabletLeavesThem() throws Exception {
        Bitmap noise = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int i = 0; i < 1000 * 1000; i++) {
            // Random opaque pixels from a fixed seed give a reproducible PNG that compresses
            // poorly, so it stays well above 500 KB.
            noise.setPixel(i % 1000, i / 1000, random.nextInt() | 0xff000000);
        }
        File png = new File(mActivity.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] original = Files.readAllBytes(png.toPath());

        upload(TOKEN, "p.png", png);
        byte[] sent = mUploads.get("p.png").getBytes(StandardCharsets.ISO_8859_1);
        // Every JPEG starts with 0xFF 0xD8, so these bytes were re-encoded; the size check allows
        // just under 501 KiB.
        assertTrue(sent[0] == (byte) 0xFF && sent[1] == (byte) 0xD8);
        assertTrue(sent.length < 501 * 1024);
        // The recompressed bytes are expected to replace the file on disk, and the file must no
        // longer be held open afterwards.
        assertArrayEquals(sent, Files.readAllBytes(png.toPath()));
        assertFalse(isOpen(png));

        // The xlarge qualifier gives a tablet-sized screen, where the image should upload
        // unchanged; it is rewritten from the saved bytes because p.png now holds the JPEG.
        RuntimeEnvironment.setQualifiers("xlarge");
        upload(TOKEN, "t.png", file("t.png", original));
        assertArrayEquals(original, mUploads.get("t.png").getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void badTokenReportsFailureAndToasts() throws Exception {
        File file = file("b.txt", "x".getBytes());
        List<Object> answers = upload("bad", "b.txt", file);
        // A bad token should give a single plain-string answer with status 700 and no progress
        // report; because it is not a List, it also ends the wait in upload.
        assertEquals(List.of("{status: 700 ,message: '上传失败',data:{null}}"), answers);
        assertEquals("文件上传失败！" + file.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
