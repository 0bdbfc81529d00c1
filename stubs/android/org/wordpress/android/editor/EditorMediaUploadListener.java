// Stand-in for the WordPress editor (org.wordpress.android.editor), which no registry serves: how the
// host reports the upload of a media file the editor has inserted (from any thread).
package org.wordpress.android.editor;

import org.wordpress.android.util.helpers.MediaFile;

public interface EditorMediaUploadListener {
    void onMediaUploadSucceeded(String localMediaId, MediaFile mediaFile);

    void onMediaUploadProgress(String localMediaId, float progress);

    void onMediaUploadFailed(String localMediaId, String errorMessage);
}
