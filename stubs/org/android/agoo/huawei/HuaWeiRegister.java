// Stand-in for Umeng's Huawei push channel registrar (org.android.agoo.huawei): there is no vendor
// service to reach, so register only records that it was called.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static volatile boolean registered;

    public static void register(Application application) {
        registered = true;
    }
}
