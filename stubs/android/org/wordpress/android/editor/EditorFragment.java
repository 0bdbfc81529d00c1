// Stand-in for the WordPress editor (org.wordpress.android.editor), which no registry serves: the
// editor fragment to put in a layout (<fragment android:name="org.wordpress.android.editor.EditorFragment">).
// It shows a title field (id android.R.id.text1), an HTML content field (id android.R.id.text2), an
// "插入图片" button that calls onAddMediaClicked and then opens the host activity's context menu for
// itself (the host's onCreateContextMenu/onContextItemSelected offer the pickers), and an upload
// status line; a failed upload's status line calls onMediaRetryClicked when tapped. Inserted media go into the content as <img>/<video> tags;
// when an upload reports a different URL, the tag's URL is replaced. onEditorFragmentInitialized is
// called once the views exist.
package org.wordpress.android.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.wordpress.android.util.helpers.MediaFile;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain EditText fields hold the title and the raw HTML. mediaUrls maps each media id to the URL
 * first inserted for it. A successful upload swaps that URL for the new one wherever the quoted
 * URL appears in the content, then drops the entry. Only the latest failed media id is kept for
 * retry. Upload callbacks run on the main thread: directly when already there, otherwise posted.
 * onEditorFragmentInitialized is skipped when the fragment is recreated from saved state.
 */
public class EditorFragment extends EditorFragmentAbstract implements EditorMediaUploadListener {
    private EditText title, content;
    private TextView status;
    private final Map<String, String> mediaUrls = new HashMap<>();
    private String failedMediaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        title = new EditText(getActivity());
        title.setId(android.R.id.text1);
        title.setSingleLine(true);
        content = new EditText(getActivity());
        content.setId(android.R.id.text2);
        content.setGravity(Gravity.TOP);
        content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        LinearLayout bar = new LinearLayout(getActivity());
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button media = new Button(getActivity());
        media.setText("插入图片");
        media.setOnClickListener(v -> {
            mEditorFragmentListener.onTrackableEvent(TrackableEvent.MEDIA_BUTTON_TAPPED);
            mEditorFragmentListener.onAddMediaClicked();
            getActivity().openContextMenu(v);
        });
        getActivity().registerForContextMenu(media);
        status = new TextView(getActivity());
        status.setOnClickListener(v -> {
            if (failedMediaId != null) mEditorFragmentListener.onMediaRetryClicked(failedMediaId);
        });
        bar.addView(media);
        bar.addView(status);
        root.addView(title);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState == null) mEditorFragmentListener.onEditorFragmentInitialized();
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    @Override
    public void setContent(CharSequence text) {
        content.setText(text);
    }

    @Override
    public CharSequence getTitle() {
        return title.getText().toString();
    }

    @Override
    public CharSequence getContent() {
        return content.getText().toString();
    }

    @Override
    public void setTitlePlaceholder(CharSequence placeholder) {
        title.setHint(placeholder);
    }

    @Override
    public void setContentPlaceholder(CharSequence placeholder) {
        content.setHint(placeholder);
    }

    @Override
    public void appendMediaFile(MediaFile mediaFile, String url, Object imageLoader) {
        mediaUrls.put(mediaFile.getMediaId(), url);
        content.append(mediaFile.isVideo() ? "\n<video src=\"" + url + "\"></video>\n" : "\n<img src=\"" + url + "\" />\n");
    }

    @Override
    public void onMediaUploadSucceeded(final String localMediaId, final MediaFile mediaFile) {
        onMain(() -> {
            String old = mediaUrls.remove(localMediaId);
            String url = mediaFile.getFileURL();
            if (old != null && url != null && !url.equals(old)) {
                content.setText(content.getText().toString().replace("\"" + old + "\"", "\"" + url + "\""));
            }
            if (localMediaId.equals(failedMediaId)) failedMediaId = null;
            status.setText("上传完成");
        });
    }

    @Override
    public void onMediaUploadProgress(String localMediaId, final float progress) {
        onMain(() -> status.setText("上传中 " + Math.round(progress * 100) + "%"));
    }

    @Override
    public void onMediaUploadFailed(final String localMediaId, final String errorMessage) {
        onMain(() -> {
            failedMediaId = localMediaId;
            status.setText(errorMessage);
        });
    }

    private static void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
