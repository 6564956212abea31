/*
 * Registers the device for Tencent XG push under the logged-in account. Login passes the id
 * through UidFormatter, and logout passes null, which the formatter turns into "*". The instance
 * is built lazily from the first context given, and the no-argument getInstance returns null until
 * then.
 */
package com.prirato.partner.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushManager;

public class PushProxy {

    private static PushProxy sInstance;

    public static PushProxy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushProxy(context);
        }
        return sInstance;
    }

    public static PushProxy getInstance() {

        return sInstance;
    }

    private Context mContext;

    private PushProxy(Context context) {
        mContext = context;
    }

    public void triggerLogin(String logId) {
        triggerLoginStatus(logId);
    }

    public void triggerLogout() {
        triggerLoginStatus(null);
    }

    private void triggerLoginStatus(String logId) {
        XGPushManager.registerPush(mContext, UidFormatter.formatAccount(logId));
    }
}
