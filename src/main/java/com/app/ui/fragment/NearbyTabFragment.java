/*
 * The ListView is returned empty at once and filled on the main thread when the requestNearbyUsers
 * answer arrives. Each user becomes a simple text row showing the nickname.
 */
package com.app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.app.api.ApiClient;
import com.app.model.User;
import com.app.model.response.GetNearbyUsersResponse;
import com.yy.util.http.ApiCallbacks;

import java.util.ArrayList;
import java.util.List;

/** The nearby users from the server, one row each. */
public class NearbyTabFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView listView = new ListView(getActivity());
        // Only onSuccess is overridden, so a failed request leaves the list empty with no message.
        ApiClient.getInstance().requestNearbyUsers(GetNearbyUsersResponse.class, new ApiCallbacks.Callback() {
            @Override
            public void onSuccess(String tag, Object obj) {
                List<String> names = new ArrayList<>();
                // Rows keep the server's order: four users in the answer give four rows, and the
                // first user fills row 0.
                for (User user : ((GetNearbyUsersResponse) obj).getListUser()) {
                    names.add(user.getNickName());
                }
                listView.setAdapter(new ArrayAdapter<>(listView.getContext(), android.R.layout.simple_list_item_1, names));
            }
        });
        return listView;
    }
}
