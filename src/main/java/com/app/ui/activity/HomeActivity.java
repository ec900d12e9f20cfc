/*
 * Starting the power-recommend parts waits on a cached config. If YYApplication has none, the
 * config is requested first and the icon and member check start from its success callback;
 * otherwise they start at once. The box fragment replaces whatever is in the content area on each
 * create, and back presses go to it.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.YYApplication;
import com.app.api.ApiClient;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.NearbyBoxFragment;
import com.app.util.PowerRecommendHelper;
import com.yy.util.http.ApiCallbacks;

/** The launcher: holds the nearby box and sets the power-recommend parts going. */
public class HomeActivity extends YYBaseActivity {
    private NearbyBoxFragment nearbyBoxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nearbyBoxFragment = new NearbyBoxFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, nearbyBoxFragment).commit();
        // The callback overrides only onSuccess, so a failed config request never starts the icon
        // or the member check.
        if (YYApplication.getInstance().getConfigInfoResponse() == null) {
            ApiClient.getInstance().requestConfigInfo(GetConfigInfoResponse.class, new ApiCallbacks.Callback() {
                @Override
                public void onSuccess(String tag, Object obj) {
                    initPowerRecommend();
                }
            });
        } else {
            initPowerRecommend();
        }
    }

    private void initPowerRecommend() {
        PowerRecommendHelper.showPowerRecommendIcon(this);
        PowerRecommendHelper.checkMonthlyMember(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the screen closes only if the box fragment's onBackPressed
        // closes it.
        nearbyBoxFragment.onBackPressed();
    }
}
