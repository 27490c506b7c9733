// Stand-in for the Getui push SDK's com.igexin.sdk.PushConsts, which is not served here: the values of
// the "action" extra in the SDK's broadcasts to the app's receiver (PushDemoReceiver).
package com.igexin.sdk;

public class PushConsts {

    /** The extra holding one of the values below. */
    public static final String CMD_ACTION = "action";

    /** A pass-through message: extras "payload" (byte[]), "taskid", "messageid". */
    public static final int GET_MSG_DATA = 10001;
    /** The client id of this install: extra "clientid". */
    public static final int GET_CLIENTID = 10002;
    /** The result of a feedback sent with PushManager.sendFeedbackMessage. */
    public static final int THIRDPART_FEEDBACK = 10006;

    private PushConsts() {
    }
}
