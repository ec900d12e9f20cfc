/*
 * RadarHolder keeps a MapUserHolder and calls its load from start, so setUserHolder must come
 * before start for markers to be fetched. Without a holder, only the animation runs. Each holder
 * owns one view, built in its constructor, for a parent layout to stack.
 */
package com.app.widget.viewflow;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.app.R;

/** The map's radar layer: a sweep that turns once started; starting it has its user holder load the users. */
public class RadarHolder {
    private final ImageView view;
    private MapUserHolder userHolder;

    public RadarHolder(Context context) {
        view = new ImageView(context);
        view.setImageResource(R.drawable.radar_sweep);
    }

    public void setUserHolder(MapUserHolder userHolder) {
        this.userHolder = userHolder;
    }

    public View getView() {
        return view;
    }

    public void start() {
        // Turns about the image's centre, one full turn every 3000 ms at constant speed, repeating
        // without end.
        RotateAnimation sweep = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sweep.setDuration(3000);
        sweep.setRepeatCount(Animation.INFINITE);
        sweep.setInterpolator(new LinearInterpolator());
        view.startAnimation(sweep);
        if (userHolder != null) {
            userHolder.load();
        }
    }
}
