/*
 * Keeps a JSON list of temporary image files in StorageAccess under one fixed key and version, and
 * deletes those files once they are more than ten minutes old. addFileEntry appends on a
 * background thread by reading the whole list, adding the entry and saving the list back.
 * removeExpiredFileEntries reads the list, deletes expired files and saves what remains.
 * scanMediaFile asks the media scanner to index a file and reports completion on the main thread.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.storage.StorageAccess;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import ee.syrenor.base.dto.FileEntry;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

public class FileEntryStore {
    private static app.logging.Logger logger = app.logging.Logger.forClass(FileEntryStore.class);

    public interface ScanCallback {
        void onScanned(String path);
    }

    public static void scanMediaFile(final Context context, final String path, final ScanCallback callback) {
        // Both the scan request and the callback are posted to the main looper, so the callback
        // runs on the main thread whatever thread calls this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path},
                        null, new MediaScannerConnection.MediaScannerConnectionClient() {
                            public void onMediaScannerConnected() {
                            }

                            public void onScanCompleted(final String scannedPath, final Uri uri) {
                                app.logging.Logger.forClass(FileEntryStore.class).debug("startMediaScannerFor: Done, file at "+path);
                                handler.post(() -> {
                                    if (callback != null) {
                                        // Passes the path the caller gave, not the scannedPath
                                        // reported by the scanner.
                                        callback.onScanned(path);
                                    }
                                });
                            }
                        });
            }
        });

    }

    private static void saveFileEntries(Context context, ArrayList<FileEntry> fileEntryList) throws UnsupportedEncodingException {
        // Stores the list as UTF-8 JSON bytes under the same key and version "1" that
        // getTempFileEntries loads. Changing either value leaves entries that are already saved
        // unreachable.
        new StorageAccess(context).saveObject("ee.quavodex.ID_VOUCHER_TEMP_IMG_FILE", "1", 0L, new  GsonBuilder().create().toJson(fileEntryList).getBytes("UTF-8"));
    }

    public static void addFileEntry(final Context context, final FileEntry entry) {
        // Runs off the calling thread, so the method returns before the entry is saved, and
        // failures are only logged.
        new Thread(() -> {
            try {
                logger.debug("addFileEntry");
                ArrayList<FileEntry>  fileEntryList = getTempFileEntries(context);
                logger.debug("FileEntryList: "+fileEntryList.toString());
                fileEntryList.add(entry);
                saveFileEntries(context, fileEntryList);
            } catch (UnsupportedEncodingException uee) {
                logger.error(uee, "addFileEntry");
            } catch (Exception e) {
                logger.error(e, "addFileEntry");
            }
        }).start();
    }

    /**
     * Returns true only when strictly more than howLongMillis has passed, so an entry exactly at
     * the limit is kept.
     */
    private static boolean isExpired(long firstMillis, long howLongMillis) {
        long passedTime = System.currentTimeMillis() - firstMillis;
        return passedTime > howLongMillis;
    }

    public static void removeExpiredFileEntries(Context context) {
        try {
            logger.debug("removeFileEntry");
            ArrayList<FileEntry>  fileEntryList = getTempFileEntries(context);
            Iterator<FileEntry> iter = fileEntryList.iterator();

            while (iter.hasNext()) {
                FileEntry fileEntry = iter.next();
                // 10 * 60 * 1000 is 600000 ms. An entry stamped 600001 ms ago is expired; one
                // stamped exactly 600000 ms ago stays.
                if (isExpired(fileEntry.getTimeStamp(), 10 * 60 * 1000)) {  // 10 minutes
                    try {
                        File tmpFile = new File(fileEntry.getFilePath());
                        if (tmpFile.exists()) {
                            // Tries File.delete first and, if that fails, Context.deleteFile with
                            // the same path. If both fail, continue skips the removal, so the
                            // entry stays for a later pass.
                            if (tmpFile.delete()) {
                                logger.debug("FileEntryList: file delete "+fileEntry.getFileName());
                            } else if (context.deleteFile(fileEntry.getFilePath())){
                                logger.debug("FileEntryList: delete file using context delete "+fileEntry.getFileName());
                            } else {
                                logger.error("FileEntryList: nope cant delete: "+" "+fileEntry.getFileName());
                                continue;
                            }
                        }
                        // Reached when the file was deleted or no longer exists, so entries for
                        // missing files are dropped too. An exception during deletion skips this
                        // line and keeps the entry.
                        iter.remove();  // removes from the list being iterated
                    } catch (Exception e) {
                        logger.debug("FileEntryList: file delete error "+e);
                    }
                }
            }
            logger.debug("FileEntryList: fileList "+fileEntryList.toString());

            // Saves the pruned list even when nothing was removed.
            saveFileEntries(context, fileEntryList);
        } catch (UnsupportedEncodingException uee) {
            logger.error(uee, "removeFileEntryAsync");
        } catch (Exception e) {
            logger.error(e, "removeFileEntryAsync");
        }
    }

    public static ArrayList<FileEntry> getTempFileEntries(Context context) {
        UiUtils.companion.checkMethodName("getTempFileEntries");
        logger.debug("getTempFileEntries");
        // Stays empty when nothing is stored, or when loading or parsing throws. Callers therefore
        // get an empty list instead of an exception.
        ArrayList<FileEntry> tempFileEntries = new ArrayList<>();
        try {
            StorageAccess storageAccess = new StorageAccess(context);
            byte[] data = storageAccess.loadObject("ee.quavodex.ID_VOUCHER_TEMP_IMG_FILE", "1");
            if (data == null) {
                return tempFileEntries;
            }
            tempFileEntries = new GsonBuilder().create().fromJson(new String(data), new TypeToken<ArrayList<FileEntry>>(){}.getType());
        } catch (Exception ex) {
            logger.error(ex, "getTempFileEntries");
        }
        return tempFileEntries;
    }
}
