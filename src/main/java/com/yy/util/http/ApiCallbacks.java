package com.yy.util.http;

public class ApiCallbacks {
    /** Answer to one request; both do nothing unless overridden. */
    public static class Callback {
        public void onSuccess(String tag, Object obj) {
        }

        public void onFailure(String tag, Throwable error, int responseCode, String msg) {
        }
    }
}
