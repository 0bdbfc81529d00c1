/*
 * Drives the app's login screen against the test server from ServerTestBase. It checks which
 * screen a teacher or a student reaches, that the three student tables exist in the app's SQLite
 * database, the toasts for an empty name and a refused password, and the progress dialog after a
 * double tap. It also checks that the password goes in the request body, never in the address, on
 * both the automatic and the manual sign-in.
 */
package com.briverix.reading.login;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;
import com.briverix.reading.activity.BottomTabActivity;
import com.briverix.reading.activity.Login;
import com.briverix.reading.activity.TeaMainActivity;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.db.DBManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ServerTestBase {

    @Test
    public void teacherLandsOnTheTabScreen() {
        Activity next = loginAs("teacher");
        assertTrue(next instanceof BottomTabActivity);
    }

    @Test
    public void studentGetsOwnTablesAndTheTabScreen() {
        Activity next = tabsAs("student");
        assertTrue(next instanceof BottomTabActivity);
        SQLiteDatabase db = DBManager.getInstance(next, next.getString(R.string.db_name)).openDatabase();
        // Each name gets its own placeholder; a count of 3 means all three exist as tables.
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name in (?,?,?)",
                new String[]{"free_work_student", "finish_work_student", "free_dictation_work_student"});
        assertEquals(3, c.getCount());
        c.close();
        db.close();
    }

    @Test
    public void emptyUserNameIsRefused() {
        Login login = start(Login.class);
        setText(login, R.id.et_username, "");
        login.findViewById(R.id.btn_login).performClick();
        // No waitFor is needed here: the empty name is refused on the click itself.
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheMessageOfItsCode() {
        Login login = start(Login.class);
        submitLogin(login, "teacher", "wrong");
        // The refusal arrives asynchronously, so the test polls until a toast exists before
        // comparing it with string resource c02.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(login.getString(R.string.c02), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQuickSecondTapLeavesNoProgressDialogUp() {
        Login login = start(Login.class);
        submitLogin(login, "teacher", "wrong");
        // The second tap comes before the first reply; once the toast is up, the latest dialog
        // must be closed.
        tap(login, R.id.btn_login);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void thePasswordTravelsInTheBodyNotInTheAddress() throws Exception {
        loginAs("teacher");
        // a study server that notes each address and body and refuses every sign-in
        List<String> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, read back below to build the study base URL.
        HttpServer study = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        study.createContext("/", ex -> {
            // The handler runs on the server's own thread, hence the copy-on-write list; address
            // and body are joined with " | " so the loop can split them again.
            sent.add(ex.getRequestURI() + " | " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"code\":\"02\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        study.start();
        try {
            CommonDebugUtil.setDebugStudyBaseUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + study.getAddress().getPort() + "/study");
            start(TeaMainActivity.class);                    // signs in again with the saved password
            submitLogin(start(Login.class), "teacher", "123456");
            // Two requests: the automatic sign-in from TeaMainActivity and the submitted form;
            // each reply is code 02, so neither signs in.
            waitFor(() -> sent.size() == 2);
            for (String request : sent) {
                String[] addressAndBody = request.split(" \\| ");
                assertFalse(request, addressAndBody[0].contains("loginPwd"));
                assertTrue(request, addressAndBody[1].contains("loginPwd="));
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            study.stop(0);
        }
    }
}
