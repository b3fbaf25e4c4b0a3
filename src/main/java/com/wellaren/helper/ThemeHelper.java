/*
 * Reads the theme from ApplicationContext.config and colours the activity's window background and
 * action bar. BaseActivity calls it in onCreate after setContentView.
 */
package com.wellaren.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.daily.medical.information.R;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /** Colours the window (dark or light) and the action bar as the app's settings say. */
    public static void apply(Activity activity) {
        ApplicationContext context = (ApplicationContext) activity.getApplicationContext();
        // An exact, case-sensitive match, so "dark" in lower case picks the light background.
        boolean dark = context.config.theme.PrimaryBgColor.equals("DARK");
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(dark ? R.color.theme_dark_background : R.color.theme_light_background)));
        // The cast needs an AppCompatActivity; when there is no action bar, it returns null and
        // only the window is coloured.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            // Color.parseColor accepts a value such as "#3F51B5" and throws
            // IllegalArgumentException for one it can't parse.
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(context.config.theme.ActionBarBgColor)));
        }
    }
}
