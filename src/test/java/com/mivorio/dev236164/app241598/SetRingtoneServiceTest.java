/*
 * Drives SetRingtoneService's onHandleIntent directly under Robolectric and checks the broadcasts
 * it sends and the media row it leaves behind. The run helper builds the intent from three extras
 * under a shared prefix, clears earlier broadcasts, and returns only the actions sent by that one
 * call, so each assertion sees just its own outcome. The success test feeds one bundled asset, one
 * local file and one URL served by an in-process HTTP server. For each, it checks the default
 * ringtone URI, the MediaStore folder, the name and the size. The failure test checks that bad
 * input or unmounted storage yields a single ERROR broadcast.
 */
package com.mivorio.dev236164.app241598;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extra keys and broadcast actions all share this prefix, as in P + "ERROR" and P +
     * "RINGTONE_SET".
     */
    private static final String P = "com.mivorio.dev236164.app241598.SetRingtoneService.";
    private static final String FOLDER = "Radio135428/radio_playlist_241598_236164_135428";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts with storage mounted; the failure test unmounts it for its last case
        // only.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private List<String> run(AudioItem item, int type) {
        Intent intent = new Intent(app, SetRingtoneService.class);
        intent.putExtra(P + "AUDIO_ITEM", item);
        intent.putExtra(P + "AUDIO_FOLDER", FOLDER);
        intent.putExtra(P + "RINGTONE_TYPE", type);
        // Without clearing, broadcasts from earlier runs in the same test would be counted again.
        shadowOf(app).clearBroadcastIntents();
        // Calls onHandleIntent synchronously on the test thread, so every broadcast it sends
        // already exists when the loop below reads them.
        Robolectric.buildService(SetRingtoneService.class, intent).get().onHandleIntent(intent);
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    private static AudioItem item(String uri, String title, TrackType type) {
        // Passes the uri as both of the first two fields; the TrackType decides whether it names a
        // bundled asset or a file or URL.
        return new AudioItem(uri, uri, title, "", "Artist", null, null, type);
    }

    @Test
    public void setsEachTypeFromAnAssetAFileAndAUrl() throws Exception {
        File local = new File(app.getCacheDir(), "chime.ogg");
        FileOutputStream out = new FileOutputStream(local);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        // Port 0 lets the OS pick a free port, which is read back through getAddress when the URL
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/beep.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] { 9, 8, 7, 6 });
            exchange.close();
        });
        server.start();
        try {
            // Each row holds the item, the ringtone type, the expected folder, the expected
            // display name and the expected byte count. In the expected names, ':' and '?' in the
            // title become '_' and the extension comes from the source, while an empty title falls
            // back to the last path segment, beep.mp3. 4044 is the size of the bundled
            // placeholder.wav; the other sizes match the bytes written above.
            Object[][] cases = {
                { item("placeholder.wav", "Bundled: track?", TrackType.ASSET), RingtoneManager.TYPE_RINGTONE,
                        Environment.DIRECTORY_RINGTONES, "Bundled_ track_.wav", 4044L },
                { item("file://" + local.getPath(), "Chime", TrackType.FILE), RingtoneManager.TYPE_NOTIFICATION,
                        Environment.DIRECTORY_NOTIFICATIONS, "Chime.ogg", 3L },
                { item("http://127.0.0.1:" + server.getAddress().getPort() + "/beep.mp3", "", TrackType.FILE),
                        RingtoneManager.TYPE_ALARM, Environment.DIRECTORY_ALARMS, "beep.mp3", 4L },
            };
            for (Object[] c : cases) {
                int type = (Integer) c[1];
                assertEquals(List.of(P + "RINGTONE_SET"), run((AudioItem) c[0], type));
                Uri set = RingtoneManager.getActualDefaultRingtoneUri(app, type);
                // The chosen default must point at a row under the external audio collection, not
                // at the source file or URL.
                assertTrue(String.valueOf(set), set.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
                Cursor row = app.getContentResolver().query(set, new String[] { MediaStore.MediaColumns.RELATIVE_PATH,
                        MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE }, null, null, null);
                assertTrue(row.moveToFirst());
                // RELATIVE_PATH ends with a slash, so a folder such as Ringtones is expected as
                // "Ringtones/".
                assertEquals(c[2] + "/", row.getString(0));
                assertEquals(c[3], row.getString(1));
                row.close();
                InputStream in = app.getContentResolver().openInputStream(set);
                // Reading the content back checks that the bytes were copied, not just that a row
                // was inserted.
                assertEquals(String.valueOf(c[3]), c[4], (long) in.readAllBytes().length);
                in.close();
            }
        } finally {
            // Stops the server even when an assertion fails, so its thread does not outlive the
            // test.
            server.stop(0);
        }
    }

    @Test
    public void refusesWithErrorWithoutItemTypeStorageOrSource() {
        AudioItem asset = item("placeholder.wav", "Bundled", TrackType.ASSET);
        // No item at all.
        assertEquals(List.of(P + "ERROR"), run(null, RingtoneManager.TYPE_RINGTONE));
        // 3 is not one of the single types TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) or TYPE_ALARM
        // (4).
        assertEquals(List.of(P + "ERROR"), run(asset, 3));
        // An asset name that the bundled assets do not contain.
        assertEquals(List.of(P + "ERROR"), run(item("missing.wav", "Missing", TrackType.ASSET), RingtoneManager.TYPE_ALARM));
        // With storage unmounted, the same asset that succeeds above must now fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(List.of(P + "ERROR"), run(asset, RingtoneManager.TYPE_RINGTONE));
    }
}
