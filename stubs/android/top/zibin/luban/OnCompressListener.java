// Stand-in for Luban 1.1.x (top.zibin.luban), which no registry serves: the callbacks of a compression
// run, called on the main thread; onSuccess comes once per image.
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
