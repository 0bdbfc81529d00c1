package com.briverix.reading.core;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.briverix.reading.EditBlogActivity;
import com.briverix.reading.R;
import com.briverix.reading.activity.Activity_News;
import com.briverix.reading.activity.BottomTabActivity;
import com.briverix.reading.activity.StuMainActivity;
import com.briverix.reading.activity.TeaMainActivity;
import com.briverix.reading.activity.analysis.StuAnalysisIndexActivity;
import com.briverix.reading.activity.analysis.TeaAnalysisIndexActivity;
import com.briverix.reading.activity.arithmetic.StuArithmeticIndexActivity;
import com.briverix.reading.activity.arithmetic.TeaArithmeticIndexActivity;
import com.briverix.reading.activity.dictation.StuDictationIndexActivity;
import com.briverix.reading.activity.dictation.TeaDictationIndexActivity;
import com.briverix.reading.activity.hearing.HearingHelperActivity;
import com.briverix.reading.activity.picture.ArtWorksActivity;
import com.briverix.reading.activity.practice.stu.StuPracticeActivity;
import com.briverix.reading.activity.practice.tea.TeaPracticeActivity;
import com.briverix.reading.activity.read.StuReadIndexActivity;
import com.briverix.reading.activity.read.TeaReadIndexActivity;
import com.briverix.reading.config.CommonUtil;
import com.briverix.reading.webView.OtherWebViewActivity;
import com.briverix.reading.webView.WebViewCommon;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 1 to 4: the teacher's tabs and home grid, the teacher and student hubs, the info and office tabs. */
public class HomeScreensTest extends CoreTestBase {

    /** The grid item showing text. */
    private static View tile(View grid, String text) {
        View v = withText(grid, text);
        while (v.getId() != R.id.fun_frame) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A sign-in as the attendance page's dutySign sends it, with its photo. */
    private void signIn(String dutyType) throws Exception {
        String boundary = "----sign";
        StringBuilder body = new StringBuilder();
        String[][] fields = {{"userId", "1001"}, {"dutyType", dutyType}, {"position", "学校大门"}, {"longitude", "116.3971"},
                {"latitude", "39.9165"}, {"distance", "30"}};
        for (String[] f : fields) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\n")
                .append("jpeg\r\n--").append(boundary).append("--\r\n");
        HttpURLConnection c = (HttpURLConnection) new URL(server.base("ice") + "/duty/sign").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(page(c).startsWith(("1".equals(dutyType) ? "上班签到" : "下班签退") + "成功"));
    }

    private static String page(HttpURLConnection c) throws Exception {
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void teacherHomeGridOpensEachKindOfTile() throws Exception {
        signIn("1");
        signIn("2");
        BottomTabActivity tabs = (BottomTabActivity) loginAs("teacher");
        assertTrue(((TextView) tabs.findViewById(R.id.home_today_start_end)).getText().toString().matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        assertEquals("-", ((TextView) tabs.findViewById(R.id.home_yesterday_start_end)).getText().toString());
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        for (String tab : new String[]{"首页", "校内资讯", "综合", "我的"}) {
            assertNotNull(withText(host, tab));
        }
        View grid = tabs.findViewById(R.id.home_grid);
        assertEquals("校内公告", ((TextView) tabs.findViewById(R.id.home_btn1)).getText().toString());

        assertEquals(View.GONE, tile(grid, "同步课堂").findViewById(R.id.stu_zong_num).getVisibility());
        tap(tile(grid, "同步课堂"));
        next(tabs, TeaMainActivity.class);
        assertEquals("1001002", CommonUtil.getUserType(tabs));
        tap(tile(grid, "写博客"));
        next(tabs, EditBlogActivity.class);
        tap(tile(grid, "作品展播"));
        next(tabs, ArtWorksActivity.class);
        tap(tile(grid, "课程表"));
        assertEquals(server.base("ice") + "/app/timetable?userId=1001",
                next(tabs, OtherWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void teacherHubLogsInAgainAndOpensEveryTile() {
        loginAs("teacher");
        TeaMainActivity hub = start(TeaMainActivity.class);
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("王老师老师", ((TextView) hub.findViewById(R.id.redo_title_txt)).getText().toString());
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.analysis_num_txt).getVisibility());
        int[] tiles = {R.id.title_tv1, R.id.title_tv2, R.id.title_tv3, R.id.title_tv4, R.id.title_action,
                R.id.title_analysis, R.id.title_hearing_helper};
        Class<?>[] screens = {TeaReadIndexActivity.class, TeaDictationIndexActivity.class, TeaArithmeticIndexActivity.class,
                Activity_News.class, TeaPracticeActivity.class, TeaAnalysisIndexActivity.class, HearingHelperActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(hub, tiles[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void studentHubShowsTheStoredCountsAndOpensEveryTile() throws Exception {
        HttpURLConnection set = (HttpURLConnection) new URL(server.base("study")
                + "/ListeningAction.a?doSave&id=1001&rids=1011,1012&cids=31").openConnection();
        set.setRequestMethod("POST");
        assertEquals(200, set.getResponseCode());
        CommonUtil.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("practiceNum", 2).commit();

        StuMainActivity hub = (StuMainActivity) loginAs("student");
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals("李小明同学", ((TextView) hub.findViewById(R.id.stu_title_tv)).getText().toString());
        assertEquals("1", ((TextView) hub.findViewById(R.id.stu_zong_num2)).getText().toString());
        assertEquals("2", ((TextView) hub.findViewById(R.id.stu_practice_num4)).getText().toString());
        assertEquals(View.GONE, hub.findViewById(R.id.stu_zong_num).getVisibility());

        int[] tiles = {R.id.stu_title_tv1, R.id.stu_title_tv2, R.id.stu_title_tv3, R.id.analysis_math, R.id.stu_title_practice_txt};
        Class<?>[] screens = {StuReadIndexActivity.class, StuDictationIndexActivity.class, StuArithmeticIndexActivity.class,
                StuAnalysisIndexActivity.class, StuPracticeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(hub, tiles[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        tap(hub, R.id.stu_title_hearing_txt);
        assertEquals(server.base("prac") + "/listen/stu/list?personId=2001",
                next(hub, OtherWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void infoAndOfficeTabsLoadTheirPages() throws Exception {
        BottomTabActivity tabs = (BottomTabActivity) loginAs("teacher");
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);

        host.setCurrentTab(1);
        idle();
        WebView info = tabs.findViewById(R.id.information_webview);
        String infoUrl = shadowOf(info).getLastLoadedUrl();
        assertEquals(server.base("ice") + "/im/info?userId=1001", infoUrl);
        String news = link(page(infoUrl), "秋季运动会圆满结束");
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, news);
        Intent open = next(tabs, WebViewCommon.class);
        assertEquals(news, open.getStringExtra("url"));
        assertTrue(page(news).contains("我校秋季运动会于上周五圆满结束"));

        host.setCurrentTab(2);
        idle();
        WebView office = tabs.findViewById(R.id.office_web);
        String officeUrl = shadowOf(office).getLastLoadedUrl();
        assertEquals(server.base("ice") + "/app/info?userId=1001", officeUrl);
        String attendance = link(page(officeUrl), "考勤打卡");
        shadowOf(office).getWebViewClient().shouldOverrideUrlLoading(office, attendance);
        assertEquals(attendance, next(tabs, OtherWebViewActivity.class).getStringExtra("url"));
    }
}
