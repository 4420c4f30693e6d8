/*
 * Robolectric tests of the share sheet and of login and logout made through the page's script
 * bridge, with a SiteServer rule answering HTTP. Bridge.exec makes the page's calls, and share
 * requests are answered through the web view's last JavaScript callback. The WeChat SDK's replies
 * reach the app through WXEntryActivity, which is found among the application's started intents
 * and is followed by a pause and resume of the main activity. Results are checked in what the SDK
 * classes record, in cookies, in the clipboard and in the URL the main screen loads.
 */
package com.sohu.kuaizhan.wrapper.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.GridView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sohu.kuaizhan.wrapper.Bridge;
import com.sohu.kuaizhan.wrapper.Pages;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.z9242443499.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J18: the share sheet and its channels; J19: WeChat login and logout. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndLoginTest {
    /**
     * The share info the page returns when asked; its title, url and desc each turn up in a
     * different channel's output below.
     */
    private static final String PAGE_SHARE = "{\"title\":\"Article\",\"url\":\"http://site.example/a\",\"desc\":\"About it\"}";
    @Rule
    public final SiteServer site = new SiteServer();

    /** Opens the sheet as the page's share action without content does: the app asks the page for its share info. */
    private GridView openSheet(MainActivity main) throws Exception {
        // Resetting first means the dialog awaited below is the sheet opened by this call, not one
        // left over from an earlier pick.
        ShadowDialog.reset();
        new Bridge(main).exec("share", "{}");
        // Answering the web view's last JavaScript evaluation with PAGE_SHARE supplies the content
        // that the sheet's channels send.
        shadowOf(Pages.webView(main)).getLastEvaluatedJavascriptCallback().onReceiveValue(PAGE_SHARE);
        SiteServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
    }

    private static void pick(GridView sheet, int position) {
        // The adapter supplies the item's view for the click, and the position also serves as the
        // row id.
        sheet.performItemClick(sheet.getAdapter().getView(position, null, sheet), position, position);
    }

    @Test
    public void sheetOffersTheConfiguredChannelsAndEachSendsThePageContent() throws Exception {
        // The share config gives one id to each of three channels; with it, the sheet has six
        // entries, with WeChat at position 1.
        site.json("/app/config/share/9242443499?share=all", "{\"weixin_id\":\"wx1\",\"weibo_id\":\"wb1\",\"qq_id\":\"qq1\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView sheet = openSheet(main);
        assertEquals(6, sheet.getAdapter().getCount());
        assertEquals(main.getString(R.string.share_weixin), ((ShareItem) sheet.getAdapter().getItem(1)).shareName);

        // Each later pick opens a fresh sheet through openSheet, and each check reads the last
        // entry the SDK class recorded.
        pick(sheet, 1);
        SendMessageToWX.Req wechat = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wechat.scene);
        assertEquals("Article", wechat.message.title);
        pick(openSheet(main), 2);
        // The Weibo text is the title and the URL joined by a space; next, the QQ summary is desc,
        // and position 5 puts the URL on the clipboard.
        assertEquals("Article http://site.example/a", WeiboShareSDK.sentTexts.get(WeiboShareSDK.sentTexts.size() - 1));
        pick(openSheet(main), 3);
        assertEquals("About it", Tencent.sharedToQQ.get(Tencent.sharedToQQ.size() - 1).getString("summary"));
        pick(openSheet(main), 5);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://site.example/a", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // a later start shares with the cached channels even when the server does not answer
        site.close();
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(6, openSheet(later).getAdapter().getCount());
    }

    @Test
    public void weixinLoginSetsTheTokenCookieAndLoadsTheRedirect() throws Exception {
        // The login endpoint answers with a bare JSON string, which later shows up as the
        // access_token cookie.
        site.json("/club/apiv1/union/app-wx-login", "\"tokW\"");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        new Bridge(controller.get()).exec("weixin_login", "{\"appid\":\"wx1\",\"redirect\":\"http%3A%2F%2Fsite.example%2Fme\"}");
        SendAuth.Req auth = (SendAuth.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertEquals("snsapi_userinfo", auth.scope);

        // the host's part: WeChat's answer starts the entry activity, then the main page comes back
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!WXEntryActivity.class.getName().equals(answer.getComponent().getClassName())) {
            answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The entry activity finishes itself once it has handled the answer.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        controller.pause().resume();
        SiteServer.waitFor(() -> "http://site.example/me".equals(Pages.loaded(controller.get())));
        // The login request posts the site id followed by the code from the authorization answer.
        assertTrue(site.received("app-wx-login").get(0).getBody().readUtf8().startsWith("site_id=9242443499&code="));
        assertTrue(CookieManager.getInstance().getCookie("http://site.example/").contains("access_token=tokW"));

        new Bridge(controller.get()).exec("logout", "{\"redirect\":\"site.example/bye\"}");
        assertNull(CookieManager.getInstance().getCookie("http://site.example/"));
        assertEquals("http://site.example/bye", Pages.loaded(controller.get()));
    }

    @Test
    public void failedLoginLeavesNoCookie() throws Exception {
        // No answer is set for the login endpoint, so the server replies 404.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        new Bridge(controller.get()).exec("weixin_login", "{\"appid\":\"wx1\",\"redirect\":\"http%3A%2F%2Fsite.example%2Fme\"}");
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!WXEntryActivity.class.getName().equals(answer.getComponent().getClassName())) {
            answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        controller.pause().resume();
        SiteServer.waitFor(() -> !site.received("app-wx-login").isEmpty());
        // After the request has been seen, one more idle lets the app handle the failed response
        // before the cookie is checked.
        SiteServer.waitFor(() -> true);
        assertNull(CookieManager.getInstance().getCookie("http://site.example/"));
    }
}
