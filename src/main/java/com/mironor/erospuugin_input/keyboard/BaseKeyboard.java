/*
 * Keyboard base that keeps the EditText its keys should edit, plus an optional KeyStyle used when
 * drawing keys; subclasses turn each key code into an edit in onKey.
 */
package com.mironor.erospuugin_input.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.widget.EditText;

/**
 * 自定义键盘基类：按键输入到绑定的输入框，按键样式由 KeyStyle 决定。
 */
public abstract class BaseKeyboard extends Keyboard {

    /**
     * 每个按键的样式，返回 null 用默认值。
     */
    public interface KeyStyle {
        Drawable getKeyBackground(Key key);

        Float getKeyTextSize(Key key);

        Integer getKeyTextColor(Key key);

        CharSequence getKeyLabel(Key key);
    }

    protected EditText mEditText;
    private KeyStyle mKeyStyle;

    public BaseKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public KeyStyle getKeyStyle() {
        return mKeyStyle;
    }

    public void setKeyStyle(KeyStyle keyStyle) {
        mKeyStyle = keyStyle;
    }

    /**
     * Called with the pressed key's primary code; setEditText must come first, because subclasses
     * edit mEditText.
     */
    public abstract void onKey(int primaryCode);
}
