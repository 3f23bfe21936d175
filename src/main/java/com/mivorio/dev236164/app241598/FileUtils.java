/*
 * Helpers for paths, file URLs and external storage, plus loadFile. loadFile reads a file into
 * memory through readStreamBytes, and rethrow turns any checked exception into an unchecked throw.
 */
package com.mivorio.dev236164.app241598;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

    /**
     * Resolves path against the directory part of basePath, so "c.png" with "/a/b.txt" gives
     * "/a/c.png". A file: URL passes through. A null path, a null base, or a base whose last
     * separator is absent or at index 0 yields "".
     */
    public static String resolvePath(String path, String basePath) {
        int separatorIndex;
        String currentDirectory = "";
        if (path == null) {
            return "";
        }
        if (isFileUrl(path)) {
            return path;
        }
        if (!(basePath == null || (separatorIndex = basePath.lastIndexOf(File.separator)) <= 0)) {
            currentDirectory = basePath.substring(0, separatorIndex);
        }
        return (currentDirectory == null || currentDirectory.length() <= 0) ? "" : currentDirectory + File.separator + path;
    }

    public static String withTrailingSeparator(String basePath) {
        if (basePath != null) {
            // An empty basePath also lands here, because both sides are -1, and it is returned
            // unchanged.
            if (basePath.lastIndexOf(File.separatorChar) != basePath.length() - 1) {
                return basePath + File.separator;
            }
        } else {
            return File.separator;
        }
        return basePath;
    }

    public static boolean fileExists(String fileName) {
        return (fileName == null || fileName.length() <= 0 || !new File(fileName.replaceFirst("file://", "/")).exists()) ? false : true;
    }

    public static boolean isFileUrl(String url) {
        // The check ignores case, so "FILE:" matches, and it needs at least five characters.
        return url != null && url.length() > 4 && "file:".equalsIgnoreCase(url.substring(0, 5));
    }

    public static boolean isExternalStorageMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Unlike isExternalStorageMounted, a read-only mount also counts here.
        return "mounted".equals(state) || "mounted_ro".equals(state);
    }

    static ByteArrayInputStream loadFile(String fileName, int maxBytes) {
        FileInputStream fileStream = null;
        try {
            // A null name returns null without opening anything; the finally block closes the
            // stream whether reading succeeds or fails.
            return fileName != null ? new ByteArrayInputStream(readStreamBytes(fileStream = new FileInputStream(fileName), maxBytes)) : null;
        } catch (Throwable t) {
            throw rethrow(t);
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static byte[] readStreamBytes(InputStream fileStream, int maxBytes) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (true) {
                int read = fileStream.read(buffer);
                if (read != -1) {
                    output.write(buffer, 0, read);
                    // The limit is checked only after whole chunks, so the result can exceed it:
                    // with maxBytes 10000, two 8192-byte reads stop at 16384. A limit of zero or
                    // below reads to the end.
                    if (maxBytes > 0 && output.size() >= maxBytes) {
                        break;
                    }
                } else {
                    break;
                }
            }
            return output.toByteArray();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
