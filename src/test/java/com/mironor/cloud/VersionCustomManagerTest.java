/*
 * Tests VersionCustomManager's bundle update flow end to end against a local HTTPS server on port
 * 5566. check() answers the first request and returns the dialog it opens. update() then presses
 * that dialog's confirm button while a second server answers the downloads and follow-up requests.
 * mPaths collects every request path from both servers in order: index 0 is the check, and later
 * indexes show which requests followed. The cases cover native APK updates, full packages, diffs
 * applied to the stored bundle.zip, fallback from a failed diff to a full package, md5 refusal,
 * and result codes that are ignored.
 */
package com.mironor.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.benmu.framework.manager.impl.FileManager;
import com.benmu.framework.utils.Md5Util;
import com.mironor.cloud.activity.SplashActivity;
import com.mironor.cloud.update.RequestUpdateCallbackImp;
import com.mironor.cloud.update.VersionCustomManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import io.sigpipe.jbsdiff.Diff;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VersionCustomManagerTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Temp bundle folder, inspected for bundle.zip, patch.zip and temp_pages.zip; the diff test
     * presets bundle.zip here.
     */
    private final File mTempDir = FileManager.getTempBundleDir(mActivity);
    /**
     * Written by the server threads and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> mPaths = new CopyOnWriteArrayList<>();

    /**
     * Builds a resCode 0 answer whose storePath always points at /new.apk, the file that native
     * updates download.
     */
    private static String version(boolean isDiff, String type, String path) {
        return "{\"resCode\":0,\"isDiff\":" + isDiff + ",\"data\":{\"type\":\"" + type + "\",\"path\":\"" + path
                + "\",\"storePath\":\"https://update.example:5566/new.apk\"}}";
    }

    /** A bundle zip with its md5.json; a bad one's jsVersion doesn't match its files. */
    private static byte[] bundle(String js, boolean good) throws Exception {
        // For js "full", index.js's md5 is md5("full"), and a good jsVersion is the md5 of that
        // md5, the value later expected in downloadVersion.
        String md5 = Md5Util.getMd5code(js);
        String md5json = "{\"jsVersion\":\"" + (good ? Md5Util.getMd5code(md5) : "bad") + "\",\"android\":\"1\",\"timestamp\":1,"
                + "\"filesMd5\":[{\"page\":\"index.js\",\"md5\":\"" + md5 + "\"}]}";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("md5.json"));
            zip.write(md5json.getBytes("UTF-8"));
            zip.putNextEntry(new ZipEntry("index.js"));
            zip.write(js.getBytes("UTF-8"));
        }
        return out.toByteArray();
    }

    private static MockResponse body(byte[] bytes) {
        // Zip bytes go through a Buffer so the body is sent exactly as written.
        return new MockResponse().setBody(new Buffer().write(bytes));
    }

    /** Checks for a bundle update with this answer, then returns the dialog it opened. */
    private AlertDialog check(String answer) throws Exception {
        try (MockWebServer server = UpdateServer.start(5566, true, request -> {
            mPaths.add(request.getPath());
            return new MockResponse().setBody(answer);
        })) {
            new VersionCustomManager(mActivity).checkVersion(new RequestUpdateCallbackImp());
            // The wait also ends on any log under the VersionCustomManager tag, so an answer that
            // opens no dialog still returns.
            UpdateServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    || ShadowLog.getLogsForTag("VersionCustomManager").size() > 0);
        }
        // The latest dialog overall, which is null when the answer opened none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses the update dialog's button while the server answers. */
    private void update(AlertDialog dialog, Function<RecordedRequest, MockResponse> answer, Callable<Boolean> done) throws Exception {
        try (MockWebServer server = UpdateServer.start(5566, true, request -> {
            mPaths.add(request.getPath());
            return answer.apply(request);
        })) {
            // The server must already be running when the click starts the next requests.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            UpdateServer.waitFor(done);
        }
    }

    private String downloadVersion() {
        // The downloadVersion stored in the "bm_framework" preferences, or "" if it was never
        // written.
        return mActivity.getSharedPreferences("bm_framework", 0).getString("downloadVersion", "");
    }

    @Test
    public void nativeOpensApkDialogWithoutAnotherRequest() throws Exception {
        // For the native type, the dialog offers the APK at storePath; pressing confirm fetches
        // only /new.apk, so there are two requests in all.
        AlertDialog dialog = check(version(false, "native", ""));
        assertEquals("更新", shadowOf(dialog).getTitle());
        assertEquals("新版本：2\n\n应用升级", shadowOf(dialog).getMessage());
        update(dialog, request -> new MockResponse().setBody("APK"), () -> !dialog.isShowing());
        assertEquals("/new.apk", mPaths.get(1));
        assertEquals(2, mPaths.size());
    }

    @Test
    public void fullPackageIsCheckedUnpackedAndAsksToRestart() throws Exception {
        byte[] zip = bundle("full", true);
        String full = version(false, "weex", "https://update.example:5566/full.zip");
        AlertDialog dialog = check(full);
        // Every path except /full.zip gets the same full answer again, which serves the re-check
        // sent after the click.
        update(dialog, request -> request.getPath().equals("/full.zip") ? body(zip) : new MockResponse().setBody(full),
                () -> "更新成功，应用将重启！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // After the click the manager asks again, with isDiff=false and an empty jsVersion, before
        // it downloads.
        assertEquals("/app/bundleUpdate?isDiff=false&jsVersion=", mPaths.get(1));
        assertEquals("full", new String(Files.readAllBytes(new File(FileManager.getBundleDir(mActivity), "index.js").toPath())));
        // The downloaded zip is kept as the temp bundle.zip, which the diff test uses as the base
        // to patch.
        assertArrayEquals(zip, Files.readAllBytes(new File(mTempDir, "bundle.zip").toPath()));
        assertTrue(downloadVersion().contains(Md5Util.getMd5code(Md5Util.getMd5code("full"))));

        // Confirming the restart dialog starts SplashActivity again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(mActivity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void diffPatchesInstalledBundle() throws Exception {
        byte[] old = bundle("old", true);
        byte[] next = bundle("new", true);
        // Presets the stored bundle that the patch is applied to.
        Files.write(new File(mTempDir, "bundle.zip").toPath(), old);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // A jbsdiff patch from the old bundle to the new one; every request below is answered with
        // it.
        Diff.diff(old, next, patch);
        AlertDialog dialog = check(version(true, "weex", "https://update.example:5566/patch"));
        update(dialog, request -> body(patch.toByteArray()),
                () -> "更新成功，应用将重启！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertTrue(downloadVersion().contains(Md5Util.getMd5code(Md5Util.getMd5code("new"))));
        assertEquals("new", new String(Files.readAllBytes(new File(FileManager.getBundleDir(mActivity), "index.js").toPath())));
        // After patching, patch.zip and temp_pages.zip are gone, and bundle.zip holds the new zip
        // byte for byte.
        assertFalse(new File(mTempDir, "patch.zip").exists());
        assertArrayEquals(next, Files.readAllBytes(new File(mTempDir, "bundle.zip").toPath()));
        assertFalse(new File(mTempDir, "temp_pages.zip").exists());
    }

    @Test
    public void failedDiffFallsBackToFullPackageAndBadMd5IsRefused() throws Exception {
        // A bad bundle: its jsVersion is "bad" rather than the md5 of its file md5s, so the check
        // refuses it with a toast.
        byte[] bad = bundle("bad", false);
        String full = version(false, "weex", "https://update.example:5566/full.zip");
        // /missing answers 404, so the diff fails; mPaths then holds the check, /missing, and the
        // isDiff=false re-check at index 2.
        AlertDialog dialog = check(version(true, "weex", "https://update.example:5566/missing"));
        update(dialog, request -> request.getPath().equals("/missing") ? new MockResponse().setResponseCode(404)
                        : request.getPath().equals("/full.zip") ? body(bad) : new MockResponse().setBody(full),
                () -> "更新校验失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("/app/bundleUpdate?isDiff=false&jsVersion=", mPaths.get(2));
        // A refused package leaves neither temp_pages.zip nor bundle.zip behind.
        assertFalse(new File(mTempDir, "temp_pages.zip").exists());
        assertFalse(new File(mTempDir, "bundle.zip").exists());
    }

    @Test
    public void diffWithoutInstalledBundleFallsBackToFullPackageAndItsFailedCheckIsReported() throws Exception {
        // No bundle.zip exists to patch; /patch sends a single byte, and every other request gets
        // a 500.
        AlertDialog dialog = check(version(true, "weex", "https://update.example:5566/patch"));
        update(dialog, request -> request.getPath().equals("/patch") ? body(new byte[1]) : new MockResponse().setResponseCode(500),
                () -> ShadowToast.getTextOfLatestToast() != null);
        // The fallback re-check is request 2, and the toast carries its 500 error.
        assertEquals("/app/bundleUpdate?isDiff=false&jsVersion=", mPaths.get(2));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("HTTP 500"));
    }

    @Test
    public void resCode401And4000DoNothing() throws Exception {
        // Neither result code opens a dialog; check returns once the manager logs.
        assertEquals(null, check("{\"resCode\":401}"));
        // Clears the first check's log so that the second wait cannot end on it.
        ShadowLog.clear();
        assertEquals(null, check("{\"resCode\":4000}"));
    }
}
