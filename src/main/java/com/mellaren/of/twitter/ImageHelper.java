/*
 * Saves a Bitmap as a JPEG under a timestamped name for sharing and returns its path, or null.
 * saveImageToFile requires mounted external storage, then gets a target path from
 * getShareFilePath, which creates the directory from getLocalDirectoryPath and appends a name from
 * getShareFileName. saveBitmapToFile then compresses into memory, lowering quality until the
 * result is about 1 MiB or less, and writes those bytes to the file. Exceptions along the way are
 * logged and turned into a null result.
 */
package com.mellaren.of.twitter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageHelper {

    private static String SHARE_DIR = "share_image";
    /**
     * Names have one-second resolution, so two saves within the same second get the same file name
     * and the later write replaces the earlier file.
     */
    private static SimpleDateFormat sFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    private static String SHARE_FORMAT = "share_%s.jpg";
    private static final String TAG = "ImageHelper";
    /**
     * Gates every log call in this class.
     */
    private static boolean DEBUG = true;
    /**
     * 存储图片至SD卡临时目录：data/data目录下，SD卡不可用时返回null
     */
    public static String saveImageToFile(Context cxt, Bitmap bmp) {
        try {
            // Because of this check, the cache-directory fallback in getLocalDirectoryPath is
            // never reached from this method; an unmounted card returns null.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                if (DEBUG) {
                    Log.e(TAG, "SD card is not avaiable/writeable right now.");
                }
                return null;
            }

            return saveBitmapToFile(bmp, getShareFilePath(cxt), false);

        } catch (Exception e) {
            if (DEBUG) {
                Log.e(TAG, "saveImageToFile", e);
            }
        }

        return null;
    }

    /**
     * Returns dstPath on success and null when the bitmap is null or recycled or any step throws.
     * When recycle is true, the bitmap is recycled in finally on both paths; saveImageToFile
     * passes false, so its caller keeps ownership.
     */
    private static String saveBitmapToFile(Bitmap bm, String dstPath, boolean recycle) {
        if (DEBUG) {
            Log.d(TAG, "dstPath:" + dstPath);
        }

        FileOutputStream fOut = null;
        File file = null;
        ByteArrayOutputStream baos = null;

        try {
            if (bm == null || bm.isRecycled()) {
                if (recycle && bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }

                return null;
            }

            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

            // Compressing into memory first lets the size be measured before anything touches the
            // disk.
            baos = new ByteArrayOutputStream();
            // 根据图片质量压缩
            int quality = 100;

            // Quality drops by 25 on each pass (100, 75, 50, 25, 0) until the size in whole KiB is
            // at most 1024; the pass at 0 is kept whatever its size. For example, 1,049,599 bytes
            // / 1024 = 1024, which is accepted.
            do {
                // Reset so each pass measures only its own output, not the sum of all passes.
                baos.reset();
                bm.compress(format, quality, baos);
                quality -= 25;
            } while (((baos.size() / 1024) > 1024) && quality >= 0);  //图片未被压缩至1M以内，降低质量继续压缩

            file = new File(dstPath);
            if (!file.exists()) {
                file.createNewFile();
            }

            fOut = new FileOutputStream(file);
            baos.writeTo(fOut);
        } catch (Exception ex) {
            if (DEBUG) {
                Log.e(TAG, "saveBitmapToFile", ex);
            }

            // Removes a partly written file so a failed save leaves no truncated JPEG behind.
            if (file != null && file.exists()) {
                file.delete();
            }

            return null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Runs after the bytes are written or the failure is handled, so the bitmap is never
            // recycled while compress still needs it.
            if (recycle && bm != null && !bm.isRecycled()) {
                bm.recycle();
            }
        }

        return dstPath;
    }

    /**
     * 保存待分享图片的路径
     */
    private static String getShareFilePath(Context cxt) {
        String path = getLocalDirectoryPath(cxt, SHARE_DIR);

        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }

        // The directory path already ends in "/", so plain concatenation gives
        // dir/share_<timestamp>.jpg.
        return path + getShareFileName();
    }

    /**
     * 保存时,待分享图片的名字
     */
    private static String getShareFileName() {
        return String.format(SHARE_FORMAT, sFormat.format(new Date()));
    }

    /**
     * 还是优先放在sd里面,放不进去就放到cache里
     */
    public static String getLocalDirectoryPath(Context cxt, String dst) {
        String path;
        String sdcardPath = Environment.getExternalStorageState();

        if (sdcardPath.equals(Environment.MEDIA_MOUNTED)) {
            // Builds <external root>/data/data/<package>/<dst>/; the trailing slash is relied on
            // by getShareFilePath.
            path = Environment.getExternalStorageDirectory() + "/data/data/" + cxt.getPackageName() + "/" + dst + "/";
        } else {
            // Without mounted external storage the app's cache directory is used instead.
            File cacheDir = cxt.getCacheDir();
            path = cacheDir.getAbsolutePath() + "/" + dst + "/";
        }

        return path;
    }
}
