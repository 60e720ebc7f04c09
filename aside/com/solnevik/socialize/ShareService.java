/*
 * Abstract base for social sharing and login, reached through a lazily created singleton whose
 * concrete subclass is loaded by class name. Subclasses supply authorization, install detection,
 * deauthorization and action creation. checkInstalled builds on isInstalled by mapping a channel
 * to the app it needs. The static uiClass set here is read by ShareBuilder.showUi.
 */
package com.solnevik.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.solnevik.socialize.action.ShareAction2;
import com.solnevik.socialize.callback.AuthCallback;
import com.solnevik.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareService {
    private static ShareService instance;
    //授权后删除oauth授权，默认删除
    public static boolean deleteOauthAfterAuth = true;
    static Class<? extends ShareBuilder.ShareUiLauncher> uiClass;

    /**
     * Uses double-checked locking. If loading or instantiation fails, the stack trace is printed,
     * null is returned, and the next call tries again.
     */
    public static ShareService getInstance() {
        if (instance == null) {
            synchronized (ShareService.class) {
                try {
                    if (instance == null) {
                        instance = Class.forName("com.solnevik.socialize.f")
                                .asSubclass(ShareService.class).newInstance();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        return instance;
    }


    public static void setUiClass(Class<? extends ShareBuilder.ShareUiLauncher> aUiClass) {
        uiClass = aUiClass;
    }

    /**
     * Shared static list in a fixed order; getChannels returns this same list, so a change made by
     * one caller is seen by all.
     */
    private static List<ShareChannel> channels = new ArrayList<>();

    static {
        channels.add(ShareChannel.QQ);
        channels.add(ShareChannel.WEIXIN);
        channels.add(ShareChannel.WEIXIN_CIRCLE);
        channels.add(ShareChannel.QZONE);
        channels.add(ShareChannel.SINA);
        channels.add(ShareChannel.SMS);
        channels.add(ShareChannel.EMAIL);
    }

    public abstract void authorize(Activity activity, ShareChannel channel, AuthCallback callback);

    public abstract boolean isInstalled(Activity activity, ShareChannel channel);

    /**
     * Does nothing by default; subclasses override it to forward activity results.
     */
    public void onActivityResult2(Context context, int requestCode, int resultCode, Intent data) {

    }

    public abstract void deleteAuth(Activity activity, ShareChannel channel, AuthCallback callback);

    /**
     * 检查是否安装
     *
     * @param activity
     * @param channel
     * @return
     */
    public boolean checkInstalled(Activity activity, ShareChannel channel, boolean toast) {
        if (channel == null) {
            return true;
        }
        ShareChannel pc = channel.getInstallTarget();
        if (pc == null)
            return true;
        if (!isInstalled(activity, pc)) {
            if (toast)
                ToastUtils.show(activity, String.format("你没有安装最新版%s，请先下载并安装", channel.getDisplayName()));
            return false;
        }
        return true;
    }

    public List<ShareChannel> getChannels() {
        return channels;
    }

    public ShareBuilder newBuilder(Activity activity) {
        return new ShareBuilder(activity);
    }

    public abstract ShareAction2 createAction(Activity activity);
}
