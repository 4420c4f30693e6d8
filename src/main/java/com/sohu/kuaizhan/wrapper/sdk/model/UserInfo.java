/*
 * Gson model that maps the data object of a user response into UserDetail, which holds only a
 * user_id string.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

    @SerializedName("data")
    public UserDetail userDetail;

    public class UserDetail {
        @SerializedName("user_id")
        public String userId;
    }


}
