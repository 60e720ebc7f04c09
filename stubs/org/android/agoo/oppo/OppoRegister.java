// Stand-in for Umeng's Oppo push channel registrar (org.android.agoo.oppo): there is no vendor
// service to reach, so register only records that it was called.
package org.android.agoo.oppo;

import android.app.Application;

public class OppoRegister {
    public static volatile boolean registered;

    /**
     * Ignores appKey and appSecret, unlike Umeng's.
     */
    public static void register(Application application, String appKey, String appSecret) {
        registered = true;
    }
}
