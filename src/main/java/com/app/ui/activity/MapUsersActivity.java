/*
 * Screen whose whole content is the map users fragment.
 */
package com.app.ui.activity;

import android.os.Bundle;

import com.app.ui.YYBaseActivity;
import com.app.ui.fragment.MapUsersFragment;

public class MapUsersActivity extends YYBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreate the fragment manager restores the old fragment, so adding another one
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MapUsersFragment()).commit();
        }
    }
}
