/*
 * Checks the input component's own number keyboard under Robolectric: focusing it shows the
 * keyboard instead of the system soft input, key presses edit the text and fire throttled events,
 * and confirm, blur and back remove the keyboard. JUnit builds a new instance for each test
 * method, so every test gets a fresh fixture whose listener records each event as "type:value".
 * Keys are pressed by sending touch events to their centres, and a null keyboard lookup is how a
 * test checks the keyboard was removed.
 */
package com.mironor.erospuugin_input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.mironor.erospuugin_input.component.ICInput;
import com.mironor.erospuugin_input.keyboard.BaseKeyboard;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ICInputTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> mEvents = new ArrayList<>();
    private final ICInput mInput;

    public ICInputTest() {
        WXSDKInstance instance = new WXSDKInstance(mActivity);
        instance.setEventListener((type, params) -> mEvents.add(type + ":" + params.get("value")));
        WXVContainer page = new WXVContainer(instance, new WXDomObject(), null, false);
        page.createView();
        mActivity.setContentView(page.getHostView());
        mInput = new ICInput(instance, new WXDomObject(), page, false);
        mInput.createView();
        // Runs the work the component posted while creating its view, so each test starts with an
        // idle main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only direct children of the content frame are searched, so the keyboard is expected to sit
     * there beside the page's view.
     */
    private KeyboardView keyboard() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof KeyboardView) {
                return (KeyboardView) content.getChildAt(i);
            }
        }
        return null;
    }

    /** Touches the key with this label. */
    private void press(String label) {
        KeyboardView view = keyboard();
        // A label with no matching key falls through and presses nothing, so a typo shows up only
        // as a later failed assertion.
        for (Keyboard.Key key : view.getKeyboard().getKeys()) {
            if (label.equals(key.label.toString())) {
                // Aiming at the key's centre keeps the touch inside its bounds.
                float x = key.x + key.width / 2f;
                float y = key.y + key.height / 2f;
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event follows 10 ms after the down event, which makes a plain tap; idling
                // then runs whatever the key handler posted.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    @Test
    public void focusShowsNumberKeyboardDrawnWithKeyStyleAndKeysType() {
        mInput.focus();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard().isShown());
        // The system soft input is expected to stay hidden while the custom keyboard shows.
        assertFalse(shadowOf(mActivity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        final Map<String, float[]> texts = new HashMap<>();
        // This canvas records each label's colour and text size in drawText, and a label drawn
        // twice keeps its last values.
        keyboard().draw(new Canvas(Bitmap.createBitmap(1080, 1000, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.put(text, new float[] {paint.getColor(), paint.getTextSize()});
            }
        });
        assertEquals(Color.WHITE, texts.get("确认")[0], 0);
        assertEquals(Color.BLACK, texts.get("1")[0], 0);
        // This is 20 sp converted to pixels with the activity's display metrics, the size number
        // keys are expected to use.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, mActivity.getResources().getDisplayMetrics());
        assertEquals(size, texts.get("1")[1], 0.01);
        BaseKeyboard.KeyStyle style = ((BaseKeyboard) keyboard().getKeyboard()).getKeyStyle();
        for (Keyboard.Key key : keyboard().getKeyboard().getKeys()) {
            Drawable background = style.getKeyBackground(key);
            // Only the confirm key is expected to use its iconPreview drawable as its background;
            // every other key gets a state-list drawable.
            assertTrue(key.label.equals("确认") ? background == key.iconPreview : background instanceof StateListDrawable);
        }

        press("1");
        press(".");
        press("2");
        press("删除");
        // Delete removes the "2" and leaves "1.", yet only the first press fires an event, because
        // all four presses fall inside the 200 ms window that the next test checks.
        assertEquals("1.", mInput.getHostView().getText().toString());
        assertEquals(List.of("onEvent:1"), mEvents);
        mInput.blur();
        // Blur is expected to take the keyboard out of the content frame, not just hide it.
        assertNull(keyboard());
    }

    @Test
    public void keyEventsFireAtMostOnceIn200ms() throws Exception {
        mInput.focus();
        press("1");
        press("2");
        // Sleeping 250 ms, past the 200 ms window, lets the delete press fire; the "2" was
        // swallowed because it came inside the window after "1".
        Thread.sleep(250);
        press("删除");
        assertEquals(List.of("onEvent:1", "onEvent:touchDelete"), mEvents);
    }

    @Test
    public void confirmOnEmptyInputAsksForContentAndBlurs() {
        mInput.focus();
        press("确认");
        // Confirm on empty text is expected to show the toast "请输入内容" and then drop both the focus
        // and the keyboard.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(mInput.getHostView().hasFocus());
        assertNull(keyboard());
    }

    @Test
    public void backHidesKeyboardOnlyWhileItShows() {
        mInput.focus();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the keyboard shows, back is consumed and closes both the keyboard and the focus.
        assertTrue(mInput.getHostView().dispatchKeyEvent(back));
        assertNull(keyboard());
        assertFalse(mInput.getHostView().hasFocus());
        // Once the keyboard is gone, a second back is not consumed and is left to normal handling.
        assertFalse(mInput.getHostView().dispatchKeyEvent(back));
    }
}
