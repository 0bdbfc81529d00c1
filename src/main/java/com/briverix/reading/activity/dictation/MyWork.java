/*
 * Shows a homework screen with a fixed four-row list, where every row holds the same two sample
 * characters in edit fields. The two header texts act as navigation. One goes to
 * StuCompletedDetailActivity through showPre; the other opens MyWork again through showNext, both
 * via the inherited openActivity.
 */
package com.briverix.reading.activity.dictation;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;

public class MyWork extends BaseSetupActivity {

    /**
     * Created along with the activity; it touches MyWork.this only inside getView, which runs
     * after onCreate has set the layout.
     */
    private MyAdapter adapter = new MyAdapter();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mywork_layout);
        TextView comd_title_txt = (TextView) findViewById(R.id.comd_title_txt);
        comd_title_txt.setText("作业详情");
        comd_title_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPre();
            }
        });
        TextView mywork_title_txt = (TextView) findViewById(R.id.mywork_title_txt);
        mywork_title_txt.setText("我的作业");
        mywork_title_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNext();
            }
        });
        ListView list = (ListView) findViewById(R.id.mywork_listview);
        list.setAdapter(adapter);
    }

    @Override
    public void showNext() {
        openActivity(MyWork.class);
    }

    @Override
    public void showPre() {
        openActivity(StuCompletedDetailActivity.class);
    }

    private class MyAdapter extends BaseAdapter {

        /**
         * The row count is fixed at four and every row gets item id 0, since the rows carry no
         * data of their own.
         */
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            if (view != null){
                vh = (ViewHolder) view.getTag();
            } else {
                vh = new ViewHolder();
                view = View.inflate(MyWork.this,R.layout.mywork_listview_item,null);
                vh.sword = (EditText) view.findViewById(R.id.sword_et);
                vh.eword = (EditText) view.findViewById(R.id.eword_et);
                view.setTag(vh);
            }
            // The texts are set on every call, recycled rows included, so anything typed into a
            // row is overwritten when it is redrawn.
            vh.sword.setText("舞");
            vh.eword.setText("蹈");
            return view;
        }
    }


    static class ViewHolder {
        EditText sword;
        EditText eword;
    }
}
