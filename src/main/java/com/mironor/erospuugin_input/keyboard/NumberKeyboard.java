/*
 * Numeric keyboard that edits its bound EditText at the cursor. Delete removes the character
 * before the cursor, done hands the whole text to the done listener, and any other code is
 * inserted as the character with that code. Every press, whatever its effect, is then reported to
 * the down listener as one event string.
 */
package com.mironor.erospuugin_input.keyboard;

import android.content.Context;
import android.text.Editable;

import com.mironor.erospuugin_input.R;

/**
 * 数字键盘：数字和小数点、删除、"确认"。
 */
public class NumberKeyboard extends BaseKeyboard {

    public static final int DEFAULT_NUMBER_XML_LAYOUT = R.xml.keyboard_number;

    public interface ActionDoneClickListener {
        void onActionDone(CharSequence content);
    }

    /**
     * 每次按键："touchEnter" 确认，"touchDelete" 删除，其余为输入的字符。
     */
    public interface ActionDownListener {
        void onEvent(String event);
    }

    private ActionDoneClickListener mActionDoneClickListener;
    private ActionDownListener mActionDownListener;

    public NumberKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public void setActionDoneClickListener(ActionDoneClickListener listener) {
        mActionDoneClickListener = listener;
    }

    public void setActionDownListener(ActionDownListener listener) {
        mActionDownListener = listener;
    }

    @Override
    public void onKey(int primaryCode) {
        Editable text = mEditText.getText();
        int cursor = mEditText.getSelectionStart();
        String event;
        if (primaryCode == KEYCODE_DELETE) {
            // At the start of the text nothing is deleted, but touchDelete is still reported.
            if (cursor > 0) {
                text.delete(cursor - 1, cursor);
            }
            event = "touchDelete";
        } else if (primaryCode == KEYCODE_DONE) {
            if (mActionDoneClickListener != null) {
                // The listener receives the live Editable, so it sees later edits if it keeps a
                // reference.
                mActionDoneClickListener.onActionDone(text);
            }
            event = "touchEnter";
        } else {
            // The key code is taken as a char; e.g. code 49 inserts and reports "1", and code 46
            // reports ".".
            event = String.valueOf((char) primaryCode);
            text.insert(cursor, event);
        }
        if (mActionDownListener != null) {
            mActionDownListener.onEvent(event);
        }
    }
}
