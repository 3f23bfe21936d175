/*
 * Each request takes the same path through onHandleIntent on the worker thread: check the extras,
 * short-cut to DOWNLOADED when the target exists, open the HTTP connection, check the status and
 * content type, then copy the body buffer by buffer. The only state shared with the main thread is
 * currentUri and currentListener. They are published just before DOWNLOADING is sent and cleared
 * in the finally block. onStartCommand reads them to flag a cancel on the listener, and the copy
 * loop sees that flag through reportProgress.
 */
package com.mivorio.dev236164.app241598;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH, one request at a time. The body goes to TO_PATH + ".part" and is
 * renamed when complete, so a file at TO_PATH is always whole. Replies are the broadcasts
 * DOWNLOADING, DOWNLOADED, CANCELLED and ERROR, each with FROM_URI. A CANCEL action for the URI
 * being downloaded is acted on as it arrives in onStartCommand.
 */
public class FileDownloader extends IntentService {

    /**
     * Set on the worker thread and read by onStartCommand on the main thread.
     */
    volatile String currentUri;
    /**
     * Always set and cleared together with currentUri, so a CANCEL that arrives before the checks
     * pass or after the copy ends finds null and changes nothing.
     */
    volatile DownloadProgressListener currentListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is checked here because onStartCommand runs at once on the main thread, while
        // queued requests run one by one; handled in onHandleIntent, it would only run after the
        // download it targets had ended.
        if (intent != null && "com.mivorio.dev236164.app241598.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            String fromUri = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
            // The volatile field is read once, so the null check and the flag write use the same
            // listener even if the worker clears the field in between.
            DownloadProgressListener listener = this.currentListener;
            // Only the URI being copied right now matches; a CANCEL for a URI that is still queued
            // leaves that request to run later.
            if (fromUri != null && fromUri.equals(this.currentUri) && listener != null) {
                listener.cancelled = true;
            }
        }
        // The CANCEL intent is still queued here, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called by DownloadProgressListener after each buffer while the download is not cancelled.
     * Progress is not broadcast: no component listens for it.
     */
    void onProgress(String fileName, long total, long done) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || "com.mivorio.dev236164.app241598.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        final String fromUri = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.FROM_URI");
        final String toPath = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.TO_PATH");
        final String acceptHeader = intent.getStringExtra("com.mivorio.dev236164.app241598.extra.ACCEPT_HEADER");
        final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", false);
        final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev236164.app241598.extra.OVERWRITE", false);
        // A null list means no content type is refused.
        final ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev236164.app241598.extra.UNACCEPTABLE_MIME_TYPES");

        if (fromUri == null || fromUri.length() == 0 || toPath == null || toPath.length() == 0) {
            broadcastError(fromUri, "No source or target");
            return;
        }

        final File target = new File(toPath);
        // A file at the target was renamed from a complete download, so it is taken as is.
        if (target.exists() && !overwrite) {
            broadcastDownloaded(fromUri, toPath, autoPlay);
            return;
        }

        // For example, a toPath of "/sdcard/a.mp3" gives the temporary file "/sdcard/a.mp3.part".
        final File partFile = new File(toPath + ".part");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection urlConnection = new URL(fromUri).openConnection();
            // openConnection gives other connection types for schemes such as file:, and these are
            // rejected; https passes because HttpsURLConnection extends HttpURLConnection.
            if (!(urlConnection instanceof HttpURLConnection)) {
                broadcastError(fromUri, "Not an http URL: " + fromUri);
                return;
            }
            connection = (HttpURLConnection) urlConnection;
            connection.setInstanceFollowRedirects(true);
            if (acceptHeader != null && acceptHeader.length() > 0) {
                connection.setRequestProperty("Accept", acceptHeader);
            }

            // getResponseCode sends the request. A 3xx left after redirects, or a 404, falls
            // outside 200–299 and is reported with the server's message.
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode > 299) {
                broadcastError(fromUri, "HTTP " + responseCode + " " + connection.getResponseMessage());
                return;
            }

            String contentType = connection.getContentType();
            if (contentType != null && unacceptable != null) {
                // For example, "Audio/MPEG; charset=x" is cut at the semicolon to "audio/mpeg" and
                // compared with each trimmed, lower-cased entry; null entries are skipped.
                int semicolon = contentType.indexOf(';');
                String mimeType = (semicolon >= 0 ? contentType.substring(0, semicolon) : contentType).trim().toLowerCase(Locale.US);
                for (String refused : unacceptable) {
                    if (refused != null && refused.trim().toLowerCase(Locale.US).equals(mimeType)) {
                        broadcastError(fromUri, "Unacceptable content type " + mimeType);
                        return;
                    }
                }
            }

            // The listener is published only after every check has passed, so the cancel path can
            // only hit a download that is about to copy.
            final DownloadProgressListener listener = new DownloadProgressListener(this, toPath);
            this.currentUri = fromUri;
            this.currentListener = listener;

            Intent downloadingIntent = new Intent();
            downloadingIntent.setAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.DOWNLOADING");
            downloadingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            downloadingIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", fromUri);
            downloadingIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", toPath);
            sendBroadcast(downloadingIntent);

            // This is -1 when the server sends no length; it goes to reportProgress unchanged.
            final long contentLength = connection.getContentLength();
            File parent = partFile.getParentFile();
            if (parent != null) {
                // The result of mkdirs is not checked; if the folder is missing, the
                // FileOutputStream below throws and the catch reports the error.
                parent.mkdirs();
            }
            in = connection.getInputStream();
            // FileOutputStream truncates any .part file left by an earlier attempt, so the copy
            // starts from zero.
            out = new FileOutputStream(partFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                listener.addBytesDone(read);
                // A true result means the download was cancelled. The stream is closed before the
                // delete, and out is nulled so the finally block does not close it again.
                if (listener.reportProgress(contentLength)) {
                    out.close();
                    out = null;
                    partFile.delete();

                    Intent cancelledIntent = new Intent();
                    cancelledIntent.setAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.CANCELLED");
                    cancelledIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    cancelledIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", fromUri);
                    cancelledIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", toPath);
                    sendBroadcast(cancelledIntent);
                    return;
                }
            }
            // Closed before the rename so that all bytes are written and the handle is released.
            out.close();
            out = null;

            // The old file is removed first because File.renameTo onto an existing file is
            // platform-dependent.
            if (overwrite && target.exists()) {
                target.delete();
            }
            // If the rename fails, the .part file is deleted so that no partial copy remains.
            if (!partFile.renameTo(target)) {
                partFile.delete();
                broadcastError(fromUri, "Could not rename " + partFile.getPath());
                return;
            }
            broadcastDownloaded(fromUri, toPath, autoPlay);
        } catch (IOException e) {
            closeQuietly(out);
            out = null;
            partFile.delete();
            // A null exception message falls back to the class name, for example
            // java.net.SocketTimeoutException.
            broadcastError(fromUri, e.getMessage() != null ? e.getMessage() : e.getClass().getName());
        } finally {
            closeQuietly(out);
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
            this.currentUri = null;
            this.currentListener = null;
        }
    }

    private static void closeQuietly(java.io.Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Nothing more can be done with the stream.
            }
        }
    }

    /**
     * Sent both after a fresh copy and when an existing target is reused. AUTOPLAY is only passed
     * through for the receiver.
     */
    private void broadcastDownloaded(String fromUri, String toPath, boolean autoPlay) {
        Intent downloadedIntent = new Intent();
        downloadedIntent.setAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.DOWNLOADED");
        downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", fromUri);
        downloadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.TO_PATH", toPath);
        downloadedIntent.putExtra("com.mivorio.dev236164.app241598.extra.AUTOPLAY", autoPlay);
        sendBroadcast(downloadedIntent);
    }

    /**
     * Carries no TO_PATH. fromUri is null when the request had no source.
     */
    private void broadcastError(String fromUri, String errorMessage) {
        Intent errorIntent = new Intent();
        errorIntent.setAction("com.mivorio.dev236164.app241598.FileDownloader.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.FROM_URI", fromUri);
        errorIntent.putExtra("com.mivorio.dev236164.app241598.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(errorIntent);
    }
}
