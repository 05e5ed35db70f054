package com.solrafen.norranex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers only; the private constructor keeps it from being instantiated.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The MIME type of the file's extension, "application/octet-stream" when unknown. */
    public static String getMimeType(Context context, File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is used as the extension. Lower
        // case makes "scan.PDF" and "scan.pdf" find the same type.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /** A content:// Uri of the app's FileProvider (cache and files folders) that other apps may be let to read. */
    public static Uri convertUriForFileProvider(Context context, File file) {
        // The authority is the package name plus ".fileprovider". getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** Lets the intent, and each app that can handle it, read the FileProvider's Uri. */
    public static void grantUriPermissionForFileProvider(Context context, Uri uri, Intent intent) {
        // The flag covers whichever app the intent ends up starting. The loop also grants each
        // matching app directly, so the Uri stays readable when the intent goes through a chooser.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        for (ResolveInfo info : context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /** Unpacks the zip stream into the folder, keeping the entries' paths. */
    public static void unzip(InputStream inputStream, File folder) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // An entry's folders may not come as entries of their own, so they are made before
                // the file is written.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // Reading the zip stream stops at the end of the current entry, and the stream
                    // stays open for the next one.
                    copy(zip, out);
                }
            }
        }
    }

    /** Writes the whole stream to the file (creating its folder) and closes the stream. */
    public static File copyToFile(InputStream inputStream, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
        return file;
    }

    /**
     * Closes neither stream; callers own them.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /** True for a path on this device: a plain path or a file:// URI, not a server URL. */
    public static boolean isLocalFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String scheme = Uri.parse(path).getScheme();
        return scheme == null || "file".equals(scheme);
    }
}
