/*
 * Holds the weixin, weibo and qq app ids for sharing. Gson maps them from JSON, and they can also
 * be converted by hand to and from org.json objects under the same keys.
 */
package com.sohu.kuaizhan.wrapper.share;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfig {

    @SerializedName("weixin_id")
    public String weiXinId;

    @SerializedName("weibo_id")
    public String weiboId;

    @SerializedName("qq_id")
    public String qqId;

    /**
     * Static and not final, and nothing in this class reads it.
     */
    public static String DEFAULT_QQID = "YOUR_QQ_APP_ID";


    /**
     * Returns null for a null config. JSONObject.put with a null value removes the key, so unset
     * ids are absent from the output rather than stored as null.
     */
    public static JSONObject toJson(ShareConfig config) throws JSONException {
        if (config != null) {
            JSONObject json = new JSONObject();
            json.put("weixin_id", config.weiXinId);
            json.put("weibo_id", config.weiboId);
            json.put("qq_id", config.qqId);
            return json;
        }
        return null;
    }

    public static ShareConfig fromJson(JSONObject json) throws JSONException {
        if (json != null) {
            ShareConfig config = new ShareConfig();
            // optString with a null fallback leaves missing keys null, which matches how toJson
            // omits them. A null json returns null.
            config.weiXinId = json.optString("weixin_id", null);
            config.weiboId = json.optString("weibo_id", null);
            config.qqId = json.optString("qq_id", null);
            return config;
        }
        return null;
    }

    @Override
    public String toString() {
        // Falls back to Object's default string if building the JSON throws.
        String str = null;
        try {
            str = toJson(this).toString();
        } catch (JSONException e) {
            str = super.toString();
        }
        return str;
    }
}
