package com.briverix.reading.core;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.briverix.reading.R;
import com.briverix.reading.ServerTestBase;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

/**
 * What the home, account, content and search tests share: dialogs found by their title or
 * message, the web views of the X5 stand-in, and links of the pages the server replacement serves
 * to them.
 */
public abstract class CoreTestBase extends ServerTestBase {

    /** Waits for a dialog titled title (framework or support AlertDialog) and returns it. */
    protected static Dialog waitDialog(String title) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(dialogText(ShadowDialog.getLatestDialog(), android.R.id.title, R.id.alertTitle)));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog showing message and returns it. */
    protected static Dialog waitMessage(String message) {
        return waitMessage(message::equals);
    }

    /** Waits for a dialog whose message matches and returns it. */
    protected static Dialog waitMessage(Predicate<String> message) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            String shown = d == null || !d.isShowing() ? null : dialogText(d, android.R.id.message, android.R.id.message);
            return shown != null && message.test(shown);
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(Dialog d, int frameworkId, int supportId) {
        View v = d instanceof android.support.v7.app.AlertDialog ? d.findViewById(supportId) : d.findViewById(frameworkId);
        if (v == null && d instanceof android.app.AlertDialog) {
            v = d.findViewById(d.getContext().getResources().getIdentifier("alertTitle", "id", "android"));
        }
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
    }

    /** The platform WebView inside an X5 (com.tencent.smtt.sdk.WebView) view. */
    protected static android.webkit.WebView inner(View x5) {
        return (android.webkit.WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
    }

    /**
     * Calls a page's helper on js (its window.JavascriptInterface) with String arguments from a
     * thread of its own, as the web view's bridge thread does; what it throws is thrown here.
     */
    protected static void callBridge(Object js, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Exception[] thrown = new Exception[1];
        Thread bridge = new Thread(() -> {
            try {
                js.getClass().getMethod(method, types).invoke(js, (Object[]) args);
            } catch (Exception e) {
                thrown[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    /** A link of a served page, made whole against the server (as the web view resolves it). */
    protected String link(String page, String text) {
        int end = page.indexOf(">" + text + "</a>");
        int start = page.lastIndexOf("href=\"", end) + 6;
        return "http://127.0.0.1:" + server.port() + page.substring(start, page.indexOf('"', start)).replace("&amp;", "&");
    }
}
