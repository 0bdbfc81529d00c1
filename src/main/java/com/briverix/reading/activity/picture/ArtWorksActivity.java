/*
 * Hosts the works screen, which has a three-tab pager, a search icon, a back icon and a radial
 * menu. onCreate binds the views, builds the tabs, then posts the stored person id to the artWorks
 * initData endpoint. Only a reply whose code is "01" fills the static InitDataValues fields (work
 * types, campuses, school segments) and then builds the menu. Other screens can read those fields.
 * The menu has no buttons until that request succeeds, and each menu index opens one activity
 * through a goTo method.
 */
package com.briverix.reading.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nightonke.boommenu.BoomButtons.BoomButton;
import com.nightonke.boommenu.BoomButtons.ButtonPlaceEnum;
import com.nightonke.boommenu.BoomMenuButton;
import com.nightonke.boommenu.ButtonEnum;
import com.nightonke.boommenu.OnBoomListener;
import com.nightonke.boommenu.Piece.PiecePlaceEnum;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.briverix.reading.R;
import com.briverix.reading.activity.picture.bean.InitDataBeans;
import com.briverix.reading.activity.picture.common.BaseAppCompat;
import com.briverix.reading.activity.picture.common.InitDataValues;
import com.briverix.reading.activity.picture.fragment.ArtWorksFragment;
import com.briverix.reading.activity.picture.fragment.CampusFragment;
import com.briverix.reading.activity.picture.fragment.GroupFragment;
import com.briverix.reading.activity.picture.manager.BoomMenuManager;
import com.briverix.reading.config.CommonUrl;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.util.AlerterUtils;
import com.briverix.reading.util.JsonUtils;
import com.briverix.reading.util.LogUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 名作
 */

public class ArtWorksActivity extends BaseAppCompat implements View.OnClickListener {
    /**
     * Tab strip bound to viewpager in initFramentTab; it draws one tab per pager item using the
     * item titles.
     */
    private SmartTabLayout viewpagerTab;
    private ViewPager viewpager;
    private FragmentPagerItemAdapter adapter;
    private ImageView artWorkSearch,artWorkCallbackImg;
    /**
     * Radial menu. Its buttons and click listener are set only after the init data request
     * succeeds.
     */
    private BoomMenuButton boomMenuBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_art_works);
        // initView must run first. initFramentTab uses viewpager and viewpagerTab, and the request
        // callback uses boomMenuBtn, and all of them are null until found here.
        initView();
        initFramentTab();
        getBaseData();
    }

    @Override
    public void onClick(View v) {
        // Only the search and back icons register this listener. Any other id falls through the
        // switch and does nothing.
        switch (v.getId()) {
            case R.id.art_work_search:
                Intent intent = new Intent(ArtWorksActivity.this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.art_work_callback:
                finish();
                break;

        }
    }

    private void  initView(){
        viewpagerTab = (SmartTabLayout) findViewById(R.id.viewpager_tab);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        artWorkSearch = (ImageView) findViewById(R.id.art_work_search);
        artWorkSearch.setOnClickListener(this);
        artWorkCallbackImg = (ImageView) findViewById(R.id.art_work_callback);
        artWorkCallbackImg.setOnClickListener(this);
        boomMenuBtn = (BoomMenuButton) findViewById(R.id.art_work_boom_menu_btn);
    }
    /**
     * 初始化Fragment及Tab
     */
    private void initFramentTab() {
        // Tabs appear in the order they are added: works, group recommendations, campus
        // recommendations. The adapter creates each fragment from its class.
        FragmentPagerItems pages = new FragmentPagerItems(this);
        pages.add(FragmentPagerItem.of("作品", ArtWorksFragment.class));
        pages.add(FragmentPagerItem.of("集团推荐", GroupFragment.class));
        pages.add(FragmentPagerItem.of("校区推荐", CampusFragment.class));
        adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewpager.setAdapter(adapter);
        // The tab strip is linked after the adapter is set, because it reads the pager's pages to
        // build its tabs.
        viewpagerTab.setViewPager(viewpager);
    }

    private  void  getBaseData(){
        // The endpoint is built on the picture base URL for the app context, and the person id is
        // the only body parameter.
        String path = CommonUrl.getPictureUrl(getApplicationContext())+"/artWorks/initData";
        RequestParams params = new RequestParams(path);
        params.addBodyParameter("personId", CommonUtil.getPersonId(getApplicationContext()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.systemPrint("初始化数据请求-----" + s);
                InitDataBeans dataBeans = JsonUtils.jsonToJavaBean(s, InitDataBeans.class);
                // Any code other than "01" leaves the shared values unchanged and the menu empty,
                // and shows a red alert instead.
                if (TextUtils.equals("01", dataBeans.code)) {
                    InitDataValues.artWorkType = dataBeans.data.type;
                    InitDataValues.campus = dataBeans.data.campus;
                    InitDataValues.schoolSegment = dataBeans.data.schoolSegment;
                    // The menu is built only here, after the shared values are stored.
                    isArtStuMenu();
                } else {
                    AlerterUtils.showAlerter(ArtWorksActivity.this, "初始化数据失败，请检查网络", "", R.color.red);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network or server failure shows a red alert, and the menu stays without
                // buttons.
                AlerterUtils.showAlerter(ArtWorksActivity.this, "服务器错误，请检查网络", "", R.color.red);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void isArtStuMenu(){
        // Builders are added in array order, so an entry's position in art_student_menu is the
        // index the listener receives. The listener handles indices 0 to 6, and a tap on any entry
        // past that does nothing.
        setBoomMenuBtn(getResources().getStringArray(R.array.art_student_menu));
        setArtStuListener();
    }
    private void setArtStuListener() {
        boomMenuBtn.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                // Index order: upload to gallery, gallery, release, audit, ranking, guidance list,
                // comments and praise.
                switch (index){
                    case 0:
                        goToUploadPictureGallery();
                        break;
                    case 1:
                        goToPictureGallery();
                        break;
                    case 2:
                        goToReleaseArt();
                        break;
                    case 3:
                        goToAuditArt();
                        break;
                    case 4:
                        goToRankAll();
                        break;
                    case 5:
                        goToGuidanceArt();
                        break;
                    case 6:
                        goToCommentAndPraise();
                        break;
                }
            }
            @Override
            public void onBackgroundClick() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomDidHide() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }
        });
    }

    private void setOtherTeaListener() {
        // Two-button mapping: index 0 opens the ranking screen and index 1 opens comments and
        // praise. Other indices do nothing.
        boomMenuBtn.setOnBoomListener(new OnBoomListener() {
            @Override
            public void onClicked(int index, BoomButton boomButton) {
                switch (index){
                    case 0:
                        goToRankAll();
                        break;
                    case 1:
                        goToCommentAndPraise();
                        break;
                }
            }
            @Override
            public void onBackgroundClick() {

            }

            @Override
            public void onBoomWillHide() {

            }

            @Override
            public void onBoomDidHide() {

            }

            @Override
            public void onBoomWillShow() {

            }

            @Override
            public void onBoomDidShow() {

            }
        });
    }


    /**
     * 菜单项多于4个时用圆形按钮，否则用条形按钮
     */
    private void setBoomMenuBtn(String[] menuArray){
        // With more than 4 entries the menu uses circle buttons. The piece layout comes from
        // countConvertEnum, and the button layout is looked up by that same enum value so the two
        // agree. For example, 7 entries give DOT_7_1 and its matching button place.
        if (4<menuArray.length){
            boomMenuBtn.setButtonEnum(ButtonEnum.TextInsideCircle);
            boomMenuBtn.setPiecePlaceEnum(countConvertEnum(menuArray.length));
            boomMenuBtn.setButtonPlaceEnum(ButtonPlaceEnum.getEnum(boomMenuBtn.getPiecePlaceEnum().getValue()));
            for (int i = 0; i < menuArray.length; i++) {
               boomMenuBtn.addBuilder(BoomMenuManager.getTextInsideCircleButtonBuilder(menuArray[i]));
            }
        }else {
            boomMenuBtn.setButtonEnum(ButtonEnum.Ham);
            // With up to 4 entries the menu uses bar buttons, and both the piece and button places
            // are looked up at 34 plus the count. For example, 3 entries look up value 37 in both
            // enums.
            boomMenuBtn.setPiecePlaceEnum(PiecePlaceEnum.getEnum((34+menuArray.length)));
            boomMenuBtn.setButtonPlaceEnum(ButtonPlaceEnum.getEnum((34+ menuArray.length)));

            for (int i = 0; i < menuArray.length; i++) {
                // Each builder carries one entry's text, and builders accumulate on the button in
                // array order.
                boomMenuBtn.addBuilder(BoomMenuManager.getHamButtonBuilderWithDifferentPieceColor(menuArray[i]));
            }
        }
    }


    private void goToUploadPictureGallery() {
        Intent intent = new Intent(this, UploadPictureGalleryActivity.class);
        startActivity(intent);
    }


    private void goToPictureGallery() {
        Intent intent = new Intent(this, PictureGalleryActivity.class);
        startActivity(intent);
    }

    private void goToReleaseArt() {
        Intent intent = new Intent(this, ReleaseArtActivity.class);
        startActivity(intent);

    }

    private void goToAuditArt() {
        Intent intent = new Intent(this, AuditArtActivity.class);
        startActivity(intent);

    }

    private void goToRankAll() {
        Intent intent = new Intent(this,RankAllActivity.class);
        startActivity(intent);

    }

    private void goToGuidanceArt() {
        Intent intent = new Intent(this,MyArtListActivity.class);
        startActivity(intent);
    }

    private void goToCommentAndPraise() {
        Intent intent = new Intent(this,CommentAndPraiseActivity.class);
        startActivity(intent);
    }


    /**
     * Maps a count from 5 to 9 to the matching DOT_n_1 piece layout. Any other count, such as 10,
     * returns Unknown.
     */
    private PiecePlaceEnum countConvertEnum(int number){
        switch (number) {
            case 5:
               return PiecePlaceEnum.DOT_5_1;
            case 6:
                return PiecePlaceEnum.DOT_6_1;
            case 7:
                return  PiecePlaceEnum.DOT_7_1;
            case 8:
                return PiecePlaceEnum.DOT_8_1;
            case 9:
                return  PiecePlaceEnum.DOT_9_1;
        }
        return PiecePlaceEnum.Unknown;
    }

}
