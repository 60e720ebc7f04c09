// Stand-in for Umeng push's TagManager: keeps the device's tags in memory and answers at once.
package com.umeng.message.tag;

import android.text.TextUtils;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    static final int MAX_TAGS = 64;

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    private final Set<String> tags = new LinkedHashSet<>();

    /** Adds the non-blank tags while room remains; fails when none could be added. */
    public void addTags(TCallBack callback, String... newTags) {
        boolean ok = false;
        List<String> refused = new ArrayList<>();
        ITagManager.Result result;
        synchronized (this) {
            if (newTags != null) {
                for (String tag : newTags) {
                    if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(tag.trim())
                            || (!tags.contains(tag) && tags.size() >= MAX_TAGS)) {
                        refused.add(String.valueOf(tag));
                    } else {
                        tags.add(tag);
                        ok = true;
                    }
                }
            }
            result = new ITagManager.Result(ok ? "ok" : "fail", MAX_TAGS - tags.size(), TextUtils.join(",", refused));
        }
        if (callback != null) callback.onMessage(ok, result);
    }

    /** Removes the given tags; tags not held are ignored, so an empty call succeeds too. */
    public void deleteTags(TCallBack callback, String... oldTags) {
        ITagManager.Result result;
        synchronized (this) {
            if (oldTags != null) {
                for (String tag : oldTags) {
                    tags.remove(tag);
                }
            }
            result = new ITagManager.Result("ok", MAX_TAGS - tags.size(), "");
        }
        if (callback != null) callback.onMessage(true, result);
    }

    public void getTags(TagListCallBack callback) {
        List<String> copy;
        synchronized (this) {
            copy = new ArrayList<>(tags);
        }
        if (callback != null) callback.onMessage(true, copy);
    }
}
