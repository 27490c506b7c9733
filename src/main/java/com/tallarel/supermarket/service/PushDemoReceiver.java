/*
 * Receives push SDK broadcasts and turns message data into a system notification. For a
 * message-data command it first sends feedback for the task and message ids, then hands the
 * payload text to the two-argument notification. That overload parses the text as JSON, reads
 * eventtitle and eventcontent, and shows them through the four-argument overload. It then posts a
 * MsgCountUpdate on the default EventBus. getRequestCode hands out values from a static counter
 * that is shared by all calls, and these values become the PendingIntent request codes.
 */
package com.tallarel.supermarket.service;

import android.annotation.SuppressLint;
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

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eventbus.MsgCountUpdate;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.ui.activities.MainActivity;
import com.igexin.sdk.PushConsts;
import com.igexin.sdk.PushManager;
import com.selvirel.framework.utils.SystemUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDemoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt(PushConsts.CMD_ACTION));
        // The CMD_ACTION int in the extras picks the branch. Only GET_MSG_DATA builds a
        // notification; the client-id branch just returns when the id is empty and otherwise
        // reaches break like the other cases.
        switch (bundle.getInt(PushConsts.CMD_ACTION)) {
            case PushConsts.GET_MSG_DATA:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                //第三方回执调用接口
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // Feedback is sent before the payload is checked, so a message that arrives
                // without a payload is still acknowledged.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // The payload bytes are turned into a String with the platform default charset
                    // before JSON parsing.
                    notification(context, new String(payload));
                }
                break;
            case PushConsts.GET_CLIENTID:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                if (TextUtils.isEmpty(cid)) {
                    return;
                }
                break;
            case PushConsts.THIRDPART_FEEDBACK:
                break;
            default:
                break;
        }
    }

    /**
     * Static counter for PendingIntent request codes, shared across all calls and starting at 0.
     */
    private static int requestCode;

    /**
     * Returns the current value and then increments it, so calls yield 0, 1, 2 and so on. Once the
     * counter has reached Integer.MAX_VALUE it is reset to 0 first, so MAX_VALUE itself is never
     * returned and the post-increment cannot overflow.
     */
    public static int getRequestCode() {
        if (requestCode == Integer.MAX_VALUE) {
            requestCode = 0;
        }
        return requestCode++;
    }

    /**
     * The tap opens MainActivity, or LoginActivity when isAppInstalled reports the package
     * missing. A distinct requestCode keeps each FLAG_ONE_SHOT PendingIntent separate. The notify
     * id is fixed at 0, so each new notification replaces the one already shown.
     */
    @SuppressLint("NewApi")
    public static void notification(Context context, String eventtitle, String eventcontent,
                                    int requestCode) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);// 接收一个上下文Context。
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(eventtitle);
        builder.setContentText(eventcontent);
        Intent intent = new Intent(context, MainActivity.class);
        if (SystemUtil.isAppInstalled(context,
                "com.tallarel.supermarket")) {
            // CLEAR_TOP is added only while the static MainActivity.mainActivity reference is set,
            // so the existing instance is reused and the activities above it are cleared.
            if (MainActivity.mainActivity != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pIntent);// 执行intent
        Notification notification = builder.build();
        // AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The priority field and FLAG_HIGH_PRIORITY are set only from API 16 (JELLY_BEAN) upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Integer.MAX_VALUE;
            notification.flags |= Notification.FLAG_HIGH_PRIORITY;
        }
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(0, notification);
    }

    /**
     * An empty payload, or one that fails to parse as JSON, returns here without a notification
     * and without posting the event.
     */
    public static void notification(Context context, String payload) {
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return;
        }
        // optString returns an empty string for a missing key, so a JSON object without these keys
        // still shows a notification with an empty title and text.
        notification(context, json.optString("eventtitle"),
                json.optString("eventcontent"), getRequestCode());
        // 更新消息提示
        EventBus.getDefault().post(new MsgCountUpdate());
    }
}
