// Stand-in for Umeng's Meizu push channel registrar (org.android.agoo.mezu): there is no vendor
// service to reach, so register only records that it was called.
package org.android.agoo.mezu;

import android.app.Application;

public class MeizuRegister {
    public static volatile boolean registered;

    /**
     * Ignores appId and appKey, unlike Umeng's.
     */
    public static void register(Application application, String appId, String appKey) {
        registered = true;
    }
}
