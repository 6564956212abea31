// Stand-in for Tencent push (a push server, not served here): keeps and prints the account that
// the app registers for push.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static volatile String sAccount;

    /**
     * No server call here, unlike the real registration.
     */
    public static void registerPush(Context context, String account) {
        sAccount = account;
        System.out.println("push registered for account " + account);
    }

    public static String getRegisteredAccount() {
        return sAccount;
    }
}
