/*
 * Each request method picks a server path, an optional body and the class to parse the answer
 * into, then hands them to post. post builds the URL on the calling thread and runs the HTTP
 * exchange on a new thread for every call. It passes the outcome to answer, and answer alone
 * decides between onSuccess and onFailure. requestConfigInfo is the one method that wraps the
 * caller's callback, because it has extra work to do first.
 */
package com.app.api;

import android.os.Handler;
import android.os.Looper;

import com.app.R;
import com.app.YYApplication;
import com.app.model.OtherCfg;
import com.app.model.request.GoNoPasswordPayRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.util.prefs.SharedPrefs;
import com.google.gson.Gson;
import com.yy.util.http.ApiCallbacks;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Posts each request as JSON to the server address + the call's path on a background thread, and
 * answers on the main thread with the path as tag.
 */
public class ApiClient {
    /**
     * Created eagerly, so this instance and its Gson are shared by every thread that post starts.
     */
    private static final ApiClient instance = new ApiClient();
    private final Gson gson = new Gson();

    public static ApiClient getInstance() {
        return instance;
    }

    /** Caches the config in the application, and its lbsFlag in SharedPrefs, before calling back. */
    public void requestConfigInfo(Class<?> cls, final ApiCallbacks.Callback callback) {
        // The wrapper runs on the main thread because answer posts it there. The config is
        // therefore cached before the caller's onSuccess reads it.
        post("getConfigInfo", null, cls, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                GetConfigInfoResponse response = (GetConfigInfoResponse) obj;
                YYApplication.getInstance().setConfigInfoResponse(response);
                // A success with a null body or no otherCfg still caches the response and calls
                // back. The stored lbsFlag keeps its old value.
                OtherCfg otherCfg = response == null ? null : response.getOtherCfg();
                if (otherCfg != null) {
                    SharedPrefs.getInstance().putString(SharedPrefs.LBS_FLAG, otherCfg.getLbsFlag());
                }
                callback.onSuccess(tag, obj);
            }

            @Override
            public void onFailure(String tag, Throwable error, int responseCode, String msg) {
                callback.onFailure(tag, error, responseCode, msg);
            }
        });
    }

    public void requestNearbyUsers(Class<?> cls, ApiCallbacks.Callback callback) {
        post("getNearbyUsers", null, cls, callback);
    }

    public void requestHasRecommendService(Class<?> cls, ApiCallbacks.Callback callback) {
        post("hasRecommendService", null, cls, callback);
    }

    public void requestIsMonthlyMember(Class<?> cls, ApiCallbacks.Callback callback) {
        post("isMonthlyMember", null, cls, callback);
    }

    public void requestGoNoPasswordPay(GoNoPasswordPayRequest request, Class<?> cls, ApiCallbacks.Callback callback) {
        post("goNoPasswordPay", request, cls, callback);
    }

    private void post(final String path, final Object request, final Class<?> cls, final ApiCallbacks.Callback callback) {
        // The path is appended as is, so server_url must already end with any separator the path
        // needs.
        final String url = YYApplication.getInstance().getString(R.string.server_url) + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when the connection fails before a status is read, so answer reports a
                // failure.
                int code = -1;
                String msg;
                Object obj = null;
                Throwable error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        // A null request is sent as an empty JSON object, {}, not as the literal
                        // null.
                        out.write(gson.toJson(request == null ? new Object() : request).getBytes("UTF-8"));
                    }
                    code = connection.getResponseCode();
                    // A non-200 body is read from the error stream so it can reach onFailure as
                    // msg. The \A delimiter makes next() return the whole body as one token, and
                    // an empty body gives an empty string.
                    Scanner scanner = new Scanner(code == 200 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8").useDelimiter("\\A");
                    msg = scanner.hasNext() ? scanner.next() : "";
                    // Only a 200 body is parsed into cls. Any other status, for example 404, leads
                    // to onFailure with that code, a null error and the raw body text.
                    if (code == 200) {
                        obj = gson.fromJson(msg, cls);
                    }
                } catch (Exception e) {
                    // A network failure before a status arrives leaves code at -1, so onFailure
                    // receives this exception and its message.
                    error = e;
                    msg = e.getMessage();
                }
                answer(path, code, obj, error, msg, callback);
            }
        }).start();
    }

    private void answer(final String tag, final int code, final Object obj, final Throwable error, final String msg, final ApiCallbacks.Callback callback) {
        // Posting to the main looper lets callbacks touch views. Which callback runs depends only
        // on whether code is 200.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == 200) {
                    callback.onSuccess(tag, obj);
                } else {
                    callback.onFailure(tag, error, code, msg);
                }
            }
        });
    }
}
