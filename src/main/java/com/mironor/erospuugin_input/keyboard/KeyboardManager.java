/*
 * Replaces the system keyboard with custom keyboards drawn at the bottom of an Activity.
 * bindToEditor records which BaseKeyboard belongs to each EditText and turns off the system
 * keyboard for that editor. editorFocusChangeListener, installed by the caller, shows the bound
 * keyboard on focus and removes it on blur. While a keyboard is shown, mKeyboard holds it: the
 * view sends key presses to its onKey, and StyledKeyboardView draws its keys. Visibility is simply
 * whether the view is attached to a parent.
 */
package com.mironor.erospuugin_input.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义键盘管理：输入框获得焦点时在 Activity 底部显示它绑定的键盘，失去焦点时隐藏。
 */
public class KeyboardManager {

    private final Context mContext;
    private final KeyboardView mKeyboardView;
    /**
     * Keyed by the EditText instance, so binding the same editor again replaces its keyboard.
     */
    private final Map<EditText, BaseKeyboard> mKeyboards = new HashMap<>();
    /**
     * Set on each show and kept after hide; both key handling and drawing read it, so neither
     * works before the first show.
     */
    private BaseKeyboard mKeyboard;

    /**
     * Casts the view to EditText, so it belongs only on EditText views already bound through
     * bindToEditor.
     */
    public final View.OnFocusChangeListener editorFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                showSoftKeyboard((EditText) v);
            } else {
                hideSoftKeyboard();
            }
        }
    };

    public KeyboardManager(Context context) {
        mContext = context;
        mKeyboardView = new StyledKeyboardView(context);
        // Key previews are off, so the keys are painted only by the view's own onDraw.
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                mKeyboard.onKey(primaryCode);
            }

            // Presses, releases, text and swipes are ignored; only onKey is forwarded.
            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    // 输入框的焦点监听由调用方负责，这里不设置；系统键盘不再随焦点弹出
    public void bindToEditor(EditText editor, BaseKeyboard keyboard) {
        mKeyboards.put(editor, keyboard);
        editor.setShowSoftInputOnFocus(false);
    }

    /**
     * mContext must be an Activity. The view is attached to its content FrameLayout only once,
     * full width and aligned to the bottom, so focusing another editor just swaps the keyboard.
     */
    private void showSoftKeyboard(EditText editor) {
        mKeyboard = mKeyboards.get(editor);
        // The keyboard is pointed at this editor on every show, since one keyboard may be bound to
        // several editors.
        mKeyboard.setEditText(editor);
        mKeyboardView.setKeyboard(mKeyboard);
        if (mKeyboardView.getParent() == null) {
            ViewGroup content = ((Activity) mContext).findViewById(android.R.id.content);
            content.addView(mKeyboardView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
    }

    public void hideSoftKeyboard() {
        // Does nothing when already hidden; the bindings and mKeyboard are kept for the next show.
        if (mKeyboardView.getParent() != null) {
            ((ViewGroup) mKeyboardView.getParent()).removeView(mKeyboardView);
        }
    }

    public boolean isKeyboardVisible() {
        return mKeyboardView.getParent() != null;
    }

    /**
     * 按 KeyStyle 画每个按键：背景、文字、字号和颜色，null 用默认值。
     */
    private class StyledKeyboardView extends KeyboardView {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float mDefaultTextSize;

        StyledKeyboardView(Context context) {
            super(context, null);
            setBackgroundColor(0xFFD0D3D8);
            mPaint.setTextAlign(Paint.Align.CENTER);
            // The default text size is 18sp in pixels; e.g. at a scaled density of 2 it is 36px.
            mDefaultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                    context.getResources().getDisplayMetrics());
        }

        /**
         * super.onDraw is not called, so every key is drawn here: first the style's background if
         * there is one, then its label.
         */
        @Override
        public void onDraw(Canvas canvas) {
            BaseKeyboard.KeyStyle style = mKeyboard.getKeyStyle();
            for (Keyboard.Key key : mKeyboard.getKeys()) {
                Drawable background = style == null ? null : style.getKeyBackground(key);
                if (background != null) {
                    // Passing the key's current state lets a state-list background show pressed
                    // keys differently.
                    background.setState(key.getCurrentDrawableState());
                    background.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                    background.draw(canvas);
                }
                CharSequence label = style == null ? null : style.getKeyLabel(key);
                // A style label overrides the XML label; a key with neither still gets its
                // background but no text.
                if (label == null) {
                    label = key.label;
                }
                if (label == null) {
                    continue;
                }
                Float size = style == null ? null : style.getKeyTextSize(key);
                Integer color = style == null ? null : style.getKeyTextColor(key);
                mPaint.setTextSize(size != null ? size : mDefaultTextSize);
                mPaint.setColor(color != null ? color : Color.BLACK);
                // Text is centred horizontally, with the baseline at y + (height + 0.7 × textSize)
                // / 2; e.g. y 0, height 100 and text 40px give 64.
                canvas.drawText(label.toString(), key.x + key.width / 2f,
                        key.y + (key.height + mPaint.getTextSize() * 0.7f) / 2f, mPaint);
            }
        }
    }
}
