/*
 * Wraps the Umeng PushAgent. init stores the application context, then registers with Umeng and
 * with several vendor push channels. Once Umeng registration succeeds, the device is tagged with
 * the user id and bound to an alias: the user id, or the device id when there is none. The last
 * alias that bound successfully is kept under "user_id" in the "um_push" preferences, so a changed
 * alias can delete the old one before binding the new one. Tag syncing is exposed as rx
 * Observables that each emit one ContentValues holding isSuccess and, on success, status, remain
 * and errors.
 */
package com.solnevik.healthcare.push;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;
import com.solnevik.healthcare.HealthCareApp;
import com.solnevik.healthcare.data.UserSession;
import com.solnevik.healthcare.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Observer;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class PushWrapper {
    private static final String TAG = "PushWrapper";
    /**
     * Created when the class loads, from the application context returned by HealthCareApp, so it
     * does not depend on init having run.
     */
    static SharedPreferences pushPrefs = HealthCareApp.AppCompanion.getContext().getSharedPreferences("um_push", Context.MODE_PRIVATE);
    /**
     * Assigned only by init; every PushAgent.getInstance(context) call below needs init to have
     * run first.
     */
    static Context context;
    static Executor executor = Executors.newSingleThreadExecutor();
    private static final HashSet<String> newsAppPackages = new HashSet<String>() {{
        add("com.songheng.eastnews");
        add("com.cashtoutiao");
        add("com.ss.android.article.lite");
        add("cn.weli.story");
        add("com.jifen.qukan");
    }};

    /**
     * Compares Build.BRAND case-insensitively with both brand names.
     */
    private static boolean isHuaweiOrHonor() {
        String manufacturer = Build.BRAND;
        return manufacturer.equalsIgnoreCase("huawei") || manufacturer.equalsIgnoreCase("honor");
    }

    /**
     * Scans every running process of the app for the current pid; returns "" when none matches.
     */
    private static String getProcessName(Context context) {
        int myPid = android.os.Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.pid == myPid) {
                processName = info.processName;
            }
        }
        return processName;
    }


    /**
     * The context is stored before registration because the success callback calls addUserTag and
     * updateAlias, which read it.
     */
    public static void init(final Application context) {
        PushWrapper.context = context;
        registerPush(context);
    }


    public static void notifyAppStart() {
        PushAgent.getInstance(context).onAppStart();
    }

    /**
     * Example: stored "42", current user "57" gives deleteAlias("42") and then bindAlias("57"). A
     * stored null or empty value, or the same value in any letter case, goes straight to
     * bindAlias.
     */
    public static void updateAlias() {
        String newAliasValue = UserSession.Companion.getInstance().getUserId();
        if (TextUtils.isEmpty(newAliasValue)) {
            newAliasValue = AppUtils.getDeviceId();
        }
        String oldAliasValue = pushPrefs.getString("user_id", null);
        if (!newAliasValue.equalsIgnoreCase(oldAliasValue) && !TextUtils.isEmpty(oldAliasValue)) {
            final String nextAlias = newAliasValue;
            // The new alias is bound from inside the delete callback, whatever res reports, so the
            // bind always follows the delete.
            PushAgent.getInstance(context).deleteAlias(oldAliasValue, "user_id", (res, msg) -> bindAlias(nextAlias));
            return;
        }
        bindAlias(newAliasValue);
    }

    /**
     * The alias is saved only on success, so after a failed bind the old value stays stored and
     * the next updateAlias deletes it again.
     */
    private static void bindAlias(String aliasValue) {
        PushAgent.getInstance(context).setAlias(aliasValue, "user_id", (success, message) -> {
            if (success) {
                pushPrefs.edit().putString("user_id", aliasValue).apply();
            }
        });
    }

    /**
     * Blanks the stored alias first, so the next updateAlias binds without a delete. The alias it
     * deletes is recomputed from the current user, not read from storage, and the result is
     * ignored.
     */
    public static void clearAlias() {
        pushPrefs.edit().putString("user_id", "").apply();
        String newAliasValue = UserSession.Companion.getInstance().getUserId();
        if (TextUtils.isEmpty(newAliasValue)) {
            newAliasValue = AppUtils.getDeviceId();
        }
        PushAgent.getInstance(context).deleteAlias(newAliasValue, "user_id", (success, message) -> {

        });
    }

    /**
     * Deletes the tag equal to the current user id; the callback argument is never invoked.
     */
    public static void removeUserTag(TagCallback callback) {
        PushAgent.getInstance(context).getTagManager().deleteTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {

            }
        }, UserSession.Companion.getInstance().getUserId());
    }

    /**
     * Copies the list in order into an array of the same length, for the varargs tag APIs.
     */
    private static String[] toStringArray(List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Reads the current tags and deletes all of them when they differ from the requested set,
     * ignoring order and duplicates. It emits one result and then completes. Example: current [a,
     * b] and requested (a) differ because of b, so [a, b] are deleted. Current [a] and requested
     * (a, a) match, so nothing is deleted and isSuccess is false.
     */
    public static Observable<ContentValues> syncTags(String... tags) {
        return Observable.create(emitter -> {
            emitter.onStart();
            ContentValues results = new ContentValues();
            TagManager manager = PushAgent.getInstance(context).getTagManager();
            manager.getTags((success, currentList) -> {
                if (success) {
                    if (currentList == null || currentList.isEmpty()) {
                        // An empty or null list becomes an empty list, so deleteTags runs with
                        // zero tags and its outcome decides isSuccess.
                        currentList = new ArrayList<>();
                        //没有任何标签直接删除
                        manager.deleteTags((deleted, result) -> {
                            results.put("isSuccess", deleted);
                            if (deleted) {
                                results.put("status", result.status);
                                results.put("remain", result.remain);
                                results.put("errors", result.errors);
                            }
                            emitter.onNext(results);
                            emitter.onCompleted();
                        }, toStringArray(currentList));
                    } else {
                        // Two containment passes: a requested tag missing from the server, or a
                        // server tag not requested, either one forces the delete.
                        boolean needDelete = false;
                        List<String> needAddTags = Arrays.asList(tags);
                        for (String needAddTag : needAddTags) {
                            if (!currentList.contains(needAddTag)) {
                                needDelete = true;
                                break;
                            }
                        }
                        for (String currentTag : currentList) {
                            if (!needAddTags.contains(currentTag)) {
                                needDelete = true;
                                break;
                            }
                        }
                        if (needDelete) {
                            manager.deleteTags((deleted, result) -> {
                                results.put("isSuccess", deleted);
                                if (deleted) {
                                    results.put("status", result.status);
                                    results.put("remain", result.remain);
                                    results.put("errors", result.errors);
                                }
                                emitter.onNext(results);
                                emitter.onCompleted();
                            }, toStringArray(currentList));
                        } else {
                            // false here means there was nothing to delete. addTagsRx handles it
                            // the same way as a failure and adds no tags.
                            results.put("isSuccess", false);
                            emitter.onNext(results);
                            emitter.onCompleted();
                            //无需删除
                        }
                    }
                } else {
                    // getTags failed; the result carries only isSuccess false.
                    results.put("isSuccess", false);
                    emitter.onNext(results);
                    emitter.onCompleted();
                }
            });
        });
    }

    public static String getRegistrationId() {
        return PushAgent.getInstance(context).getRegistrationId();
    }

    /**
     * A separate preferences file from pushPrefs; it reads the static context, so it needs init.
     */
    private static SharedPreferences getPushSpPrefs() {
        return context.getSharedPreferences("um_push_sp", Context.MODE_PRIVATE);
    }

    /**
     * Handlers and notification settings are set on the agent before register is called.
     * Registration failure is ignored, and the user tag and alias are only set up after success.
     */
    public static void registerPush(Application application) {
        PushAgent pushAgent = PushAgent.getInstance(application);
        PushAgent.DEBUG = false;
        pushAgent.setNotificationClickHandler(new PushNotificationClickHandler());
        pushAgent.setMessageHandler(new CustomMessageHandler());
        pushAgent.setNotificationPlaySound(0);
        pushAgent.setNotificationChannelName("消息推送");
        pushAgent.setMuteDurationSeconds(0);
        pushAgent.setDisplayNotificationNumber(0);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                addUserTag();
                updateAlias();
            }

            @Override
            public void onFailure(String code, String description) {

            }
        });
        // Vendor channels are registered right after the Umeng register call, each with its own
        // credentials.
        MiPushRegistar.register(application, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(application);
        MeizuRegister.register(application, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
        OppoRegister.register(application,"YOUR_OPPO_APP_KEY","YOUR_OPPO_APP_SECRET");
        VivoRegister.register(application);

    }

    /**
     * Runs syncTags, then adds the requested tags only if the sync reported isSuccess true, and
     * emits the add result. Example: tags already matching give isSuccess false and no add.
     */
    public static Observable<ContentValues> addTagsRx(String... tags) {
        return Observable.create(emitter -> {
            emitter.onStart();
            ContentValues results = new ContentValues();
            syncTags(tags).subscribe(new Observer<ContentValues>() {
                @Override
                public void onError(Throwable e) {
                    results.put("isSuccess", false);
                    emitter.onNext(results);
                    emitter.onCompleted();
                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(ContentValues syncResult) {

                    // Every result from syncTags carries isSuccess, so getAsBoolean does not
                    // return null here.
                    if (syncResult != null && syncResult.getAsBoolean("isSuccess")) {
                        PushAgent.getInstance(context).getTagManager().addTags((success, result) -> {
                            results.put("isSuccess", success);
                            if (success) {
                                results.put("status", result.status);
                                results.put("remain", result.remain);
                                results.put("errors", result.errors);
                            }
                            emitter.onNext(results);
                            emitter.onCompleted();
                        }, tags);
                    } else {
                        // Reuses the error path to emit isSuccess false and complete.
                        onError(null);
                    }
                }
            });
        });
    }

    /**
     * Adds a tag equal to the current user id; the outcome is ignored.
     */
    public static void addUserTag() {
        PushAgent.getInstance(context).getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
            }
        }, UserSession.Companion.getInstance().getUserId());
    }

    public static void refreshUserTags() {
        addUserTag();
    }

    interface TagCallback {
        void onResult(boolean success);
    }

}
