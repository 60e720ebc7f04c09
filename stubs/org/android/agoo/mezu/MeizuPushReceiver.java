// Stand-in for Umeng's Meizu channel receiver (org.android.agoo.mezu.MeizuPushReceiver): with no
// Meizu service behind it, it only logs what it receives.
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MeizuPushReceiver", "received " + intent.getAction() + " " + intent.getExtras());
    }
}
