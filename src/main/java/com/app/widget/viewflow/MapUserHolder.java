/*
 * Builds a FrameLayout that stays empty until load is called and the nearby users come back. load
 * then adds one white name label per user and places them in a zigzag down the layer. RadarHolder
 * calls load when its sweep starts.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.api.ApiClient;
import com.app.model.User;
import com.app.model.response.GetNearbyUsersResponse;
import com.yy.util.CommonUtils;
import com.yy.util.http.ApiCallbacks;

import java.util.List;

/** The map's user layer: one marker, the user's name, per nearby user, all below topOffset. */
public class MapUserHolder {
    /** Pixels at the top of the map that markers stay below. */
    public static int topOffset;
    private final FrameLayout view;

    public MapUserHolder(Context context) {
        view = new FrameLayout(context);
    }

    public View getView() {
        return view;
    }

    public void load() {
        ApiClient.getInstance().requestNearbyUsers(GetNearbyUsersResponse.class, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                List<User> users = ((GetNearbyUsersResponse) obj).getListUser();
                int step = CommonUtils.dpToPx(40);
                for (int i = 0; i < users.size(); i++) {
                    TextView marker = new TextView(view.getContext());
                    marker.setText(users.get(i).getNickName());
                    marker.setTextColor(Color.WHITE);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // Columns repeat every three users at 1, 3 and 5 steps from the left. At
                    // density 1 a 40 dp step is 40 px, so users 0, 1, 2 and 3 start at 40, 120,
                    // 200 and 40 px.
                    params.leftMargin = step * (1 + 2 * (i % 3));
                    // Each user sits one step lower than the one before. With topOffset 100 and a
                    // 40 px step, user 2 is at 180 px, so nobody is above topOffset.
                    params.topMargin = topOffset + step * i;
                    view.addView(marker, params);
                }
            }
        });
    }
}
