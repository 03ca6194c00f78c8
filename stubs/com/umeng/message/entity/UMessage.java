// Stand-in for the push SDK's message: built from a JSON object with the keys
// "after_open" (go_app, go_url, go_activity or go_custom), "custom" and "extra" (string pairs).
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMessage {
    public String after_open;
    public String custom;
    public Map<String, String> extra = new LinkedHashMap<String, String>();
    private final JSONObject raw;

    public UMessage(JSONObject json) {
        raw = json;
        after_open = json.optString("after_open");
        custom = json.optString("custom");
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, extras.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
