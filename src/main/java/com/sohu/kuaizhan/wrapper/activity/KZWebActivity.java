/*
 * Hosts the app's web pages in a Cordova web view placed inside a swipe-to-refresh container, with
 * the toolbar, drawer and navigation bars coming from BaseNaviActivity. onCreate must run
 * loadConfig, makeCordovaInterface, createViews and init in that order, because the web view is
 * built from the parsed preferences and plugin entries. Page events from the web view come back
 * through the Cordova interface into onMessage, which drives the loading dialog, the network-error
 * view, the home-page check, the navigation bar and URL registration. Back handling, sharing,
 * WeChat login and cookie-based push user-id registration all read the same shared fields.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.engine.KZWebViewEngine;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenu;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.NaviInfo;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuConstants;
import com.sohu.kuaizhan.wrapper.navi.typeface.TypeFaceManager;
import com.sohu.kuaizhan.wrapper.plugins.login.WeiXin;
import com.sohu.kuaizhan.wrapper.plugins.share.KZShare;
import com.sohu.kuaizhan.wrapper.plugins.toolbar.KZToolBar;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.model.UserInfo;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.utils.ViewUtils;
import com.sohu.kuaizhan.wrapper.widget.SwipeRefresh;
import com.sohu.kuaizhan.wrapper.xwalk.engine.XWalkCordovaView;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.utils.StringUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.ProgressChangedListener;
import org.apache.cordova.plugins.sdk.KZAppApi;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class KZWebActivity extends BaseNaviActivity implements KZAppApi, KZToolBar
        .KZToolBarEventHandler {

    /**
     * Where the activity was opened from. onBackPressed treats any value other than SOURCE_NORMAL
     * as a one-time case: the first back press switches to normal and loads the home page.
     */
    protected static final int SOURCE_PUSH = 0;

    protected static final int SOURCE_AD = 1;

    protected static final int SOURCE_NORMAL = 2;

    /**
     * Values of mPageType. PAGE_HOME makes a back press show the exit dialog instead of navigating
     * back in history.
     */
    private static final int PAGE_HOME = 1;

    private static final int PAGE_OTHER = 2;

    /**
     * Log tag used only for the push user-id registration messages.
     */
    public static final String PUSH_TAG = "mqtt";

    public static String TAG = KZWebActivity.class.getSimpleName();

    /**
     * Static main-looper handler, so showing and dismissing the loading dialog runs on the main
     * thread whichever thread onMessage is called from.
     */
    static Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected CordovaInterfaceImpl cordovaInterface;

    protected CordovaWebView appView;

    protected ArrayList<PluginEntry> pluginEntries;

    protected CordovaPreferences preferences;

    protected int mSource = SOURCE_NORMAL;

    /**
     * While true, the placeholder image covers the page and the loading dialog is not shown. It is
     * cleared at the first progress above 25, on a load error or when a page finishes.
     */
    protected boolean mFirstShowPage = false;

    KZShare mKZShare;

    View mNetErrorBackView;

    /**
     * Set by setCommNav. onCommSearch sends OK and onCommDrawer sends ERROR on it, both with
     * keep-callback, so the same JS callback receives every later tap.
     */
    private CallbackContext mCallbackContext;

    /**
     * True while a navigation-info request is in flight, so page starts that follow one another do
     * not send duplicate requests.
     */
    private boolean mHasRequested = false;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState The bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.i(TAG, "Apache Cordova native platform version 4.1.1 is starting");

        // Preferences and plugin entries must exist before init, which passes them to the web view
        // and its engine.
        loadConfig();

        cordovaInterface = makeCordovaInterface();
        if (savedInstanceState != null) {
            // Saved plugin state is restored into the interface before init builds the web view.
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }

        createViews();

        init();

    }

    @Override
    protected void onNeedLoad(String url) {
        loadUrl(url);
    }

    @Override
    protected void onNeedLoadHomeUrl() {
        loadHomePage();
    }

    @Override
    protected void onNeedRefresh() {
        // Reloads the current URL directly, skipping loadUrl's http check and its hiding of the
        // error view.
        appView.loadUrl(appView.getUrl());
    }

    @Override
    protected void onNeedShare() {
        share();
    }

    @Override
    protected void onNeedGoBack() {
        goBack();
    }

    @Override
    protected void onGoSetting() {
        startActivity(new Intent(this, SettingActivity.class));
    }

    @Override
    protected void onCommSearch() {
        if (mCallbackContext != null) {
            PluginResult result = new PluginResult(PluginResult.Status.OK);
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
    }

    @Override
    protected void onCommDrawer() {
        if (mCallbackContext != null) {
            // The drawer event is told apart from the search event on the JS side only by the
            // ERROR status. The message is empty.
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "");
            result.setKeepCallback(true);
            mCallbackContext.sendPluginResult(result);
        }
    }

    @Override
    protected void onInitToolBar() {
        mKZToolbar.init(this);
        mKZToolbar.initDrawer(mDrawer, mDrawerListView);
        initMenu();
    }

    @Override
    protected void onUserLogin(String siteUrl) {
        String publicLogin;
        if (siteUrl.endsWith("/")) {
            publicLogin = siteUrl + "auth/me";
        } else {
            publicLogin = siteUrl + "/auth/me";
        }
        loadUrl(publicLogin);
    }

    public String getUrl() {
        return appView.getUrl();
    }

    /**
     * Builds five native popup items in the order home, personal center, refresh, share, setting.
     * Their ids are what onNativePopMenuItemClicked matches on.
     */
    @Deprecated
    private void initMenu() {
        KZPopMenu popMenu = new KZPopMenu();
        popMenu.menus = new ArrayList<>();

        KZPopMenuItem share = new KZPopMenuItem();
        share.id = PopupMenuConstants.ID_MENU_SHARE;
        share.name = "分享页面";
        share.iconRes = R.drawable.kz_sdk_menu_item_share;

        KZPopMenuItem refreshMenu = new KZPopMenuItem();
        refreshMenu.id = PopupMenuConstants.ID_MENU_REFRESH;
        refreshMenu.name = "刷新页面";
        refreshMenu.iconRes = R.drawable.kz_sdk_menu_item_refresh;

        KZPopMenuItem personCenter = new KZPopMenuItem();
        personCenter.id = PopupMenuConstants.ID_MENU_PERSONAL_CENTER;
        personCenter.name = "个人中心";
        personCenter.iconRes = R.drawable.kz_sdk_menu_item_personal_center;

        KZPopMenuItem home = new KZPopMenuItem();
        home.id = PopupMenuConstants.ID_MENU_GO_HOME;
        home.name = "回到首页";
        home.iconRes = R.drawable.kz_sdk_menu_item_home;


        KZPopMenuItem setting = new KZPopMenuItem();
        setting.id = PopupMenuConstants.ID_MENU_SETTING;
        setting.name = getString(R.string.settings);
        setting.iconRes = R.drawable.ic_setting;

        popMenu.menus.add(home);
        popMenu.menus.add(personCenter);
        popMenu.menus.add(refreshMenu);
        popMenu.menus.add(share);
        popMenu.menus.add(setting);

        mKZToolbar.setNativePopMenu(popMenu.menus);
    }

    @Override
    public void onActionBack() {
        goBack();
    }

    @Override
    public void onNativePopMenuItemClicked(KZPopMenuItem item) {
        // Each id is tested by its own if, so the item id must be non-null. Only the branch whose
        // constant matches does anything.
        if (item.id.equals(PopupMenuConstants.ID_MENU_SHARE)) {
            share();
        }
        if (item.id.equals(PopupMenuConstants.ID_MENU_PERSONAL_CENTER)) {
            // The personal-center URL is built from the home page the same way onUserLogin builds
            // it from the site URL.
            String url = KZApplication.getInstance().getHomePage(false);
            String personCenter;
            if (url.endsWith("/")) {
                personCenter = url + "auth/me";
            } else {
                personCenter = url + "/auth/me";
            }
            LogUtils.d(personCenter);
            loadUrl(personCenter);
        }
        if (item.id.equals(PopupMenuConstants.ID_MENU_REFRESH)) {
            appView.loadUrl(appView.getUrl());
        }

        if (item.id.equals(PopupMenuConstants.ID_MENU_GO_HOME)) {
            loadHomePage();
        }

        if (item.id.equals(PopupMenuConstants.ID_MENU_SETTING)) {
            onGoSetting();
        }
    }

    /**
     * Used both from onCreate and from reload when appView is null. An existing view is destroyed
     * and removed from mSwipe first, so repeated calls never leave two web views in the container.
     */
    protected void init() {
        // Manually initialize the real WebView
        if (appView != null) {
            appView.handleDestroy();
            mSwipe.removeView(appView.getView());
            appView = null;
        }

        appView = makeWebView();
        // Cordova init runs only once per view, with the interface, plugins and preferences
        // prepared earlier.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        appView.getView().setId(R.id.cordova_id);

        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mSwipe.setTarget(appView.getView());
        mSwipe.addView(appView.getView());
        // Pull-to-refresh stays off until onMessage receives onPageStarted.
        mSwipe.setEnabled(false);

        if (appView.getView() instanceof XWalkCordovaView) {
            mDrawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Fix the drawer with the x-wal view
                    mDrawer.bringChildToFront(drawerView);
                    // The layout is requested after bringChildToFront so the new drawing order
                    // takes effect during the slide.
                    mDrawer.requestLayout();
                }
            });
        }

        // The share helper is bound to this web view. A re-init replaces it, and share() must not
        // be called before init.
        mKZShare = KZShare.create(appView, this);

        // Setup plugin context for the cordovaInterface

        cordovaInterface.onCordovaInit(appView.getPluginManager());
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device locale.
        // "Media" or "MEDIA" makes the volume keys control the music stream.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        ((KZWebViewEngine) appView.getEngine()).setProgressChangedListener(new ProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Past 25 percent progress, the first page fades the placeholder out over 500 ms
                // and then removes it from layout. Later pages just dismiss the loading dialog, so
                // it closes before the page has finished.
                if (progress > 25) {
                    if (mFirstShowPage) {
                        mFirstShowPage = false;
                        mPlaceHolderImageView.animate().alphaBy(1f).alpha(0f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPlaceHolderImageView.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        dismissLoading();
                    }
                }

            }
        });
    }

    /**
     * Parses the Cordova config, then overlays the launching intent's extras on the preferences,
     * so an extra with the same name overrides the configured value.
     */
    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        Config.init(this);
    }

    protected void createViews() {

        // The error view covers the main view. Tapping it loads the home page rather than retrying
        // the page that failed.
        mNetErrorBackView = NetworkUtils.getNetUnavilableView(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomePage();
            }
        });

        mMainView.addView(mNetErrorBackView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mLoadingDialog = LoadingUtils.createRefreshDialog(this, true);
        // A pull on the swipe container calls reload, and the refresh indicator is closed later by
        // the page-finished or error message.
        mSwipe.setOnRefreshListener(new SwipeRefresh.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });


    }

    /**
     * Overridable factory. The default wraps the engine chosen by makeWebViewEngine from the
     * preferences.
     */
    protected CordovaWebView makeWebView() {
        return new CordovaWebViewImpl(makeWebViewEngine());
    }

    protected CordovaWebViewEngine makeWebViewEngine() {
        return CordovaWebViewImpl.createEngine(this, preferences);
    }

    protected CordovaInterfaceImpl makeCordovaInterface() {
        // Every message the Cordova interface receives is forwarded to this activity's onMessage,
        // and its return value is passed back.
        return new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return KZWebActivity.this.onMessage(id, data);
            }
        };
    }

    /**
     * Passed to the web view on pause and resume. It is re-read from the KeepRunning preference,
     * default true, on each loadUrl and reload.
     */
    boolean keepRunning = true;

    @Override
    protected void onPause() {
        super.onPause();
        LOG.d(TAG, "Paused the activity.");
        if (this.appView != null) {
            boolean keepRunning = this.keepRunning;
            this.appView.handlePause(keepRunning);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LOG.d(TAG, "Resumed the activity.");
        if (this.appView == null) {
            return;
        }
        // Force window to have focus, so application always
        // receive user input.
        this.getWindow().getDecorView().requestFocus();

        this.appView.handleResume(this.keepRunning);

        //handle wechat auth
        SendAuth.Resp resp;
        // A pending WeChat auth response is turned into a Bundle and handed to the web view once
        // the activity resumes.
        if ((resp = WeiXin.getWXAuthResp()) != null) {
            LogUtils.d("        //wx auth resp su");
            Bundle b = new Bundle();
            resp.toBundle(b);
            WeiXin.onWXAuthResult(this.appView, b);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LOG.d(TAG, "Stopped the activity.");
        if (this.appView == null) {
            return;
        }

        this.appView.handleStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LOG.d(TAG, "Started the activity.");
        if (this.appView == null) {
            return;
        }

        this.appView.handleStart();
    }

    /**
     * Called when the activity is to be shut down.
     * Plugins receive this call in Plugin.onDestroy()
     */
    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");
        super.onDestroy();

        if (this.appView != null) {
            appView.handleDestroy();
        }
    }

    /**
     * The request code is recorded before launching, so the Cordova interface can match the result
     * delivered to onActivityResult.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        this.cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * 加载APP首页Url
     */

    public void loadHomePage() {
        // Clears the history, so back navigation cannot return to pages visited before going home.
        loadUrl(KZApplication.getInstance().getHomePage(false), true);
    }

    private String mLoadingUrl = "";

    /**
     * Loads the url, falling back to the home page for non-http urls.
     *
     * @param url
     * @param clearHistory
     */

    public void loadUrl(String url, boolean clearHistory) {
        // Any URL starting with "http", which includes https, is loaded. Anything else sends the
        // user to the home page instead.
        if (!url.startsWith("http")) {
            loadHomePage();
        } else {
            // Remembered so onNavigationAttempt can decide whether the navigation needs URL
            // registration. It is cleared once the title, finish or error message arrives.
            mLoadingUrl = url;
            hideNetErrorBack();
            keepRunning = preferences.getBoolean("KeepRunning", true);
            if (clearHistory) {
                appView.getEngine().clearHistory();
            }
            appView.loadUrl(url);
        }
    }


    public void loadUrl(String url) {
        loadUrl(url, false);
    }

    /**
     * If the web view is missing, it is rebuilt before the current URL is reloaded.
     */
    public void reload() {
        hideNetErrorBack();
        if (appView == null) {
            init();
        }
        appView.loadUrl(appView.getUrl());
        keepRunning = preferences.getBoolean("KeepRunning", true);
    }

    protected void onSaveInstanceState(Bundle outState) {
        // Cordova plugin state is written into the bundle before the superclass saves its own
        // state.
        this.cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the system when the device configuration changes while your activity is running.
     *
     * @param newConfig The new device configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.appView != null) {
            PluginManager pm = this.appView.getPluginManager();
            if (pm != null) {
                pm.onConfigurationChanged(newConfig);
            }
            // The popup menu is dismissed on rotation only when mCurrentNavi is 0, the same
            // condition setActionBarTitle uses for the toolbar.
            if (mCurrentNavi == 0) {
                if (mKZToolbar != null) {
                    mKZToolbar.dissmissPopMenu();
                }
            }
        }
    }

    public KZToolBar getToolBar() {
        return mKZToolbar;
    }

    @Override
    @Deprecated
    public void setActionBarTitle(String title) {
        if (mCurrentNavi == 0) {
            mKZToolbar.setTitle(title);
        }
    }

    /**
     * Volatile because it is written both here and from the asynchronous JavaScript result in
     * getPageType, and read in onBackPressed.
     */
    private volatile int mPageType;


    /**
     * Dispatches web view events by id and always returns null. The data argument must be a
     * JSONObject for title and error events and a String URL for navigation attempts.
     */
    public Object onMessage(String id, Object data) {
        if ("onPageStarted".equals(id)) {

            // Every new page starts as not-home. The real type is decided later from the URL and
            // the page's own info.
            mPageType = PAGE_OTHER;
            mSwipe.setEnabled(true);

            if (!mSwipe.isRefreshing() && !mFirstShowPage) {
                showLoading();
            }

            // Asks for navigation data on each page start. requestTopBarInfo does nothing once the
            // data exists or a request is in flight.
            requestTopBarInfo();
        }

        if ("onReceivedTitle".equals(id)) {
            getPageType(false);

            // Registration uses mLoadingUrl, so it must run before that field is cleared. Both
            // pending values are dropped whether or not registration ran.
            if (mRegisterUrlFlag) {
                registerUrl(appView.getUrl(), mLoadingUrl);
            }
            mRegisterUrlFlag = false;
            mLoadingUrl = "";

            handleNaviChange(appView.getUrl());

            JSONObject jsonObject = (JSONObject) data;
            try {
                setActionBarTitle(jsonObject.getString("title"));
                setTopBarText(((WebView) appView.getView()).getTitle());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Uses id.equals, so id must be non-null here. Error code -10 is ignored without touching
        // the UI, and a missing errorCode also returns early.
        if (id.equals("onReceivedError")) {
            JSONObject jsonObject = (JSONObject) data;
            try {
                if (jsonObject.getInt("errorCode") == -10) {
                    // URL协议处理,不需要刷新界面
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // A pull refresh is closed as failed, and otherwise the loading dialog is closed. In
            // both cases the error view is then shown.
            if (mSwipe.isRefreshing()) {
                closeSwipeRefresh(false);
            } else {
                dismissLoading();
            }
            showNetErrorBack();

            mLoadingUrl = "";
            mRegisterUrlFlag = false;
            if (mFirstShowPage) {
                mFirstShowPage = false;
                mPlaceHolderImageView.setVisibility(View.GONE);
            }

        } else {
            // Page-finished and navigation-attempt messages are handled only when the id is not an
            // error.
            if ("onPageFinished".equals(id)) {
                getPageType(true);

                setActionBarTitle(((WebView) appView.getView()).getTitle());
                closeSwipeRefresh(true);
                dismissLoading();
                registerUserId();
                // Navigation state is refreshed after a back press only once the finished page
                // differs from the URL left. For example, backing from ".../b" and finishing on
                // ".../a" updates the bar. A finish still reporting ".../b" keeps the flag for the
                // next finish.
                if (mGoBackFlag && !TextUtils.equals(mGoBackUrl, appView.getUrl())) {
                    mGoBackFlag = false;
                    handleNaviChange(appView.getUrl());
                    setTopBarText(((WebView) appView.getView()).getTitle());
                    mGoBackUrl = "";
                }

                mLoadingUrl = "";
                mRegisterUrlFlag = false;

                // Reported after the pending registration fields are cleared, using the URL the
                // web view actually finished on.
                notifyUrl(appView.getUrl());

                if (mFirstShowPage) {
                    mFirstShowPage = false;
                    mPlaceHolderImageView.setVisibility(View.GONE);
                }
            }

            if (id.equals("onNavigationAttempt")) {
                mPageType = PAGE_OTHER;
                // Registration is flagged only for an explicit loadUrl whose target isInMainUrl
                // accepts.
                if (!TextUtils.isEmpty(mLoadingUrl) && isInMainUrl(mLoadingUrl)) {
                    mRegisterUrlFlag = true;
                }

                // The loading dialog appears only for http targets and never while the placeholder
                // is showing.
                if (((String) data).startsWith("http") && !mFirstShowPage) {
                    showLoading();
                }

            }
        }

        return null;
    }

    /**
     * First sets the page type by comparing the normalized current URL with the normalized home
     * URL, treating a null on either side as not-home. With checkJsInfo, the page's own page_info
     * result can then overwrite that type asynchronously.
     */
    private void getPageType(boolean checkJsInfo) {
        String currentUrl = StringUtils.handleUrl(appView.getUrl());
        String homePageUrl = StringUtils.handleUrl(KZApplication.getInstance().getHomePage(false));
        if (currentUrl == null || homePageUrl == null) {
            mPageType = PAGE_OTHER;
        } else if (!currentUrl.equals(homePageUrl)) {
            mPageType = PAGE_OTHER;
        } else {
            mPageType = PAGE_HOME;
        }
        if (checkJsInfo) {
            appView.getEngine().evaluateJavascript("SOHUZ.api.page_info()", new
                    ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String result) {
                            // A missing result or the literal "null" means the page gives no info,
                            // so the page type and the SDK share data are reset.
                            if (result == null || result.equalsIgnoreCase("null")) {
                                reset();
                                return;
                            }
                            try {
                                JSONObject json = new JSONObject(result);
                                LogUtils.d(result);
                                String siteName = "";
                                if (mNaviData != null) {
                                    siteName = mNaviData.siteName;
                                }

                                boolean isIndexPage = json.getBoolean("is_index_page");
                                int pageType = json.getInt("page_type");
                                String siteUrl = json.getString("site_url");
                                String siteNameGet = json.getString("site_name");
                                String siteUrlHandled = StringUtils.handleUrl(siteUrl);
                                String homeUrlHandled = StringUtils.handleUrl(KZApplication
                                        .getInstance().getHomePage(false));
                                // Home requires an index page with page_type 0 whose normalized
                                // site_url equals the home page. When the navigation data has a
                                // site name, site_name must match it too.
                                boolean isHomePage = isIndexPage && pageType == 0 &&
                                        siteUrlHandled.equals(homeUrlHandled);

                                if (!TextUtils.isEmpty(siteName)) {
                                    isHomePage = isHomePage && siteName.equals(siteNameGet);
                                }
                                if (isHomePage) {
                                    mPageType = PAGE_HOME;
                                    String currentUrl = StringUtils.handleUrl(appView.getUrl());
                                    // When the page is home but was reached through a different
                                    // URL, the first navigation menu item pointing at that URL is
                                    // retargeted to site_url and reported. The loop stops at that
                                    // first match.
                                    if (currentUrl.equals(siteUrlHandled)) {
                                        return;
                                    }

                                    if (mNaviData == null) {
                                        return;
                                    }
                                    for (int i = 0; i < mNaviData.navaDataDetail.menuItemList
                                            .size(); i++) {
                                        MenuItem item = mNaviData.navaDataDetail.menuItemList.get
                                                (i);
                                        String menuUrl = StringUtils.handleUrl(item.jumpUrl);
                                        if (currentUrl.equals(menuUrl)) {
                                            item.jumpUrl = siteUrl;
                                            notifyUrl(siteUrl);
                                            return;
                                        }
                                    }

                                } else {
                                    reset();
                                }
                            } catch (NullPointerException | JSONException e) {
                                mPageType = PAGE_OTHER;
                            }

                        }
                    });
        }
    }

    /**
     * Posted to the main thread. Pull-to-refresh is turned off so the error view cannot be
     * refreshed from underneath it.
     */
    private void showNetErrorBack() {
        //回到主线程
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mSwipe != null && mSwipe.isEnabled()) {
                    mSwipe.setEnabled(false);
                }
                if (!ViewUtils.getVisible(mNetErrorBackView)) {
                    ViewUtils.setVisible(mNetErrorBackView, true);
                }
            }
        });
    }

    private void hideNetErrorBack() {
        if (ViewUtils.getVisible(mNetErrorBackView)) {
            ViewUtils.setVisible(mNetErrorBackView, false);
        }
    }

    /**
     * The isShowing check runs inside the posted task, so repeated calls show the dialog at most
     * once.
     */
    private void showLoading() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
                    mLoadingDialog.show();
                }
            }
        });
    }

    private void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    /**
     * Set in onBackPressed just before a history back. onPageFinished clears them once a different
     * URL has loaded.
     */
    private boolean mGoBackFlag = false;
    private String mGoBackUrl = "";

    /**
     * Does nothing unless a pull refresh is active. The success flag is passed through to the
     * refresh widget.
     */
    private void closeSwipeRefresh(boolean success) {
        if (mSwipe != null && mSwipe.isRefreshing()) {
            mSwipe.onRefreshingComplete(success);
        }
    }

    /**
     * Set on a navigation attempt for a main URL and consumed when the title arrives. Error and
     * finish clear it, so registration happens at most once per load.
     */
    private boolean mRegisterUrlFlag = false;


    /*
    * 以下方法是用户的微信信息的获取和返回
     */

    @Override
    public void wxLogin(String appID, String state) {
        // The login starts only when both the app id and the state are non-empty.
        if (!TextUtils.isEmpty(appID) && !TextUtils.isEmpty(state)) {
            WeiXin.createWXLogin(appID, this).login(state);
        }
    }

    @Override
    public void logout(String state) {
        if (appView != null && !TextUtils.isEmpty(state)) {
            WeiXin.logout(appView, state);
        }
    }


    private Dialog mLoadingDialog;

    public void share() {
        mKZShare.share();
    }

    /**
     * 提供给JS使用的分享接口
     *
     * @param title        标题
     * @param desc         内容
     * @param targetUrl    分享链接
     * @param logo         分享图标链接
     * @param singleSingle 是否立即分享
     */
    @Override
    public void share(String title, String desc, String logo, String targetUrl, boolean
            singleSingle) {
        // The JS arguments arrive as title, desc, logo, targetUrl, but shareFromSdk takes the logo
        // first. singleSingle is passed through unchanged.
        mKZShare.shareFromSdk(logo, title, desc, targetUrl, singleSingle);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void reset() {
        // Marks the page as not-home and drops any share content the page set through the SDK.
        mPageType = PAGE_OTHER;
        mKZShare.resetSdkShare();
    }

    @Override
    public void disableRefresh() {
        // Ends any running refresh as successful before disabling the pull.
        if (mSwipe != null) {
            mSwipe.onRefreshingComplete(true);
            mSwipe.setEnabled(false);
        }

    }

    @Override
    public void setCommNav(String title, int type, CallbackContext
            callbackContext) {
        mCallbackContext = callbackContext;

        // The community bar is rebuilt only when it is not already showing: mCurrentNavi 8 is
        // compared for the first-level type and 9 for the second. The title is updated on every
        // call.
        if (type == COMM_FIRST_NAV) {
            if (mCurrentNavi != 8) {
                reset(true);
                showCommunityNavi(type);
            }
        } else if (type == COMM_SECOND_NAV) {
            if (mCurrentNavi != 9) {
                reset(true);
                showCommunityNavi(type);
            }
        }

        setCommunityNaviTitle(title);
    }

    public void goBack() {
        View view = appView.getView();
        // Sends a synthetic back press, key down then key up, to the web view. If the key up is
        // not consumed, the activity's own back handling runs.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        if (!view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
            onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (this.appView != null) {
            this.appView.onNewIntent(intent);
        }
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its
     *                    setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can
     *                    be attached to Intent "extras").
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The hardware menu key is consumed and opens the exit dialog. All other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showExitDialog();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("back");
        super.onBackPressed();

        // A back press already consumed by the superclass, signalled through mBackEventHandled,
        // stops here.
        if (mBackEventHandled) {
            mBackEventHandled = false;
            return;
        }

        // The first back press after opening from a push or an ad returns to the home page. Later
        // presses then follow the normal rules.
        if (mSource != SOURCE_NORMAL) {
            mSource = SOURCE_NORMAL;
            loadHomePage();

        } else if (mPageType == PAGE_HOME) {
            showExitDialog();
        } else {
            if (appView.getEngine().canGoBack()) {
                // The URL being left is remembered so onPageFinished can detect that the history
                // step really happened. The share data of the old page is reset before going back.
                mGoBackFlag = true;
                mGoBackUrl = appView.getUrl();
                reset();
                appView.getEngine().goBack();
            } else {
                showExitDialog();
            }
        }
        mBackEventHandled = false;
    }

    /**
     * Only the confirm button has a listener, and it finishes the activity. Cancel just closes the
     * dialog.
     */
    private void showExitDialog() {
        DialogUtils.showDoubleButtonDialog(this, "提示", "离开" + KZApplication.getInstance
                        ().getAppname(), "确定", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

    /*
    *获取用户登陆的信息，放到KZApplication
     */
    private void registerUserId() {
        // Compares the access_token in the current page's cookie with the stored one. A token that
        // disappears logs the user out of push, and a new or changed token triggers a lookup of
        // the user id on the server. If reading the cookie throws, the cookie stays empty and
        // nothing happens.
        String cookie = "";
        try {
            cookie = appView.getCookieManager().getCookie(appView.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(cookie)) {
            KZApplication.getInstance().mCookie = cookie;
            String accessToken = null;
            Log.d(PUSH_TAG, "Get from cookie");

            // Takes the value up to the next semicolon. For example, "a=1; access_token=xyz; b=2"
            // gives "xyz". Only the first occurrence is used.
            Pattern p = Pattern.compile("access_token=([^;]*)");
            Matcher m = p.matcher(cookie);
            if (m.find()) {
                accessToken = m.group(1);
            }
            String oldAccessToken = SharedPreferencesUtils.getString(this, "access_token", "");
            // Token gone but one stored means logout: the stored token is cleared, the stored user
            // id is unregistered from push, and the avatar and user cookie are dropped.
            if (StringUtil.isEmpty(accessToken) && !StringUtil.isEmpty(oldAccessToken)) {
                SharedPreferencesUtils.putString(this, "access_token", "");
                String oldUserId = SharedPreferencesUtils.getString(this, "user_id", "");
                unRegisterUserId(oldUserId);
                clearUserAvatar();
                mUserCookie = null;
            } else if (!StringUtil.isEmpty(accessToken) && !accessToken.equals(oldAccessToken)) {
                // The new token is saved before the request, so the user-id lookup runs once for
                // each distinct token value even if it fails.
                SharedPreferencesUtils.putString(this, "access_token", accessToken);

                Call<UserInfo> register = ClubApi.getHttpClient().getService(ClubService.class)
                        .getUserId(accessToken);
                register.enqueue(new ResultCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        if (data != null && data.userDetail != null && data.userDetail.userId !=
                                null) {
                            Log.d(PUSH_TAG, String.format("Get user_id=%s from server", data
                                    .userDetail.userId));
                            registerUserId(data.userDetail.userId);
                        }
                    }
                });
            }
            // The user cookie is kept whenever a token is present, including when it is unchanged.
            if (!StringUtil.isEmpty(accessToken)) {
                mUserCookie = cookie;
            }
        }
    }

    /**
     * 注册userId
     */
    private void registerUserId(String userId) {
        // The id is stored first so a later logout can unregister it. Push errors are only logged.
        SharedPreferencesUtils.putString(this, "user_id", userId);
        try {
            KzPush.registerUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消注册userId
     */
    private void unRegisterUserId(String userId) {
        try {
            KzPush.unRegisterUserId(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void requestTopBarInfo() {
        // Runs only when no request is in flight and no navigation data exists yet. Failures clear
        // the flag, so the next page start tries again.
        if (!mHasRequested && mNaviData == null) {
            mHasRequested = true;
            ClubService clubService = ClubApi.getHttpClient().getService(ClubService.class);
            Call<NaviInfo> naviCall = clubService.getNaviInfo(KZApplication.getInstance().getSiteId());
            naviCall.enqueue(new ResultCallback<NaviInfo>() {
                @Override
                public void onSuccess(NaviInfo data) {
                    // A successful reply is applied only if no navigation data appeared meanwhile.
                    // It starts the font download and shows the new bar.
                    if (data.ret == 0 && mNaviData == null) {
                        TypeFaceManager.getInstance().startDownload(data.data.fontUrl);
                        showNavi(data.data);
                        mHasRequested = false;
                    } else if (data.ret != 0) {
                        mHasRequested = false;
                        // A non-zero ret falls back to the old navigation bar, as do both failure
                        // callbacks.
                        showOldNavi(null);
                    }
                }

                @Override
                protected void onRequestFailure(Throwable t) {
                    mHasRequested = false;
                    showOldNavi(null);
                }

                @Override
                protected void onResponseFailure(ResponseBody responseBody) {
                    mHasRequested = false;
                    showOldNavi(null);
                }
            });
        }
    }

}
