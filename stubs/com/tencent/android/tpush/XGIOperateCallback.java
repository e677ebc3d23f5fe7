// Stand-in for Tencent push (TPNS, com.tencent.android.tpush), a push service that no registry here serves:
// it accepts the calls the app makes and answers success; no messages arrive.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
