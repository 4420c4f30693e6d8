/*
 * Retrofit interface for per-site configuration endpoints. Each method returns an unexecuted Call
 * that the caller must execute or enqueue, and the body is parsed by the client's Gson converter.
 * Most paths carry the site id as a path segment and start with a slash, so they resolve from the
 * host root and ignore any path in the base URL.
 */
package com.sohu.kuaizhan.wrapper.sdk.service;

import com.sohu.kuaizhan.wrapper.sdk.model.Advertise;
import com.sohu.kuaizhan.wrapper.sdk.model.LoadingInfo;
import com.sohu.kuaizhan.wrapper.sdk.model.Notice;
import com.sohu.kuaizhan.wrapper.sdk.model.PushConfig;
import com.sohu.kuaizhan.wrapper.sdk.model.SiteInfo;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.share.ShareConfig;
import com.sohu.kuaizhan.wrapper.share.ShareInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApplicationService {

    /**
     * Retrofit leaves the share parameter out of the URL when subSiteUrlPath is null.
     */
    @GET("/app/config/share/{site_id}")
    Call<ShareConfig> getShareConfig(@Path("site_id") String siteId, @Query("share") String subSiteUrlPath);

    @GET("/app/config/share-info/{site_id}")
    Call<ShareInfo> getShareInfo(@Path("site_id") String siteId);

    @GET("/app/config/ad/{site_id}")
    Call<Advertise> getAdvertise(@Path("site_id") String siteId);

    @GET("/app/config/notice/{site_id}")
    Call<Notice> getNotice(@Path("site_id") String siteId);

    @GET("/app/config/loading/{site_id}")
    Call<LoadingInfo> getLoadingInfo(@Path("site_id") String siteId);

    @GET("/app/config/push/{site_id}")
    Call<PushConfig> getPushConfig(@Path("site_id") String siteId);

    @GET("/app/{site_id}/check-site-version")
    Call<Version> checkVersion(@Path("site_id") String siteId);

    @GET("/app/{site_id}/general-app")
    Call<SiteInfo> getSiteInfo(@Path("site_id") String siteId);

    /**
     * This path has no leading slash, so it is resolved relative to the base URL's path.
     * Call<Void> discards any response body, and both fields are sent as a form body.
     */
    @FormUrlEncoded
    @POST("newInc")
    Call<Void> postStatics(@Field("traceId") String traceId, @Field("traceKey") String traceKey);

}
