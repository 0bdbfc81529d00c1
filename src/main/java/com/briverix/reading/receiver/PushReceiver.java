/*
 * Turns push broadcasts into a system notification and a launcher badge count. onReceive reads an
 * integer action code from the intent extras. For code 10001 it parses the byte payload as JSON,
 * builds a notification whose tap opens Login with the optional url, posts it, and then calls
 * sendBadgeNumber. sendBadgeNumber clamps the count to 0–99 and picks a manufacturer-specific
 * broadcast from Build.MANUFACTURER. All the badge helpers name Login as the launcher component
 * through one shared constant.
 */
package com.briverix.reading.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.briverix.reading.R;
import com.briverix.reading.activity.Login;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {


	/**
	 * Fully qualified Login class name, sent in every badge broadcast so the launcher can match
	 * the badge to the app's entry activity.
	 */
	private static final String lancherActivityClassName = Login.class.getName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The action code selects the branch below, and getInt yields 0 when the key is absent,
        // which falls to default.
        int action = bundle.getInt("action");

        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        switch (action) {

            case 10001:
                // 获取透传数据
                 byte[] payload = bundle.getByteArray("payload");

                 String taskid = bundle.getString("taskid");
                 String messageid = bundle.getString("messageid");

                 if (payload != null) {
                     String data ="";
                     String url="";
                     try{
                         JSONObject jsonObject = new JSONObject(new String(payload));
                         // The url is kept only when it is present, non-empty and not the literal
                         // text "null"; otherwise it stays "" and Login still receives an empty
                         // url extra.
                         if(jsonObject.has("url")&&(jsonObject.getString("url")!=null&&!"".equals(jsonObject.getString("url"))&&!"null".equals(jsonObject.getString("url")))){
                             url=jsonObject.getString("url");
                         }
                         // getString throws when "message" is missing, so the text stays "" but a
                         // url parsed just before is kept; invalid JSON leaves both empty, and a
                         // notification is still posted either way.
                         data=jsonObject.getString("message");
                     }catch (JSONException e){
                         e.printStackTrace();
                     }
                     Intent it = new Intent(context, Login.class);
                     it.putExtra("url", url);
                     it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                     // With request code 0 and FLAG_UPDATE_CURRENT, each push rewrites the extras
                     // of the same PendingIntent, so tapping opens Login with the newest url.
                     PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);

                     NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                             .setSmallIcon(R.mipmap.push)
                             .setContentTitle("您有一条消息")
                             .setContentText(data)
                             .setContentIntent(pendingIntent)
                             .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                     NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                     Notification myNotify = bigTextStyle.bigText(data).build();
                     // Auto-cancel removes the notification when it is tapped, and the ongoing
                     // flag keeps it from being swiped away.
                     myNotify.flags |= Notification.FLAG_AUTO_CANCEL;
                     myNotify.flags |= Notification.FLAG_ONGOING_EVENT;
                     NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                     // The fixed id 1 makes every new push replace the previous notification
                     // rather than stack beside it.
                     notifyManager.notify(1, myNotify);


                     // The badge is refreshed only after a notification has been posted from a
                     // non-null payload.
                     sendBadgeNumber(context);

                 }

                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                break;

            case 10006:
                break;
            default:
                break;
        }
    }


    private void sendBadgeNumber(Context context) {
        String messageCount="35";

        if (TextUtils.isEmpty(messageCount)) messageCount = "0";
        // Integer.valueOf throws on non-numeric text, so the count must be digits.
        int count = Integer.valueOf(messageCount);
        // Clamps into 0–99: 35 stays 35, 150 becomes 99 and -5 becomes 0.
        count = Math.max(0, Math.min(count, 99));

        messageCount = String.valueOf(count);
        // Xiaomi and Samsung need an exact case-insensitive match, while Sony matches as a
        // substring; any other manufacturer gets no badge update.
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
           sendToXiaoMi(messageCount, context);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            sendToSamsumg(messageCount, context);
        } else if (android.os.Build.MANUFACTURER.toLowerCase().contains("sony")) {
            sendToSony(messageCount, context);
        }
    }

    private void sendToXiaoMi(String messageCount, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Object notification = null;
        try {
            Object miuiNotification = Class.forName("android.app.MiuiNotification").newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, Integer.valueOf(messageCount));
            Field field2 = notification.getClass().getField("extraNotification");
            field2.setAccessible(true);
            field2.set(notification, miuiNotification);
        } catch (Exception e)
        {
            // Fall back to the launcher broadcast when the MIUI reflection fails
            e.printStackTrace();
            // Any exception in the reflection steps above lands here, and the count is then sent
            // as a launcher broadcast instead.
            Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            intent.putExtra("android.intent.extra.update_application_message_text", messageCount);
            String value = context.getPackageName() + "/" + lancherActivityClassName ;
            intent.putExtra("android.intent.extra.update_application_component_name", value);
            context.sendBroadcast(intent);
        }
    }

    private void sendToSony(String messageCount, Context context) {
        // A count of "0" hides the Sony badge instead of showing zero.
        boolean isShow = !"0".equals(messageCount);
        Intent intent = new Intent();
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);//是否显示
        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", lancherActivityClassName);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", messageCount);
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());//包名
        context.sendBroadcast(intent);
    }

    private void sendToSamsumg(String messageCount, Context context) {
        // Samsung's launcher reads the count together with the package and class names to find the
        // icon to badge.
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", messageCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", lancherActivityClassName);
        context.sendBroadcast(intent);
    }


}
