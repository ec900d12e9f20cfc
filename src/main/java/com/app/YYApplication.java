/*
 * Holds the process-wide state that screens share: the config last loaded from the server and the
 * signed-in user. onCreate stores the instance and passes it to CommonUtils.init, so getInstance
 * returns null and the CommonUtils helpers cannot work until the platform has created the
 * application.
 */
package com.app;

import android.app.Application;

import com.app.model.OtherCfg;
import com.app.model.User;
import com.app.model.response.GetConfigInfoResponse;
import com.yy.util.CommonUtils;

public class YYApplication extends Application {
    private static YYApplication instance;
    private GetConfigInfoResponse configInfoResponse;
    /** Set by sign-in, which is outside this program; null until then. */
    private User currentUser;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonUtils.init(this);
    }

    public static YYApplication getInstance() {
        return instance;
    }

    public GetConfigInfoResponse getConfigInfoResponse() {
        return configInfoResponse;
    }

    public void setConfigInfoResponse(GetConfigInfoResponse configInfoResponse) {
        this.configInfoResponse = configInfoResponse;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Reads recommendSwitch from the cached config and falls back to 0 when no config is loaded or
     * the config has no otherCfg.
     */
    public int getRecommendSwitch() {
        OtherCfg otherCfg = configInfoResponse == null ? null : configInfoResponse.getOtherCfg();
        return otherCfg == null ? 0 : otherCfg.getRecommendSwitch();
    }
}
