// Stand-in for Luban 1.1.x (top.zibin.luban), which no registry serves: compresses each image on a
// background thread (longer side scaled down to at most 1280 px, EXIF rotation applied, JPEG quality
// 60) into the target folder (default: the app's cache folder "luban_disk_cache"). Images of 100 KB or
// less are passed on as they are; a missing file is an error. Callbacks arrive on the main thread,
// one onSuccess per image.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Gathers paths and settings through chained calls, then launch handles the paths one by one on a
 * single new thread and posts each result or error to the main looper, so callbacks come in path
 * order. In Luban 1.1.x, with returns a Builder that also offers ignoreBy and other options; in
 * this stub, with returns Luban itself and the 100 KB threshold is fixed.
 */
public class Luban {
    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private String targetDir;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<String> paths) {
        this.paths.addAll(paths);
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        final File dir = targetDir != null ? new File(targetDir) : new File(context.getCacheDir(), "luban_disk_cache");
        if (listener != null) listener.onStart();
        new Thread(() -> {
            for (String path : paths) {
                try {
                    File source = new File(path);
                    if (!source.isFile()) throw new FileNotFoundException(path);
                    final File result = source.length() <= 100 * 1024 ? source : compress(source, dir);
                    main.post(() -> {
                        if (listener != null) listener.onSuccess(result);
                    });
                } catch (final IOException e) {
                    main.post(() -> {
                        if (listener != null) listener.onError(e);
                    });
                }
            }
        }).start();
    }

    /** Compresses source into a new JPEG in dir (also PictureSelector's compress.Luban stand-in's compression). */
    public static File compress(File source, File dir) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) throw new IOException("not an image: " + source);
        int side = Math.max(options.outWidth, options.outHeight), sample = 1;
        while (side / (sample * 2) >= 1280) sample *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) throw new IOException("cannot decode " + source);
        int degrees = 0;
        switch (new ExifInterface(source.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
            case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
            case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
            case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + Math.abs(source.getPath().hashCode()) + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            stream.close();
        }
        return out;
    }
}
