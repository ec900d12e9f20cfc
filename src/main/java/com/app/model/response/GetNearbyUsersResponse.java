/*
 * The parsed nearby-users answer. listUser is null when the JSON has no such field.
 */
package com.app.model.response;

import com.app.model.User;

import java.util.List;

public class GetNearbyUsersResponse {
    private List<User> listUser;

    public List<User> getListUser() {
        return listUser;
    }
}
