// Stand-in for the WordPress editor (org.wordpress.android.editor), which no registry serves: the
// editor fragment (a framework Fragment, as the host's onAttachFragment expects) whose activity must
// implement EditorFragmentListener; it holds the title and the HTML content the user writes and the
// blog settings the host passes in.
package org.wordpress.android.editor;

import android.app.Activity;
import android.app.Fragment;

import org.wordpress.android.util.helpers.MediaFile;

public abstract class EditorFragmentAbstract extends Fragment {

    public enum TrackableEvent {
        MEDIA_BUTTON_TAPPED
    }

    public interface EditorFragmentListener {
        void onEditorFragmentInitialized();

        void onSettingsClicked();

        void onAddMediaClicked();

        void onMediaRetryClicked(String mediaId);

        void onMediaUploadCancelClicked(String mediaId, boolean delete);

        void onFeaturedImageChanged(long mediaId);

        void onVideoPressInfoRequested(String videoId);

        String onAuthHeaderRequested(String url);

        void saveMediaFile(MediaFile mediaFile);

        void onTrackableEvent(TrackableEvent event);
    }

    protected EditorFragmentListener mEditorFragmentListener;
    protected boolean mFeaturedImageSupported, mDebugModeEnabled, mIsLocalDraft;
    protected String mBlogSettingMaxImageWidth;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mEditorFragmentListener = (EditorFragmentListener) activity;
    }

    public abstract void setTitle(CharSequence title);

    public abstract void setContent(CharSequence content);

    public abstract CharSequence getTitle();

    public abstract CharSequence getContent();

    public abstract void setTitlePlaceholder(CharSequence placeholder);

    public abstract void setContentPlaceholder(CharSequence placeholder);

    /** Inserts the media at url into the content; imageLoader may be null. */
    public abstract void appendMediaFile(MediaFile mediaFile, String url, Object imageLoader);

    public void setFeaturedImageSupported(boolean supported) {
        mFeaturedImageSupported = supported;
    }

    public void setBlogSettingMaxImageWidth(String width) {
        mBlogSettingMaxImageWidth = width;
    }

    public void setDebugModeEnabled(boolean enabled) {
        mDebugModeEnabled = enabled;
    }

    public void setLocalDraft(boolean localDraft) {
        mIsLocalDraft = localDraft;
    }
}
