/*
 * Checks an app key against a server endpoint and reports the outcome to a KeyStatusListener.
 * verifyAppKey posts the key, the package id, the SDK version and an OS string, then decodes the
 * reply with StringCodec. Its status field is mapped to a single onSuccess or onFail call, and
 * both notify helpers tolerate a null listener.
 */
package com.sh.sdk.shareinstall.business.helper;

import android.content.Context;

import com.sh.sdk.shareinstall.business.utils.ValidityChecker;
import com.sh.sdk.shareinstall.business.net.http.request.HttpRequester;
import com.sh.sdk.shareinstall.business.net.http.request.callback.HttpCallback;
import com.sh.sdk.shareinstall.business.utils.DeviceInfo;
import com.sh.sdk.shareinstall.business.utils.StringCodec;
import com.sh.sdk.shareinstall.listener.KeyStatusListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Verifies that the current app key matches the application package id.
 */
public class AppKeyVerifier {

    /**
     * Verifies the app key against the given info endpoint.
     */
    public void verifyAppKey(Context context, String appKey, String infoUrl, final KeyStatusListener listener) {
        // A null context fails at once with a fixed message, before any network work.
        if (ValidityChecker.isNull(context)) {
            notifyFailure(listener, "context 为空");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("appkey", appKey);
        params.put("applicationid", DeviceInfo.getApplicationId(context));
        // The version string is hard-coded and sent with every check.
        params.put("v", "1.2.9");
        params.put("os", "android" + DeviceInfo.getOsVersion());
        HttpRequester.post(infoUrl, params, new HttpCallback() {
            @Override
            public void onFailure(int statusCode, String error) {
                notifyFailure(listener, "onFailure:" + error);
            }

            @Override
            public void onSuccess(String message) {
                try {
                    // The body is decoded before JSON parsing, and a decode or parse error lands
                    // in the catch and is reported as a failure.
                    message = StringCodec.decode(message);
                    JSONObject json = new JSONObject(message);

                    String statusCode = json.optString("status");
                    boolean isAppKey = json.optBoolean("appkey");
                    // Success needs both the appkey flag set to true and status "0". A reply with
                    // status "0" but a false or missing appkey skips every branch below and ends
                    // in the generic failure message. Statuses 1, -1, -2, -3 and -4 each get their
                    // own message.
                    if (isAppKey && "0".equals(statusCode)) {
                        notifySuccess(listener);
                    } else if ("1".equals(statusCode)) {
                        notifyFailure(listener, "包名与appkey不一致");
                    } else if ("-1".equals(statusCode)) {
                        notifyFailure(listener, "系统错误");
                    } else if ("-2".equals(statusCode)) {
                        notifyFailure(listener, "没有上传apk包到官网控制台");
                    } else if ("-3".equals(statusCode)) {
                        notifyFailure(listener, "apk包中没有填写appkey");
                    } else if ("-4".equals(statusCode)) {
                        notifyFailure(listener, "appkey已过期");
                    } else {
                        notifyFailure(listener, "appkey校验失败");
                    }
                } catch (Exception e) {
                    // The exception message can be null, so a listener may receive a null reason.
                    notifyFailure(listener, e.getMessage());
                }
            }
        }, true);
    }

    /**
     * Notifies a successful app key check.
     */
    private void notifySuccess(KeyStatusListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * Notifies an app key check failure.
     */
    private void notifyFailure(KeyStatusListener listener, String errorMessage) {
        if (listener != null) {
            listener.onFail(errorMessage);
        }
    }
}
