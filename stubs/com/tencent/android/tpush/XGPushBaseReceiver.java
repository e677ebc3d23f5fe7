// Stand-in for Tencent push (TPNS, com.tencent.android.tpush), a push service that no registry here serves:
// it accepts the calls the app makes and answers success; no messages arrive.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    /**
     * This is empty here, so none of the callbacks below ever runs, unlike TPNS, where this method
     * reads each push broadcast and calls the matching callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onRegisterResult(Context context, int errCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errCode);

    public abstract void onSetTagResult(Context context, int errCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errCode, String tagName);

    public abstract void onSetAccountResult(Context context, int errCode, String account);

    public abstract void onDeleteAccountResult(Context context, int errCode, String account);

    public abstract void onSetAttributeResult(Context context, int errCode, String attributeName);

    public abstract void onDeleteAttributeResult(Context context, int errCode, String attributeName);

    public abstract void onQueryTagsResult(Context context, int errCode, String data, String operateName);

    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
