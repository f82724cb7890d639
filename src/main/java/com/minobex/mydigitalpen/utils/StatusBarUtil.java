/*
 * Sets the status bar to a colour darkened by an alpha amount, on Lollipop and later only; earlier
 * versions are left unchanged.
 */
package com.minobex.mydigitalpen.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Colours the status bar; statusBarAlpha 0-255 darkens the colour, 0 keeps it.
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // keep scales each channel: alpha 51 gives keep 0.8, so red 200 becomes 160; the
            // colour's own alpha is dropped because Color.rgb is opaque.
            float keep = 1 - statusBarAlpha / 255f;
            window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                    (int) (Color.blue(color) * keep)));
        }
    }
}
