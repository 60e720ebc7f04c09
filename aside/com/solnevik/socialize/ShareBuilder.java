/*
 * Collects share parameters, content and a listener, then sends a share through an action created
 * by ShareService. Callers first get actions with getDefaultAction or getAction, which record them
 * as the default or per-channel action. share then checks that the target app is installed, picks
 * the channel's action or the default, falls back to the email entry when the channel allows, and
 * passes the action the params, listener and channel. showUi instead creates the registered
 * launcher class and hands it this builder.
 */
package com.solnevik.socialize;

import android.app.Activity;
import android.util.Log;

import com.solnevik.socialize.action.ShareAction2;
import com.solnevik.socialize.action.ShareContent;
import com.solnevik.socialize.action.ShareListener;

import java.util.HashMap;
import java.util.Map;

public class ShareBuilder {
    /**
     * 分享参数
     */
    protected Map<String, String> params = new HashMap<>();
    private ShareContent shareContent;

    protected ShareAction2 defaultAction;
    protected HashMap<ShareChannel, ShareAction2> actionsByChannel;

    protected ShareListener listener;
    protected Activity activity;

    public ShareBuilder(Activity activity) {
        this.activity = activity;
    }

    public ShareAction2 getDefaultAction() {
        return getOrCreateAction(null);

    }

    public String getParam(String key) {
        return params.get(key);
    }


    public ShareAction2 getAction(ShareChannel channel) {
        return getOrCreateAction(channel);
    }

    protected ShareAction2 getOrCreateAction(ShareChannel channel) {
        // Every call creates a new action and replaces any earlier one in the same slot, so
        // calling getAction twice for a channel drops the first action's setup.
        ShareAction2 act = ShareService.getInstance().createAction(activity);
        if (channel == null) {
            defaultAction = act;
        } else {
            if (actionsByChannel == null)
                actionsByChannel = new HashMap<>();
            actionsByChannel.put(channel, act);
        }
        return act;
    }

    public ShareAction2 resolveAction(ShareChannel channel) {
        ShareAction2 act = null;
        // A per-channel action wins over the default, and a null channel looks up the null key
        // first.
        if (actionsByChannel != null && actionsByChannel.get(channel) != null) {
            act = actionsByChannel.get(channel);
        } else {
            act = defaultAction;
        }
        // Content is applied when the action is resolved, so setContent may be called before or
        // after the actions are created.
        if (act != null && shareContent != null) {
            act.setContent(shareContent);
        }
        return act;
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    /**
     * 设置分享监听
     *
     * @param listener
     * @return
     */
    public ShareBuilder setListener(ShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareBuilder setContent(ShareContent content) {
        shareContent = content;
        return this;
    }

    /**
     * 立即分享
     *
     * @param channel
     */
    public void share(ShareChannel channel) {
        if (activity == null) {
            return;
        }
        if (!ShareService.getInstance().checkInstalled(activity, channel, true)) {
            return;
        }
        ShareAction2 action = resolveAction(channel);
        // The default was already tried, so this fallback only succeeds when an action was
        // registered for EMAIL itself.
        if (action == null && channel.fallsBackToEmail()) {
            action = resolveAction(ShareChannel.EMAIL);
        }
        if (action == null)
            return;

        if (listener != null) {
            action.setListener(this.listener);
        }
        action.setParams(params).setChannel(channel).share();


    }

    public void showUi() {
        // Stays null until ShareService.setUiClass is called, and in that case nothing is shown.
        Class<? extends ShareUiLauncher> cls = ShareService.uiClass;
        if (cls == null) {
            return;
        }
        try {
            // Needs an accessible no-argument constructor; any failure here or inside show is only
            // logged.
            ShareUiLauncher share2UiBuilder = cls.newInstance();
            share2UiBuilder.show(activity, this);
        } catch (Throwable t) {
            Log.e("Socialize", "没有实现UI分享器");
        }
    }

    public interface ShareUiLauncher {
        void show(Activity activity, ShareBuilder builder);
    }


}
