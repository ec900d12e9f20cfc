package com.yy.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

/**
 * Base fragment: reports through onVisible when it is shown to the user and when it stops being shown.
 */
public class MyFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(isSaveState() ? savedInstanceState : null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            changeVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            changeVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            changeVisible(!hidden);
        }
    }

    private void changeVisible(boolean visible) {
        if (isTrace()) {
            Log.d(getClass().getSimpleName(), visible ? "show" : "hide");
        }
        onVisible(visible);
    }

    /** False: the state saved with the fragment is not restored. */
    public boolean isSaveState() {
        return true;
    }

    protected boolean isTrace() {
        return true;
    }

    protected void onVisible(boolean visible) {
    }

    public void onBackPressed() {
        getActivity().finish();
    }
}
