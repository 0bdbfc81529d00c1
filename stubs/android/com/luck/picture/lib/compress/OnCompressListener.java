// Stand-in for PictureSelector v2 (com.luck.picture.lib), which no registry serves: the callbacks of
// an asynchronous compression, called on the main thread.
package com.luck.picture.lib.compress;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public interface OnCompressListener {
    void onStart();

    void onSuccess(List<LocalMedia> list);

    void onError(Throwable e);
}
