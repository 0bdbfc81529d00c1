/*
 * Turns a space-separated dictation result into rows of per-character check boxes, so the user can
 * mark which characters were written wrong, and then reports the share marked right. onCreate
 * reads the extras. initData splits them into FreeWords made of single-character OneWord objects,
 * and JudgeAdapter draws one row per FreeWords. The shared OnCheckBoxListener writes each box's
 * state back into the OneWord held in its tag, so the list keeps no state of its own. Click counts
 * those flags and hands a percentage to DictationFreeOver.
 */
package com.briverix.reading.activity.dictation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briverix.reading.R;
import com.briverix.reading.bean.OneWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 判断听写对错
 */
public class JudgeFreeDictation extends AppCompatActivity{
    private ListView judgeList;
    private Button judge_btn;
    private TextView judge_right;
    private TextView judge_title;

    private ListAdapter adapter;
    /**
     * Count of characters still marked right and count of all characters, both filled by Click.
     * They are doubles so the ratio in comp is a floating-point division, and as fields they are
     * never reset.
     */
    private double rightCun;
    private double zCun;
    /**
     * One listener instance serves every check box; it tells boxes apart only by their tags.
     */
    private OnCheckBoxListener onCheckLis;
    private List<FreeWords> freeWordsList;
    private String title;
    private String words;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.judge_dictation_layout);
        init();

        // getExtras() must be non-null and "result" must be present, since initData splits it.
        // init has to run first because initData writes to the views and to freeWordsList.
        title = getIntent().getExtras().getString("freeTitle");
        words = getIntent().getExtras().getString("result");
        initData();
        adapter = new JudgeAdapter();
        judgeList.setAdapter(adapter);
    }


    private void init(){
        judge_title = (TextView) findViewById(R.id.judge_title_tv);
        judge_right = (TextView) findViewById(R.id.judge_right_tv);
        judgeList = (ListView) findViewById(R.id.judge_word_list);
        judge_btn = (Button) findViewById(R.id.judge_btn);

        freeWordsList = new ArrayList<>();
        onCheckLis = new OnCheckBoxListener();
    }

    private void initData(){
        judge_title.setText("判断对错");
        judge_right.setText("选择听写错误的词语");
        judge_btn.setText("提交");

        // split drops trailing empty strings but keeps those from a leading or doubled space;
        // these become FreeWords with no characters, and getView skips them. For example "天空 大海"
        // gives two FreeWords of two OneWord each.
        String[] wordD = words.split(" ");
        int lenthst = wordD.length;
        if (wordD.length > 0){
            for (int i = 0; i < lenthst; i++){
                FreeWords freeWords = new FreeWords();
                for (int j = 0,len = wordD[i].length();j < len;j++){
                    OneWord oneWord = new OneWord();
                    // Each char of the word becomes its own OneWord, in order.
                    oneWord.setWord(wordD[i].substring(j,j + 1));
                    freeWords.getWords().add(oneWord);
                }
                freeWordsList.add(freeWords);
            }
        }
    }

    private class JudgeAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return freeWordsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Every call clears the row and inflates fresh check boxes from freeWordsList, so a
         * recycled view never keeps boxes or listeners from another position. If an exception is
         * thrown, the row is left empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder wordsHolder;
            if (convertView != null){
                wordsHolder = (ViewHolder) convertView.getTag();
            } else{
                wordsHolder = new ViewHolder();
                convertView = View.inflate(JudgeFreeDictation.this,R.layout.judge_list_item,null);
                wordsHolder.check_box_layout = (LinearLayout) convertView.findViewById(R.id.check_box_layout);
                convertView.setTag(wordsHolder);
            }

            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            wordsHolder.check_box_layout.removeAllViews();
            try {
                int cos = freeWordsList.get(position).getWords().size();
                if (cos != 0){
                    LinearLayout ly = new LinearLayout(JudgeFreeDictation.this);
                    ly.setOrientation(LinearLayout.HORIZONTAL);

                    for (int i = 0;i < cos;i++){
                        View layout = mInflater.inflate(R.layout.words_group_item,null);
                        layout.setPadding(5, 0, 0, 0);
                        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.word_cb);
                        checkBox.setText(freeWordsList.get(position).getWords().get(i).getWord());
                        checkBox.setTag(freeWordsList.get(position).getWords().get(i));
                        // A box starts checked when its OneWord is not marked right, so checked
                        // always means wrong. The listener is attached after setChecked, so the
                        // initial state goes through no callback.
                        checkBox.setChecked(!freeWordsList.get(position).getWords().get(i).isRight());
                        checkBox.setOnCheckedChangeListener(onCheckLis);
                        ly.addView(layout);
                    }
                    wordsHolder.check_box_layout.addView(ly);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }
    }


    static class ViewHolder {
        public LinearLayout check_box_layout;
    }

    /**
     * Checking a box sets its OneWord to wrong and unchecking sets it right; the tag must be the
     * OneWord attached in getView.
     */
    class OnCheckBoxListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            if (isChecked){
                ((OneWord)button.getTag()).setRight(false);
            } else {
                ((OneWord)button.getTag()).setRight(true);
            }
        }
    }


    /**
     * Walks every character of every word in list order. It adds one to rightCun for each
     * character still marked right and one to zCun for every character, then goes on to comp. Any
     * exception shows a toast instead.
     */
    public void Click(View view){
        try {
            StringBuilder sb = new StringBuilder();
            for (FreeWords freeWords:freeWordsList){
                for (OneWord words:freeWords.getWords()){
                    if (words.isRight()){
                        sb.append(words.getWord() + "-1,");
                        rightCun += 1;
                    } else {
                        sb.append(words.getWord() + "-0,");
                    }
                    zCun += 1;
                }
            }
            comp();
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"出现异常",Toast.LENGTH_SHORT).show();
        }
    }

    private void comp(){
        Intent intent = new Intent(this,DictationFreeOver.class);
        // The percentage is rounded to no decimals, so 3 of 4 right gives "75" and 2 of 3 gives
        // "67". With no characters, 0/0 is NaN and the extra reads "NaN". finish then removes this
        // screen so the result screen replaces it.
        intent.putExtra("accuracy",String.format("%.0f",(rightCun/zCun) * 100));
        startActivity(intent);
        finish();
    }

}
