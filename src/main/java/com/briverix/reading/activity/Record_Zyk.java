/*
 * Shows the same hard-coded tree as Record_Zy, except that the leaves under the first lesson are
 * paragraphs rather than words. The entries are added by initDatas before TreeAdapter is built
 * from the list and attached to the layout's ListView. The click listener returns early on leaf
 * nodes and otherwise takes no action.
 */
package com.briverix.reading.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.briverix.reading.R;
import com.briverix.reading.bean.FileBean;
import com.briverix.reading.tree.BaseTreeAdapter;
import com.briverix.reading.tree.Node;
import com.briverix.reading.tree.TreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class Record_Zyk extends Activity {
    private ListView treeListView;
    private TreeAdapter<FileBean> mAdapter;
    private List<FileBean> mDatas = new ArrayList<FileBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tree_zy_layout);
        initDatas();
        treeListView = (ListView) findViewById(R.id.id_tree);

        try {
            // A failure while building the adapter is only printed; mAdapter then stays null, so
            // setAdapter receives null and the list stays empty.
            mAdapter = new TreeAdapter<FileBean>(treeListView, this, mDatas, 10);
            mAdapter.setOnTreeNodeClickListener(new BaseTreeAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    if (node.isLeaf())
                        return;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        treeListView.setAdapter(mAdapter);

    }

    private void initDatas() {
        // Each entry's second number matches an earlier entry's first number, with 0 only on the
        // first. Entries 6 to 9 all carry 5, which places the four paragraph rows under the first
        // lesson.
        mDatas.add(new FileBean(1, 0, "语文"));
        mDatas.add(new FileBean(2, 1, "人民教育出版社"));
        mDatas.add(new FileBean(3, 2, "三年级"));
        mDatas.add(new FileBean(4, 3, "第一单元"));
        mDatas.add(new FileBean(5, 4, "第1课我们的民族小学"));
        mDatas.add(new FileBean(6, 5, "第一自然段"));
        mDatas.add(new FileBean(7, 5, "第二自然段"));
        mDatas.add(new FileBean(8, 5, "第三自然段"));
        mDatas.add(new FileBean(9, 5, "第四自然段"));
        mDatas.add(new FileBean(10, 4, "第2课金色的草地"));
        mDatas.add(new FileBean(11, 4, "第3课爬天都峰"));
        mDatas.add(new FileBean(12, 4, "第4课槐乡的孩子"));
        mDatas.add(new FileBean(13, 3, "第二单元"));
        mDatas.add(new FileBean(14, 3, "第三单元"));
        mDatas.add(new FileBean(15, 3, "第四单元"));

    }
}
