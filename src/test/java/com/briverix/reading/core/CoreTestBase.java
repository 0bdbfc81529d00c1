package com.briverix.reading.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the home, account, content and search tests share: starting a screen by the Intent its
 * caller builds, tapping, dialogs and toasts, the next screen a screen asks for, and the pages the
 * server replacement serves to the web views.
 */
public abstract class CoreTestBase extends ServerTestBase {

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tap(View v) {
        v.performClick();
        idle();
    }

    protected static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The screen a asked for last, checked to be cls. */
    protected static Intent next(Activity a, Class<? extends Activity> cls) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for a dialog titled title (framework or support AlertDialog) and returns it. */
    protected static Dialog waitDialog(String title) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.title, R.id.alertTitle)));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog showing message and returns it. */
    protected static Dialog waitMessage(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.message, android.R.id.message)));
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d, int frameworkId, int supportId) {
        View v = d instanceof android.support.v7.app.AlertDialog ? d.findViewById(supportId) : d.findViewById(frameworkId);
        if (v == null && d instanceof android.app.AlertDialog) {
            v = d.findViewById(d.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        }
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of a framework or support AlertDialog. */
    protected static void dialogButton(Dialog d, int which) {
        View b = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which)
                : ((android.support.v7.app.AlertDialog) d).getButton(which);
        tap(b);
    }

    /** Picks an item of a framework or support AlertDialog's list. */
    protected static void dialogItem(Dialog d, int which) {
        ListView items = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
        items.performItemClick(null, which, which);
        idle();
    }

    /** The first view under root whose text is text. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The page the server replacement serves at url (as a web view would load it). */
    protected static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** A link of a served page, made whole against the server (as the web view resolves it). */
    protected String link(String page, String text) {
        int end = page.indexOf(">" + text + "</a>");
        int start = page.lastIndexOf("href=\"", end) + 6;
        return "http://127.0.0.1:" + server.port() + page.substring(start, page.indexOf('"', start)).replace("&amp;", "&");
    }
}
