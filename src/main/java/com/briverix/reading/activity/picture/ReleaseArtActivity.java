/*
 * Collects up to nine pictures to publish and posts their ids to the server. A placeholder bean
 * with id "-1" sits at the end of beanList while fewer than nine pictures are chosen. Tapping the
 * placeholder opens ChooseArtActivity, and its result replaces the list. The publish button
 * removes the placeholder before releaseArt posts. The request callbacks then either reset the
 * list to the placeholder alone or put the placeholder back. The adapter is built over this same
 * list, so changes reach the screen through its notify calls.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.ReleaseArtAdapter;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.bean.CommonBean;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 功能描述：发布作品页面
 */
public class ReleaseArtActivity extends BaseAppCompat implements View.OnClickListener, OnItemClickListener {
    private Toolbar toolBar;
    private TextView releaseArtTxt;
    private RecyclerView releaseArtRecycler;
    /**
     * Shared with releaseArtAdapter. It holds the chosen pictures, plus beanDefault as the last
     * entry whenever fewer than nine are chosen.
     */
    private ArrayList<PictureGalleryItemBean> beanList;
    private ReleaseArtAdapter releaseArtAdapter;
    /**
     * The single placeholder instance. remove and contains find it by this identity, so it must
     * not be replaced by a new bean.
     */
    private PictureGalleryItemBean beanDefault;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_art);
        initView();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.release_art_txt:
                // A size of one or less means only the placeholder is left, so nothing has been
                // chosen yet.
                if (beanList == null || beanList.size() <= 1) {
                    AlerterUtils.showAlerter(this, "请选择作品", "", R.color.red);
                    return;
                }
                // 去掉最后的-1布局
                beanList.remove(beanDefault);

                // The placeholder is already gone at this point, so its "-1" id is not posted;
                // onFinished restores it afterwards.
                releaseArt();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long rowId) {
        switch (view.getId()) {
            case R.id.release_art_delete_txt:
                releaseArtAdapter.notifyItemRemoved(position);
                beanList.remove(position);
                // A full list of nine has no placeholder, so deleting one leaves eight real
                // pictures. The placeholder goes back at index 8, giving nine entries again.
                if (beanList.size() == 8 && !beanList.contains(beanDefault)) {
                    releaseArtAdapter.notifyItemInserted(8);
                    beanList.add(beanDefault);
                }
                break;
            case R.id.release_art_img:
                // Only the placeholder opens the chooser; tapping a real picture does nothing
                // here.
                if (TextUtils.equals("-1", beanList.get(position).id)) {
                    // The placeholder is always last, so removing the last entry sends
                    // ChooseArtActivity only the real pictures as the current selection.
                    beanList.remove(beanList.size() - 1);
                    Intent intent = new Intent(this, ChooseArtActivity.class);
                    intent.putParcelableArrayListExtra("imglist", beanList);
                    startActivityForResult(intent, 201);
                    // The placeholder is restored straight away so the list shown stays unchanged
                    // until onActivityResult replaces it.
                    beanList.add(beanDefault);
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            if (201 == requestCode) {
                beanList.clear();
                ArrayList<PictureGalleryItemBean> arrayList =
                        data.getParcelableArrayListExtra("imglist");
                beanList.addAll(arrayList);
                // The returned selection replaces the old one. For example, 3 returned pictures
                // become 4 entries with the placeholder, while 9 stay at 9 with no placeholder.
                if (beanList.size() < 9) {
                    beanList.add(beanDefault);
                }
                releaseArtAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Posts the person id and one repeated "picIds" parameter per remaining bean to the release
     * endpoint, then updates the list from the server's reply code.
     */
    private void releaseArt() {
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/artWorks/releaseArtWorks";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        for (PictureGalleryItemBean bean : beanList) {
            params.addBodyParameter("picIds", bean.id);
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CommonBean commonBean = JsonUtils.jsonToJavaBean(result, CommonBean.class);
                if (CommonAPI.isOK(commonBean.code)) {
                    //发布成功清空集合
                    beanList.clear();
                    beanList.add(beanDefault);
                    releaseArtAdapter.notifyDataSetChanged();
                    AlerterUtils.showAlerter(ReleaseArtActivity.this, "", "发布成功", R.color.blue);
                }else {
                    AlerterUtils.showAlerter(ReleaseArtActivity.this, "发布失败,错误码" + commonBean.code, "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AlerterUtils.showAlerter(ReleaseArtActivity.this, "服务器错误", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Put the placeholder back when the publish did not go through.
                if (beanList.size() < 9 && !beanList.contains(beanDefault)) {
                    beanList.add(beanDefault);
                }
                releaseArtAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        releaseArtTxt = (TextView) findViewById(R.id.release_art_txt);
        releaseArtTxt.setOnClickListener(this);

        toolBar = (Toolbar) findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        releaseArtRecycler = (RecyclerView) findViewById(R.id.release_art_recycler);
        beanList = new ArrayList<>();
        // The "-1" id is what the image tap checks to tell the placeholder apart from real
        // pictures.
        beanDefault = new PictureGalleryItemBean();
        beanDefault.id = "-1";//默认显示
        beanList.add(beanDefault);
        releaseArtAdapter = new ReleaseArtAdapter(beanList);
        releaseArtAdapter.setItemClickListener(this);
        releaseArtRecycler.setAdapter(releaseArtAdapter);

    }

}
