/*
 * Builds a FrameLayout with a radar background that holds a radar view and a user view. The radar
 * is given the user holder and started before either view is attached.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.R;
import com.app.widget.viewflow.MapUserHolder;
import com.app.widget.viewflow.RadarHolder;

public class MapUsersFragment extends Fragment{
    private RadarHolder mapRadarHolder;
    private MapUserHolder mapUserHolder;
    private FrameLayout viewGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewGroup  = new FrameLayout(getActivity());
        viewGroup.setBackgroundResource(R.drawable.map_radar_bg);
        mapRadarHolder = new RadarHolder(getActivity());
        mapUserHolder = new MapUserHolder(getActivity());
        mapRadarHolder.setUserHolder(mapUserHolder);
        mapRadarHolder.start();
        // FrameLayout draws later children on top, so the user view added second sits over the
        // radar.
        viewGroup.addView(mapRadarHolder.getView());
        viewGroup.addView(mapUserHolder.getView());
        return viewGroup;
    }
}
