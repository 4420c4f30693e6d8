/*
 * Retrofit interface with three requests: a form-posted login whose body comes back as a String, a
 * current-user lookup by access token, and a site public-info lookup by site id.
 */
package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.navi.module.NaviInfo;
import com.sohu.kuaizhan.wrapper.sdk.model.UserInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ClubService {

    @FormUrlEncoded
    @POST("/club/apiv1/union/app-wx-login")
    Call<String> loginFromWX(@Field("site_id") String siteId, @Field("code") String code);

    @GET("/passport/main/api/app/users/me")
    Call<UserInfo> getUserId(@Query("access_token") String accessToken);

    @GET("/site/ajax-site-public-info")
    Call<NaviInfo> getNaviInfo(@Query("site_id") String siteId);
}
