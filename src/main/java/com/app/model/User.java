/*
 * A user parsed from JSON by Gson. Missing strings stay null and a missing vip reads as false.
 */
package com.app.model;

public class User {
    private String id;
    private String nickName;
    private boolean vip;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public boolean isVip() {
        return vip;
    }
}
