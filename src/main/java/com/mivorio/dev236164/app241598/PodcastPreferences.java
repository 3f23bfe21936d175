/*
 * Shows the podcast settings screen from an XML preference resource and keeps list preference
 * summaries showing the label of the selected entry. getDefaultPlayMode reads the chosen play mode
 * from the default shared preferences as a PlayerType constant name, falling back to STREAM when
 * nothing is stored. The activity listens for preference changes only between onResume and
 * onPause, so summaries update live while the screen is visible.
 */
package com.mivorio.dev236164.app241598;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference playModePreference;

    public static PlayerType getDefaultPlayMode(Context context) {
        PlayerType mode = PlayerType.STREAM;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs != null) {
            // valueOf needs the stored string to be an exact PlayerType constant name; only a
            // missing key falls back to STREAM.
            mode = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlayerType.STREAM.name()));
        }

        return mode;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, true, false);

            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));

            actionBar.setHomeButtonEnabled(false);
        }

        // Same key that getDefaultPlayMode reads, so the summary set in onResume describes the
        // mode the rest of the app will use.
        this.playModePreference = (ListPreference)this.getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume because changes made while paused were not delivered to the
        // listener.
        this.playModePreference.setSummary(this.playModePreference.getEntry().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        LifecycleHelper.onStop(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference gives null for keys not on this screen, and instanceof is then false, so
        // such changes are ignored.
        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference)pref;
            pref.setSummary(listPref.getEntry());
        }
    }
}
