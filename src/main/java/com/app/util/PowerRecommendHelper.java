/*
 * Static helpers for a recommendation service. checkMonthlyMember shows or hides the floating icon
 * from showPowerRecommendIcon, launches a one-time guide per user and may start scheduleRecommend,
 * which posts a delayed guide prompt from stored delay entries. Clicking the icon runs
 * checkRecommendStatus, which opens the guide or PowerRecommendDialog. Confirming that dialog
 * either opens a pay page over PowerRecommendConfirmDialog or calls payWithoutPassword. Per-user
 * state lives in SharedPrefs under a key built from the user id. showPowerRecommendIcon must run
 * before checkMonthlyMember, because showIcon and hideIcon only find an icon that is already
 * attached.
 */
package com.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.R;
import com.app.YYApplication;
import com.app.api.ApiClient;
import com.app.model.NoPasswordStatus;
import com.app.model.OtherCfg;
import com.app.model.User;
import com.app.model.request.GoNoPasswordPayRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GoNoPasswordPayResponse;
import com.app.model.response.HasRecommendServiceResponse;
import com.app.model.response.IsMonthlyMemberResponse;
import com.app.ui.YYBaseActivity;
import com.app.ui.activity.HomeActivity;
import com.app.ui.activity.MapUsersActivity;
import com.app.ui.activity.PowerRecommendGuideActivity;
import com.app.util.prefs.SharedPrefs;
import com.google.gson.Gson;
import com.yy.util.CommonUtils;
import com.yy.util.http.ApiCallbacks;
import com.yy.util.text.StringUtil;

import java.util.List;

public class PowerRecommendHelper {
    /**
     * Read only by launchRecommendGuideWithResponse. While it is 0, a request with from 1 opens
     * the map users screen instead of the guide.
     */
    private static int recommendFrom = 0;
    /**
     * Set while a delayed prompt is pending so only one is queued. Cleared when
     * PowerRecommendDialog is dismissed, or when the service check posts no prompt.
     */
    private static boolean recommendScheduled;

    public static void setRecommendFrom(int from) {
        recommendFrom = from;
    }

    public static int getRecommendFrom() {
        return recommendFrom;
    }


    /**
     * The stored flag is the fallback, and a config with an other-config block overrides it. Flag
     * "0" does nothing. Any other value records that the map was shown and passes the flag to
     * MapUsersActivity.
     */
    public static void openMapUsers(YYBaseActivity activity) {
        String lbsFlag = SharedPrefs.getInstance().getLbsFlag();
        GetConfigInfoResponse configInfoResponse = YYApplication.getInstance().getConfigInfoResponse();
        if (configInfoResponse != null) {
            OtherCfg otherCfg = configInfoResponse.getOtherCfg();
            if (otherCfg != null)
                lbsFlag = otherCfg.getLbsFlag();
        }

        if (!StringUtil.isEqual("0", lbsFlag)) {
            SharedPrefs.getInstance().setMapUsersShown(true);
            Intent intent = new Intent(activity, MapUsersActivity.class);
            intent.putExtra("lbsFlag", lbsFlag);
            activity.startActivity(intent);
        }
    }

    public static void launchRecommendGuide(YYBaseActivity activity, int from) {
        launchRecommendGuideWithResponse(activity, from, null);
    }

    public static void launchRecommendGuideWithResponse(YYBaseActivity activity, int from, HasRecommendServiceResponse response) {
        // Example: from 1 with recommendFrom 0 goes to openMapUsers, which may open nothing. From
        // 1 with recommendFrom 2, or any other from, starts the guide. Callers here pass 2 for the
        // first-time guide, 3 after payment or when the service is in use, and 4 for a scheduled
        // prompt.
        if (from != 1 || getRecommendFrom() != 0) {
            Intent intent = new Intent(activity, PowerRecommendGuideActivity.class);
            intent.putExtra("from", from);
            if (response != null) {
                intent.putExtra(HasRecommendServiceResponse.class.getSimpleName(), response);
            }
            activity.startActivity(intent);
        } else {
            openMapUsers(activity);
        }
    }

    /**
     * True only when a user is logged in and 1 is stored under that user's key. With no user it is
     * false and markRecommendShown stores nothing, so the first-time guide is not suppressed.
     */
    private static boolean isRecommendShown() {
        String key = getUserPrefKey();
        return !TextUtils.isEmpty(key) && SharedPrefs.getInstance().getInt(key, -1) == 1;
    }

    private static void markRecommendShown() {
        String key = getUserPrefKey();
        if (!TextUtils.isEmpty(key)) {
            SharedPrefs.getInstance().putInt(key, 1);
        }
    }

    /**
     * Null or empty lists are not written, so removing the last entry leaves the earlier stored
     * list in place. Example: ["3"] becomes [] after a scheduled prompt, and the stored value
     * stays ["3"].
     */
    public static void saveRecommendTimes(List<String> list) {
        String key = getUserPrefKey();
        if (!TextUtils.isEmpty(key) && list != null && !list.isEmpty()) {
            SharedPrefs.getInstance().putString(key + "_time", new Gson().toJson(list));
        }
    }

    /**
     * Returns null when there is no user, nothing stored or JSON that fails to parse. Otherwise it
     * returns the list that saveRecommendTimes wrote.
     */
    public static List<String> loadRecommendTimes() {
        String key = getUserPrefKey();
        List<String> list = null;
        if (!TextUtils.isEmpty(key)) {
            String cached = SharedPrefs.getInstance().getString(key + "_time");
            if (!TextUtils.isEmpty(cached)) {
                try {
                    list = new Gson().fromJson(cached, List.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Example: user id "42" gives PowerRecommendHelper_42, with delay entries under
     * PowerRecommendHelper_42_time. No user or an empty id gives null.
     */
    private static String getUserPrefKey() {
        User user = YYApplication.getInstance().getCurrentUser();
        return (user == null || TextUtils.isEmpty(user.getId())) ? null : PowerRecommendHelper.class.getSimpleName() + "_" + user.getId();
    }

    public static void showRecommendDialog(YYBaseActivity activity, HasRecommendServiceResponse response) {
        showRecommendDialogWithListener(activity, response, null);
    }

    public static void showRecommendDialogWithListener(final YYBaseActivity activity, final HasRecommendServiceResponse response, final View.OnClickListener dismissListener) {
        // The dialog dismisses itself before this runs. A pay URL wins: the confirm dialog is
        // shown first and the web page is opened over it, so coming back lets the user trigger a
        // recheck. Otherwise a service id starts password-free payment, and with neither nothing
        // follows.
        PowerRecommendDialog.newInstance(response, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(response.getPayUrl())) {
                    showConfirmDialog(activity);
                    activity.showWebViewActivity(response.getPayUrl(), "");
                } else if (!TextUtils.isEmpty(response.getServiceId())) {
                    payWithoutPassword(activity, response.getServiceId());
                }
            }
        }, dismissListener).show(activity.getSupportFragmentManager(), PowerRecommendDialog.class.getSimpleName());
    }

    private static void showConfirmDialog(final YYBaseActivity activity) {
        // Confirming runs checkRecommendStatus with this dialog's name as the source. A result of
        // not in use then shows a toast instead of reopening the purchase dialog.
        if (!activity.isFinishing()) {
            PowerRecommendConfirmDialog.newInstance(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkRecommendStatus(activity, PowerRecommendConfirmDialog.class.getSimpleName());
                }
            }).show(activity.getSupportFragmentManager(), "");
        }
    }

    private static void payWithoutPassword(final YYBaseActivity activity, String serviceId) {
        if (!activity.isFinishing()) {
            activity.showLoadingDialog("加载中...");
        }
        ApiClient.getInstance().requestGoNoPasswordPay(new GoNoPasswordPayRequest(serviceId), GoNoPasswordPayResponse.class, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(String tag, Object data) {
                super.onSuccess(tag, data);
                if (!activity.isFinishing()) {
                    activity.dismissLoadingDialog();
                }
                // Only a non-null status leads on: the guide opens with from 3 and any message is
                // toasted. Other results just close the loading dialog.
                if (data instanceof GoNoPasswordPayResponse) {
                    NoPasswordStatus status = ((GoNoPasswordPayResponse) data).getNoPasswordStatus();
                    if (status != null) {
                        launchRecommendGuide(activity, 3);
                        if (!TextUtils.isEmpty(status.getMsg())) {
                            UiUtils.showToast(status.getMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(String tag, Throwable error, int responseCode, String msg) {
                super.onFailure(tag, error, responseCode, msg);
                if (!TextUtils.isEmpty(msg)) {
                    UiUtils.showToast(msg);
                }
                if (!activity.isFinishing()) {
                    activity.dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Asks the server whether the service is in use. Only when it is not, and delay entries are
     * stored, does it post one delayed guide prompt, using the first entry as minutes.
     */
    public static void scheduleRecommend(final YYBaseActivity activity) {
        ApiClient.getInstance().requestHasRecommendService(HasRecommendServiceResponse.class, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(String tag, Object data) {
                super.onSuccess(tag, data);
                // Stays set only while a prompt is posted, so a later check can schedule again.
                recommendScheduled = false;
                if (!activity.isFinishing() && data != null && data instanceof HasRecommendServiceResponse) {
                    final HasRecommendServiceResponse response = (HasRecommendServiceResponse) data;
                    final List<String> times = loadRecommendTimes();
                    if (response.getIsUseRecommend() == 0 && times != null && !times.isEmpty()) {
                        recommendScheduled = true;
                        // Delay in minutes taken from the first stored entry
                        int time = 3;
                        try {
                            // An entry that is not an integer keeps the default of 3. Example: "5"
                            // gives 5 * 60 * 1000 = 300000 ms, and "x" gives 180000 ms.
                            time = Integer.parseInt(times.get(0));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // new Handler() posts to the looper of the thread running this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Outside HomeActivity it always fires. Inside, it is skipped
                                // while a PowerRecommendDialog is showing; the entry is kept, and
                                // recommendScheduled stays set until that dialog's dismiss clears
                                // it. Firing consumes the first entry and saves the rest before
                                // opening the guide with from 4.
                                if (!(activity instanceof HomeActivity) || activity.getSupportFragmentManager().findFragmentByTag(PowerRecommendDialog.class.getSimpleName()) == null) {
                                    times.remove(0);
                                    saveRecommendTimes(times);
                                    launchRecommendGuideWithResponse(activity, 4, response);
                                }
                            }
                        }, time * 60 * 1000);
                    }
                }
            }

            @Override
            public void onFailure(String tag, Throwable error, int responseCode, String msg) {
                super.onFailure(tag, error, responseCode, msg);
                recommendScheduled = false;
            }
        });
    }

    /**
     * In use (1) opens the guide with from 3. Otherwise the source picks the branch: from the
     * confirm dialog it only toasts, and from the icon it opens PowerRecommendDialog. Once the
     * activity is finishing, success does nothing, while a failure still toasts.
     */
    private static void checkRecommendStatus(final YYBaseActivity activity, final String source) {
        activity.showLoadingDialog("加载中...");
        ApiClient.getInstance().requestHasRecommendService(HasRecommendServiceResponse.class, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(String tag, Object data) {
                super.onSuccess(tag, data);
                if (!activity.isFinishing()) {
                    activity.dismissLoadingDialog();
                    if (data != null && data instanceof HasRecommendServiceResponse) {
                        HasRecommendServiceResponse recommendResponse = (HasRecommendServiceResponse) data;
                        if (recommendResponse.getIsUseRecommend() == 1) {
                            launchRecommendGuide(activity, 3);
                        } else if (PowerRecommendConfirmDialog.class.getSimpleName().equals(source)) {
                            CommonUtils.showToast("未检测到推荐次数，请稍后再试");
                        } else {
                            showRecommendDialog(activity, recommendResponse);
                        }
                    } else {
                        // A missing or wrongly typed body takes the failure path with an empty
                        // message, which closes the loading dialog and shows a toast.
                        onFailure(tag, null, -1, "");
                    }
                }
            }

            @Override
            public void onFailure(String tag, Throwable error, int responseCode, String msg) {
                super.onFailure(tag, error, responseCode, msg);
                if (!activity.isFinishing()) {
                    activity.dismissLoadingDialog();
                }
                CommonUtils.showToast("加载失败...");
            }
        });
    }

    public static void showPowerRecommendIcon(final YYBaseActivity activity) {
        // A zero recommend switch attaches nothing. The icon starts hidden, and checkMonthlyMember
        // decides whether it is shown.
        if (YYApplication.getInstance().getRecommendSwitch() != 0) {
            PowerRecommendView.attachToActivity(activity).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkRecommendStatus(activity, PowerRecommendView.class.getSimpleName());
                }
            });
        }
    }

    /**
     * Monthly members (1) get the icon shown, the first-time guide once per user, and a scheduled
     * prompt when delay entries exist. Any other answer, or a failure, hides the icon.
     */
    public static void checkMonthlyMember(final YYBaseActivity activity) {
        if (YYApplication.getInstance().getRecommendSwitch() != 0) {
            ApiClient.getInstance().requestIsMonthlyMember(IsMonthlyMemberResponse.class, new ApiCallbacks.Callback() {
                @Override
                public void onFailure(String tag, Throwable error, int responseCode, String msg) {
                    super.onFailure(tag, error, responseCode, msg);
                    PowerRecommendView.hideIcon(activity);
                }

                @Override
                public void onSuccess(String tag, Object data) {
                    super.onSuccess(tag, data);
                    if (data != null && data instanceof IsMonthlyMemberResponse && ((IsMonthlyMemberResponse) data).getIsMonthlyMember() == 1) {
                        PowerRecommendView.showIcon(activity);
                        if (!isRecommendShown()) {
                            markRecommendShown();
                            launchRecommendGuide(activity, 2);
                        }

                        List<String> times = loadRecommendTimes();
                        // The flag is set before the request, so repeated checks during it queue
                        // nothing more. scheduleRecommend clears it on reply and sets it again
                        // only if it posts a prompt.
                        if (times != null && !times.isEmpty() && !recommendScheduled) {
                            recommendScheduled = true;
                            scheduleRecommend(activity);
                        }
                    } else {
                        PowerRecommendView.hideIcon(activity);
                    }
                }
            });
        }
    }

    public static class PowerRecommendConfirmDialog extends DialogFragment {
        /**
         * Static, since a listener cannot travel in arguments. newInstance overwrites it for all
         * instances and onDestroy clears it, so a dialog recreated after destruction only
         * dismisses on ok.
         */
        private static View.OnClickListener confirmListener;

        public static PowerRecommendConfirmDialog newInstance(View.OnClickListener listener) {
            PowerRecommendConfirmDialog dialog = new PowerRecommendConfirmDialog();
            confirmListener = listener;
            return dialog;
        }

        /**
         * Does nothing while the dialog is already added, removing or visible. If show throws
         * IllegalStateException, as a commit after the state is saved does, the dialog is added
         * with commitAllowingStateLoss instead.
         */
        public void show(FragmentManager manager, String tag) {
            try {
                if (!isAdded() && !isRemoving() && !isVisible()) {
                    super.show(manager, tag);
                }
            } catch (IllegalStateException e) {
                if (!isAdded() && !isRemoving() && !isVisible()) {
                    e.printStackTrace();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(this, tag);
                    transaction.commitAllowingStateLoss();
                }
            }
        }

        public void dismiss() {
            // Tries the dismiss that tolerates state loss first, and falls back to the plain one
            // if it throws.
            try {
                super.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                super.dismiss();
            }
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // No frame and a translucent theme leave the inflated layout to draw the whole dialog.
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return View.inflate(getActivity(), R.layout.power_recommend_confirm, null);
        }

        public void onDestroy() {
            super.onDestroy();
            confirmListener = null;
        }

        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PowerRecommendConfirmDialog.this.dismiss();
                }
            });
            view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling the listener, so the listener runs with the dialog
                    // already closing.
                    PowerRecommendConfirmDialog.this.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(view);
                    }
                }
            });
        }
    }

    public static class PowerRecommendDialog extends DialogFragment {
        private static View.OnClickListener confirmListener;
        private static View.OnClickListener dismissListener;

        /**
         * The response goes into the arguments as a Parcelable so it survives recreation. Both
         * listeners are static and replaced by each call.
         */
        public static PowerRecommendDialog newInstance(HasRecommendServiceResponse data, View.OnClickListener confirmListener, View.OnClickListener dismissListener) {
            PowerRecommendDialog dialog = new PowerRecommendDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelable(HasRecommendServiceResponse.class.getSimpleName(), data);
            dialog.setArguments(bundle);
            PowerRecommendDialog.confirmListener = confirmListener;
            PowerRecommendDialog.dismissListener = dismissListener;
            return dialog;
        }

        public void show(FragmentManager manager, String tag) {
            try {
                if (!isAdded() && !isRemoving() && !isVisible()) {
                    super.show(manager, tag);
                }
            } catch (IllegalStateException e) {
                if (!isAdded() && !isRemoving() && !isVisible()) {
                    e.printStackTrace();
                    FragmentTransaction transaction = manager.beginTransaction();
                    transaction.add(this, tag);
                    transaction.commitAllowingStateLoss();
                }
            }
        }

        /**
         * Close and ok both end here, and setCancelable(false) blocks back and outside taps. So
         * every close by the user fires dismissListener with a null view and frees
         * recommendScheduled for the next scheduled prompt.
         */
        public void dismiss() {
            try {
                super.dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
                super.dismiss();
            }

            if (dismissListener != null) {
                dismissListener.onClick(null);
            }

            recommendScheduled = false;
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return View.inflate(getActivity(), R.layout.power_recommend, null);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            HasRecommendServiceResponse response = getArguments().getParcelable(HasRecommendServiceResponse.class.getSimpleName());
            setCancelable(false);
            Button okBtn = view.findViewById(R.id.btn_ok);
            // The label changes only when there is no pay URL, which is the password-free payment
            // path in showRecommendDialogWithListener.
            if (response != null && TextUtils.isEmpty(response.getPayUrl())) {
                okBtn.setText("点击花费10元开启");
            }
            View closeView = view.findViewById(R.id.iv_close);
            // 15 dp of padding on every side enlarges the close icon's touch area.
            int margin = CommonUtils.dpToPx(15);
            UiUtils.setPadding(closeView, margin, margin, margin, margin);
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PowerRecommendDialog.this.dismiss();
                }
            });
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PowerRecommendDialog.this.dismiss();
                    if (confirmListener != null) {
                        confirmListener.onClick(view);
                    }
                }
            });
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent);
        }

        public void onDestroy() {
            super.onDestroy();
            confirmListener = null;
            dismissListener = null;
        }
    }

    /**
     * A container holding an ImageView aligned to the right. It starts GONE and only showIcon
     * makes it visible.
     */
    public static class PowerRecommendView extends RelativeLayout {
        private ImageView icon;

        public PowerRecommendView(Context context) {
            super(context);
            initIcon();
        }

        private void initIcon() {
            setVisibility(GONE);
            this.icon = new ImageView(getContext());
            this.icon.setImageResource(R.drawable.power_recommend_icon);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(ALIGN_PARENT_RIGHT);
            this.icon.setLayoutParams(params);
            addView(this.icon);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            // Clicks are taken by the icon rather than by the container.
            this.icon.setOnClickListener(listener);
        }

        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }

        public static PowerRecommendView attachToActivity(Activity activity) {
            // Wrap the window content in a FrameLayout so the icon can float above it
            FrameLayout parent = new FrameLayout(activity);
            // The decor view's first child is moved into the new FrameLayout, which is then added
            // back to the decor view. The icon goes over it at the bottom right, 190 dp above the
            // bottom edge.
            ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
            ViewGroup content = (ViewGroup) rootView.getChildAt(0);
            rootView.removeView(content);
            parent.addView(content);
            rootView.addView(parent);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            params.bottomMargin = UiUtils.dpToPx(190);
            PowerRecommendView recommendView = new PowerRecommendView(activity);
            // The fixed id lets showIcon and hideIcon find the view through activity.findViewById
            // without keeping a reference.
            recommendView.setId(872365);
            recommendView.setLayoutParams(params);
            parent.addView(recommendView);
            return recommendView;
        }

        public static void showIcon(Activity activity) {
            // No-op when attachToActivity has not run on this activity.
            View recommendView = activity.findViewById(872365);
            if (recommendView != null) {
                recommendView.setVisibility(View.VISIBLE);
            }
        }

        public static void hideIcon(Activity activity) {
            View recommendView = activity.findViewById(872365);
            if (recommendView != null) {
                recommendView.setVisibility(View.GONE);
            }
        }
    }
}
