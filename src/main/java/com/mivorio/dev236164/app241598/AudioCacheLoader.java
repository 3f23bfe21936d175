package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the private file named in extra FILENAME, as written by AudioCacheSaver, and broadcasts
 * LOADED with FILENAME and the map in AUDIO_CACHE. A file that does not exist yet loads as a new
 * empty map, so the service still takes the file as loaded and saves to it later. A read or format
 * error broadcasts ERROR with FILENAME.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String filename = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FILENAME");
        if (filename == null || filename.length() == 0) {
            broadcastError(filename);
            return;
        }

        AudioCacheMap map;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            map = AudioCacheMap.readFrom(in);
        } catch (FileNotFoundException e) {
            // A new instance, never EMPTY_MAP: the service sets its listener on the map it gets.
            map = new AudioCacheMap();
        } catch (IOException e) {
            broadcastError(filename);
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing is left to read.
                }
            }
        }

        Intent loadedIntent = new Intent();
        loadedIntent.setAction("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.LOADED");
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", filename);
        loadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUDIO_CACHE", map);
        sendBroadcast(loadedIntent);
    }

    private void broadcastError(String filename) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev236164.app241598.AudioCacheLoader.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.FILENAME", filename);
        sendBroadcast(errorIntent);
    }
}
