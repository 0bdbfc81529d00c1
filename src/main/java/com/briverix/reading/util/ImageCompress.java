/*
 * Shrinks an image file to a small JPEG in two stages: compressImage decodes it with a sample size
 * picked from its dimensions, then compressImage2 lowers JPEG quality until the encoding is about
 * 40 KB and saveBitmap2file writes it at that quality. LubanCompress is a separate route that
 * passes the file to the Luban compressor.
 */
package com.briverix.reading.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.luck.picture.lib.compress.Luban;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompress {
    // 计算compress的大小
    public static File compressImage(File imageFullPath, String saveFullPath) {
        // Get original dimensions
        String filePath = imageFullPath.getPath();
        Bitmap bmpOriginal = BitmapFactory.decodeFile(filePath);

        // down size the image
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the flag
        // must be cleared again before the real decode below, or that decode would return no
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth;
        int high = options.outHeight;

        int size = 1;
        // Landscape images are measured by width against 480 and portrait ones by height against
        // 800, truncating: 1920x1080 gives (int)(1920/480f) = 4, 1000x3000 gives 3, and a square
        // image or one within the limits keeps 1.
        if (width > high && width > 480) {
            size = (int) (options.outWidth / (float) 480);
        } else if (width < high && high > 800) {
            size = (int) (options.outHeight / (float) 800);
        } else {
            size = 1;
        }
        // Keeps the sample size at 1 or more, so the decoder is never given zero or a negative
        // factor.
        if (size <= 0) {
            size = 1;
        }
        options.inSampleSize = size;// 设置采样率
        Bitmap b = BitmapFactory.decodeFile(filePath, options);
        // Any failure while reducing quality or writing falls back to the unchanged source file,
        // so callers get a File back on both paths.
        try {
            return compressImage2(b, saveFullPath);
        } catch (Exception e) {
            e.printStackTrace();
            return imageFullPath;
        }
    }

    private static File compressImage2(Bitmap image, String saveFullPath)
            throws Exception {
        try {
            int quality = 100;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Sizes are whole kilobytes by integer division, so up to 1023 bytes over 40 KB still
            // counts as 40.
            int size = baos.toByteArray().length / 1024;
            // Quality drops by 10 per pass until the output is at most 40 KB or quality reaches 0,
            // so there are at most eleven encodes (100, 90, ..., 0).
            while (size > 40 && quality > 0) {
                baos.reset();
                quality -= 10;
                image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                size = baos.toByteArray().length / 1024;
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());
            // The reduced bytes are decoded back to a bitmap and written with the same final
            // quality, so the saved file is a second JPEG encode of the already reduced image.
            Bitmap imageCompress = BitmapFactory.decodeStream(isBm, null, null);
            saveBitmap2file(imageCompress, saveFullPath, quality);

            return new File(saveFullPath);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns whether the encode succeeded, though compressImage2 ignores it and returns a File
     * for the path either way; the stream is closed in the finally block.
     */
    private static boolean saveBitmap2file(Bitmap bmp, String saveFullPath,
                                           int quality) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(saveFullPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            return bmp.compress(format, quality, stream);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File LubanCompress(Context mContext, File file) {
        File newFile = null;
        try {
            // Luban writes its own output file; on an IOException this returns null rather than
            // the source file, unlike compressImage.
            newFile = Luban.with(mContext).get(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newFile;
    }
}
