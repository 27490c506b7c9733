// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager, which is not served here. There is no
// push service, so the stand-in plays it within the app:
// - initialize() gives this install a client id and broadcasts it (action 10002, extra "clientid");
// - bindAlias / unBindAlias keep the alias that pushes are addressed to (getAlias());
// - deliverPayload() hands a pass-through message to the app the way the SDK's broadcast does
//   (action 10001, extras "payload", "taskid", "messageid");
// - sendFeedbackMessage() accepts the receipt of such a message.
// The broadcasts go, within the app's own package, to the action "com.igexin.sdk.action.<appid>",
// where <appid> is the application's meta-data PUSH_APPID, or the package name when there is none;
// the app's receiver must be registered for that action in the manifest.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    private static final String ACTION_PREFIX = "com.igexin.sdk.action.";
    /** Feedback action ids that an app may send. */
    private static final int MIN_FEEDBACK_ACTION = 90001;
    private static final int MAX_FEEDBACK_ACTION = 90999;

    private static final PushManager INSTANCE = new PushManager();

    private String mClientId;
    private String mAlias;
    private int mTaskCount;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the push service of this install; its client id then reaches the app's receiver. The
     * second argument names the app's own push service class, which the stand-in does not need.
     */
    public void initialize(Context context, Class<?> userPushService) {
        if (context == null) {
            return;
        }
        String clientId;
        synchronized (this) {
            if (mClientId == null) {
                mClientId = UUID.randomUUID().toString().replace("-", "");
            }
            clientId = mClientId;
        }
        Intent intent = newBroadcast(context, PushConsts.GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /** The client id given at initialize(), or null before it. */
    public synchronized String getClientid(Context context) {
        return mClientId;
    }

    /** Binds this install to the alias, replacing the one bound before. False for an empty alias. */
    public synchronized boolean bindAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        mAlias = alias;
        return true;
    }

    /** Unbinds the alias if it is the one bound. False for an empty alias. */
    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        if (alias.equals(mAlias)) {
            mAlias = null;
        }
        return true;
    }

    /** The alias bound now, or null. */
    public synchronized String getAlias() {
        return mAlias;
    }

    /**
     * Takes the receipt of a message (its task and message ids) with an action id in 90001..90999.
     * False when an id is missing or the action id is out of that range.
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return !TextUtils.isEmpty(taskid) && !TextUtils.isEmpty(messageid)
                && actionid >= MIN_FEEDBACK_ACTION && actionid <= MAX_FEEDBACK_ACTION;
    }

    /**
     * Hands a pass-through message to the app's receiver, as a push from the server would arrive.
     * Returns the message id it was given.
     */
    public String deliverPayload(Context context, byte[] payload) {
        String taskid;
        synchronized (this) {
            taskid = "TASK_" + (++mTaskCount);
        }
        String messageid = UUID.randomUUID().toString().replace("-", "");
        Intent intent = newBroadcast(context, PushConsts.GET_MSG_DATA);
        intent.putExtra("payload", payload);
        intent.putExtra("taskid", taskid);
        intent.putExtra("messageid", messageid);
        context.sendBroadcast(intent);
        return messageid;
    }

    private static Intent newBroadcast(Context context, int action) {
        Intent intent = new Intent(ACTION_PREFIX + appId(context));
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushConsts.CMD_ACTION, action);
        return intent;
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get("PUSH_APPID") != null) {
                return String.valueOf(metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to the package name.
        }
        return context.getPackageName();
    }
}
