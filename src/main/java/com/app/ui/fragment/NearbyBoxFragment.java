/*
 * Hosts either a map of users or a nearby tab in its fragment_content container, chosen from the
 * lbsFlag in the application-wide config. Each time the box becomes visible, initView picks the
 * child; if no config is cached, it first fetches one behind a loading dialog. initFragment then
 * replaces the child through showMap or showNearBy. The root view is inflated once and reused
 * across onCreateView calls.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;
import com.app.YYApplication;
import com.app.model.OtherCfg;
import com.app.model.response.GetConfigInfoResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.UiUtils;
import com.app.widget.viewflow.MapUserHolder;
import com.app.api.ApiClient;
import com.yy.ui.fragment.MyFragment;
import com.yy.util.CommonUtils;
import com.yy.util.http.ApiCallbacks;
import com.yy.util.text.StringUtil;

public class NearbyBoxFragment extends MyFragment {
    /**
     * Starts at "0", so with no config or no other-config block the nearby tab is built. A flag
     * read once stays in effect for later calls that get no config.
     */
    private String lbsFlag ="0";
    private View rootView;
    private long lastUpdateTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    public boolean isSaveState() {
        return false;
    }

    @Override
    protected boolean isTrace() {
        return false;
    }

    @Override
    protected void onVisible(boolean visible) {
        // Becoming visible always rebuilds the child through initView. Becoming hidden only
        // reloads a map child, and a nearby tab child is left alone.
        if(visible){
            initView();
        }else {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(MapUsersFragment.class.getSimpleName());
            // Reload the map once it is at least five minutes old
            if(fragment!=null && System.currentTimeMillis()-lastUpdateTime>=300000L){
                showMap();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated once. Later calls hand back the same view, detached from any previous
            // parent, because a view can have only one parent.
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.nearby_box_layout, container, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    private void showMap(){
        // The offset is two dp sizes converted separately and summed: 48 plus 55 dp. At density 2
        // that is 96 + 110 = 206 px. It is set before the new MapUsersFragment is queued.
        MapUserHolder.topOffset = CommonUtils.dpToPx( 48)+CommonUtils.dpToPx( 55);
        getChildFragmentManager()
                .beginTransaction().replace(R.id.fragment_content,new MapUsersFragment(),MapUsersFragment.class.getSimpleName()).commitAllowingStateLoss();
        // Timestamp taken when the replace is queued; the commit runs asynchronously. Its state
        // may be lost, as the box rebuilds its child each time it is shown and restores none.
        lastUpdateTime = System.currentTimeMillis();
    }
    private void showNearBy(){
        getChildFragmentManager()
                .beginTransaction().replace(R.id.fragment_content,new NearbyTabFragment()).commitAllowingStateLoss();
    }
    private void  initFragment(GetConfigInfoResponse configInfoResponse){
        if(configInfoResponse!=null) {
            OtherCfg otherCfg = configInfoResponse.getOtherCfg();
            if(otherCfg !=null)
                lbsFlag = otherCfg.getLbsFlag();
        }

        // Any flag other than "0" shows the map, null included; "3" first adds a toast for VIP
        // users. Example: flag "3" for a user who is not VIP gives the map with no toast.
        if(!"0".equals(lbsFlag)){
            if(UiUtils.isVip() && StringUtil.isEqual("3",lbsFlag)){
                CommonUtils.showToast("为您搜索了在附近出现过的女用户");
            }
            showMap();
        }else {
            showNearBy();
        }
    }
    public void initView(){
        GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfoResponse();
        // With no cached config, the host must be a YYBaseActivity for the cast and the loading
        // dialog. Both request callbacks dismiss that dialog.
        if(configInfoResponse==null) {
            YYBaseActivity activity = (YYBaseActivity) getActivity();
            activity.showLoadingDialog("加载中...");
            ApiClient.getInstance().requestConfigInfo(GetConfigInfoResponse.class, new ApiCallbacks.Callback() {
                @Override
                public void onFailure(String tag, Throwable error, int responseCode, String msg) {
                    super.onFailure(tag, error, responseCode, msg);
                    activity.dismissLoadingDialog();
                    // The captured response is null here, so initFragment falls back to the
                    // current lbsFlag. A box that was left in the meantime builds nothing.
                    if (isAdded()) initFragment(configInfoResponse);
                }

                @Override
                public void onSuccess(String tag, Object obj) {
                    super.onSuccess(tag, obj);
                    activity.dismissLoadingDialog();
                    // Reads the application's stored config rather than the callback object, then
                    // builds the child only if the fragment is still attached.
                    if (isAdded()) initFragment(YYApplication.getInstance().getConfigInfoResponse());
                }
            });
        }else {
            initFragment(configInfoResponse);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
