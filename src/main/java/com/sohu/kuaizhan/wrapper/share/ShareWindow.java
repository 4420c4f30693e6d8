/*
 * Shows a dialog pinned to the bottom of the screen with a grid of share targets, and passes each
 * tap to the matching platform helper. The constructor first builds the item list from the config.
 * It registers a helper for each platform whose id is non-empty, then inflates the grid with an
 * adapter over that same list, so a grid position indexes straight into mShareItemList. A tap
 * reads the item's shareType, runs the Weixin, Weibo, QQ or clipboard action, and then dismisses
 * the dialog. The copy-link item is added unconditionally, so the grid is never empty.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sohu.kuaizhan.wrapper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom sharing window.
 */
public class ShareWindow extends Dialog implements AdapterView.OnItemClickListener {

    public static final String TAG = "CustomSharePopupWindow";

    private Activity mActivity;
    /**
     * Ordered share entries. The grid adapter is built over this list, so its order is the
     * on-screen order, and onItemClick relies on that.
     */
    private List<ShareItem> mShareItemList;

    private ShareContent mShareContent;
    private ShareConfig mShareConfig;

    /**
     * Each helper is created only when its platform id is set and stays null otherwise. In that
     * case the matching items are absent too, so taps never reach a null helper.
     */
    private WeixinShareUtil mWeixinShare;
    /**
     * Result of the Weibo register call. A null value makes performSinaShare show a toast instead
     * of sharing.
     */
    private IWeiboShareAPI mWeiboShareApi;
    private QQShareUtil mQQShare;
    private WeiboShareUtil mWeiboShare;

    /**
     * @param activity,      the context that call us.
     * @param shareConfig,   config of all platforms.
     * @param shareContent,  content of sharing.
     */
    public ShareWindow(Activity activity, ShareConfig shareConfig, ShareContent shareContent) {
        super(activity, R.style.ShareDialog);
        this.mActivity = activity;
        this.mShareConfig = shareConfig;
        this.mShareContent = shareContent;
        this.mShareItemList = new ArrayList<>();
        // Items must be built before initView, because the adapter is created over this list.
        initShareItems(mShareItemList);

        initView(mActivity);
    }

    /**
     * Appends items in a fixed order: Moment and Weixin, then Weibo, then QQ and QZone, each group
     * only when its id is non-empty, and the copy-link item last in every case. With only qqId
     * set, for example, the list is QQ, QZone, copy link.
     */
    private void initShareItems(List<ShareItem> list) {
        if (!TextUtils.isEmpty(mShareConfig.weiXinId)) {
            ShareItem shareFriendCircleItem = new ShareItem(R.drawable.share_moment, mActivity.getString(R.string.share_friend_circle), ShareItem.MOMENT);
            ShareItem shareWeChatItem = new ShareItem(R.drawable.share_wechat, mActivity.getString(R.string.share_weixin), ShareItem.WEIXIN);
            list.add(shareFriendCircleItem);
            list.add(shareWeChatItem);
            mWeixinShare = new WeixinShareUtil();
            mWeixinShare.register(this.mActivity, this.mShareConfig);
        }

        if (!TextUtils.isEmpty(mShareConfig.weiboId)) {
            ShareItem weiboShareItem = new ShareItem(R.drawable.share_weibo, mActivity.getString(R.string.share_weibo), ShareItem.WEIBO);
            list.add(weiboShareItem);
            mWeiboShare = new WeiboShareUtil();
            mWeiboShareApi = mWeiboShare.register(mActivity, mShareConfig);
        }

        if (!TextUtils.isEmpty(mShareConfig.qqId)) {
            ShareItem qqShareItem = new ShareItem(R.drawable.share_qq, mActivity.getString(R.string.share_qq), ShareItem.QQ);
            ShareItem qqSpaceShareItem = new ShareItem(R.drawable.share_qzone, mActivity.getString(R.string.share_qq_space), ShareItem.QZONE);
            list.add(qqShareItem);
            list.add(qqSpaceShareItem);
            mQQShare = new QQShareUtil();
            mQQShare.register(mActivity, mShareConfig);
        }

        ShareItem copyLinkItem = new ShareItem(R.drawable.share_copy_link, mActivity.getString(R.string.share_link), ShareItem.COPY_LINK);
        list.add(copyLinkItem);
    }

    private void initView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.share, null);
        GridView shareGridView = (GridView) rootView.findViewById(R.id.gv_share);
        ShareGridAdapter shareGridAdapter = new ShareGridAdapter(context, mShareItemList);
        shareGridView.setAdapter(shareGridAdapter);
        // The dialog itself receives grid taps and handles them in onItemClick.
        shareGridView.setOnItemClickListener(this);
        this.setContentView(rootView);
    }

    /**
     * Anchors the window to the bottom of the screen at full width and content height. The window
     * attributes are changed before super.show is called.
     */
    @Override
    public void show() {
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        super.show();
    }

    /**
     * Copy link to clipboard.
     */
    private void copyToClipboard() {
        // Puts the share url on the primary clip as plain text labelled "text" and confirms with a
        // short toast.
        ClipboardManager cpm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cpm.setPrimaryClip(ClipData.newPlainText("text", mShareContent.url));
        Toast.makeText(mActivity, "复制链接成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * Perform weixin sharing.
     */
    private void performWeixinShare(int shareType) {
        mWeixinShare.share(mShareContent, shareType);
    }

    /**
     * Perform Sina Weibo sharing.
     */
    private void performSinaShare() {
        if (mWeiboShareApi != null) {
            mWeiboShare.share(mActivity, mShareConfig, mShareContent);
        } else {
            Toast.makeText(mActivity, "微博客户端未安装", Toast.LENGTH_SHORT).show();
        }
    }

    private void performQQShare(int shareType) {
        // Any type other than QQ or QZONE does nothing here.
        if (shareType == ShareItem.QQ) {
            mQQShare.shareToQQ(mActivity, mShareContent);
        } else if (shareType == ShareItem.QZONE) {
            mQQShare.shareToQZone(mActivity, mShareContent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly into mShareItemList because the adapter shows that list in
        // the same order.
        ShareItem item = mShareItemList.get(position);
        switch (item.shareType) {
            case ShareItem.MOMENT:
                performWeixinShare(ShareItem.MOMENT);
                break;
            case ShareItem.WEIXIN:
                performWeixinShare(ShareItem.WEIXIN);
                break;
            case ShareItem.WEIBO:
                performSinaShare();
                break;
            case ShareItem.QQ:
                performQQShare(ShareItem.QQ);
                break;
            case ShareItem.QZONE:
                performQQShare(ShareItem.QZONE);
                break;
            case ShareItem.COPY_LINK:
                copyToClipboard();
                break;
            default:
                break;
        }
        // Dismissed after every tap, including the Weibo toast path and unknown types.
        this.dismiss();
    }
}
