/*
 * Checks that the chart component passes its JSON options to the page in its WebView and turns
 * messages from that page into click events. Events fired on the Weex instance are recorded as
 * [type, params] pairs, and the WebView's shadow reports the last script it evaluated.
 */
package com.mironor.erospuugin_input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mironor.erospuugin_input.component.ICChart;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ICChartTest {

    @Test
    public void optionsReachPageAndPageMessagesFireClick() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        List<Object> events = new ArrayList<>();
        instance.setEventListener((type, params) -> events.add(List.of(type, params)));
        WXVContainer page = new WXVContainer(instance, new WXDomObject(), null, false);
        page.createView();
        activity.setContentView(page.getHostView());
        ICChart chart = new ICChart(instance, new WXDomObject(), page, false);
        chart.createView();
        chart.setLayout(300, 200);

        chart.setChartInfo("{\"series\":[1]}");
        // Both setters are expected to wrap the JSON, unchanged, in a setOption(...) call.
        assertEquals("setOption({\"series\":[1]})", shadowOf(chart.getHostView()).getLastEvaluatedJavascript());
        chart.setOptions("{\"series\":[2]}");
        assertEquals("setOption({\"series\":[2]})", shadowOf(chart.getHostView()).getLastEvaluatedJavascript());

        // the page's script calls the bridge on a thread of its own
        ICChart.HandleMessage bridge = (ICChart.HandleMessage) shadowOf(chart.getHostView()).getJavascriptInterface("ICChart");
        // Joining the thread makes sure postMessage has returned before the events list is
        // checked.
        Thread script = new Thread(() -> bridge.postMessage("tap"));
        script.start();
        script.join();
        // There is no event yet, because the click is expected to be queued for the main thread
        // rather than fired on the script's thread.
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the looper should deliver exactly one click, with status 1, the fixed message and
        // the page's string as data; Map.of equality ignores key order.
        assertEquals(List.of(List.of("click", Map.of("status", 1, "message", "消息返回成功", "data", "tap"))), events);
    }
}
