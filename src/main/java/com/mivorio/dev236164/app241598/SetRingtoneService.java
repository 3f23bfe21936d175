/*
 * Runs on the IntentService worker thread, one intent at a time. onHandleIntent checks the extras,
 * maps the ringtone type to a public folder, and derives a file name and MediaStore values from
 * the item. It then copies the audio from openSource into that folder and registers it: through a
 * MediaStore insert and its output stream from Android 10, or through a plain file and a DATA row
 * before that. The new row's URI becomes the system default for that type. Failed checks, a null
 * row URI, and I/O or permission errors broadcast ERROR; success broadcasts RINGTONE_SET; a null
 * intent sends nothing.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Makes an AudioItem the default ringtone, notification sound or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type). The audio is copied into the public Ringtones, Notifications or Alarms
 * folder, added to the MediaStore and set as the default, then RINGTONE_SET is broadcast. Any
 * failure broadcasts ERROR instead.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final AudioItem item = intent.getParcelableExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.mivorio.dev236164.app241598.SetRingtoneService.AUDIO_FOLDER");
        // -1 matches none of the three RingtoneManager types, so a missing extra leaves directory
        // null and fails the check below.
        final int type = intent.getIntExtra("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_TYPE", -1);

        String directory;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                directory = Environment.DIRECTORY_RINGTONES;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                directory = Environment.DIRECTORY_NOTIFICATIONS;
                break;
            case RingtoneManager.TYPE_ALARM:
                directory = Environment.DIRECTORY_ALARMS;
                break;
            default:
                directory = null;
                break;
        }
        // All checks run before any file is touched; external storage must be mounted because
        // every target folder lives there.
        if (item == null || item.getUri() == null || item.getUri().length() == 0 || directory == null
                || !FileUtils.isExternalStorageMounted()) {
            broadcast("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
            return;
        }

        try {
            final String uri = item.getUri();
            String segment = Uri.parse(uri).getLastPathSegment();
            if (segment == null) {
                segment = uri;
            }
            String extension = "mp3";
            int dot = segment.lastIndexOf('.');
            // No dot, or a dot that ends the segment, keeps the default: "Song.MP3" gives "mp3",
            // and so do "track" and "track.".
            if (dot >= 0 && dot < segment.length() - 1) {
                extension = segment.substring(dot + 1).toLowerCase(Locale.US);
            }
            String title = item.getTitle();
            if (title == null || title.trim().length() == 0) {
                // dot > 0 keeps a name with a leading dot whole: ".ogg" stays ".ogg" as the title,
                // while "Song.MP3" gives "Song".
                title = dot > 0 ? segment.substring(0, dot) : segment;
            }
            // Characters other than letters, digits, space, dot, underscore and dash become
            // underscores, so title "Rock & Roll!" with extension "mp3" gives "Rock _ Roll_.mp3".
            // Equal titles map to the same name, which is why older rows with that name are
            // deleted.
            final String name = title.trim().replaceAll("[^A-Za-z0-9 ._-]", "_") + "." + extension;

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, title);
            // MimeTypeMap returns null for an unknown extension; such files are registered as
            // audio/mpeg.
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
            if (item.getArtist() != null && item.getArtist().length() > 0) {
                values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
            }
            // Only the flag for the requested type is true, and IS_MUSIC is false, so the copy is
            // not marked as music.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, Boolean.valueOf(type == RingtoneManager.TYPE_RINGTONE));
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, Boolean.valueOf(type == RingtoneManager.TYPE_NOTIFICATION));
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, Boolean.valueOf(type == RingtoneManager.TYPE_ALARM));
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, Boolean.FALSE);

            // The public folders are on external storage, so the row goes in the external volume.
            // A row left by an earlier copy under the same name is replaced.
            final ContentResolver resolver = getContentResolver();
            final Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            Uri newUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 MediaStore makes the file in the public folder, and the audio is
                // written through it.
                deleteRows(resolver, collection, MediaStore.MediaColumns.RELATIVE_PATH + "=? AND "
                        + MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { directory + "/", name });
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                // The insert creates the file. If it returns null, nothing is copied and the null
                // check after the branch broadcasts ERROR.
                newUri = resolver.insert(collection, values);
                if (newUri != null) {
                    try {
                        copy(openSource(item, folder), resolver.openOutputStream(newUri));
                    } catch (IOException e) {
                        // Removes the half-written row so no empty or truncated entry is left in
                        // the public folder.
                        resolver.delete(newUri, null, null);
                        throw e;
                    }
                }
            } else {
                final File targetDir = Environment.getExternalStoragePublicDirectory(directory);
                targetDir.mkdirs();
                final File target = new File(targetDir, name);
                final InputStream in = openSource(item, folder);
                final OutputStream out;
                try {
                    // If the output file cannot be opened, the source opened above is closed here,
                    // since copy will not run to close it.
                    out = new FileOutputStream(target);
                } catch (IOException e) {
                    in.close();
                    throw e;
                }
                copy(in, out);
                // Old rows are cleared by full path only after the copy succeeds; then one row is
                // inserted that points at the new file.
                deleteRows(resolver, collection, MediaStore.MediaColumns.DATA + "=?", new String[] { target.getAbsolutePath() });
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                newUri = resolver.insert(collection, values);
            }
            if (newUri == null) {
                broadcast("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
            broadcast("com.mivorio.dev236164.app241598.SetRingtoneService.RINGTONE_SET");
        } catch (IOException e) {
            broadcast("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
        } catch (SecurityException e) {
            // Writing the system setting needs WRITE_SETTINGS.
            broadcast("com.mivorio.dev236164.app241598.SetRingtoneService.ERROR");
        }
    }

    /**
     * An asset is opened under the playlist's folder, as the activity opens it for track info. A
     * file: URL or an absolute path is read from disk; anything else is fetched by its URL.
     */
    private InputStream openSource(AudioItem item, String folder) throws IOException {
        final String uri = item.getUri();
        if (item.isAsset()) {
            // With folder "podcasts" and uri "ep1.mp3" the asset path is "podcasts/ep1.mp3"; a
            // null or empty folder uses the uri alone.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri);
        }
        if (FileUtils.isFileUrl(uri)) {
            // Uri.getPath returns the decoded path, so percent-encoded characters in a file: URL
            // are decoded before the file is opened.
            return new FileInputStream(Uri.parse(uri).getPath());
        }
        if (uri.startsWith("/")) {
            return new FileInputStream(uri);
        }
        // Any other string goes to java.net.URL, which throws MalformedURLException, an
        // IOException, when it cannot parse it.
        return new URL(uri).openStream();
    }

    private static void deleteRows(ContentResolver resolver, Uri collection, String selection, String[] args) {
        // Finds the matching rows by selection and deletes each by its _ID URI; a null cursor
        // deletes nothing.
        Cursor cursor = resolver.query(collection, new String[] { BaseColumns._ID }, selection, args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(collection, cursor.getLong(0)), null, null);
            }
            cursor.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // openOutputStream may return null; the check sits inside try so that the input stream
            // is still closed.
            if (out == null) {
                throw new IOException("No output stream");
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // Both streams are closed even when the copy fails, so callers hand ownership of both
            // to copy.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    private void broadcast(String action) {
        Intent resultIntent = new Intent();
        resultIntent.setAction(action);
        // A receiver's intent filter must list CATEGORY_DEFAULT as well as the action to match
        // this broadcast.
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(resultIntent);
    }
}
