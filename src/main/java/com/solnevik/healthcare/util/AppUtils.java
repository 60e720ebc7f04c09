/*
 * Static Android helpers for the app, plus one instance method for the status bar. The window
 * helpers rewrite decor-view system UI flags, and each setSystemUiVisibility call replaces the
 * earlier flags instead of adding to them. getDeviceId reads a stored id from the preferences file
 * that getCommonPrefs opens. On first use it builds the id with generateDeviceId under a class
 * lock. convertPcmToWav copies a raw PCM file after a 44-byte header from writeWavHeader, whose
 * lengths come from the input file's size. The rest wrap single calls to settings intents,
 * resources, the package manager, MessageDigest and the input method service.
 */
package com.solnevik.healthcare.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.solnevik.healthcare.HealthCareApp;
import com.solnevik.util.ChannelUtils;
import com.solnevik.util.DeviceInfoUtils;
import com.solnevik.util.HashUtils;
import com.solnevik.util.StringUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AppUtils {

    /**
     * 设置透明状态栏
     *
     * @param activity 指定Activity
     */
    public boolean setTransparentStatusBar(boolean isSet, Activity activity) {
        // Unlike the rest, this is an instance method. It returns true only when isSet is true and
        // the API is 23 or higher, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists.
        if (!isSet) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            // Translucent flags would override setStatusBarColor, so they are cleared first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            View decorView = window.getDecorView();
            // LAYOUT_FULLSCREEN lets content extend under the status bar, and LAYOUT_STABLE keeps
            // the reported insets steady while the bars show or hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to apply; 0
            // means fully transparent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            // This replaces the flags set above. The final state is dark status-bar icons with
            // content laid out under the bar, without LAYOUT_STABLE.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            return true;
        }
        return false;
    }


    /**
     * 打开通知管理页
     */
    public static void openNotificationSettings(Context context) {
        // The action and extras depend on the API level, because each range of Android versions
        // opens notification settings in its own way.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // From O the per-app notification screen finds the app through EXTRA_APP_PACKAGE
            // alone.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below O the settings screen reads the package and uid from the "app_package" and
            // "app_uid" extras instead of EXTRA_APP_PACKAGE.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Below Lollipop this code has no per-app notification screen to open, so it opens the
            // app's details page instead, addressed by a package: URI built from the package name.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed when context is not an Activity, such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity handles the intent, startActivity throws ActivityNotFoundException to the
        // caller.
        context.startActivity(intent);
    }


    //恢复系统UI显示
    public static void resetSystemUi(Activity activity) {
        // SYSTEM_UI_FLAG_VISIBLE clears every flag at once. This brings back bars hidden by
        // setImmersiveMode and drops the layout flags set by setTransparentStatusBar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_VISIBLE;
            decorView.setSystemUiVisibility(option);
        }
    }

    //设置虚拟按键隐藏
    public static void setImmersiveMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            View decorView = activity.getWindow().getDecorView();
            // Each setSystemUiVisibility call replaces all flags, so the immersive set below
            // follows this reset and only that set remains.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // With IMMERSIVE_STICKY, a swipe shows the bars briefly, and they then hide again.
            int option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(option);
        }
    }

    /**
     * Any Context works, despite the parameter name. The value is in pixels and is the resource
     * size, so it does not show whether a navigation bar is on screen.
     */
    public static int getNavigationBarHeight(Context activity) {
        Resources resources = activity.getResources();
        // The dimen is looked up by name in the framework's "android" package because it has no
        // public R constant.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int result = 0;
        // getIdentifier returns 0 when the dimen does not exist, and the height is then 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Opens the private "common_data_sp" file through HealthCareApp's context, so callers need no
     * Context of their own. getSharedPreferences returns the same cached object for a given name
     * within a process.
     */
    private static SharedPreferences getCommonPrefs() {
        return HealthCareApp.AppCompanion.getContext().getSharedPreferences("common_data_sp", Context.MODE_PRIVATE);
    }

    /**
     * The id is generated once and stored in common_data_sp, and later calls return the stored
     * value. Its input includes a random UUID and the current time, so it cannot be recomputed
     * once the preference is cleared.
     */
    public static String getDeviceId() {
        SharedPreferences sp = getCommonPrefs();
        String deviceId = sp.getString("deviceId", null);
        // The first read takes no lock, so once an id is stored every later call returns without
        // synchronizing.
        if (StringUtils.isEmpty(deviceId)) {
            synchronized (AppUtils.class) {
                // Read again under the lock, so a thread that waited takes the id just stored.
                deviceId = sp.getString("deviceId", null);
                if (StringUtils.isEmpty(deviceId)) {
                    deviceId = generateDeviceId();
                    // apply writes to disk in the background but updates the in-memory map at
                    // once. That is why the re-read above sees an id that another thread stored.
                    sp.edit().putString("deviceId", deviceId).apply();
                }
            }
        }
        return deviceId;
    }

    /**
     * As a static synchronized method, this locks AppUtils.class, the monitor getDeviceId already
     * holds. Java monitors are reentrant, so the nested lock does not block.
     */
    private synchronized static String generateDeviceId() {
        // The fields are joined with no separators and hashed by HashUtils.hash. Because of the
        // random UUID and the timestamp, two calls on the same device give different ids.
        return HashUtils.hash(Build.DEVICE + Build.VERSION.RELEASE + DeviceInfoUtils.getAndroidId(HealthCareApp.AppCompanion.getContext()) + DeviceInfoUtils.getImei(HealthCareApp.AppCompanion.getContext()) + ChannelUtils.getChannel(HealthCareApp.AppCompanion.getContext()) + UUID.randomUUID().toString() + System.currentTimeMillis());
    }


    public static String md5(String string) {
        // Null or empty input returns "".
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Encodes the string with the platform default charset.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Each byte becomes two lowercase hex digits, zero padded (0x0a gives "0a"), so
                // the result is 32 characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            // When the MD5 provider is missing, the trace is printed and the method falls through
            // to return "", the same value as for empty input.
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Returns outpath when the whole input was copied, else null. The input must be headerless
     * PCM, since every byte is counted as audio and copied after the header.
     */
    public static String convertPcmToWav(String inpath, String outpath, int sampleRate,
                                         int channel, int encoding) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        // Audio is copied in 1 KB chunks, so memory use stays fixed whatever the file size.
        byte[] buf = new byte[1024];
        long totalAudioLen;
        long totalDataLen;
        // encoding is bits per sample: 16000 Hz, 1 channel and 16 bits give 256000 bits/s, written
        // as 32000 bytes/s. The header always declares 16-bit samples and block align, so encoding
        // must be 16 for the byte rate to agree.
        long bitrate = sampleRate * channel * encoding;
        long longSampleRate = sampleRate;
        try {
            fis = new FileInputStream(inpath);
            fos = new FileOutputStream(outpath);
            // The RIFF size excludes the 8-byte RIFF id and size field, so it is the 44 − 8 = 36
            // remaining header bytes plus the audio.
            totalAudioLen = fis.getChannel().size();
            // 由于不包括RIFF和WAV
            totalDataLen = totalAudioLen + 36;
            // 写wav的文件头
            writeWavHeader(fos, totalAudioLen, totalDataLen, longSampleRate, channel, bitrate / 8);
            int read;
            while ((read = fis.read(buf)) > 0) {
                fos.write(buf, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No WAV was written: a missing input or a failed write returns null, not the path.
            return null;
        } finally {
            // Each stream is closed in its own try, so a failed close of the input still lets the
            // output close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return outpath;
    }


    /**
     * 加入wav文件头
     */
    private static void writeWavHeader(FileOutputStream out, long totalAudioLen, long totalDataLen,
                                       long longSampleRate, int channels, long byteRate) throws IOException {
        // Writes the 44-byte PCM WAV header. Multi-byte fields are little-endian and keep only the
        // low 32 bits of each length; e.g. 16000 Hz is written as 0x80 0x3E 0x00 0x00.
        byte[] header = new byte[44];
        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Bytes 4–7 hold totalDataLen, the RIFF size computed by convertPcmToWav.
        header[4] = (byte) (totalDataLen & 0xff);// 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';// WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // 'fmt ' 块
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // 数据大小
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 编码方式 1为PCM编码格式
        header[20] = 1;
        header[21] = 0;
        // 通道数
        header[22] = (byte) channels;
        header[23] = 0;
        // 采样率，每个通道的播放速度
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 音频数据传送速率,采样率*通道数*采样深度/8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 块对齐 通道数*采样深度/8
        header[32] = (byte) (channels * 16 / 8); // block align
        header[33] = 0;
        // 每个采样点的比特数
        header[34] = 16; // bits per sample
        header[35] = 0;
        // 数据
        header[36] = 'd';//data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Bytes 40–43 hold the data chunk length, the raw audio size with no header bytes.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        out.write(header, 0, 44);
    }

    /**
     * Flag 0 asks for no extra package details. An unknown package name reaches the caller as
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static void hideKeyboard(Activity activity) {
        // When nothing has focus, the decor view still supplies the window token that
        // hideSoftInputFromWindow needs. Flag 0 adds no extra hide conditions.
        View focus = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
