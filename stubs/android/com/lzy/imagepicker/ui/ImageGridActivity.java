// Stand-in for lzy ImagePicker's gallery screen (com.lzy.imagepicker.ui), which no registry serves:
// lists the device's images from the MediaStore in a grid (with a camera cell first when
// ImagePicker.setShowCamera is on), lets the user tick up to ImagePicker's limit (extra "IMAGES" gives
// the ones ticked already) and returns them as ArrayList<ImageItem> under EXTRA_RESULT_ITEMS with
// RESULT_CODE_ITEMS. Without multi mode a tap returns at once. With extra "TAKE" the camera opens
// straight away and only the new photo is returned. The screen, its cells, the MediaStore query and
// the camera file name come from PictureSelector's stand-in (com.luck.picture.lib.PictureSelectorActivity).
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelectorActivity;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity implements AdapterView.OnItemClickListener {
    public static final String EXTRA_TAKE = "TAKE";
    public static final String EXTRA_IMAGES = "IMAGES";
    private static final int REQUEST_CAPTURE = 1001;

    private final ImagePicker picker = ImagePicker.getInstance();
    private final List<String> paths = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private boolean take;
    private String capturePath;
    private Button done;
    private BaseAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        take = getIntent().getBooleanExtra(EXTRA_TAKE, false);
        ArrayList<ImageItem> images = (ArrayList<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (images != null) selected.addAll(images);
        if (savedInstanceState != null) capturePath = savedInstanceState.getString("capturePath");
        if (take) {
            if (savedInstanceState == null) capture();
            return;
        }
        // Every image goes into one grid; the library's screen also lists album folders to switch
        // between, which this stub leaves out.
        for (String[] row : PictureSelectorActivity.queryMedia(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            paths.add(row[0]);
        }

        done = new Button(this);
        done.setOnClickListener(v -> finishWith(selected));

        final int cellSize = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size() + (picker.isShowCamera() ? 1 : 0);
            }

            @Override
            public Object getItem(int position) {
                return picker.isShowCamera() && position == 0 ? null : paths.get(position - (picker.isShowCamera() ? 1 : 0));
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String path = (String) getItem(position);
                FrameLayout cell = PictureSelectorActivity.cell(ImageGridActivity.this, cellSize, path == null ? "拍照" : null);
                if (path == null) return cell;
                ImageView image = (ImageView) cell.getChildAt(0);
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, path, image, cellSize, cellSize);
                } else {
                    Glide.with(ImageGridActivity.this).load(new File(path)).into(image);
                }
                if (picker.isMultiMode()) PictureSelectorActivity.addCheck(cell, indexOf(path) >= 0);
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        PictureSelectorActivity.setGridContent(this, "图片", done, grid);
        updateDone();
    }

    private int indexOf(String path) {
        for (int i = 0; i < selected.size(); i++) {
            if (path.equals(selected.get(i).path)) return i;
        }
        return -1;
    }

    private void updateDone() {
        done.setText("完成(" + selected.size() + "/" + picker.getSelectLimit() + ")");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = (String) adapter.getItem(position);
        if (path == null) {
            if (picker.isMultiMode() && selected.size() >= picker.getSelectLimit()) {
                Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                capture();
            }
            return;
        }
        // Without multi mode the tap returns the image at once; the library's screen opens its
        // crop screen first when ImagePicker's crop is on, which this stub ignores. In multi mode
        // a tap ticks or unticks here, where the library's screen opens its preview and ticks only
        // through the check box.
        if (!picker.isMultiMode()) {
            finishWith(items(path));
        } else if (indexOf(path) >= 0) {
            selected.remove(indexOf(path));
        } else if (selected.size() >= picker.getSelectLimit()) {
            Toast.makeText(this, "最多选择" + picker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
        } else {
            selected.addAll(items(path));
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private static ArrayList<ImageItem> items(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        ArrayList<ImageItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private void capture() {
        capturePath = PictureSelectorActivity.newCapturePath(false);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
        try {
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (take) finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) return;
        if (resultCode != RESULT_OK || capturePath == null) {
            if (take) finish();
            return;
        }
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(capturePath))));
        if (take || !picker.isMultiMode()) {
            finishWith(items(capturePath));
        } else {
            selected.addAll(items(capturePath));
            finishWith(selected);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("capturePath", capturePath);
    }

    private void finishWith(ArrayList<ImageItem> items) {
        setResult(ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        finish();
    }
}
