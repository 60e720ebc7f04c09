/*
 * Concrete ShareService built on the Umeng social SDK. Each channel is converted to the SDK's
 * SHARE_MEDIA by its enum name, and each SDK callback is converted back by the reported media
 * name, so both enums must use matching constant names. Authorization fetches platform info and,
 * when ShareService.deleteOauthAfterAuth is set, removes the stored OAuth right after it
 * completes. Every callback checks for a null AuthCallback before forwarding, so callers may pass
 * null.
 */
package com.solnevik.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solnevik.socialize.action.ShareAction2;
import com.solnevik.socialize.action.UiShareAction;
import com.solnevik.socialize.callback.AuthCallback;

import java.util.Map;

// Loaded reflectively by ShareService.getInstance() under this name
public class f extends ShareService {
    @NonNull
    private UMShareAPI getShareApi(Activity activity) {
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI shareAPI = UMShareAPI.get(activity.getApplicationContext());
        shareAPI.setShareConfig(config);
        return shareAPI;
    }

    @Override
    public void authorize(final Activity activity, final ShareChannel channel, final AuthCallback callback) {
        // Fetches the user's platform info, which runs the platform's authorization flow first.
        getShareApi(activity).getPlatformInfo(activity, SHARE_MEDIA.convertToEmun(channel.name()), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                if (callback != null) {
                    callback.onStart(ShareChannel.fromName(shareMedia.name()));
                }

            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {
                if (callback != null) {
                    // The caller is told of completion before the stored authorization is deleted.
                    callback.onComplete(ShareChannel.fromName(shareMedia.name()), i,map);
                }
                if (ShareService.deleteOauthAfterAuth) {
                    // Passes the original channel and a null callback, so the result of this
                    // removal is never reported.
                    deleteAuth(activity, channel, null);
                }
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
                if (callback != null) {
                    callback.onError(ShareChannel.fromName(shareMedia.name()), i, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int i) {
                if (callback != null) {
                    callback.onCancel(ShareChannel.fromName(shareMedia.name()), i);
                }
            }
        });

    }

    @Override
    public boolean isInstalled(Activity activity, ShareChannel channel) {
        return getShareApi(activity).isInstall(activity, SHARE_MEDIA.convertToEmun(channel.name()));
    }

    @Override
    public void onActivityResult2(Context context, int requestCode, int resultCode, Intent data) {
        // Uses the given context rather than an activity; the SDK sees activity results only when
        // the host calls this method.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void deleteAuth(final Activity activity, ShareChannel channel, final AuthCallback callback) {
        // Removes the SDK's stored OAuth for the channel and maps its four callbacks just as
        // authorize does.
        getShareApi(activity).deleteOauth(activity, SHARE_MEDIA.convertToEmun(channel.name()), new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {
                if (callback != null) {
                    callback.onStart(ShareChannel.fromName(shareMedia.name()));
                }

            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {
                if (callback != null) {
                    callback.onComplete(ShareChannel.fromName(shareMedia.name()), i, map);
                }
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
                if (callback != null) {
                    callback.onError(ShareChannel.fromName(shareMedia.name()), i, throwable);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia, int i) {
                if (callback != null) {
                    callback.onCancel(ShareChannel.fromName(shareMedia.name()), i);
                }
            }
        });
    }

    @Override
    public ShareAction2 createAction(Activity activity) {
        // Every call returns a new UiShareAction, which ShareBuilder stores as a default or
        // per-channel action.
        return new UiShareAction(activity);
    }
}
