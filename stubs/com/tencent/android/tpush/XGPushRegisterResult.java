// Stand-in for Tencent push (TPNS, com.tencent.android.tpush), a push service that no registry here serves:
// it accepts the calls the app makes and answers success; no messages arrive.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
