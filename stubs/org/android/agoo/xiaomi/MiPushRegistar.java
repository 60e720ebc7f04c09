// Stand-in for Umeng's Xiaomi push channel registrar (org.android.agoo.xiaomi): there is no vendor
// service to reach, so register only records that it was called.
package org.android.agoo.xiaomi;

import android.app.Application;

public class MiPushRegistar {
    public static volatile boolean registered;

    /**
     * Ignores appId and appKey, unlike Umeng's.
     */
    public static void register(Application application, String appId, String appKey) {
        registered = true;
    }
}
