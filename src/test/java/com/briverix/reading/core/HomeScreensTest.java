/*
 * Checks the main screens reached after sign-in: the teacher's bottom tabs and home grid, the
 * teacher and student hubs with their badges, and the info and office tabs. Tests set up server
 * state first, either through signIn's duty posts or by posting homework as other screens do, then
 * sign in and read what the screens show. Taps are checked through next(), which returns the
 * intent of the activity started. Tile arrays and screen arrays are matched by index, so each tile
 * must line up with the screen it opens.
 */
package com.briverix.reading.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;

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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's tabs and home grid, the teacher and student hubs, the info and office tabs. */
public class HomeScreensTest extends CoreTestBase {

    /** A sign-in as the attendance page's dutySign sends it, with its photo. */
    private void signIn(String dutyType) {
        // Posts a multipart request with a photo and location fields, as the attendance page does.
        // The reply must begin with 上班签到 for dutyType "1" and 下班签退 otherwise, followed by 成功.
        String reply = multipart(server.base("ice") + "/duty/sign", "file", "a.jpg", "jpeg".getBytes(StandardCharsets.UTF_8),
                "userId", "1001", "dutyType", dutyType, "position", "学校大门", "longitude", "116.3971",
                "latitude", "39.9165", "distance", "30");
        assertTrue(reply.startsWith(("1".equals(dutyType) ? "上班签到" : "下班签退") + "成功"));
    }

    @Test
    public void teacherHomeGridOpensEachKindOfTile() throws Exception {
        // Signing in and out today fills today's range with two clock times, while yesterday, with
        // no records, shows "-".
        signIn("1");
        signIn("2");
        BottomTabActivity tabs = (BottomTabActivity) loginAs("teacher");
        // The range has the form HH:MM-HH:MM, for example "08:01-08:02".
        assertTrue(text(tabs, R.id.home_today_start_end).matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        assertEquals("-", text(tabs, R.id.home_yesterday_start_end));
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);
        for (String tab : new String[]{"首页", "校内资讯", "综合", "我的"}) {
            assertNotNull(withText(host, tab));
        }
        // The teacher's first home button reads 校内公告; the student's reads 公告栏, as checked in the
        // student test.
        assertEquals("校内公告", text(tabs, R.id.home_btn1));

        // The teacher's 同步课堂 tile shows no work-count badge.
        assertEquals(View.GONE, homeTile(tabs, "同步课堂").findViewById(R.id.stu_zong_num).getVisibility());
        tap(homeTile(tabs, "同步课堂"));
        next(tabs, TeaMainActivity.class);
        // The stored user type for a teacher is 1001002, while a student's is 1001001.
        assertEquals("1001002", CommonUtil.getUserType(tabs));
        tap(homeTile(tabs, "写博客"));
        next(tabs, EditBlogActivity.class);
        tap(homeTile(tabs, "作品展播"));
        next(tabs, ArtWorksActivity.class);
        tap(homeTile(tabs, "课程表"));
        // The timetable tile opens a web page for user 1001 in OtherWebViewActivity.
        assertEquals(server.base("ice") + "/app/timetable?userId=1001",
                next(tabs, OtherWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void teacherHubLogsInAgainAndOpensEveryTile() {
        TeaMainActivity hub = startAs("teacher", TeaMainActivity.class);
        // Opening the hub signs in again behind a dialog, which must close before the hub is read.
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // The hub adds 老师 after the name, so the name 王老师 shows as 王老师老师.
        assertEquals("王老师老师", text(hub, R.id.redo_title_txt));
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.analysis_num_txt).getVisibility());
        // tiles[i] must open screens[i]; both arrays hold seven entries in the same order.
        int[] tiles = {R.id.title_tv1, R.id.title_tv2, R.id.title_tv3, R.id.title_tv4, R.id.title_action,
                R.id.title_analysis, R.id.title_hearing_helper};
        Class<?>[] screens = {TeaReadIndexActivity.class, TeaDictationIndexActivity.class, TeaArithmeticIndexActivity.class,
                Activity_News.class, TeaPracticeActivity.class, TeaAnalysisIndexActivity.class, HearingHelperActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(hub, tiles[i]);
            next(hub, screens[i]);
        }
    }

    @Test
    public void teacherHubShowsTheRedoBadgeOnceThereIsARedo() {
        loginAs("teacher");
        // The controller is kept so the hub can be paused and resumed later.
        ActivityController<TeaMainActivity> hub = Robolectric.buildActivity(TeaMainActivity.class).setup();
        assertEquals(View.INVISIBLE, hub.get().findViewById(R.id.analysis_num_txt).getVisibility());
        // commit() writes synchronously, so the resume below already sees the redo count of 2.
        CommonUtil.getSharedPreferences(hub.get()).edit()
                .putInt(hub.get().getString(R.string.shared_key_analysisRedoNum), 2).commit();
        // The badge is refreshed on resume from the stored redo count and shows that number.
        hub.pause().resume();
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.analysis_num_txt).getVisibility());
        assertEquals("2", text(hub.get(), R.id.analysis_num_txt));
    }

    @Test
    public void studentHomeCountsTheWorkAndItsHubShowsEachCount() throws Exception {
        // a practice, a listening and an analysis homework for the student's class, as the teacher's screens send them
        postForm(server.base("prac") + "/teacher/homework/save", "json", "{\"workName\":\"观察日记\",\"workDescrip\":\"说明\","
                + "\"endTime\":\"2099-01-01\",\"workSubject\":9603001,\"createPersonId\":1001,\"classOrCourseId\":[\"31\"],"
                + "\"practiceHomeworkForms\":[{\"formType\":9605004}]}");
        // A listening task for class 31, posted with an audio file the way the teacher's screen
        // sends it.
        multipart(server.base("prac") + "/listen/tea/task/setTask", "fileAudio", "a.mp3", new byte[]{1}, "json",
                "{\"teacherId\":\"1001\",\"taskContent\":\"听写单词\",\"classIds\":[31],"
                        + "\"listenQuestions\":[{\"queType\":9950010,\"queContent\":\"哪些是水果？\",\"queNum\":\"1\"}]}");
        // A maths analysis request from teacher 1001 for class 31, with a picture attached.
        multipart(server.base("study") + "/AnalysisMathAction.a", "file1", "a.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'},
                "id", "1001", "cid", "31", "type", "1", "remark", "解题");

        Activity tabs = tabsAs("student");
        assertTrue(tabs instanceof BottomTabActivity);
        assertEquals("公告栏", text(tabs, R.id.home_btn1));
        // The three homework items posted above give a total of 3 on the 同步课堂 tile.
        assertEquals("3", text(homeTile(tabs, "同步课堂"), R.id.stu_zong_num));
        // a dictation set after the sign-in: its badge is hidden first, then shown from the hub's own sign-in
        ask("/ListeningAction.a?doSave&id=1001&rids=1011,1012&cids=31");
        StuMainActivity hub = studentHub(tabs);
        // Opening the hub stores the student's user type.
        assertEquals("1001001", CommonUtil.getUserType(tabs));
        waitLoaded(hub);
        assertEquals("李小明同学", text(hub, R.id.stu_title_tv));
        // One item of each kind is outstanding, so each of the four badges shows "1".
        for (int badge : new int[]{R.id.stu_zong_num2, R.id.analysis_math_num, R.id.stu_practice_num4, R.id.stu_hearing_num6}) {
            assertEquals(View.VISIBLE, hub.findViewById(badge).getVisibility());
            assertEquals("1", text(hub, badge));
        }
        // Inside the hub the total badge is hidden, leaving only the badges for each kind.
        assertEquals(View.GONE, hub.findViewById(R.id.stu_zong_num).getVisibility());

        // As in the teacher hub, tiles[i] opens screens[i]; the listening tile is checked
        // separately because it opens a web page.
        int[] tiles = {R.id.stu_title_tv1, R.id.stu_title_tv2, R.id.stu_title_tv3, R.id.analysis_math, R.id.stu_title_practice_txt};
        Class<?>[] screens = {StuReadIndexActivity.class, StuDictationIndexActivity.class, StuArithmeticIndexActivity.class,
                StuAnalysisIndexActivity.class, StuPracticeActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(hub, tiles[i]);
            next(hub, screens[i]);
        }
        tap(hub, R.id.stu_title_hearing_txt);
        // The listening list opens for person 2001, the signed-in student.
        assertEquals(server.base("prac") + "/listen/stu/list?personId=2001",
                next(hub, OtherWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void infoAndOfficeTabsLoadTheirPages() throws Exception {
        BottomTabActivity tabs = (BottomTabActivity) loginAs("teacher");
        FragmentTabHost host = tabs.findViewById(android.R.id.tabhost);

        // Tab 1 is the info tab. idle() lets its fragment load the page before the address is
        // read.
        host.setCurrentTab(1);
        idle();
        WebView info = tabs.findViewById(R.id.information_webview);
        String infoUrl = shadowOf(info).getLastLoadedUrl();
        assertEquals(server.base("ice") + "/im/info?userId=1001", infoUrl);
        String news = link(fetch(infoUrl), "秋季运动会圆满结束");
        // Handing the news link to the tab's web view client opens it in WebViewCommon instead of
        // loading it in the tab.
        shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, news);
        Intent open = next(tabs, WebViewCommon.class);
        assertEquals(news, open.getStringExtra("url"));
        assertTrue(fetch(news).contains("我校秋季运动会于上周五圆满结束"));

        // Tab 2 is the office tab, which loads the app list page for user 1001.
        host.setCurrentTab(2);
        idle();
        WebView office = tabs.findViewById(R.id.office_web);
        String officeUrl = shadowOf(office).getLastLoadedUrl();
        assertEquals(server.base("ice") + "/app/info?userId=1001", officeUrl);
        String attendance = link(fetch(officeUrl), "考勤打卡");
        shadowOf(office).getWebViewClient().shouldOverrideUrlLoading(office, attendance);
        // The attendance link opens in OtherWebViewActivity with the same address.
        assertEquals(attendance, next(tabs, OtherWebViewActivity.class).getStringExtra("url"));
    }
}
