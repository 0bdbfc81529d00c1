package com.briverix.reading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.activity.Login;
import com.briverix.reading.activity.StuMainActivity;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.adapter.Node;
import com.briverix.reading.db.ArithmeticManager;
import com.briverix.reading.db.DictationManager;
import com.briverix.reading.db.LoginManager;
import com.briverix.server.SchoolServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement on a free port and points the app at it through the debug URL
 * settings, as a tester would on the debug screen. Holds what the tests of every part share:
 * signing in, starting screens, taps, lists, dialogs, popups, banners and toasts, and requests
 * sent straight to the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // The app's database managers are singletons holding the context of the test that made them.
        ArithmeticManager.destroy();
        DictationManager.destroy();
        LoginManager.destroy();
        server = SchoolServer.start(0);
        Context c = RuntimeEnvironment.getApplication();
        CommonDebugUtil.setDebugOpen(true, c);
        CommonDebugUtil.setDebugStudyOpen(true, c);
        CommonDebugUtil.setDebugIceOpen(true, c);
        CommonDebugUtil.setDebugStudyBaseUrl(c, server.base("study"));
        CommonDebugUtil.setDebugStudyFileUrl(c, server.base("file"));
        CommonDebugUtil.setDebugStudyImgUrl(c, server.base("file"));
        CommonDebugUtil.setDebugStudyPracticeUrl(c, server.base("prac"));
        CommonDebugUtil.setDebugCheckUrl(c, server.base("check"));
        CommonDebugUtil.setDebugPictureUrl(c, server.base("picture"));
        CommonDebugUtil.setDebugIceBaseUrl(c, server.base("ice"));
        CommonDebugUtil.setDebugIceBaseUrl2(c, server.base("ice"));
        CommonDebugUtil.setDebugBlogUrl(c, server.base("file") + "/");
        CommonDebugUtil.setDebugBlogUploadUrl(c, server.base("ice") + "/blog/upload");
        CommonDebugUtil.setDebugNewsUrl(c, server.base("news"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** As on a phone where the app was allowed these before: no permission question comes up. */
    protected static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    // ---- signing in and starting screens

    /**
     * Signs in on the login screen as one of the seed persons (password 123456) and returns the
     * screen that person works from, created and resumed: the tab shell Login starts, or for a
     * student the student hub its 首页 → 同步课堂 opens (studentHub).
     */
    protected Activity loginAs(String loginName) {
        Activity tabs = tabsAs(loginName);
        return server.state.personByLogin(loginName).isTeacher() ? tabs : studentHub(tabs);
    }

    /** Signs in as loginAs does; returns the screen Login starts (the tab shell), created and resumed. */
    protected static Activity tabsAs(String loginName) {
        Login login = start(Login.class);
        submitLogin(login, loginName, "123456");
        return startNext(login);
    }

    /** The item of the tab shell's 首页 grid that shows text. */
    protected static View homeTile(Activity tabs, String text) {
        View v = withText(tabs.findViewById(R.id.home_grid), text);
        while (v.getId() != R.id.fun_frame) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps 同步课堂 on a student's tab shell; returns the student hub it opens, created and resumed. */
    protected static StuMainActivity studentHub(Activity tabs) {
        tap(homeTile(tabs, "同步课堂"));
        return startNext(tabs, StuMainActivity.class);
    }

    /** Types a name and password on the login screen and taps 登录. */
    protected static void submitLogin(Login login, String loginName, String password) {
        ((EditText) login.findViewById(R.id.et_username)).setText(loginName);
        ((EditText) login.findViewById(R.id.et_userpwd)).setText(password);
        try {
            // Login ignores a second tap within 2 s; tests tap sooner than a person would.
            Field last = Login.Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs in as loginName, then starts cls by an Intent with these string extras (start). */
    protected <T extends Activity> T startAs(String loginName, Class<T> cls, String... extras) {
        loginAs(loginName);
        return start(cls, extras);
    }

    /** The screen cls started by this Intent, created and resumed. */
    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen cls started by an Intent with these string extras (name, value, ...), created and resumed. */
    protected static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return start(cls, i);
    }

    /** Waits until from asks for another screen; returns the Intent it asked with. */
    protected static Intent waitNext(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits until from starts another screen, then creates and resumes that screen. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from) {
        Intent next = waitNext(from);
        try {
            return (T) start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen from starts next (startNext), checked to be a type. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Activity a = startNext(from);
        assertTrue(a.getClass().getName(), type.isInstance(a));
        return type.cast(a);
    }

    /** The Intent of the screen a asked for last, checked to be cls (the screen itself is not started). */
    protected static Intent next(Activity a, Class<?> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen caller started for a result, checked to be cls, created and resumed. */
    protected static <T extends Activity> T startForResult(Activity caller, Class<T> cls) {
        Intent i = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();   // the same start, off the list of plain starts
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return start(cls, i);
    }

    /** Hands the result a screen finished with back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** Answers the screen a started for a result last (a picker, ...) as that screen would; returns the Intent it was asked with. */
    protected static Intent answer(Activity a, int resultCode, Intent data) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(started, resultCode, data);
        return started;
    }

    /** A small file in the app's cache folder that starts as a PNG does, as a picker hands it over. */
    protected static File pngFile(String name) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return f;
    }

    // ---- the main looper, taps and what a screen shows

    /** Runs the main looper until done holds, as replies arrive from the worker threads. */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the app");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For a screen that shows a progress dialog for each request it sends: waits until every such
     * dialog of a is closed, i.e. the last of its replies has been handled.
     */
    protected static void waitLoaded(Activity a) {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && ownerOf(d) == a));
    }

    private static Activity ownerOf(Dialog d) {
        Context c = d.getContext();
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Lets time pass on the main looper (chronometers tick, posted work runs). */
    protected static void pass(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void setText(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of this type under root (root included) that matches, or null. */
    protected static <T extends View> T find(View root, Class<T> type, Predicate<? super T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first TextView under root (root included) showing exactly text, or null. */
    protected static TextView withText(View root, String text) {
        return find(root, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** Measures and lays out a view (a RecyclerView makes its rows then). */
    protected static <V extends View> V layout(V v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
        return v;
    }

    /**
     * Taps start, records for the given seconds and taps stop. A Chronometer ticks only in a
     * visible window, and Robolectric's window session leaves windows (popups too) hidden; telling
     * the clock alone spares drawing whole windows (which the legacy graphics shadows make slower
     * every frame).
     */
    protected static void record(View startStop, int seconds) {
        tap(startStop);
        clocksShown(startStop.getRootView());
        pass(seconds);
        tap(startStop);
    }

    private static void clocksShown(View root) {
        if (root instanceof Chronometer && root.isShown()) {
            root.dispatchWindowVisibilityChanged(View.VISIBLE);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clocksShown(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    // ---- lists

    /** Waits until the list shows n rows and lays them out. */
    protected static ListView waitRows(ListView list, int n) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        shadowOf(list).populateItems();
        return list;
    }

    /** Waits until the recycler holds n rows and lays them out so they can be tapped. */
    protected static RecyclerView waitRows(RecyclerView rv, int n) {
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == n);
        return layout(rv);
    }

    protected static void tapRow(ListView list, int position) {
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        idle();
    }

    protected static void longPressRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
        idle();
    }

    /** The position of the tree row (an adapter.Node) labelled label, or -1. */
    protected static int treeRow(ListView tree, String label) {
        for (int i = 0; i < tree.getAdapter().getCount(); i++) {
            if (label.equals(((Node) tree.getAdapter().getItem(i)).getText())) {
                return i;
            }
        }
        return -1;
    }

    // ---- popups, dialogs, banners and toasts

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the class field, ticks these rows of the class popup (select_level) and confirms. */
    protected static void pickClasses(Activity screen, int classField, int... rows) {
        tap(screen, classField);
        ListView classes = popup().findViewById(R.id.level_listview);
        for (int row : rows) {
            tapRow(classes, row);
        }
        tap(popup().findViewById(R.id.ok_btn));
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of a framework or support AlertDialog. */
    protected static void dialogButton(Dialog d, int which) {
        tap(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which));
    }

    /** Taps a button of the dialog shown last. */
    protected static void dialogButton(int which) {
        dialogButton(ShadowDialog.getLatestDialog(), which);
    }

    /** Picks an item of the list of the dialog shown last (framework or support AlertDialog). */
    protected static void dialogItem(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView items = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        items.performItemClick(null, which, which);
        idle();
    }

    /** The title of the Alerter banner the screen shows now, or null. */
    protected static String alert(Activity a) {
        View t = a.getWindow().getDecorView().findViewWithTag("alerter_title");
        return t == null ? null : ((TextView) t).getText().toString();
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- the server replacement, asked straight as the screens ask it

    /** The teacher's (and the students') class. */
    protected String classId() {
        return server.state.classes.get(0).cid;
    }

    /** A form POST to the study group, answered as JSON. */
    protected JSONObject ask(String pathAndAction, String... params) {
        return json(postForm(server.base("study") + pathAndAction, params));
    }

    protected static JSONObject json(String reply) {
        try {
            return new JSONObject(reply);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(reply, e);
        }
    }

    /** A form POST of these parameters (name, value, ...) to url; returns the reply. */
    protected static String postForm(String url, String... params) {
        try {
            StringBuilder form = new StringBuilder();
            for (int k = 0; k < params.length; k += 2) {
                form.append(k == 0 ? "" : "&").append(params[k]).append('=').append(URLEncoder.encode(params[k + 1], "UTF-8"));
            }
            return post(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A multipart POST to url of these text parameters (name, value, ...) and one file part; returns the reply. */
    protected static String multipart(String url, String fileField, String fileName, byte[] file, String... params) {
        try {
            String boundary = "----test" + System.nanoTime();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int k = 0; k < params.length; k += 2) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[k] + "\"\r\n\r\n"
                        + params[k + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                    + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            return post(url, "multipart/form-data; boundary=" + boundary, body.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String post(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        return read(c.getInputStream());
    }

    /** A page of the server replacement as text (as a web view would load it). */
    protected static String fetch(String url) {
        try {
            return read(new URL(url).openStream());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream from = in) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = from.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
