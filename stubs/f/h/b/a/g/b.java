// Stand-in for the vendor receivers' static logger (maker unknown; the callers' name is kept):
// a() logs key/value pairs at info level, b() logs them with a throwable at error level.
package f.h.b.a.g;

import android.util.Log;

public class b {
    public static void a(String tag, Object... kv) {
        Log.i(tag, join(kv));
    }

    public static void b(String tag, Throwable t, Object... kv) {
        Log.e(tag, join(kv), t);
    }

    /** "k1=v1, k2=v2"; an odd last item stands alone. */
    static String join(Object... kv) {
        StringBuilder sb = new StringBuilder();
        if (kv == null) return "";
        for (int i = 0; i < kv.length; i += 2) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(kv[i]);
            if (i + 1 < kv.length) sb.append('=').append(kv[i + 1]);
        }
        return sb.toString();
    }
}
