/*
 * A shared singleton holding a keyboard helper.
 */
package com.evletor.library.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LoginCheck {
    private static final LoginCheck instance = new LoginCheck();

    public static LoginCheck getInstance() {
        return instance;
    }

    /**
     * 关闭键盘 of the window that holds view.
     */
    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // view only supplies the window token. Flags 0 set neither HIDE_IMPLICIT_ONLY nor
        // HIDE_NOT_ALWAYS.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
