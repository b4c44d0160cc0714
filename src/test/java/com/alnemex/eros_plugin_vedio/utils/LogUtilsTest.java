/*
 * Checks that LogUtils.LogE writes its message unchanged as a single error-level entry under the
 * tag "player : ".
 */
package com.alnemex.eros_plugin_vedio.utils;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Test
    public void logsAtErrorLevelUnderPlayerTag() {
        LogUtils.LogE("paused");
        // ShadowLog holds the entries Robolectric captured, so the exact tag can be looked up.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("player : ");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("paused", logs.get(0).msg);
    }
}
