/*
 * Adds app-level helpers to CommonUtils: a VIP check on the signed-in user and a padding setter.
 */
package com.app.util;

import android.view.View;

import com.app.YYApplication;
import com.app.model.User;
import com.yy.util.CommonUtils;

public class UiUtils extends CommonUtils {
    public static boolean isVip() {
        User user = YYApplication.getInstance().getCurrentUser();
        // No signed-in user counts as not VIP.
        return user != null && user.isVip();
    }

    public static void setPadding(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}
