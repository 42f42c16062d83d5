/*
 * Saves a bitmap as a PNG in the external cache, exposes it through a FileProvider URI, and opens
 * the system share chooser once the media scanner has finished with the file. Each shared file is
 * then recorded with FileEntryStore so that its expiry cleanup can delete the file later.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import ee.syrenor.base.dto.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {

    private static app.logging.Logger logger = app.logging.Logger.forClass(ShareHelper.class);

    public static int[] getShareImageSize(Activity activity) {
        Point p = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(p);
        // Takes the short side as width and the long side as height, so the result does not depend
        // on rotation.
        int width = Math.min(p.x, p.y);
        int height = Math.max(p.x, p.y);
        // Both branches come to 1080 by 1920: smaller screens get it directly, and larger ones are
        // clamped down to it.
        if (width < 1080 || height < 1920) {
            return new int[] {1080, 1920};
        }
        return new int[] {width>1080?1080:width, height>1920?1920:height};
    }

    public static String createTempName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "tmpImg";
        }
        // A null or empty name gives the fixed name tmpImg. Otherwise photo becomes tmp_photo_
        // followed by the current milliseconds.
        return "tmp_" + name + "_" + System.currentTimeMillis();
    }

    public static void shareBitmap(final Context context, Bitmap bitmap, final String name, final String shareText) throws IOException {
        try {
            File directory = new File(context.getExternalCacheDir(), "shared_images");
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Unable to create the file!");
            }
            final File file = new File(directory, name + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // The authority is the package name plus .file_provider. It must match the provider
            // declared for the app, or getUriForFile throws.
            String provider = context.getPackageName() + ".file_provider";
            logger.debug("shareBitmap: Authority: " + provider);
            final Uri uri = FileProvider.getUriForFile(context, provider, file);
            logger.debug("shareBitmap: Uri:" + uri);
            FileEntryStore.scanMediaFile(context, file.getAbsolutePath(), (path) -> {
                Intent share = new Intent(Intent.ACTION_SEND);
                // NEW_TASK is set because the context passed in may not be an Activity.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                share.setType("image/*");

                if (!TextUtils.isEmpty(shareText)) {
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                }
                share.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(share);
                // The entry is stamped with the time of sharing, which starts the ten-minute
                // expiry in FileEntryStore.
                FileEntryStore.addFileEntry(context, new FileEntry(System.currentTimeMillis(), name, file.getAbsolutePath()));
            });

        } catch (Exception ex) {
            logger.error(ex, "problem saving share image");
            // Failures up to the scan request, including the directory check, are logged and
            // rethrown wrapped in an IOException.
            throw new IOException(ex);
        }
    }
}
