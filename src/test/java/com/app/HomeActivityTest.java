package com.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.app.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestBase {
    @Test
    public void startShowsNearbyListForFlagZero() throws Exception {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        waitFor(() -> activity.findViewById(R.id.fragment_content) != null
                && ((ListView) ((android.view.ViewGroup) activity.findViewById(R.id.fragment_content)).getChildAt(0)).getAdapter() != null);
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.fragment_content)).getChildAt(0);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("小雨", list.getAdapter().getItem(0));
    }
}
