// Stand-in for Tencent push (TPNS, com.tencent.android.tpush), a push service that no registry here serves:
// it accepts the calls the app makes and answers success; no messages arrive.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class XGPushManager {
    /** The accounts bound to this device's push token. */
    public static final List<AccountInfo> accounts = new ArrayList<>();

    private XGPushManager() {
    }

    public enum AccountType {
        UNKNOWN(0);

        public final int value;

        AccountType(int value) {
            this.value = value;
        }
    }

    public static class AccountInfo {
        public final int accountType;
        public final String account;

        public AccountInfo(int accountType, String account) {
            this.accountType = accountType;
            this.account = account;
        }
    }

    /**
     * The token is made at once from the package name rather than issued by the service, and
     * onFail is never called.
     */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        callback.onSuccess("token-" + context.getPackageName(), 0);
    }

    public static void upsertAccounts(Context context, List<AccountInfo> list, XGIOperateCallback callback) {
        for (AccountInfo info : list) {
            accounts.removeIf(it -> it.accountType == info.accountType);
            accounts.add(info);
        }
        callback.onSuccess(null, 0);
    }

    public static void clearAccounts(Context context) {
        accounts.clear();
    }
}
