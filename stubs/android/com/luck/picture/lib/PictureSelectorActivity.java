// Stand-in for PictureSelector v2's gallery screen (com.luck.picture.lib), which no registry serves:
// lists the device's images, videos or audio from the MediaStore in a grid (with a camera/recorder
// cell first when asked), lets the user tick up to the allowed number and returns them with RESULT_OK
// (PictureSelector.obtainMultipleResult reads them). In single mode a tap returns at once. With
// compress on, each image larger than minimumCompressSize KB gets a compressed copy (getCompressPath);
// smaller ones keep their own path there. Its grid screen, cells, MediaStore query and camera file name
// (the public static helpers at the end) serve lzy ImagePicker's stand-in ImageGridActivity too.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.compress.Luban;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity implements AdapterView.OnItemClickListener {
    static final String EXTRA_MIME = "mimeType", EXTRA_MAX = "maxSelectNum", EXTRA_MIN = "minSelectNum",
            EXTRA_SPAN = "imageSpanCount", EXTRA_SINGLE = "single", EXTRA_CAMERA = "isCamera",
            EXTRA_COMPRESS = "compress", EXTRA_COMPRESS_MIN_KB = "minimumCompressSize", EXTRA_SELECTED = "selectionMedia";
    private static final int REQUEST_CAPTURE = 909;

    private int mime, max, min, minKb;
    private boolean single, camera, compress;
    private final List<LocalMedia> medias = new ArrayList<>();
    private final ArrayList<LocalMedia> selected = new ArrayList<>();
    private Button done;
    private BaseAdapter adapter;
    private String capturePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mime = intent.getIntExtra(EXTRA_MIME, PictureMimeType.ofImage());
        max = intent.getIntExtra(EXTRA_MAX, 9);
        min = intent.getIntExtra(EXTRA_MIN, 0);
        single = intent.getBooleanExtra(EXTRA_SINGLE, false);
        camera = intent.getBooleanExtra(EXTRA_CAMERA, true);
        compress = intent.getBooleanExtra(EXTRA_COMPRESS, false);
        minKb = intent.getIntExtra(EXTRA_COMPRESS_MIN_KB, 100);
        ArrayList<LocalMedia> preselected = intent.getParcelableArrayListExtra(EXTRA_SELECTED);
        if (preselected != null) selected.addAll(preselected);
        if (savedInstanceState != null) capturePath = savedInstanceState.getString("capturePath");
        Uri uri = mime == PictureMimeType.ofVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : mime == PictureMimeType.ofAudio() ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Every file of the table goes into one grid with no album folders, unlike the library's
        // gallery, which groups media into folders the user can switch between.
        for (String[] row : queryMedia(getContentResolver(), uri)) medias.add(new LocalMedia(row[0], row[1], mime));

        done = new Button(this);
        done.setOnClickListener(v -> finishWithResult());

        final int span = intent.getIntExtra(EXTRA_SPAN, 4);
        final int cellSize = getResources().getDisplayMetrics().widthPixels / span;
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return medias.size() + (camera ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return camera && position == 0 ? null : medias.get(position - (camera ? 1 : 0));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LocalMedia media = (LocalMedia) getItem(position);
                boolean labelled = media == null || mime == PictureMimeType.ofAudio();
                FrameLayout cell = cell(PictureSelectorActivity.this, cellSize, !labelled ? null
                        : media == null ? (mime == PictureMimeType.ofAudio() ? "录音" : "拍摄") : new File(media.getPath()).getName());
                if (!labelled) {
                    Glide.with(PictureSelectorActivity.this).load(new File(media.getPath())).into((ImageView) cell.getChildAt(0));
                }
                if (media != null) addCheck(cell, indexOf(media.getPath()) >= 0);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        setGridContent(this, "选择" + (mime == PictureMimeType.ofVideo() ? "视频" : mime == PictureMimeType.ofAudio() ? "音频" : "图片"), done, grid);
        updateDone();
    }

    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getPath().equals(path)) return i;
        }
        return -1;
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + max + ")");
    }

    /**
     * A tap on a picture ticks or unticks it, or returns it at once in single mode. This stub has
     * no preview screen, whereas the library's gallery opens its preview when a picture is tapped
     * with preview enabled and ticks only through the check box.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocalMedia media = (LocalMedia) adapter.getItem(position);
        if (media == null) {
            capture();
        } else if (single) {
            selected.clear();
            selected.add(media);
            finishWithResult();
        } else if (indexOf(media.getPath()) >= 0) {
            selected.remove(indexOf(media.getPath()));
        } else if (selected.size() >= max) {
            Toast.makeText(this, "你最多可以选择" + max + "个", Toast.LENGTH_SHORT).show();
        } else {
            selected.add(media);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void capture() {
        if (!single && selected.size() >= max) {
            Toast.makeText(this, "你最多可以选择" + max + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent;
        capturePath = null;
        if (mime == PictureMimeType.ofAudio()) {
            intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        } else {
            boolean video = mime == PictureMimeType.ofVideo();
            intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
            capturePath = newCapturePath(video);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        }
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机或录音程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE || resultCode != RESULT_OK) return;
        String path = capturePath;
        String type = mime == PictureMimeType.ofVideo() ? "video/mp4" : "image/jpeg";
        if (path == null && data != null && data.getData() != null) {
            type = getContentResolver().getType(data.getData());
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) path = cursor.getString(0);
                cursor.close();
            }
        }
        if (path == null) return;
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
        if (single) selected.clear();
        selected.add(new LocalMedia(path, type == null ? "audio/mpeg" : type, mime));
        finishWithResult();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    private void finishWithResult() {
        if (selected.size() < min) {
            Toast.makeText(this, "最少选择" + min + "个", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!compress || mime != PictureMimeType.ofImage()) {
            setResult(RESULT_OK, PictureSelector.putIntentResult(selected));
            finish();
            return;
        }
        done.setEnabled(false);
        done.setText("正在压缩...");
        new Thread(() -> {
            for (LocalMedia media : selected) {
                String out = media.getPath();
                if (new File(out).length() > minKb * 1024L) {
                    try {
                        out = Luban.with(this).get(media.getPath()).getPath();
                    } catch (IOException e) {
                        // An image that cannot be compressed is sent as it is.
                    }
                }
                media.setCompressPath(out);
            }
            runOnUiThread(() -> {
                setResult(RESULT_OK, PictureSelector.putIntentResult(selected));
                finish();
            });
        }).start();
    }

    /** A MediaStore table's files, newest first: each one's path and MIME type (null if the table has none). */
    public static List<String[]> queryMedia(ContentResolver resolver, Uri uri) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE}, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        if (cursor == null) return rows;
        try {
            int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int type = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            while (cursor.moveToNext()) {
                String path = cursor.getString(data);
                if (path != null) rows.add(new String[]{path, type < 0 ? null : cursor.getString(type)});
            }
        } finally {
            cursor.close();
        }
        return rows;
    }

    /** Shows a picker screen on white: a bar ("返回" closes it, the title, the done button) above the grid. */
    public static void setGridContent(Activity activity, String title, Button done, GridView grid) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = new TextView(activity);
        back.setText("返回");
        back.setPadding(30, 30, 30, 30);
        back.setOnClickListener(v -> activity.finish());
        TextView label = new TextView(activity);
        label.setText(title);
        bar.addView(back);
        bar.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
    }

    /** A grid cell of the given height showing label, or with a null label an ImageView (its first child). */
    public static FrameLayout cell(Context context, int height, String label) {
        FrameLayout cell = new FrameLayout(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        if (label != null) {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(label);
            cell.addView(text);
        } else {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image);
        }
        return cell;
    }

    /** Puts a tick box, ticked or not, in the top end corner of a cell. */
    public static void addCheck(FrameLayout cell, boolean checked) {
        CheckBox check = new CheckBox(cell.getContext());
        check.setClickable(false);
        check.setFocusable(false);
        check.setChecked(checked);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** A new file in DCIM/Camera (the folder is made) for a photo (IMG_*.jpg) or a video (VID_*.mp4). */
    public static String newCapturePath(boolean video) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg")).getPath();
    }
}
