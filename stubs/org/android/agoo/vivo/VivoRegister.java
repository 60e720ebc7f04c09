// Stand-in for Umeng's Vivo push channel registrar (org.android.agoo.vivo): there is no vendor
// service to reach, so register only records that it was called.
package org.android.agoo.vivo;

import android.app.Application;

public class VivoRegister {
    public static volatile boolean registered;

    public static void register(Application application) {
        registered = true;
    }
}
