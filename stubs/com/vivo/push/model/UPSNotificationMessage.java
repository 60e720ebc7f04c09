// Stand-in for Vivo push's UPSNotificationMessage: a tapped notification's id, skip content and params.
package com.vivo.push.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a notification's id, skip content and a copy of its params; null params become an empty
 * map.
 */
public class UPSNotificationMessage implements Serializable {
    private final long msgId;
    private final String skipContent;
    private final HashMap<String, String> params;

    public UPSNotificationMessage(long msgId, String skipContent, Map<String, String> params) {
        this.msgId = msgId;
        this.skipContent = skipContent;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
