/*
 * Drives UpdateManager against a local HTTPS server and checks the update dialog it builds. The
 * title and message come from the version and the note, and a forced update hides the negative
 * button. On confirm, the APK is downloaded and handed to the installer as a view intent. Both the
 * app's own answer format (updateApp) and the library's format (incrementUpdateApp) are covered.
 */
package com.mironor.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mironor.cloud.update.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /**
     * One Activity per test instance hosts the dialogs and is used to read started intents.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Checks with the app's answer, then returns the update dialog, or null when none opened. */
    private AlertDialog check(String answer, boolean libraryFormat) throws Exception {
        // Clears earlier dialogs, so each check sees only the dialogs it opened itself.
        ShadowDialog.reset();
        try (MockWebServer server = UpdateServer.start(5566, true, request -> new MockResponse().setBody(answer))) {
            if (libraryFormat) {
                new UpdateManager().incrementUpdateApp(mActivity);
                UpdateServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            } else {
                new UpdateManager().updateApp(mActivity);
                // updateApp shows a ProgressDialog first; its closing marks the end of the check,
                // whether or not an update dialog follows.
                ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
                assertTrue(progress.isShowing());
                UpdateServer.waitFor(() -> !progress.isShowing());
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so if the progress dialog is still the latest one,
        // no update dialog was opened.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private static String android(int version, String note, boolean constraint) {
        return "{\"Android\":{\"version\":" + version + ",\"url\":\"https://update.example:5566/app.apk\",\"note\":\""
                + note + "\",\"constraint\":" + constraint + "}}";
    }

    private static boolean forced(AlertDialog dialog) {
        // An update counts as forced when its negative button is not shown.
        return dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == View.GONE;
    }

    @Test
    public void newerVersionDownloadsApkAndHandsItToInstaller() throws Exception {
        AlertDialog dialog = check(android(2, "修复", false), false);
        assertEquals("是否升级到2版本？", shadowOf(dialog).getTitle());
        assertEquals("新版本：2\n\n修复", shadowOf(dialog).getMessage());
        assertFalse(forced(dialog));

        // A second server on the same port serves the APK bytes for the download started by the
        // positive button.
        try (MockWebServer server = UpdateServer.start(5566, true, request -> new MockResponse().setBody("APK"))) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            UpdateServer.waitFor(() -> !dialog.isShowing());
            assertEquals("/app.apk", server.takeRequest().getPath());
        }
        Intent install = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file named in the intent holds exactly what the server sent.
        assertEquals("APK", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
    }

    @Test
    public void forcedWhenTenVersionsAheadOrConstrained() throws Exception {
        // With constraint false, version 11 is forced and version 10 is not; constraint true
        // forces even version 2.
        assertTrue(forced(check(android(11, "x", false), false)));
        assertFalse(forced(check(android(10, "x", false), false)));
        assertTrue(forced(check(android(2, "x", true), false)));
    }

    @Test
    public void emptyNoteHasDefaultTextAndNoNewerVersionOpensNothing() throws Exception {
        // An empty note falls back to the default text, and version 1 opens no dialog at all.
        assertEquals("新版本：2\n\n修复一些问题，改善用户体验。", shadowOf(check(android(2, "", false), false)).getMessage());
        assertNull(check(android(1, "x", false), false));
    }

    @Test
    public void libraryFormatOpensDialog() throws Exception {
        // In the library format, the title uses new_version as given, and constraint true makes
        // the update forced.
        AlertDialog dialog = check("{\"update\":\"Yes\",\"new_version\":\"2.0\",\"apk_file_url\":\"https://update.example:5566/a.apk\","
                + "\"update_log\":\"log\",\"constraint\":true}", true);
        assertEquals("是否升级到2.0版本？", shadowOf(dialog).getTitle());
        assertTrue(forced(dialog));
    }
}
