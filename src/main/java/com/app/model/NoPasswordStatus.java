/*
 * The status part of the no-password pay answer, filled from JSON by Gson.
 */
package com.app.model;

public class NoPasswordStatus {
    private String msg;

    public String getMsg() {
        return msg;
    }
}
