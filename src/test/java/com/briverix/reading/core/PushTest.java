/*
 * Feeds PushReceiver a broadcast whose payload is JSON encoded as UTF-8 bytes, then follows the
 * notification it posts. The notification text must match the payload message, and its content
 * intent must target Login and carry the pushed URL. Starting Login from that intent and logging
 * in leads to the tab screen, which opens the details web view on the pushed URL with the user's
 * id appended.
 */
package com.briverix.reading.core;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.briverix.reading.activity.BottomTabActivity;
import com.briverix.reading.activity.Login;
import com.briverix.reading.receiver.PushReceiver;
import com.briverix.reading.webView.DetailsWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A push message's notification opens the login screen, which leads to the pushed page. */
public class PushTest extends CoreTestBase {

    @Test
    public void notificationLeadsThroughTheLoginToThePushedPage() {
        Context app = RuntimeEnvironment.getApplication();
        String url = server.base("ice") + "/im/newsDetail?TID=501&columnId=1&isCritic=false";
        String payload = "{\"message\":\"期中考试安排已发布\",\"url\":\"" + url + "\"}";
        // The payload goes in as a byte array, and the action extra is the number 10001; both are
        // read by the receiver.
        new PushReceiver().onReceive(app, new Intent("com.igexin.sdk.action.reading")
                .putExtra("action", 10001).putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));

        // The receiver posts under notification id 1.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("期中考试安排已发布", shadowOf(shown).getContentText().toString());
        // The shadow returns the intent wrapped in the notification's PendingIntent, the one a tap
        // would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Login.class.getName(), tap.getComponent().getClassName());
        assertEquals(url, tap.getStringExtra("url"));

        Login login = start(Login.class, tap);
        submitLogin(login, "teacher", "123456");
        Activity tabs = startNext(login, BottomTabActivity.class);
        Intent page = next(tabs, DetailsWebViewActivity.class);
        // The URL already has a query, so the user id is joined with an ampersand.
        assertEquals(url + "&userId=1001", page.getStringExtra("url"));
    }
}
