package com.bratatra.training.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Tints the status bar on KitKat, where the bar can be made translucent but not coloured: a view
 * of the bar's height is laid over the top of the window's decor and coloured instead.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;
    private final SystemBarConfig config;

    public SystemBarTintManager(Activity activity) {
        config = new SystemBarConfig(activity);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, config.getStatusBarHeight());
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    /** Shows or hides the tint view. */
    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /** Colours the tint view with a colour resource. */
    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundColor(statusBarTintView.getResources().getColor(res));
    }

    public SystemBarConfig getConfig() {
        return config;
    }

    /**
     * The sizes of the system bars that content laid under them must leave free.
     */
    public static class SystemBarConfig {
        private final int statusBarHeight;
        private final int actionBarHeight;
        private final int navigationBarHeight;

        private SystemBarConfig(Activity activity) {
            Resources res = activity.getResources();
            statusBarHeight = getInternalDimension(res, "status_bar_height");
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
            } else {
                actionBarHeight = 0;
            }
            // The content reaches under the navigation bar only when that bar is translucent.
            if ((activity.getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
                navigationBarHeight = getInternalDimension(res, "navigation_bar_height");
            } else {
                navigationBarHeight = 0;
            }
        }

        private static int getInternalDimension(Resources res, String name) {
            int id = res.getIdentifier(name, "dimen", "android");
            return id > 0 ? res.getDimensionPixelSize(id) : 0;
        }

        private int getStatusBarHeight() {
            return statusBarHeight;
        }

        /** The status bar's height, plus the action bar's when withActionBar is set. */
        public int getPixelInsetTop(boolean withActionBar) {
            return statusBarHeight + (withActionBar ? actionBarHeight : 0);
        }

        /** The navigation bar's height when content is laid under it, otherwise 0. */
        public int getPixelInsetBottom() {
            return navigationBarHeight;
        }
    }
}
