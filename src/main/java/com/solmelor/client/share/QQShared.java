/*
 * Shares a link with a title, summary and images through the Tencent SDK, to QQ or to Qzone
 * depending on the type string. The constructor only stores the share fields. run() builds the
 * request Bundle, records the chosen target in StaticParameter.QQ_SHARE_TYPE and hands the
 * listener to the SDK. The listener later reads that same static field, plus the static reflection
 * targets, to build its reply, so run() must set the field before any callback fires.
 */
package com.solmelor.client.share;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.solmelor.data.StaticParameter;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QQShared implements Runnable {

    private String title = null;
    private String summary = null;
    private String url = null;
    private String image_json = null;
    private String type = null;

    /**
     * image_json is expected to be a JSON array of URL strings. type picks the target and must be
     * non-null, because run() calls equals on it.
     */
    public QQShared(String type, String title, String summary, String url,
                    String image_json) {
        this.title = title;
        this.summary = summary;
        this.type = type;
        this.url = url;
        this.image_json = image_json;

    }

    // Reports the share result back to Lua through reflection
    IUiListener qZoneShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            // A reply goes out only while this static flag is on; with it off, the outcome is only
            // logged. Each outcome builds JSON such as
            // {"target":"share","desc":"qq","result":false}. That JSON and current_calllua_type
            // are passed to the two-String method named call_lua_method, on a new instance of the
            // class named call_lua.
            if (StaticParameter.is_need_qqshare_callback) {
                try {
                    JSONObject json = new JSONObject(
                            "{\"target\":\"share\",\"desc\":\""
                                    + StaticParameter.QQ_SHARE_TYPE
                                    + "\",\"result\":false}");
                    String return_lua_type = StaticParameter.current_calllua_type;
                    Class luaClass = Class
                            .forName(StaticParameter.call_lua);
                    Method method = luaClass.getMethod(
                            StaticParameter.call_lua_method, String.class,
                            String.class);
                    // Any JSON or reflection failure is printed and swallowed, so the Lua side
                    // then gets no reply for this outcome.
                    method.invoke(luaClass.newInstance(), return_lua_type,
                            json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("QQ空间分享", "用户取消分享");
        }

        @Override
        public void onError(UiError e) {
            // An error sends result false, the same reply as a cancel, so the receiver cannot tell
            // the two apart.
            if (StaticParameter.is_need_qqshare_callback) {
                try {
                    JSONObject json = new JSONObject(
                            "{\"target\":\"share\",\"desc\":\""
                                    + StaticParameter.QQ_SHARE_TYPE
                                    + "\",\"result\":false}");
                    String return_lua_type = StaticParameter.current_calllua_type;
                    Class luaClass = Class
                            .forName(StaticParameter.call_lua);
                    Method method = luaClass.getMethod(
                            StaticParameter.call_lua_method, String.class,
                            String.class);
                    method.invoke(luaClass.newInstance(), return_lua_type,
                            json.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Log.e("QQ空间分享失败", e.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
            // Only this path reports result true.
            if (StaticParameter.is_need_qqshare_callback) {
                try {
                    JSONObject json = new JSONObject(
                            "{\"target\":\"share\",\"desc\":\""
                                    + StaticParameter.QQ_SHARE_TYPE
                                    + "\",\"result\":true}");
                    String return_lua_type = StaticParameter.current_calllua_type;
                    Class luaClass = Class
                            .forName(StaticParameter.call_lua);
                    Method method = luaClass.getMethod(
                            StaticParameter.call_lua_method, String.class,
                            String.class);
                    method.invoke(luaClass.newInstance(), return_lua_type,
                            json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.i("QQ空间分享成功", response.toString());
        }

    };

    @Override
    public void run() {
        // A new SDK instance is made on each run. StaticParameter._context must be an Activity, or
        // the cast throws ClassCastException.
        final Tencent mTencent = Tencent.createInstance(
                StaticParameter.QQ_API_ID, (Activity) StaticParameter._context);
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", url);
        String image_url = "";
        ArrayList<String> imageUrls = new ArrayList<String>();
        // Every array entry is collected for Qzone, while image_url ends as the last entry for QQ:
        // ["a","b"] gives the list [a, b] and the single URL "b". If parsing fails, the entries
        // read so far are kept. An invalid array leaves image_url as the empty string.
        try {
            JSONArray json_arr = new JSONArray(image_json);
            for (int i = 0; i < json_arr.length(); i++) {
                image_url = json_arr.getString(i);
                imageUrls.add(json_arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mTencent != null) {
            // A type other than "qzone" or "qq" shares nothing and triggers no callback, and
            // QQ_SHARE_TYPE keeps its previous value.
            if (type.equals("qzone")) {
                StaticParameter.QQ_SHARE_TYPE = "qzone";
                params.putStringArrayList("imageUrl", imageUrls);
                mTencent.shareToQzone((Activity) StaticParameter._context,
                        params, qZoneShareListener);
            } else if (type.equals("qq")) {
                StaticParameter.QQ_SHARE_TYPE = "qq";
                params.putString("imageUrl", image_url);
                mTencent.shareToQQ((Activity) StaticParameter._context, params,
                        qZoneShareListener);
            }

        } else {
            Log.e("QQ空间分享失败", "参数配置错误");

        }
    }
}
