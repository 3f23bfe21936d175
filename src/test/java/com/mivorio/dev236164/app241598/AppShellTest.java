/*
 * Robolectric tests of the settings screen and the share provider. The first checks the
 * DEFAULT_PLAY_MODE list preference's initial summary, then checks that a stored value is read
 * back as a PlayerType. The second fills the package manager with three share targets and a
 * history file. It then checks that the provider's submenu orders targets by weighted history, and
 * that a choice starts that target and is saved.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void settingsScreenShowsAndStoresDefaultPlayMode() {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        assertEquals("Radio", screen.getSupportActionBar().getTitle());
        @SuppressWarnings("deprecation")
        ListPreference mode = (ListPreference) screen.findPreference("DEFAULT_PLAY_MODE");
        // Checked before any value has been set.
        assertEquals("Stream", mode.getSummary());

        // The stored string, not the summary, is what getDefaultPlayMode turns into
        // PlayerType.STREAM.
        mode.setValue("STREAM");
        assertEquals("STREAM", PreferenceManager.getDefaultSharedPreferences(screen)
                .getString("DEFAULT_PLAY_MODE", null));
        assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(screen));
    }

    /**
     * Builds the kind of entry the package manager returns for a share target; nonLocalizedLabel
     * ends up as the menu title, so each target's title is a single letter.
     */
    private static ResolveInfo target(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        return info;
    }

    /**
     * Joins the titles in menu order, so "BCA" means B first and A last.
     */
    private static String titles(SubMenu sub) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sub.size(); i++) {
            sb.append(sub.getItem(i).getTitle());
        }
        return sb.toString();
    }

    @Test
    public void shareProviderRanksTargetsByHistoryAndRecordsChoice() throws Exception {
        PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, target("com.a", "A"));
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, target("com.b", "B"));
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(share, target("com.c", "C"));
        // Written before the menu is inflated, so the provider's ranking starts from these records
        // rather than from an empty history.
        Writer history = new OutputStreamWriter(screen.openFileOutput("shell_history.xml", 0), "UTF-8");
        // With each older record weighted 0.95 times the next newer one, B scores 1 + 0.95 and C
        // 0.9025, while A has no record; that gives BCA.
        history.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><historical-records>"
                + "<historical-record activity=\"com.c/com.c.Share\" time=\"1\" weight=\"1.0\" />"
                + "<historical-record activity=\"com.b/com.b.Share\" time=\"2\" weight=\"1.0\" />"
                + "<historical-record activity=\"com.b/com.b.Share\" time=\"3\" weight=\"1.0\" />"
                + "</historical-records>");
        history.close();

        MenuBuilder menu = new MenuBuilder(screen);
        screen.getSupportMenuInflater().inflate(R.menu.radio_list_options_menu, menu);
        MenuItem item = menu.findItem(R.id.share);
        ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
        // Given without the .xml extension that the file written above and read back below
        // carries.
        provider.setHistoryFileName("shell_history");
        // Passes the same ACTION_SEND intent the three targets were registered for.
        provider.recordChosenIntent(share);

        menu.performItemAction(item, 0);
        SubMenu targets = item.getSubMenu();
        assertEquals("BCA", titles(targets));

        // Index 2 is A, the lowest ranked target.
        menu.performItemAction(targets.getItem(2), 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(new ComponentName("com.a", "com.a.Share"), started.getComponent());
        assertEquals(Intent.ACTION_SEND, started.getAction());

        // A now has the newest choice (1), B the next two (0.95 + 0.9025), C the oldest.
        menu.performItemAction(item, 0);
        // The ranking is recomputed from a history that now holds A's choice.
        assertEquals("BAC", titles(item.getSubMenu()));
        Scanner saved = new Scanner(screen.openFileInput("shell_history.xml"), "UTF-8");
        String xml = saved.useDelimiter("\\A").next();
        saved.close();
        // The choice was also written back to the file, not only kept in memory.
        assertTrue(xml, xml.contains("activity=\"com.a/com.a.Share\""));
    }
}
