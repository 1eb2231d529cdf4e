package com.sh.sdk.shareinstall.business.net.http.request.callback;

/**
 * Outcome of an HTTP request.
 */
public interface HttpCallback {
    /**
     * statusCode is -1 when the request threw before a status was known.
     */
    void onFailure(int statusCode, String error);

    void onSuccess(String message);
}
