// Stand-in for PictureSelector v2's compressor (com.luck.picture.lib.compress.Luban), which no registry
// serves: scales an image down so its longer side is at most 1280 px, keeps its EXIF rotation and
// writes it as a JPEG (quality 60) into PictureFileUtils.getCacheDir (the compression is the Luban
// stand-in's, top.zibin.luban.Luban.compress). get() works synchronously; launch() works on a
// background thread and reports on the main thread.
package com.luck.picture.lib.compress;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private final Context context;
    private final List<File> files = new ArrayList<>();
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        files.add(file);
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /** Compresses one image now and returns the compressed copy. */
    public File get(String path) throws IOException {
        return top.zibin.luban.Luban.compress(new File(path), PictureFileUtils.getCacheDir(context));
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<LocalMedia> result = new ArrayList<>();
                try {
                    for (File file : files) {
                        LocalMedia media = new LocalMedia(file.getPath(), "image/jpeg", PictureMimeType.ofImage());
                        media.setCompressPath(get(file.getPath()).getPath());
                        result.add(media);
                    }
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) listener.onError(e);
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onSuccess(result);
                    }
                });
            }
        }).start();
    }
}
