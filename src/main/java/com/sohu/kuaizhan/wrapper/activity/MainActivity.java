/*
 * Main screen that picks its first page from the launching intent: an ad click URL, then a push
 * target URL, otherwise the home page plus top-bar and optional notice requests, with mSource
 * recording the path (1, 0 or 2). Later push URLs come through onNewIntent or as EventBus events.
 * The notice path fetches notice data, checks its time window, loads a scaled image with Picasso
 * and shows it in a dialog.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sohu.kuaizhan.wrapper.Constants;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.navi.typeface.TypeFaceManager;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Notice;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.NoticeUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页面
 */
public class MainActivity extends BasePushActivity {
    // Picasso 只弱引用 Target, 由这里持有直到图片加载完
    private Target mNoticeTarget;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirstShowPage = true;

        // Version check runs on every create, before the entry path is chosen.
        if (VersionUtils.shouldCheck(this)) {
            VersionUtils.checkVersion(this, false);
        }

        // The ad URL wins when both extras are present; only the plain launch path requests the
        // top bar and notice.
        String adUrl = getIntent().getStringExtra(Constants.EXTRA_AD_URL);
        if (adUrl != null) {
            // 开屏广告点击
            mSource = 1;
            loadUrl(adUrl);
        } else {
            String targetUrl = getIntent().getStringExtra("INTENT_KEY_TARGET_URL");
            if (targetUrl != null) {
                // 从推送点击进入
                mSource = 0;
                loadUrl(targetUrl);
            } else {
                mSource = 2;
                // 加载首页
                loadHomePage();
                // 请求顶bar信息
                requestTopBarInfo();
                // 请求公告信息
                if (NoticeUtils.shouldCheck(this)) {
                    requestNoticeInfo();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redelivered intent without a target URL is ignored, so the current page stays.
        if (intent.getExtras() != null) {
            String targetUrl = intent.getExtras().getString("INTENT_KEY_TARGET_URL");
            if (targetUrl != null) {
                mSource = 0;
                loadUrl(targetUrl);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadPushUrl(SendPushUrlEvent event) {
        if (event.url != null) {
            // isActive is static and written by any BasePushActivity, so SHOW means some such
            // screen last resumed, not necessarily this one. Otherwise a new intent carries the
            // URL, to be read in onCreate or onNewIntent.
            if(isActive == SHOW) {
                mSource = 0;
                loadUrl(event.url);
            } else {
                Intent jumpSelfIntent = new Intent(this, MainActivity.class);
                jumpSelfIntent.putExtra("INTENT_KEY_TARGET_URL", event.url);
                startActivity(jumpSelfIntent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Calls clean on the shared typeface manager before the superclass unregisters from
        // EventBus.
        TypeFaceManager.getInstance().clean();
        super.onDestroy();
    }

    private void requestNoticeInfo() {
        FSApi.getHttpClient().getService(ApplicationService.class)
                .getNotice(KZApplication.getInstance().getSiteId())
                .enqueue(new ResultCallback<Notice>() {
                    @Override
                    public void onSuccess(final Notice data) {
                        // A null body or an empty image URL means there is nothing to show.
                        if (data == null || TextUtils.isEmpty(data.noticeUrl)){
                            return;
                        }
                        // 检查时间
                        long currentTime = System.currentTimeMillis();
                        // Shown only inside its window, both ends inclusive, compared against
                        // System.currentTimeMillis.
                        if (currentTime < data.startTime || currentTime > data.endTime) {
                            return;
                        }
                        // 公告图片的目标尺寸，根据屏幕宽度得到
                        int reqWidth = KZApplication.getInstance().mScreenWidth - DisplayUtil.dip2px(MainActivity.this, 50) * 2;
                        int reqHeight = (int) (reqWidth * 1.23);

                        Picasso
                                .with(MainActivity.this)
                                .load(data.noticeUrl)
                                .resize(reqWidth, reqHeight)
                                .into(mNoticeTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        if (null != bitmap) {
                                            // The check time is recorded only after a bitmap
                                            // arrives, so a failed load records nothing.
                                            NoticeUtils.setCheckTime(MainActivity.this);
                                            DialogUtils.showNoticeDialog(MainActivity.this, bitmap, data, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Tapping the dialog loads the notice link into this
                                                    // screen.
                                                    loadUrl(data.notice_link);
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                    }
                });
    }
}
