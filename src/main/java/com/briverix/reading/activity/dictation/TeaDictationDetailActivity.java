/*
 * Shows one dictation assignment, fetched by the work id passed in the intent, under three tabs.
 * The detail tab holds the description, scope, deploy time and a list of word rows with audio
 * playback. The other two tabs hold a per-student list and a per-word list. onCreate reads the
 * extras, binds the views, then posts the detail request; its response fills jsonArr, which
 * MyAdapter turns into rows, and the description fields that setData shows. The two statistics
 * tabs refetch from the server on every tap, after clearing the list they append to. Row audio
 * goes through the player field, and MyAdapter remembers which row is loaded and whether it was
 * paused, so a second tap resumes instead of reloading.
 */
package com.briverix.reading.activity.dictation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.PlayerManage;
import com.briverix.reading.R;
import com.briverix.reading.adapter.Stu_tjAdapter;
import com.briverix.reading.adapter.WordEnglishAdapter;
import com.briverix.reading.adapter.Word_tjAdapter;
import com.briverix.reading.bean.Person;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Receives clicks from the back arrow and the three tab titles; initView registers this activity
 * as their listener.
 */
public class TeaDictationDetailActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView arrow_image;
    private TextView detail_title;
    private LinearLayout zyxq_linearlayout;
    private TextView zyxq;
    private TextView xstj;
    private TextView cztj;
    private TextView zysm_left;
    private TextView zysm_right;
    private TextView zyfw_left;
    private TextView zyfw_right;
    private TextView bzsj_left;
    private TextView bzsj_right;
    /**
     * Elements of content.resources from the detail response. MyAdapter counts and reads its rows
     * from this array, so it must be set before that adapter is attached, which getHomeworkDetail
     * does in that order.
     */
    private JSONArray jsonArr;
    private TextView cz_tv;

    /**
     * Split results for the row currently being built; every getView call overwrites them, so they
     * only hold meaning inside settingChineseHomework.
     */
    private String[] hanziParts;
    private String[] pinyinParts;
    private ListView word_group_list;
    private LinearLayout xstj_linearlayout;
    private LinearLayout cztj_linearlayout;
    private ListView person_listview;
    /**
     * Word texts (the zi field) for the per-word tab; a tap on that tab clears it before
     * getWordGroup appends to it.
     */
    private List<String> data;
    /**
     * Student rows for the per-student tab; a tap on that tab clears it, getStudentStat appends to
     * it, and the item click handler reads it by position.
     */
    private List<Person> dataList;
    private Context context;
    /**
     * 作业范围
     */
    private String cscope;
    /**
     * 布置时间
     */
    private String deploytime;
    /**
     * 作业说明
     */
    private String workDesc;

    /**
     * Player taken from PlayerManage.getInstance(null); the loading thread assigns it again from
     * the same call, and onDestroy stops it.
     */
    private PlayerManage player;
    /**
     * Raw hanzi and pinyin of the row being bound. getView sets both right before calling
     * settingChineseHomework or settingEnglishHomework, which read these fields instead of taking
     * parameters.
     */
    private String hanzi;
    private String Piying;
    private ListView stu_tj_listview;
    /**
     * 作业id
     */
    private String workid;

    /**
     * Type code from the intent. The value "33" selects the single-text row layout and
     * WordEnglishAdapter; any other value, null included, selects the hanzi-plus-pinyin ones,
     * since TextUtils.equals accepts null.
     */
    private String subType;
    /**
     * Position string of the row whose audio was last loaded. It stays empty until the first play,
     * so at first it equals no row's position.
     */
    private String prePersion = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dictation_ck_details);
        // The work id is sent as the id parameter on all three requests. cscope is shown unchanged
        // in the scope field rather than read from the server response.
        workid = getIntent().getStringExtra("workid");
        cscope = getIntent().getStringExtra("cscope");
        subType = getIntent().getStringExtra("subType");
        initView();
        // Runs after initView because its response writes into word_group_list and the text views
        // bound there.
        getHomeworkDetail();
    }

    /**
     * Fills the label and value views of the detail tab. cscope comes from the intent, while
     * workDesc and deploytime come from getHomeworkDetail; before a successful load those two are
     * null and their views show empty text.
     */
    protected void setData() {
        zysm_left.setText("作业说明:");
        zysm_right.setText(workDesc);
        zyfw_left.setText("作业范围:");
        zyfw_right.setText(cscope);
        bzsj_left.setText("布置时间:");
        bzsj_right.setText(deploytime);
        cz_tv.setText("词组:");
    }

    private void initView() {
        context = this;
        dataList = new ArrayList<>();
        data = new ArrayList<>();
        arrow_image = (ImageView) findViewById(R.id.arrow_image);
        arrow_image.setOnClickListener(this);
        detail_title = (TextView) findViewById(R.id.detail_title);
        detail_title.setText("听写作业");
        zyxq_linearlayout = (LinearLayout) findViewById(R.id.zyxq_linearlayout);
        zyxq = (TextView) findViewById(R.id.zyxq_title_tv);
        xstj = (TextView) findViewById(R.id.xstj_title_tv);
        cztj = (TextView) findViewById(R.id.cztj_title_tv);
        zyxq.setSelected(true);
        zysm_left = (TextView) findViewById(R.id.zysm_left_tv);
        zysm_right = (TextView) findViewById(R.id.zysm_right_tv);
        zyfw_left = (TextView) findViewById(R.id.zyfw_left_tv);
        zyfw_right = (TextView) findViewById(R.id.zyfw_right_tv);
        bzsj_left = (TextView) findViewById(R.id.bzsj_left_tv);
        bzsj_right = (TextView) findViewById(R.id.bzsj_right_tv);
        cz_tv = (TextView) findViewById(R.id.cz_tv);
        word_group_list = (ListView) findViewById(R.id.word_group_list);
        // The same call is made again on the loading thread in MyAdapter before each new clip.
        player = PlayerManage.getInstance(null);

        xstj_linearlayout = (LinearLayout) findViewById(R.id.xstj_linearlayout);
        stu_tj_listview = (ListView) findViewById(R.id.stu_tj_listview);
        cztj_linearlayout = (LinearLayout) findViewById(R.id.cztj_linearlayout);
        person_listview = (ListView) findViewById(R.id.person_tj_listview);
        xstj.setOnClickListener(this);
        cztj.setOnClickListener(this);
        zyxq.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arrow_image:
                finish();
                break;
            // Each tab case marks its own title selected and clears the other two, then shows its
            // own container and hides the other two. The detail tab sends no request because
            // onCreate loads its content once.
            case R.id.zyxq_title_tv:if (!v.isSelected()) {
                zyxq.setSelected(true);
                cztj.setSelected(false);
                xstj.setSelected(false);
            }
                zyxq_linearlayout.setVisibility(View.VISIBLE);
                xstj_linearlayout.setVisibility(View.GONE);
                cztj_linearlayout.setVisibility(View.GONE);

                break;
                case R.id.xstj_title_tv:
                    // Emptied before refetching because getStudentStat only appends; without this
                    // a second tap would list every student twice.
                    if (dataList!=null)
                        dataList.clear();
                    if (!v.isSelected()) {
                        zyxq.setSelected(false);
                        cztj.setSelected(false);
                        xstj.setSelected(true);
                    }
                    zyxq_linearlayout.setVisibility(View.GONE);
                    xstj_linearlayout.setVisibility(View.VISIBLE);
                    cztj_linearlayout.setVisibility(View.GONE);
                    getStudentStat();
                    break;
                case R.id.cztj_title_tv:
                    // Emptied before refetching for the same reason: getWordGroup only appends, so
                    // repeated taps would repeat every word.
                    if (data!=null)
                        data.clear();
                    if (!v.isSelected()) {
                        zyxq.setSelected(false);
                        cztj.setSelected(true);
                        xstj.setSelected(false);
                    }
                    zyxq_linearlayout.setVisibility(View.GONE);
                    xstj_linearlayout.setVisibility(View.GONE);
                    cztj_linearlayout.setVisibility(View.VISIBLE);
                    getWordGroup();
                break;

        }
    }

    /**
     * Posts the detail request for workid. On code "01" it stores the description, deploy time and
     * resources array, then attaches a new MyAdapter. Any other code, a parse failure or a network
     * error shows the failure toast instead.
     */
    private void getHomeworkDetail() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据列表……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?searchDetail";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("id", workid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                programDialog.dismiss();
                JSONObject object;
                try {
                    LogUtils.systemPrint("听写作业详情------" + s);
                    object = new JSONObject(s);
                    String code = object.getString("code");
                    // Only code "01" counts as success. All three content fields must be present,
                    // because getString and getJSONArray throw on a missing key and the catch then
                    // shows the toast.
                    if ("01".equals(code)) {
                        workDesc = object.getJSONObject("content").getString("workDesc");
                        deploytime = object.getJSONObject("content").getString("deployTime");
                        jsonArr = object.getJSONObject("content").getJSONArray("resources");
                        // A new adapter is created for each response, so its playback state
                        // (prevh, paused, path) starts empty.
                        MyAdapter adapter = new MyAdapter();
                        word_group_list.setAdapter(adapter);

                    } else {
                        Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
                }
                // Runs on both the success and the failure branch of onSuccess, so the labels
                // appear even when parsing failed; onError does not call it.
                setData();
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "加载列表失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Builds one row per element of jsonArr: a strip of word cells plus play and pause buttons.
     * Playback state lives in the adapter and is shared by all rows: prevh is the holder of the
     * row whose audio was last loaded, paused records a pause tap, and path is the last audio URL.
     */
    private class MyAdapter extends BaseAdapter {
        private String path;
        private ViewHolder prevh;
        private boolean paused;
        /**
         * Used to inflate the word cells; getView itself inflates whole rows through View.inflate.
         */
        LayoutInflater inflater = (LayoutInflater) TeaDictationDetailActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @Override
        public int getCount() {
            // Row count equals the resources array length; an empty array gives an empty list.
            return jsonArr.length();
        }

        @Override
        public Object getItem(int position) {
            // Rows expose no item object or id; getView reads jsonArr directly by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Makes a horizontal strip with one cell per dash-separated part of hanzi, putting the
         * pinyin part with the same index in the title field and the hanzi part in the text field.
         * For example, hanzi "AB-CD" with pinyin "ab cd" gives two cells, (ab, AB) and (cd, CD).
         * Pinyin is indexed by the hanzi count, so it needs at least as many space-separated
         * parts, or pinyinParts[i] throws.
         */
        private LinearLayout settingChineseHomework() {
            hanziParts = hanzi.split("-");
            pinyinParts = Piying.split(" ");
            int length = hanziParts.length;
            LinearLayout weight = new LinearLayout(TeaDictationDetailActivity.this);
            if (length != 0) {
                weight.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < length; i++) {
                    View convertView = inflater.inflate(R.layout.gridview_item, null);
                    convertView.setPadding(10, 0, 0, 0);
                    EditText text_title = (EditText) convertView.findViewById(R.id.tx_title_et);
                    EditText text_text = (EditText) convertView.findViewById(R.id.tx_text_et);
                    text_title.setText(pinyinParts[i]);
                    text_text.setText(hanziParts[i]);
                    weight.addView(convertView);
                }
            }
            return weight;
        }
        /**
         * Makes a strip with a single cell that holds the whole pinyin string in its title field,
         * with the text field hidden, so the hanzi value is not shown. Empty or null pinyin yields
         * an empty strip with no cell.
         */
        private LinearLayout settingEnglishHomework() {
            LinearLayout weight = new LinearLayout(TeaDictationDetailActivity.this);
            if (!TextUtils.isEmpty(Piying)) {
                weight.setOrientation(LinearLayout.HORIZONTAL);
                View convertView = inflater.inflate(R.layout.gridview_item, null);
                convertView.setPadding(10, 0, 0, 0);
                EditText text_title = (EditText) convertView.findViewById(R.id.tx_title_et);
                EditText text_text = (EditText) convertView.findViewById(R.id.tx_text_et);
                text_title.setText(Piying);
                text_text.setVisibility(View.GONE);
                weight.addView(convertView);
            }
            return weight;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled row view already carries its holder as tag; only a new row is inflated
            // and has its views looked up.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = View.inflate(TeaDictationDetailActivity.this, R.layout.word_group_list_item, null);
                viewHolder.word_group_layout = (LinearLayout) convertView.findViewById(R.id.word_group_layout);
                viewHolder.play_iv = (TextView) convertView.findViewById(R.id.play_iv);
                // play_iv and play_pause carry the holder as their tag, so their click handlers
                // can reach the row's other buttons from the clicked view alone.
                viewHolder.play_iv.setTag(viewHolder);
                viewHolder.play_tv = (TextView) convertView.findViewById(R.id.play_tv);
                viewHolder.play_pause =(TextView) convertView.findViewById(R.id.play_pause);
                viewHolder.play_pause.setTag(viewHolder);
                viewHolder.play_stop =(TextView) convertView.findViewById(R.id.play_stop);
                viewHolder.layout_play_view = (LinearLayout) convertView .findViewById(R.id.layout_play_view);
                convertView.setTag(viewHolder);
            }
            // persion is the row position as text. It is compared with prePersion to tell
            // whether the tapped row is the one already playing, and it is set each time the
            // row is bound.
            viewHolder.persion=position+"";
            // A recycled row still holds the previous row's strip; removing it first keeps cells
            // from two rows from stacking.
            viewHolder.word_group_layout.removeAllViews();
            LinearLayout weight = null;
            // If either key is missing, the exception is only logged and hanzi and Piying keep the
            // previous row's values, so this row repeats that row's strip.
            try {
                hanzi = jsonArr.getJSONObject(position).getString("hanzi");
                Piying = jsonArr.getJSONObject(position).getString("pinyin");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // "33" selects the single-cell strip; every other subType gets the split hanzi and
            // pinyin cells.
            if (TextUtils.equals("33", subType)) {
                weight = settingEnglishHomework();
            } else {
                weight = settingChineseHomework();
            }
            viewHolder.word_group_layout.addView(weight);
            viewHolder.play_pause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the adapter-wide paused flag, so the next play tap on the remembered
                    // row resumes rather than reloads, then swaps this row's buttons back to play.
                    player.pause();
                    paused = true;
                    ViewHolder vh0 = (ViewHolder) v.getTag();
                    vh0.play_iv.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                }
            });
            viewHolder.play_iv.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View v) {
                                                        // The tapped button is swapped for pause at once,
                                                        // before any loading starts.
                                                        final ViewHolder vh0 = (ViewHolder) v.getTag();
                                                        vh0.play_pause.setVisibility(View.VISIBLE);
                                                        v.setVisibility(View.GONE);
                                                        /**若当前打开的不是同一个 或者播放器没有播放也没有暂停   则走下面的流程 */
                                                        if (prePersion.equals(vh0.persion) && (player.isPlaying() || paused)) {
                                                            // When the tapped row is the remembered one and the
                                                            // player reports playing or was paused, play() is called without
                                                            // reloading. Any other case stops the previous row,
                                                            // resets its buttons and loads this row's audio.
                                                            paused = false;
                                                            player.play();
                                                        } else {
                                                            // Loading a new row. Clearing paused and recording
                                                            // this row's position make a later tap on the same
                                                            // row count as a resume.
                                                            paused = false;
                                                            prePersion = vh0.persion;
                                                            // Only a previous row that is still playing needs
                                                            // its buttons reset and the player stopped; a paused
                                                            // previous row already shows its play button.
                                                            if(player.isPlaying()){
                                                                prevh.play_iv.setVisibility(View.VISIBLE);
                                                                prevh.play_pause.setVisibility(View.GONE);
                                                                player.stop();
                                                            }
                                                            // This row becomes the one whose buttons the next
                                                            // load will reset.
                                                            prevh = vh0;
                                                            try {
                                                                // The buffering dialog stays until onPrepared
                                                                // dismisses it; because it is cancelable, the back
                                                                // key can also close it.
                                                                final ProgressDialog programDialog = new ProgressDialog(TeaDictationDetailActivity.this);
                                                                programDialog.setMessage("正在缓冲中……");
                                                                programDialog.setCanceledOnTouchOutside(false);
                                                                programDialog.setCancelable(true);
                                                                programDialog.show();
                                                                // The row's url field is appended to the file base
                                                                // URL, not to the study base URL used by the three
                                                                // requests.
                                                                path = CommonUrl.getStudyFileUrl(getApplicationContext()) + jsonArr.getJSONObject(position).getString("url");
                                                                // playUrl runs on a new thread; the row then waits
                                                                // for the prepared callback, which starts playback.
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        player = PlayerManage.getInstance(null);
                                                                        player.playUrl(path);
                                                                    }
                                                                }).start();

                                                                // When a clip ends, the player is stopped and this
                                                                // row's buttons return to play, but prePersion still
                                                                // names this row. paused is false then, so a later
                                                                // tap on the row resumes only if player.isPlaying()
                                                                // reports true; otherwise it reloads.
                                                                player.setOnCompletion(new MediaPlayer.OnCompletionListener() {
                                                                    @Override
                                                                    public void onCompletion(MediaPlayer mp) {
                                                                        player.stop();
                                                                        v.setVisibility(View.VISIBLE);
                                                                        vh0.play_pause.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                                // Dismissing the buffering dialog here ties it to
                                                                // the moment the audio is ready, not to when playUrl
                                                                // returns.
                                                                player.setOnPrepared(new MediaPlayer.OnPreparedListener() {
                                                                    @Override
                                                                    public void onPrepared(MediaPlayer mp) {
                                                                        programDialog.dismiss();
                                                                        mp.start();
                                                                    }
                                                                });

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
            // The text is cleared on every bind, so a recycled row never shows text left from
            // another row.
            viewHolder.play_tv.setText("");
            return convertView;
        }
        /**
         * Per-row view references, stored as the row view's tag. persion is rewritten on every
         * bind, so it names the row the view currently shows.
         */
        class ViewHolder {
            /**  当前操作项*/
            String persion;
            LinearLayout word_group_layout;
            LinearLayout layout_play_view;
            TextView play_iv;
            TextView play_tv;
            TextView play_pause;
            TextView play_stop;

        }

    }

    /**
     * Posts the per-word statistics request with a 60 second connect timeout. On code "01" it
     * appends each zi of content.Resources to data and hands both data and the full array to the
     * adapter chosen by subType. Unlike the other dialogs, this one closes on an outside tap.
     */
    private void getWordGroup() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(true);
        programDialog.setCancelable(true);
        programDialog.show();
        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) + "/ListeningAction.a?countByWord";
        RequestParams params = new RequestParams(url);
        params.setConnectTimeout(60 * 1000);
        params.addQueryStringParameter("id", workid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                programDialog.dismiss();
                JSONObject object;
                try {
                    LogUtils.systemPrint("分组统计------" + s);
                    object = new JSONObject(s);
                    String code = object.getString("code");
                    if ("01".equals(code)) {
                        // The key here is Resources with a capital R, unlike resources in the
                        // detail response.
                        JSONArray jsonArray = object.getJSONObject("content").getJSONArray("Resources");
                        int length = jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            data.add(jsonObject.getString("zi"));
                        }
                        // "33" selects WordEnglishAdapter; any other subType selects
                        // Word_tjAdapter, both built from the same list and array.
                        if(TextUtils.equals(subType, "33")){
                            WordEnglishAdapter adapter = new WordEnglishAdapter(context, data,jsonArray);
                            person_listview.setAdapter(adapter);
                        }else {
                            Word_tjAdapter word_tjAdapter = new Word_tjAdapter(context, data,jsonArray);
                            person_listview.setAdapter(word_tjAdapter);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                programDialog.dismiss();
                Toast.makeText(getApplicationContext(), "服务器错误", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the per-student statistics request. On code "01" it turns each element of
     * content.Resources into a Person appended to dataList, then attaches a new Stu_tjAdapter; it
     * also sets the list's item click handler.
     */
    private void getStudentStat() {
        final ProgressDialog programDialog = new ProgressDialog(this);
        programDialog.setMessage("正在加载数据……");
        programDialog.setCanceledOnTouchOutside(false);
        programDialog.setCancelable(true);
        programDialog.show();

        String url = CommonUrl.getStudyBaseUrl(getApplicationContext()) +"/ListeningAction.a?countByStu";
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("id", workid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                programDialog.dismiss();
                JSONObject object;
                try {
                    object = new JSONObject(s);
                    LogUtils.systemPrint("按学生统计----》》》》》"+s);
                    String code = object.getString("code");
                    if ("01".equals(code)) {
                        JSONArray jsonArray = object.getJSONObject("content").getJSONArray("Resources");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Person person= new Person();
                            // Every one of the four keys must be present. A missing key throws,
                            // which stops the loop, leaves the rows added so far in dataList,
                            // skips setting the adapter, and shows the toast.
                            person.setName( jsonObject.getString("name"));;
                            person.setId( jsonObject.getString("id"));
                            person.setCorPercent( jsonObject.getString("corPercent"));
                            person.setError( jsonObject.getString("error"));
                            dataList.add(person);
                        }
                        Stu_tjAdapter adapter = new Stu_tjAdapter(context, dataList);
                        stu_tj_listview.setAdapter(adapter);
                    } else {
                        Toast.makeText(context.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onError(Throwable throwable, boolean b) {
                programDialog.dismiss();
                Toast.makeText(context.getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }
            @Override
            public void onFinished() {

            }
        });
        // Attached again on every tab tap, replacing the previous listener; it reads dataList by
        // the tapped position.
        stu_tj_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Person person = dataList.get(position);
                // Rows with a null or empty corPercent do not open the per-student screen.
                if(person.getCorPercent()==null || ("").equals(person.getCorPercent()) )
                    return;
                // The per-student screen receives the student's id and name plus subType.
                Intent intent = new Intent(TeaDictationDetailActivity.this,TeaDictationDetailByPersonActivity.class);
                intent.putExtra("StuId", person.getId());
                intent.putExtra("StuName", person.getName());
                intent.putExtra("subType", subType);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops playback when the screen closes, so a row's audio does not continue after it.
        if (player!=null)
            player.stop();
        super.onDestroy();
    }
}
