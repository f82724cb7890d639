/*
 * Applies the bottom_in entry transition; call it right after startActivity, as
 * overridePendingTransition requires.
 */
package com.ixriria.hanvonpen.activity.util;

import android.app.Activity;

import com.ixriria.hanvonpen.R;

public class UpAnimationUtil {
    public static void setTranslate(Activity objActivity)
    {
        objActivity.overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }
}
