/*
 * The button is the whole layout and hands off to PowerRecommendHelper.openMapUsers. The optional
 * offer arrives as a Parcelable extra set by whoever starts this screen.
 */
package com.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.app.model.response.HasRecommendServiceResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.PowerRecommendHelper;

/** The recommend guide: one button to the map users; with a response it offers the service. */
public class PowerRecommendGuideActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("查看附近的人");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PowerRecommendHelper.openMapUsers(PowerRecommendGuideActivity.this);
            }
        });
        setContentView(button);
        // The extra key is the class's simple name, the same key RecommendTest reads back.
        HasRecommendServiceResponse response = getIntent().getParcelableExtra(HasRecommendServiceResponse.class.getSimpleName());
        // Checking savedInstanceState keeps a recreated screen from showing the offer dialog a
        // second time.
        if (response != null && savedInstanceState == null) {
            PowerRecommendHelper.showRecommendDialog(this, response);
        }
    }
}
