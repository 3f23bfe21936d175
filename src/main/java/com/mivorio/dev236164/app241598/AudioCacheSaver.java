package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap in extra AUDIO_CACHE to the private file named in extra FILENAME, then
 * broadcasts SAVED, or ERROR when an extra is missing or the write fails. Both replies carry
 * FILENAME so AudioCacheService can match them to its request.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
        final AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev236164.app241598.extra.AUDIO_CACHE");
        if (filename == null || filename.length() == 0 || map == null) {
            broadcast("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }

        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, Context.MODE_PRIVATE)));
            map.writeTo(out);
            out.close();
            out = null;
            broadcast("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.SAVED", filename);
        } catch (IOException e) {
            broadcast("com.mivorio.dev236164.app241598.AudioCacheSaver.broadcast.ERROR", filename);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // The error was already reported.
                }
            }
        }
    }

    private void broadcast(String action, String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }
}
