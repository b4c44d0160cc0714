/*
 * Weex text input that swaps the system soft keyboard for a custom number keyboard. When the edit
 * view is created, appleStyleAfterCreated builds the keyboard manager and number keyboard and
 * binds them to it; onViewFocusChange, the key listener and focus/blur all depend on those fields,
 * so nothing may touch them before that step. On focus gain the system IME is hidden and the
 * manager is told to show its own keyboard. Key presses on the custom keyboard reach JS as
 * throttled "onEvent" events, and back or "touchEnter" drops focus.
 */
package com.mironor.erospuugin_input.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mironor.erospuugin_input.R;
import com.mironor.erospuugin_input.keyboard.BaseKeyboard;
import com.mironor.erospuugin_input.keyboard.KeyboardManager;
import com.mironor.erospuugin_input.keyboard.NumberKeyboard;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;

import java.util.HashMap;
import java.util.Map;

@Component(lazyload = false)
public class ICInput extends AbstractEditComponent {
    /**
     * Set in appleStyleAfterCreated and null before it; passed to the keyboard manager's focus
     * listener.
     */
    private EditText mEditText;
    /**
     * Time of the last forwarded keyboard event; -1 means none yet, so the first event always
     * passes.
     */
    private long latestEventTime = -1;
    private NumberKeyboard numberKeyboard;
    private KeyboardManager keyboardManagerNumber;
    /**
     * Time of the last handled focus gain, used to drop repeated gains that arrive within 150 ms.
     */
    long latestFocusTime = -1;
    private Context mContext;

    public ICInput(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
        this.mContext = instance.getContext();
    }

    @Deprecated
    public ICInput(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        // Delegates to the other constructor, so setting mContext again stores the same value.
        this(instance, dom, parent, isLazy);
        this.mContext = instance.getContext();
    }

    @Override
    public synchronized void onViewFocusChange(final boolean hasFocus) {
        // A gain at t=1000 followed by one at t=1100 ignores the second (100 < 150), while a gain
        // at t=1200 is handled; loss of focus is always forwarded.
        if (hasFocus) {
            if (System.currentTimeMillis() - latestFocusTime < 150) {
                return;
            }
            latestFocusTime = System.currentTimeMillis();
            InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the system IME so only the custom keyboard appears on screen.
            inputMethodManager.hideSoftInputFromWindow(getHostView().getWindowToken(), 0);
            keyboardManagerNumber.editorFocusChangeListener.onFocusChange(mEditText, true);
        } else {
            keyboardManagerNumber.editorFocusChangeListener.onFocusChange(mEditText, false);
        }
    }

    public void onKeyboardEvent(String event) {
        // Dropped events do not move latestEventTime, so the 200 ms window counts from the last
        // sent event: with events at 0, 150 and 250 ms, 0 fires, 150 is dropped, and 250 fires.
        if (latestEventTime == -1 || System.currentTimeMillis() - latestEventTime > 200) {
            latestEventTime = System.currentTimeMillis();
            Map<String, Object> params = new HashMap<>();
            params.put("value", event);
            this.fireEvent("onEvent", params);
        }
    }

    @Override
    protected void appleStyleAfterCreated(WXEditText editActionView) {
        super.appleStyleAfterCreated(editActionView);
        this.mEditText = editActionView;

        // Plain text input type; digits come from the custom keyboard rather than the system one.
        editActionView.setInputType(InputType.TYPE_CLASS_TEXT);
        editActionView.setTextColor(Color.BLACK);
        // 设置不可转行
        editActionView.setSingleLine();
        //自定义键盘管理
        keyboardManagerNumber = new KeyboardManager(mContext);
        //数字键盘
        initNumberKeyboard();
        //数字键盘指定数据输入框
        keyboardManagerNumber.bindToEditor(editActionView, numberKeyboard);
        editActionView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back is consumed only while the custom keyboard is showing; in that case the
                // keyboard is hidden and focus cleared, following the same parent call then
                // clearFocus order as blur(). Otherwise false is returned and the key event goes
                // on as normal.
                if (keyboardManagerNumber.isKeyboardVisible()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            keyboardManagerNumber.hideSoftKeyboard();
                            WXEditText editText = getHostView();
                            if (editText != null && editText.hasFocus()) {
                                if (getParent() != null) {
                                    getParent().interceptFocus();
                                }
                                editText.clearFocus();
                            }
                            result = true;
                            break;
                    }

                }
                return result;
            }
        });
    }

    @JSMethod
    @Override
    public void focus() {
        // Does nothing without a host view or when the view already has focus; otherwise the
        // parent's ignoreFocus is called before the focus request.
        WXEditText editActionView = getHostView();
        if (editActionView == null) {
            return;
        }

        if (!editActionView.hasFocus()) {
            if (getParent() != null) {
                getParent().ignoreFocus();
            }
            editActionView.requestFocus();//获取焦点 光标出现

            editActionView.setFocusable(true);
            editActionView.setFocusableInTouchMode(true);
        }
    }

    @JSMethod
    @Override
    public void blur() {
        // Mirror of focus(): when focused, the parent's interceptFocus is called and then focus is
        // cleared, which in turn reaches onViewFocusChange with false.
        WXEditText editActionView = getHostView();
        if (editActionView == null) {
            return;
        }
        if (editActionView.hasFocus()) {
            if (getParent() != null) {
                getParent().interceptFocus();
            }
            editActionView.clearFocus();
        }
    }

    /**
     * Must run before bindToEditor, which receives numberKeyboard; installs the done, key-event
     * and key-style callbacks on it.
     */
    private void initNumberKeyboard() {
        numberKeyboard = new NumberKeyboard(mContext, NumberKeyboard.DEFAULT_NUMBER_XML_LAYOUT);
        // 设置确定按钮的点击事件
        numberKeyboard.setActionDoneClickListener(new NumberKeyboard.ActionDoneClickListener() {
            @Override
            public void onActionDone(CharSequence content) {
                // Exact string match, so only empty text, "0" or "0.0" shows the toast; "00" or
                // "0.00" do not.
                if (TextUtils.isEmpty(content) || content.toString().equals("0") || content.toString().equals("0.0")) {
                    Toast.makeText(mContext, "请输入内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        numberKeyboard.setActionDownListener(new NumberKeyboard.ActionDownListener() {
            @Override
            public void onEvent(String event) {
                // "touchEnter" removes focus from the input instead of reaching JS; every other
                // event goes through the throttle in onKeyboardEvent.
                if ("touchEnter".equals(event)) {
                    blur();
                } else {
                    onKeyboardEvent(event);
                }
            }
        });
        numberKeyboard.setKeyStyle(new BaseKeyboard.KeyStyle() {
            @Override
            public Drawable getKeyBackground(Keyboard.Key key) {
                // A key's iconPreview serves as its background when set; otherwise the shared
                // number-key drawable is used.
                if (key.iconPreview != null) {
                    return key.iconPreview;
                } else {
                    return ContextCompat.getDrawable(mContext, R.drawable.key_number_bg);
                }
            }

            @Override
            public Float getKeyTextSize(Keyboard.Key key) {
                // Converts 20 sp with the display's scaled density, for example 40 px when the
                // scaled density is 2.0.
                return convertSpToPixels(mContext, 20);
            }

            @Override
            public Integer getKeyTextColor(Keyboard.Key key) {
                // Only the key labelled "确认" gets an explicit white text colour; every other key
                // returns null.
                if ("确认".equals(key.label.toString())) {
                    return mContext.getResources().getColor(R.color.white);
                } else {
                    return null;
                }
            }

            @Override
            public CharSequence getKeyLabel(Keyboard.Key key) {
                // Returns null for every key.
                return null;
            }
        });

    }

    public float convertSpToPixels(Context context, float sp) {
        // Turns an sp value into pixels using the current display metrics, which include the
        // user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected MeasureOutput measure(int width, int height) {
        return super.measure(width, height);
    }

}
