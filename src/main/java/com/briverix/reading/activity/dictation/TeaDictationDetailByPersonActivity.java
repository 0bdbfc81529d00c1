/*
 * Shows one student's dictation result, fetched by the student id passed in the launching Intent,
 * as a list of words and a grid of uploaded images. onCreate binds views in init, reads the
 * StuName, StuId and subType extras, then getData posts the request. The callback picks the list
 * adapter by subType, builds two parallel image lists and finally calls setData to show the name.
 * The jsonArr field is shared by the callback and WordAdapter, and imageItems by the callback and
 * the grid click handler; each is read only after the response has set it.
 */
package com.briverix.reading.activity.dictation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewDelActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.dictation.adapter.StuWordEnglishAdapter;
import com.briverix.reading.adapter.DictationCompletedImgAdapter;
import com.briverix.reading.config.CommonUrl;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TeaDictationDetailByPersonActivity extends Activity {
    private TextView stu_name;
    private ImageView back;
    private String name;
    private String id;
    /**
     * Resources array from the last "01" response; WordAdapter reads it directly for its count and
     * row text, so it must be set before that adapter is attached.
     */
    private JSONArray jsonArr;
    private ListView ErrorWord_list;
    private GridView stu_imgGridView;
    /**
     * Full image URLs for the grid adapter, kept index-aligned with imageItems so a tapped grid
     * position maps to the same picture in the previewer.
     */
    private ArrayList<String> dataList;
    private ArrayList<ImageItem> imageItems;
    private String subType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.error_word_layout);
        init();
        // Extras are read before getData runs, because the request uses id and the adapter choice
        // uses subType.
        this.name = getIntent().getStringExtra("StuName");
        this.id = getIntent().getStringExtra("StuId");
        this.subType = getIntent().getStringExtra("subType");
        getData();
    }

    protected void setData() {
        stu_name.setText(name);
    }


    private void init() {
        back = (ImageView) findViewById(R.id.back_bt);
        stu_name = (TextView) findViewById(R.id.stu_name_tv);
        ErrorWord_list = (ListView) findViewById(R.id.error_word_list);
        stu_imgGridView = (GridView) findViewById(R.id.stu_imgGridView);
        // Tapping an image opens the image picker's previewer at the tapped index with the whole
        // list. The grid only gets an adapter after imageItems is filled, so the list is non-null
        // whenever a cell can be tapped. The long id parameter here shadows the student id field
        // and is not used.
        stu_imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeaDictationDetailByPersonActivity.this, ImagePreviewDelActivity.class);
                intent.putExtra("extra_image_items", imageItems);
                intent.putExtra("selected_image_position", position);
                intent.putExtra("extra_from_items", true);
                startActivity(intent);
            }
        });

    }

    private void getData() {
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?detailByStu";
        RequestParams params = new RequestParams(url);

        params.addQueryStringParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject js = new JSONObject(result);
                    System.out.println("TeaDictationDetailByPersonActivity------->>>>>>>>>" + result);
                    // Only a "01" code fills the views; any other code leaves them empty without a
                    // message, while a missing key or malformed JSON throws into the catch below
                    // and shows a toast.
                    if ("01".equals(js.getString("code"))) {
                        jsonArr = js.getJSONObject("content").getJSONArray("Resources");
                        // subType "33" hands the array to StuWordEnglishAdapter; every other
                        // value, including null when the extra was absent, uses the local
                        // WordAdapter, since TextUtils.equals accepts null.
                        if (TextUtils.equals("33", subType)) {
                            StuWordEnglishAdapter adapter = new StuWordEnglishAdapter(TeaDictationDetailByPersonActivity.this, jsonArr);
                            ErrorWord_list.setAdapter(adapter);
                        } else {
                            WordAdapter wordAdapter = new WordAdapter();
                            ErrorWord_list.setAdapter(wordAdapter);
                        }

                        JSONArray wordImgUrl = js.getJSONObject("content").getJSONArray("wordImgUrl");

                        // Images are shown only when the array is non-empty and its first entry is
                        // not an empty string; later entries are not checked.
                        if (wordImgUrl.length() > 0) {
                            if (!"".equals(wordImgUrl.getString(0))) {
                                // The lists are created on the first response and cleared on later
                                // ones, so a repeated load replaces entries instead of appending
                                // to them.
                                if (dataList == null) {
                                    dataList = new ArrayList<>();
                                    imageItems = new ArrayList<>();
                                } else {
                                    dataList.clear();
                                    imageItems.clear();
                                }
                                for (int i = 0; i < wordImgUrl.length(); i++) {
                                    // Each relative path gets the image base URL prepended, and
                                    // the same string goes into both lists at the same index.
                                    dataList.add(CommonUrl.getStudyImgUrl(getApplicationContext()) + wordImgUrl.getString(i));
                                    ImageItem imageItem = new ImageItem();
                                    imageItem.path = CommonUrl.getStudyImgUrl(getApplicationContext()) + wordImgUrl.getString(i);
                                    imageItems.add(imageItem);
                                }
                                DictationCompletedImgAdapter dictationCompletedImgAdapter = new DictationCompletedImgAdapter(TeaDictationDetailByPersonActivity.this, dataList);
                                stu_imgGridView.setAdapter(dictationCompletedImgAdapter);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The stack trace is printed and a "request failed" toast is shown; execution
                    // then continues to setData.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
                }
                // Runs after the try in every success callback, whether parsing worked or failed,
                // so the student name appears even when the content could not be shown.
                setData();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    static class ViewHolder {
        LinearLayout word_judge;
    }

    /**
     * Renders each Resources entry as one row of word views, colouring each word by its flag.
     */
    private class WordAdapter extends BaseAdapter {
        private String[] word;

        @Override
        public int getCount() {
            return jsonArr.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a new row inflates word_listview_item and stores its holder in
            // the tag, and a recycled row gets the holder back from the tag.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = View.inflate(TeaDictationDetailByPersonActivity.this, R.layout.word_listview_item, null);
                holder.word_judge = (LinearLayout) convertView.findViewById(R.id.word_judge_layout);
                convertView.setTag(holder);
            }
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled rows still hold the previous position's word views, so they are removed
            // first; without this, words would pile up while scrolling.
            holder.word_judge.removeAllViews();
            try {
                // 文本以「,」分割成词，每个词再以「-」分割；标记为「0」的词显示为品红色
                String[] err_word = jsonArr.getJSONObject(position).getString("text").split(",");

                for (int i = 0; i < err_word.length; i++) {
                    View word_linear = inflater.inflate(R.layout.word_item, null);
                    word_linear.setPadding(10, 0, 0, 0);
                    // Example: text "cat-1,dog-0,sun" gives three views, with "cat" in the default
                    // colour, "dog" in magenta and "sun" (no dash, one part) in the default
                    // colour. "a-0-b" splits into three parts, so the length check leaves it
                    // uncoloured. The word field is overwritten on every pass and holds only the
                    // current word's parts.
                    word = err_word[i].split("-");
                    TextView word_et = (TextView) word_linear.findViewById(R.id.word_et);
                    word_et.setText(word[0]);

                    if ((word.length == 2) && (word[1].equals("0"))) {
                        word_et.setTextColor(Color.MAGENTA);
                    }
                    holder.word_judge.addView(word_linear);
                }
            } catch (Exception e) {
                // An entry that is not an object or lacks "text" fails before the loop, so the row
                // is returned empty after the trace is logged.
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Ignores its View argument and finishes the activity, returning to the screen that started
     * it.
     */
    public void BackClick(View v) {
        finish();
    }
}
