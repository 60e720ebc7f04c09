// Stand-in for the vendor receivers' push-token reporter (maker unknown; the callers' name is kept):
// j() stages a vendor's token, a() commits it, keeping the last token per vendor in the "push_token"
// preferences.
package f.h.b.e;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class e_2 {
    private static e_2 instance;
    private final Context context;
    private final Map<String, String> pending = new LinkedHashMap<>();

    private e_2(Context context) {
        this.context = context;
    }

    public static synchronized e_2 c(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new e_2(app);
        }
        return instance;
    }

    public synchronized e_2 j(String token, String vendor) {
        pending.put(vendor, token);
        return this;
    }

    public synchronized void a() {
        SharedPreferences.Editor editor = context.getSharedPreferences("push_token", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : pending.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
        pending.clear();
    }
}
