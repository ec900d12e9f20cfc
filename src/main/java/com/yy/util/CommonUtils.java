/*
 * Static helpers that use the context stored by init. YYApplication.onCreate passes it in, and
 * dpToPx and showToast need that to have happened first.
 */
package com.yy.util;

import android.content.Context;
import android.widget.Toast;

public class CommonUtils {
    private static Context context;

    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, so 40 dp at density 1.5 gives 60 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
