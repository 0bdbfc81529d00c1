/*
 * Lets the user pick up to nine artworks from a paged server list, filtered by three spinners, and
 * hands the picked items back to the calling activity. onCreate restores the caller's selection,
 * builds the spinners and the list, then calls refresh on the list; the refresh listener resets
 * the page to 1 and runs requestArt. Each spinner change stores the chosen item's id and refreshes
 * again, so a filter change reloads from page 1, while scrolling to the end bumps pageNo and
 * appends the next page until the server reports the last one. Check-box clicks add to or remove
 * from selectedArtList, which is also handed to the adapter, and the confirm button returns that
 * list as the result.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.adapter.ChooseArtAdapter;
import com.briverix.reading.activity.picture.bean.ArtWorkBean;
import com.briverix.reading.activity.picture.bean.InitDataBean;
import com.briverix.reading.activity.picture.bean.PictureGalleryItemBean;
import com.briverix.reading.activity.picture.bean.PictureGalleryJsonBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.CommonAPI;
import com.briverix.reading.activity.picture.common.InitDataValues;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.myInterface.OnItemClickListener;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择作品
 */
public class ChooseArtActivity extends BaseAppCompat implements View.OnClickListener, OnItemClickListener, AdapterView.OnItemSelectedListener {
    // 工具栏
    private Toolbar toolBar;
    // 确定
    private TextView chooseArtTxt;
    // 校区选择
    private Spinner chooseArtCampusSpinner;
    // 学段选择
    private Spinner chooseArtSchoolSpinner;
    // 作品分类选择
    private Spinner chooseArtTypeSpinner;
    // 作品列表
    private XRecyclerView chooseArtRecycler;

    // 是否是最后一页
    private boolean isLast;
    // 数据页码
    private int pageNo = 1;
    // 图片集合
    private ArrayList<PictureGalleryItemBean> pictureGalleryItemBeans;
    // 选中图片的最大数量
    private int imgMaxCount = 9;
    // 已经选中的图片
    private ArrayList<PictureGalleryItemBean> selectedArtList;
    // 校区数据集
    private List<InitDataBean> campus;
    // 选中的校区
    private String campusId;
    // 学段数据集
    private List<InitDataBean> schoolSegment;
    // 选中的学段
    private String schoolSegmentId;
    // 作品分类数据集
    private List<InitDataBean> artWorkType;
    // 选中的作品分类
    private String pictureType;
    // 适配器
    private ChooseArtAdapter chooseArtAdapter;

    /**
     * Order matters here: initView must run before setImgCount, because setImgCount writes into
     * chooseArtTxt, which initView looks up. initrecyclerView runs last, so the adapter is given
     * the selection list after any null has been replaced.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_art);
        // The caller's selection arrives under "imglist" and is returned under the same key.
        // When it is absent, the selection starts empty.
        selectedArtList = getIntent().getParcelableArrayListExtra("imglist");
        if (selectedArtList==null){
            selectedArtList = new ArrayList<>();
        }
        initView();
        // Shows the size of the restored selection on the confirm button; for example, a caller
        // that passed 3 items gives "确定(3/9)".
        setImgCount();
        // 初始化
        initrecyclerView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_art_txt://确定
                Intent intent = new Intent(ChooseArtActivity.this, ReleaseArtActivity.class);
                // setResult delivers this intent to whichever activity started this one for a
                // result, whatever class the intent names; the key matches the one read in
                // onCreate.
                intent.putParcelableArrayListExtra("imglist", selectedArtList);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // The adapter reports check-box state through id: -1 means the box was cleared and 1 means
        // it was ticked; any other id only refreshes the label.
        switch (view.getId()){
            case R.id.choose_art_check:
                if (id==-1){
                    selectedArtList.remove(pictureGalleryItemBeans.get(position));
                }else if (id==1){
                    // This is where the cap is enforced. With 9 items already chosen, size() < 9
                    // fails, so nothing is added and the alert "最多选择9个作品" is shown.
                    if (selectedArtList.size()<imgMaxCount){
                        selectedArtList.add(pictureGalleryItemBeans.get(position));
                    }else {
                        AlerterUtils.showAlerter(ChooseArtActivity.this,"最多选择"+imgMaxCount+"个作品","",R.color.red);
                    }
                }
                // The label is refreshed for every check-box event, including a refused add, so it
                // always reflects selectedArtList.size().
                setImgCount();
                break;
            case R.id.choose_art_img:
                // The detail screen takes an ArtWorkBean, so the clicked gallery item is copied
                // into one field by field, with isShow set to false; the clicked view is passed
                // along with it.
                PictureGalleryItemBean b = pictureGalleryItemBeans.get(position);
                ArtWorkBean bean = new ArtWorkBean();
                bean.teaName = b.teaName;
                bean.className = b.className;
                bean.campus = b.campus;
                bean.stuName = b.stuName;
                bean.id = b.id;
                bean.pictureType = b.pictureType;
                bean.thumbnailPath = b.thumbnailPath;
                bean.primitivePath = b.primitivePath;
                bean.workName = b.workName;
                bean.isShow=false;
                CommonAPI.goToArtDetail(ChooseArtActivity.this, view, bean);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // parent.getId() tells which of the three spinners fired. position indexes that spinner's
        // list, where index 0 is the heading entry. For example, the second real campus is
        // position 2, which gives campus.get(2), the same entry as InitDataValues.campus.get(1).
        switch (parent.getId()){
            case R.id.choose_art_campus_spinner:
                campusId = campus.get(position).dId;
                // refresh goes through onRefresh, which resets pageNo to 1, so the list is
                // replaced under the new filter rather than appended to.
                chooseArtRecycler.refresh();
                break;
            case R.id.choose_art_school_spinner:
                schoolSegmentId = schoolSegment.get(position).dId;
                chooseArtRecycler.refresh();
                break;
            case R.id.choose_art_type_spinner:
                pictureType = artWorkType.get(position).dId;
                chooseArtRecycler.refresh();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // 初始化控件
    private void initView() {
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chooseArtTxt = findViewById(R.id.choose_art_txt);
        chooseArtTxt.setOnClickListener(this);
        chooseArtCampusSpinner = findViewById(R.id.choose_art_campus_spinner);
        chooseArtSchoolSpinner = findViewById(R.id.choose_art_school_spinner);
        chooseArtTypeSpinner = findViewById(R.id.choose_art_type_spinner);
        chooseArtRecycler = findViewById(R.id.choose_art_recycler);
        // The spinner builders need the spinner views found above, and each one registers this
        // activity as its selection listener.
        initCampusSpinner();
        initSchoolSpinner();
        initTypeSpinner();
    }

    // 设置照片数量
    private void setImgCount(){
        if (selectedArtList!=null){
            chooseArtTxt.setText("确定("+selectedArtList.size()+"/"+imgMaxCount+")");
        }else {
            chooseArtTxt.setText("确定(0/"+imgMaxCount+")");
        }
    }

    // 初始化校区选择
    private void initCampusSpinner(){
        // The heading entry goes first and the strings array is filled in list order, so a spinner
        // position always equals an index into campus. The heading carries an empty id, which is
        // what is sent as campusId while it is selected.
        campus = new ArrayList<>();
        InitDataBean iDataBean = new InitDataBean();
        iDataBean.dId = "";
        iDataBean.dName = "校区";
        campus.add(iDataBean);
        campus.addAll(InitDataValues.campus);
        String[] strings = new String[campus.size()];
        for (int i=0;i<campus.size();i++){
            strings[i] = campus.get(i).dName;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChooseArtActivity.this, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseArtCampusSpinner.setAdapter(adapter);
        chooseArtCampusSpinner.setOnItemSelectedListener(this);
    }

    // 学段
    private void initSchoolSpinner(){
        // Same layout as the campus spinner: heading at index 0, then InitDataValues.schoolSegment
        // in order.
        schoolSegment = new ArrayList<>();
        InitDataBean iDataBean = new InitDataBean();
        iDataBean.dId = "";
        iDataBean.dName = "学段";
        schoolSegment.add(iDataBean);
        schoolSegment.addAll(InitDataValues.schoolSegment);
        String[] strings = new String[schoolSegment.size()];
        for (int i=0;i<schoolSegment.size();i++){
            strings[i] = schoolSegment.get(i).dName;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChooseArtActivity.this, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseArtSchoolSpinner.setAdapter(adapter);
        chooseArtSchoolSpinner.setOnItemSelectedListener(this);
    }

    // 作品类型
    private void initTypeSpinner(){
        // Same layout again: heading at index 0, then InitDataValues.artWorkType, so positions map
        // straight to artWorkType indexes.
        artWorkType = new ArrayList<>();
        InitDataBean iDataBean = new InitDataBean();
        iDataBean.dId = "";
        iDataBean.dName = "分类";
        artWorkType.add(iDataBean);
        artWorkType.addAll(InitDataValues.artWorkType);
        String[] strings = new String[artWorkType.size()];
        for (int i=0;i<artWorkType.size();i++){
            strings[i] = artWorkType.get(i).dName;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(ChooseArtActivity.this, android.R.layout.simple_spinner_item, strings);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chooseArtTypeSpinner.setAdapter(adapter);
        chooseArtTypeSpinner.setOnItemSelectedListener(this);
    }

    // 初始化图片集合
    private void initrecyclerView() {
        chooseArtRecycler.setFootViewText("正在加载", "没有数据了");
        chooseArtRecycler.setRefreshProgressStyle(22);
        chooseArtRecycler.setLoadingMoreProgressStyle(7);
        chooseArtRecycler.setArrowImageView(R.mipmap.iconfont_downgrey);
        chooseArtRecycler.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // A refresh always restarts at page 1, and the page-1 branch in onSuccess then
                // clears the old rows.
                pageNo = 1;
                requestArt();
            }

            @Override
            public void onLoadMore() {//上拉加载
                // Once the server has flagged the last page, load-more sends no request and pageNo
                // stays where it is.
                if (!isLast) {
                    pageNo++;
                    requestArt();
                }
            }
        });
        // The adapter is built around this list instance. requestArt clears and adds into it
        // rather than reassigning it, so the field must keep pointing at the same list.
        pictureGalleryItemBeans = new ArrayList<>();
        chooseArtAdapter = new ChooseArtAdapter(pictureGalleryItemBeans);
        chooseArtAdapter.setSelectedArt(selectedArtList);
        chooseArtAdapter.setItemClickListener(this);
        chooseArtRecycler.setAdapter(chooseArtAdapter);
        // Triggers the first load through onRefresh, which sends page 1.
        chooseArtRecycler.refresh();
    }

    // 请求数据
    private void requestArt() {
        String url = CommonUrl.getPictureUrl(getApplicationContext()) + "/artWorks/getArtWorksChooseStuList";
        RequestParams params = new RequestParams(url);
        // The page number and the three filter ids go out as form fields, along with the current
        // person's id from CommonUtil.
        params.addBodyParameter("pageNo", pageNo + "");
        // Keeps the page this request asked for, because pageNo can change before the reply
        // arrives. For example, load-more asks for page 3, then a pull-to-refresh sets pageNo to
        // 1; the page-3 reply sees 3 != 1 and is skipped.
        final int requestPage = pageNo;
        params.addBodyParameter("campusId", campusId);
        params.addBodyParameter("pictureType", pictureType);
        params.addBodyParameter("schoolSegmentId", schoolSegmentId);
        params.addBodyParameter("stuId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A late reply to a request sent before a refresh is dropped.
                if (requestPage != pageNo) {
                    return;
                }
                PictureGalleryJsonBeans jsonBeans = JsonUtils.jsonToJavaBean(result, PictureGalleryJsonBeans.class);
                if (CommonAPI.isOK(jsonBeans.code)) {
                    isLast = jsonBeans.last;
                    // Page 1 replaces the rows and later pages append to them: a page 1 of 10
                    // items followed by a page 2 of 10 items shows 20 rows.
                    if (pageNo == 1) {
                        pictureGalleryItemBeans.clear();
                    }
                    pictureGalleryItemBeans.addAll(jsonBeans.data);
                    chooseArtAdapter.notifyDataSetChanged();
                } else if (pageNo > 1) {
                    pageNo--;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Both indicators are stopped because the failed request may have come from either
                // a refresh or a load-more.
                chooseArtRecycler.loadMoreComplete();
                chooseArtRecycler.refreshComplete();
                if (pageNo > 1) {
                    pageNo--;
                }
                AlerterUtils.showAlerter(ChooseArtActivity.this, "服务器繁忙,稍后再试", "", R.color.red);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Stops the refresh indicator. Then, if the last page has been reached, the list
                // is marked as having no more (footer "没有数据了"); otherwise load-more is re-enabled.
                chooseArtRecycler.refreshComplete();
                if (isLast) {
                    chooseArtRecycler.setNoMore(true);
                } else {
                    chooseArtRecycler.loadMoreComplete();
                }
            }
        });
    }
}
