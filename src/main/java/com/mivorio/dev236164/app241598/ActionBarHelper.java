package com.mivorio.dev236164.app241598;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the station screen and the settings screen. The app has one theme,
 * so every theme id is 0.
 */
public final class ActionBarHelper {

    private ActionBarHelper() {
    }

    /**
     * Never returns -1: the screens keep -1 for "not resolved yet".
     */
    public static int getThemeId(Context context) {
        return 0;
    }

    /**
     * showTitle shows the title text; useLogo shows the logo in place of the launcher icon.
     */
    public static void setupActionBar(ActionBar bar, boolean showTitle, boolean useLogo) {
        bar.setDisplayShowTitleEnabled(showTitle);
        bar.setDisplayUseLogoEnabled(useLogo);
    }

    public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getAppName(activity, themeId));
    }

    /**
     * Called from onStart with getSupportActionBar(), which may be null.
     */
    public static void updateActionBar(ActionBar bar, int themeId) {
        if (bar != null) {
            bar.setTitle(getAppName(bar.getThemedContext(), themeId));
        }
    }

    /**
     * The title naming the app, also used in share texts when a track gives no text.
     */
    public static String getAppName(Context context, int themeId) {
        return context.getString(R.string.app_name);
    }

    public static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }

    /**
     * Handles the default_options_menu items the screen leaves alone: settings opens
     * PodcastPreferences, about shows dialog 0 (DialogFactory). Returns false for any other item.
     */
    @SuppressWarnings("deprecation")
    public static boolean handleOptionsItem(Activity activity, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.settings) {
            ActivityLauncher.launchIntent(activity, new Intent(activity, PodcastPreferences.class));
            return true;
        }
        if (itemId == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
