// Stand-in for the WordPress editor (org.wordpress.android.editor), which no registry serves: the
// image settings dialog; the stand-in editor has no image settings, so it only knows how to close.
package org.wordpress.android.editor;

import android.app.DialogFragment;

public class ImageSettingsDialogFragment extends DialogFragment {

    public void dismissFragment() {
        dismissAllowingStateLoss();
    }
}
