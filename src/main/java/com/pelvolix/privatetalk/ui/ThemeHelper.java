/*
 * Static holder for the music browser's sizes, colours and control flags, which views read
 * directly when they are built. load() converts density-independent values into pixels from the
 * current display metrics and records orientation and screen size class; until it runs, the fields
 * keep their initial pixel values. The other methods set flags or apply the stored sizes to a
 * view, and showToast shows a short toast.
 */
package com.pelvolix.privatetalk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Sizes and colours of the music browser, worked out from the screen in load(), and a toast
 * helper for the visualizer hosts.
 */
public final class ThemeHelper {

    /** 0: normal scroll bar, 1: fast scroll bar, 2: fast scroll bar except in search lists. */
    public static int scrollBarMode = 0;
    public static boolean isLargeScreen;
    public static boolean isLandscape;
    /** Touch use: the first tap selects, it does not only focus. */
    public static boolean focusBeforeSelect = false;
    public static boolean browserActive;
    public static boolean bottomControls;

    public static int textColor = 0xff212121;
    public static int backgroundColor = 0xffe0e0e0;
    public static int checkedColor = 0xff90caf9;
    public static int focusedColor = 0xffeeeeee;

    public static int padding = 16;
    public static int largePadding = 24;
    public static int pathTopOffset = 0;
    public static int iconSize = 48;
    public static int controlMargin = 8;
    public static int separatorWidth = 1;
    public static int separatorHeight = 32;
    public static float textSize = 32;
    public static float pathTextSize = 40;

    private ThemeHelper() {
    }

    /**
     * Reads the screen size, orientation and density and sets the sizes.
     */
    public static void load(Context context, Activity activity) {
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Keeps only the size bits of screenLayout; large and extra-large both count as large.
        isLargeScreen = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        padding = dp(metrics, 12);
        largePadding = dp(metrics, 20);
        pathTopOffset = dp(metrics, 2);
        iconSize = dp(metrics, 36);
        controlMargin = dp(metrics, 8);
        // Kept at one pixel or more.
        separatorWidth = Math.max(1, dp(metrics, 1));
        separatorHeight = dp(metrics, 24);
        // Text sizes are in scaled pixels, so they follow the user's font scale as well as the
        // density: 16 sp at density 2 and font scale 1 is 32 px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
        pathTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics);
    }

    /**
     * Same as load (used by the TV screen).
     */
    public static void applyTheme(Context context, Activity activity) {
        load(context, activity);
    }

    public static void initialize() {
        // Bottom controls are used only with the normal scroll bar (mode 0).
        bottomControls = scrollBarMode == 0;
    }

    public static void applyTextStyle(TextView view) {
        // textSize is already in pixels, so it is set as px to avoid scaling it twice.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public static void prepareScrollControls() {
        bottomControls = false;
    }

    public static void prepareDefaultControls() {
        bottomControls = true;
    }

    public static void applyListStyle(BgListView listView) {
        // Sets horizontal padding only; top and bottom become 0.
        listView.setPadding(largePadding, 0, largePadding, 0);
    }

    /**
     * Nothing to keep: the sizes come from load().
     */
    public static void initApplication(Application app) {
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private static int dp(DisplayMetrics metrics, int dp) {
        // Rounds to the nearest pixel: 12 dp at density 1.5 is 18.0 + 0.5, giving 18, and at
        // density 2.625 it is 31.5 + 0.5, giving 32.
        return (int) (dp * metrics.density + 0.5f);
    }
}
