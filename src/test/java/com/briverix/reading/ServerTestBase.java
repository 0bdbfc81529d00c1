package com.briverix.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.briverix.reading.activity.Login;
import com.briverix.reading.activity.debug.commonUtil.CommonDebugUtil;
import com.briverix.reading.db.ArithmeticManager;
import com.briverix.reading.db.DictationManager;
import com.briverix.reading.db.LoginManager;
import com.briverix.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement on a free port and points the app at it through the debug URL
 * settings, as a tester would on the debug screen.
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

    /**
     * Signs in on the login screen as one of the seed persons (password 123456) and returns the
     * screen Login starts, created and resumed.
     */
    protected Activity loginAs(String loginName) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(loginName);
        ((EditText) login.findViewById(R.id.et_userpwd)).setText("123456");
        allowNextLoginClick();
        login.findViewById(R.id.btn_login).performClick();
        return startNext(login);
    }

    /** Login ignores a second tap within 2 s; tests tap sooner than a person would. */
    protected static void allowNextLoginClick() {
        try {
            Field last = Login.Utils.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until from starts another screen, then creates and resumes that screen. */
    protected static Activity startNext(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until done holds, as replies arrive from the worker threads. */
    protected static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
