/*
 * Abstract base activity that draws one of several site navigation styles around a web page and
 * switches among them as the loaded URL changes. showNavi takes a NaviData once and derives from
 * it the theme colours, whether icons are used and a list of normalized main-page URLs. It then
 * dispatches on the navigation type to build the old toolbar, a left or right drawer, a bottom
 * bar, a top menu grid or a top menu list. handleNaviChange moves between that main navigation, a
 * secondary bar for pages outside the main URLs and a community bar for community URLs, calling
 * reset or resetCommunityNavi before each show method. The current state lives in mCurrentNavi,
 * and boolean flags record which menus are open; back handling, click listeners and the reset
 * methods all share those flags. Page loading, sharing, login, refresh, settings, back and
 * community actions are left to abstract methods that subclasses implement.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.UrlUtils;
import com.sohu.kuaizhan.wrapper.navi.bottombar.BottomNaviBar;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.NaviData;
import com.sohu.kuaizhan.wrapper.navi.module.NaviDataDetail;
import com.sohu.kuaizhan.wrapper.navi.module.UserData;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuBuilder;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuConstants;
import com.sohu.kuaizhan.wrapper.navi.popup.PopupMenuListener;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZRecycleViewAdapter;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuGrid;
import com.sohu.kuaizhan.wrapper.navi.scrollable.KZTopMenuList;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnItemClickListener;
import com.sohu.kuaizhan.wrapper.navi.scrollable.OnSelectListener;
import com.sohu.kuaizhan.wrapper.plugins.toolbar.KZToolBar;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.StatusBarUtil;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;
import com.sohu.kuaizhan.wrapper.widget.SwipeRefresh;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Subclasses must call super.onCreate before showNavi, because the view references and the shared
 * drawer and popup listeners are assigned there.
 */
public abstract class BaseNaviActivity extends BaseStatisticActivity {
    /**
     * 当前点击的主页面，用于Activity的栈回退事件判断
     */
    protected boolean mBackEventHandled = false;
    /**
     * 识别当前页面主导航的用
     */
    protected static final int COMM_FIRST_NAV = 1;
    /**
     * showCommunityNavi treats any type other than COMM_FIRST_NAV as the second-level layout, this
     * value included.
     */
    protected static final int COMM_SECOND_NAV = 2;
    /**
     * Navigation state: -1 before the first show and after reset; 0 to 6 is the type last drawn by
     * showNavi's switch; 7 is the secondary bar from showSecondNavi; 8 and 9 are the first- and
     * second-level community bars from showCommunityNavi.
     */
    protected int mCurrentNavi = -1;
    /**
     * Set only by the first showNavi call, so later calls with other data do not replace it;
     * handleNaviChange redraws from it.
     */
    protected NaviData mNaviData;
    /**
     * Starts as the default dark theme and is replaced in showNavi when the data's theme sets
     * themeColor; it colours the status bar, top bar, drawer, menus and community bar.
     */
    private int mThemeColor = Color.parseColor(DEFAULT_THEME_COLOR);
    /**
     * Colours the top bar text and button glyphs; it is only replaced inside the same check that
     * replaces the theme colour.
     */
    private int mTextColor = Color.parseColor(DEFAULT_TEXT_COLOR);
    /**
     * Static constants are initialized before any instance field, so the two initializers above
     * can use them even though they are declared later.
     */
    private static final String DEFAULT_THEME_COLOR = "#3c3c3c";
    private static final String DEFAULT_TEXT_COLOR = "#fafafa";
    /**
     * Opens the drawer when it is closed and closes it when it is open; created in onCreate and
     * shared by the top bar buttons and the floating drawer icon.
     */
    private View.OnClickListener mDrawerOpenCloseListener;
    protected RelativeLayout mMainView;
    protected DrawerLayout mDrawer;
    protected View mDrawerView;
    protected KZToolBar mKZToolbar;
    protected View mTopBar;
    protected View mTopBarLayout;
    protected KZDrawerMenuAdapter mDrawerListAdapter;
    protected ListView mDrawerListView;
    protected ImageView mPlaceHolderImageView;
    protected FrameLayout mBottomFrame;
    protected ImageView mNaviDrawer;
    protected TextView mTopBarLeftDrawer;
    protected TextView mTopBarRightDrawer;
    protected View mTopBarLogoLayout;
    /**
     * Pixel width for 240dp, set in onCreate; it caps the top bar title width.
     */
    private int mTextMaxWidth;
    protected ImageView mTopBarLogo;
    protected TextView mTopBarText;
    protected View mDrawerUserInfoLayout;
    protected TextView mDrawerTextView;
    protected ImageView mDrawerImageView;
    protected View mDrawerHomeButton;
    protected View mDrawerRefreshButton;
    protected View mDrawerShareButton;
    protected View mDrawerSettingButton;
    /**
     * Sent as the Cookie header when the user is fetched; the avatar refresh on drawer open runs
     * only while this is non-empty.
     */
    protected String mUserCookie;
    /**
     * Decides what the right top bar button does: it first closes an open top menu list or grid,
     * and only toggles the popup when neither is open.
     */
    private View.OnClickListener mPopupMenuListener;
    private KZPopupMenuWindow mPopupWindow;
    /**
     * True while the expanded grid is shown; the horizontal strip is INVISIBLE for that whole
     * time.
     */
    private boolean mTopMenuGridOpening;
    private boolean mTopMenuListOpening;
    protected SwipeRefresh mSwipe;
    private View mRecyclerLayout;
    private ImageView mNaviShowAllImageView;
    private FrameLayout mTopNaviLayout;
    private KZTopMenuGrid mTopMenuGrid;
    private KZTopMenuList mTopMenuList;
    private RecyclerView mNaviRecyclerView;
    private KZRecycleViewAdapter mNaviRecyclerAdapter;
    /**
     * Set by the drawer share button so that sharing starts only in onDrawerClosed, after the
     * drawer has closed.
     */
    private boolean mNeedShare = false;
    /**
     * Both are loaded in handleTopMenuGrid, so they stay null until a grid navigation has been
     * built.
     */
    private Animation mRotateAnim;
    private Animation mRotateBackAnim;
    /**
     * Normalized URLs that count as main pages: the site URL, the menu jump URLs for types other
     * than 0, and URLs added by registerUrl. handleNaviChange shows the main navigation for these
     * and the secondary bar for everything else.
     */
    private List<String> mMainUrlList = new ArrayList<>();
    /**
     * Maps a normalized registered URL to the URL actually loaded for it, so notifyUrl can find
     * the menu item behind it.
     */
    private HashMap<String, String> mLoadMap = new HashMap<>();
    /**
     * Whether menus draw item icons; set only by checkIcon.
     */
    private boolean mShouldShowIcon = false;
    /**
     * Makes the status bar colour apply only once, on the first showNavi call whose type is not 0
     * or 3.
     */
    private boolean mHasSetStatusBar = false;

    //社区导航栏 Begin
    private View mCommTopBar, mCommTopBarLayout;
    private ImageView mBackImageView, mSearchImageView, mLogoImageView, mCommDrawerImageView;
    private TextView mTitleTextView;
    //社区导航栏 End

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initView, which looks up every view in this layout.
        setContentView(R.layout.kz_sdk_activity_kzweb);

        initView();
        mTextMaxWidth = DisplayUtil.dip2px(this, 240f);
        mDrawerOpenCloseListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawer.isDrawerOpen(mDrawerView)) {
                    mDrawer.closeDrawer(mDrawerView);
                } else {
                    mDrawer.openDrawer(mDrawerView);
                }
            }
        };

        mPopupMenuListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    mTopMenuList.dismiss();
                    mTopMenuListOpening = false;
                } else if (mTopMenuGridOpening) {
                    mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mNaviRecyclerView.setVisibility(View.VISIBLE);
                    mTopMenuGridOpening = false;
                } else if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    mPopupWindow.showBelow(mTopBarRightDrawer);
                }
            }
        };

    }

    /**
     * Looks up every view once: the bars come from mMainView and the drawer contents from
     * mDrawerView. It ends by locking the drawer closed, so the drawer cannot be swiped open until
     * handleDrawer unlocks it for a drawer navigation.
     */
    private void initView() {
        mDrawer = ((DrawerLayout) findViewById(R.id.drawer));
        mMainView = ((RelativeLayout) findViewById(R.id.layout_main));
        mPlaceHolderImageView = ((ImageView) mMainView.findViewById(R.id.iv_place_holder));
        mKZToolbar = ((KZToolBar) mMainView.findViewById(R.id.kz_bar));
        mDrawerView = findViewById(R.id.layout_drawer);
        mBottomFrame = (FrameLayout) mMainView.findViewById(R.id.bottom_frame);
        mSwipe = (SwipeRefresh) mMainView.findViewById(R.id.swipe_refresh);
        //Drawer - drawer icon
        mNaviDrawer = (ImageView) mMainView.findViewById(R.id.iv_navi_drawer);
        //TopBar - TopBar layout
        mTopBar = mMainView.findViewById(R.id.top_bar);
        mTopBarLayout = mTopBar.findViewById(R.id.layout_top_bar);
        mTopBarLeftDrawer = (TextView) mTopBar.findViewById(R.id.tv_left_drawer);
        mTopBarRightDrawer = (TextView) mTopBar.findViewById(R.id.tv_right_drawer);
        mTopBarLogoLayout = mTopBar.findViewById(R.id.layout_logo);
        mTopBarLogo = (ImageView) mTopBar.findViewById(R.id.iv_logo);
        mTopBarText = (TextView) mTopBar.findViewById(R.id.tv_name);
        //Drawer - drawer content
        mDrawerUserInfoLayout = mDrawerView.findViewById(R.id.layout_user_info);
        mDrawerTextView = (TextView) mDrawerView.findViewById(R.id.tv_user_name);
        mDrawerImageView = (ImageView) mDrawerView.findViewById(R.id.iv_drawer);
        //Drawer - bottom menu
        mDrawerHomeButton = mDrawerView.findViewById(R.id.home);
        mDrawerRefreshButton = mDrawerView.findViewById(R.id.refresh);
        mDrawerShareButton = mDrawerView.findViewById(R.id.share);
        mDrawerSettingButton = mDrawerView.findViewById(R.id.setting);

        mDrawerListView = ((ListView) mDrawerView.findViewById(R.id.drawer_menu_list));
        //TopBar - Recycler
        mRecyclerLayout = mMainView.findViewById(R.id.recycler);
        mNaviRecyclerView = ((RecyclerView) mRecyclerLayout.findViewById(R.id.rv_menus));
        mNaviShowAllImageView = ((ImageView) mRecyclerLayout.findViewById(R.id.iv_show_all));
        mTopNaviLayout = (FrameLayout) mMainView.findViewById(R.id.layout_top_navi);

        //社区导航栏
        mCommTopBar = mMainView.findViewById(R.id.comm_top_bar);
        mCommTopBarLayout = mCommTopBar.findViewById(R.id.layout_comm_top_bar);
        mBackImageView = (ImageView) mCommTopBar.findViewById(R.id.iv_back_arrow);
        mSearchImageView = (ImageView) mCommTopBar.findViewById(R.id.iv_search);
        mLogoImageView = (ImageView) mCommTopBar.findViewById(R.id.iv_site);
        mTitleTextView = (TextView) mCommTopBar.findViewById(R.id.tv_comm_name);
        mCommDrawerImageView = (ImageView) mCommTopBar.findViewById(R.id.iv_drawer);
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Only the first call stores the data and builds the theme, icon flag and main URL list; every
     * call then draws the navigation type of the data passed in. Example: a first call with type 4
     * builds the top and bottom bars, sets mCurrentNavi to 4 and colours the status bar once.
     */
    protected void showNavi(NaviData data) {
        // The first call fills in a missing detail object and a missing menu list, so later code
        // can read both without null checks.
        if (mNaviData == null) {
            mNaviData = data;
            if (data.navaDataDetail == null) {
                data.navaDataDetail = new NaviDataDetail();
            }
            //设置状态栏
            if (data.navaDataDetail.getNaviType() != 0 && data.theme != null && !TextUtils.isEmpty(data.theme.themeColor)) {
                // The theme applies only to the new styles (type other than 0) and only when
                // themeColor is set. textNormalColor is then parsed too when set, and
                // Color.parseColor throws IllegalArgumentException on a malformed colour string.
                mThemeColor = Color.parseColor(data.theme.themeColor);
                KZApplication.getInstance().mThemeColor = mThemeColor;
                if (!TextUtils.isEmpty(data.theme.textNormalColor)) {
                    mTextColor = Color.parseColor(data.theme.textNormalColor);
                }
                KZApplication.getInstance().mTextColor = mTextColor;
            }
            //主URL数组开始注入第一个网站URL
            if (data.siteUrl != null) {
                mMainUrlList.add(StringUtils.handleUrl(data.siteUrl));
            }
            if (data.navaDataDetail.menuItemList != null) {
                // For type 0, menu URLs are not main URLs and the icon check is skipped, so
                // mShouldShowIcon stays false.
                if (data.navaDataDetail.getNaviType() != 0) {
                    checkIcon(data);
                    //开始注入菜单项Url(0-旧版Toolbar除外)
                    registerMainUrlArray();
                }
            } else {
                data.navaDataDetail.menuItemList = new ArrayList<>();
            }
        }
        // Runs on every call, and takes the logo from the stored data rather than from the
        // argument.
        KZApplication.getInstance().mSiteLogoUrl = mNaviData.logoUrl;
        int naviType = data.navaDataDetail.getNaviType();
        // Moving from the old toolbar to a new style hides the toolbar first; in handleNaviChange
        // the other styles are torn down by reset before showNavi is reached.
        if (mCurrentNavi == 0 && naviType != 0) {
            resetOldNavi();
        }
        // Types 0 to 6 each map to one show method, which also sets mCurrentNavi to the same
        // number; any other type draws nothing and leaves mCurrentNavi as it was.
        switch (naviType) {
            case 0:
                showOldNavi(data);
                break;
            case 1:
                showLeftDrawer(data);
                break;
            case 2:
                showRightDrawer(data);
                break;
            case 3:
                showRightDrawerWithoutTopBar(data);
                break;
            case 4:
                showBottomBar(data);
                break;
            case 5:
                showTopMenuGrid(data);
                break;
            case 6:
                showTopMenuList(data);
                break;
            default:
                break;
        }
        int type = data.navaDataDetail.getNaviType();
        // Type 3 has no top bar and type 0 uses the old toolbar, so neither of them tints the
        // status bar.
        if (type != 0 && type != 3) {
            if (!mHasSetStatusBar) {
                mHasSetStatusBar = true;
                StatusBarUtil.setColor(this, mThemeColor, 0);
            }
        }
    }

    /**
     * 检查是否有自定义菜单icon
     */
    private void checkIcon(NaviData data) {
        for (int i = 0; i < data.navaDataDetail.menuItemList.size(); ++i) {
            MenuItem item = data.navaDataDetail.menuItemList.get(i);
            if (TextUtils.isEmpty(item.icon) || item.icon.startsWith("http")) {
                mShouldShowIcon = false;
                return;
            }
        }
        mShouldShowIcon = data.navaDataDetail.shouldShowIcon;
    }

    /**
     * Old style: only the toolbar, which the subclass sets up in onInitToolBar; no top bar, drawer
     * or menu is built.
     */
    protected void showOldNavi(final NaviData naviData) {
        mKZToolbar.setVisibility(View.VISIBLE);
        onInitToolBar();
        mCurrentNavi = 0;
    }

    /**
     * Left and right drawers both go through handleTopBar and handleDrawer; the type in the data
     * decides the side and which button opens the drawer.
     */
    protected void showLeftDrawer(final NaviData naviData) {
        handleTopBar(naviData);
        handleDrawer(naviData);
        mCurrentNavi = 1;
    }

    protected void showRightDrawer(final NaviData naviData) {
        handleTopBar(naviData);
        handleDrawer(naviData);
        mCurrentNavi = 2;

    }

    /**
     * With no top bar, handleDrawer shows the floating drawer icon, and that icon is the only
     * button that opens the drawer.
     */
    protected void showRightDrawerWithoutTopBar(final NaviData naviData) {
        handleDrawer(naviData);
        mCurrentNavi = 3;
    }

    /**
     * The top bar gets the popup menu button, and the bottom bar carries the menu items.
     */
    protected void showBottomBar(final NaviData naviData) {
        handleTopBar(naviData);
        handleBottomBar(naviData);
        mCurrentNavi = 4;
    }

    protected void showTopMenuGrid(final NaviData naviData) {
        handleTopBar(naviData);
        handleTopMenuGrid(naviData);
        mCurrentNavi = 5;
    }

    protected void showTopMenuList(final NaviData naviData) {
        handleTopBar(naviData);
        handleTopMenuList(naviData);
        mCurrentNavi = 6;
    }

    /**
     * Builds a horizontal strip of menu items and an expandable grid over the same menu list, so a
     * selection flag set through either one is seen by both.
     */
    private void handleTopMenuGrid(final NaviData naviData) {
        mRecyclerLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mNaviRecyclerView.setLayoutManager(layoutManager);
        mNaviRecyclerAdapter = new KZRecycleViewAdapter(this, naviData.navaDataDetail.menuItemList, mThemeColor);
        mNaviRecyclerView.setAdapter(mNaviRecyclerAdapter);
        mNaviRecyclerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, int position) {
                // Makes the clicked item the only selected one, loads its URL and redraws the
                // strip so it shows the new selection.
                onMenuItemClick(naviData.navaDataDetail.menuItemList, position);
                mNaviRecyclerAdapter.notifyDataSetChanged();
            }
        });
        // The grid is placed in mTopNaviLayout, which resetTopMenuGrid clears.
        mTopMenuGrid = new KZTopMenuGrid(this, mTopNaviLayout, naviData.navaDataDetail.menuItemList, mThemeColor);
        mRotateAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate);
        mRotateBackAnim = AnimationUtils.loadAnimation(this, R.anim.anim_image_rotate_back);
        mNaviShowAllImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuGridOpening) {
                    mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mNaviRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mNaviShowAllImageView.startAnimation(mRotateAnim);
                    mTopMenuGrid.show();
                    // INVISIBLE rather than GONE keeps the strip's space in the layout while the
                    // grid covers it.
                    mNaviRecyclerView.setVisibility(View.INVISIBLE);
                }
                // The flag flips after either branch, so the next click takes the other branch.
                mTopMenuGridOpening = !mTopMenuGridOpening;
            }
        });
        mTopMenuGrid.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                // Items without a jump URL still close the menu state, but load nothing.
                String url = naviData.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    onNeedLoad(url);
                }
                mTopMenuGridOpening = false;
                mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                mNaviRecyclerView.setVisibility(View.VISIBLE);
                mNaviRecyclerAdapter.notifyDataSetChanged();
                // Scrolls the strip so that the chosen item is in view once the grid closes.
                mNaviRecyclerView.scrollToPosition(position);
            }
        });
    }

    /**
     * Also runs when no grid was ever built: the flag is then false, so only the strip is hidden
     * and the navigation layout is cleared.
     */
    private void resetTopMenuGrid() {
        if (mTopMenuGridOpening) {
            mTopMenuGrid.dismiss();
            mTopMenuGridOpening = false;
        }
        mRecyclerLayout.setVisibility(View.GONE);
        mNaviRecyclerAdapter = null;
        mTopMenuGrid = null;
        mTopNaviLayout.removeAllViews();
    }

    /**
     * The list is toggled by the left top bar button; handleTopBar leaves that button without a
     * listener for type 6, and this method sets it.
     */
    private void handleTopMenuList(final NaviData naviData) {
        mTopMenuList = new KZTopMenuList(this, mTopNaviLayout, naviData.navaDataDetail.menuItemList, mThemeColor,
                                         mShouldShowIcon);
        // Raises the top bar in its parent's drawing order, so it is drawn above its sibling views
        // while the list is shown.
        mTopBar.bringToFront();
        mTopMenuList.setOnSelectListener(new OnSelectListener() {
            @Override
            public void onSelected(int position) {
                String url = naviData.navaDataDetail.menuItemList.get(position).jumpUrl;
                if (!TextUtils.isEmpty(url)) {
                    onNeedLoad(url);
                }
                // Selection resets the flag, so the next press of the left button opens the list
                // again.
                mTopMenuListOpening = false;
            }
        });
        mTopBarLeftDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    mTopMenuList.dismiss();
                } else {
                    mTopMenuList.show();
                }
                mTopMenuListOpening = !mTopMenuListOpening;

            }
        });
    }

    private void resetTopMenuList() {
        if (mTopMenuListOpening) {
            mTopMenuList.dismiss();
            mTopMenuListOpening = false;
        }
        mTopMenuList = null;
        mTopNaviLayout.removeAllViews();
    }

    /**
     * Selects exactly the item at position and clears all the others, then loads that item's jump
     * URL. Example: position 1 in a list of three leaves the selected flags as false, true, false.
     */
    private void onMenuItemClick(List<MenuItem> drawerMenuList, int position) {
        for (int i = 0; i < drawerMenuList.size(); i++) {
            if (i == position) {
                drawerMenuList.get(i).selected = true;
            } else {
                drawerMenuList.get(i)
                        .selected = false;
            }
        }
        onNeedLoad(drawerMenuList.get(position).jumpUrl);
    }

    /**
     * Types 1 and 6 put a button on the left and centre the logo. All other types hide the left
     * button and use the right one, as the drawer toggle for type 2 or as the popup trigger
     * otherwise. The method then sets the logo, title, logo-area click, background colour and
     * alpha.
     */
    private void handleTopBar(final NaviData data) {
        mTopBar.setVisibility(View.VISIBLE);
        final NaviDataDetail detail = data.navaDataDetail;
        if (detail.getNaviType() == 1) {
            mTopBarLeftDrawer.setVisibility(View.VISIBLE);
            mTopBarLeftDrawer.setTextColor(mTextColor);
            mTopBarLeftDrawer.setText("\ue802");
            mTopBarLeftDrawer.setOnClickListener(mDrawerOpenCloseListener);
            mTopBarRightDrawer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTopBarLogoLayout.setLayoutParams(params);
        } else if (detail.getNaviType() == 6) {
            mTopBarLeftDrawer.setVisibility(View.VISIBLE);
            mTopBarLeftDrawer.setTextColor(mTextColor);
            mTopBarLeftDrawer.setText("\ue802");
            mTopBarRightDrawer.setVisibility(View.VISIBLE);
            mTopBarRightDrawer.setText("\ue64f");
            mTopBarRightDrawer.setTextColor(mTextColor);
            // For type 6 the right button opens the popup menu; the left button is wired
            // afterwards by handleTopMenuList.
            initMenuMoreIcon(data);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                    .WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTopBarLogoLayout.setLayoutParams(params);
        } else {
            mTopBarLeftDrawer.setVisibility(View.GONE);
            mTopBarRightDrawer.setVisibility(View.VISIBLE);
            mTopBarRightDrawer.setTextColor(mTextColor);
            if (detail.getNaviType() == 2) {
                mTopBarRightDrawer.setText("\ue802");
                mTopBarRightDrawer.setOnClickListener(mDrawerOpenCloseListener);
            } else {
                mTopBarRightDrawer.setText("\ue64f");
                // Types 4 and 5 reach this branch, and here the right button opens the popup menu.
                initMenuMoreIcon(data);
            }
            // Only left and center move the logo; any other value keeps the layout params the logo
            // area already had.
            if (detail.headerAlign.equals("left")) {
                RelativeLayout.LayoutParams paramLeft =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramLeft.addRule(RelativeLayout.CENTER_VERTICAL);
                paramLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                paramLeft.leftMargin = DisplayUtil.dip2px(this, 12f);
                mTopBarLogoLayout.setLayoutParams(paramLeft);
            } else if (detail.headerAlign.equals("center")) {
                RelativeLayout.LayoutParams paramCenter = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout
                        .LayoutParams.WRAP_CONTENT);
                paramCenter.addRule(RelativeLayout.CENTER_IN_PARENT);
                mTopBarLogoLayout.setLayoutParams(paramCenter);
            }
        }
        // The logo is shown only when it is enabled and a URL is present; Picasso loads it
        // asynchronously.
        if (detail.shouldShowLogo && !TextUtils.isEmpty(data.logoUrl)) {
            mTopBarLogo.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(data.logoUrl)
                    .into(mTopBarLogo);
        } else {
            mTopBarLogo.setVisibility(View.GONE);
        }
        if (detail.shouldShowTitle && !TextUtils.isEmpty(data.siteName)) {
            mTopBarText.setVisibility(View.VISIBLE);
            float textWidth = mTopBarText.getPaint()
                    .measureText(data.siteName);
            // A title wider than the cap gets the cap as a fixed width, and a shorter one wraps
            // its content. Example: with a 600 px cap, a 700 px title gets width 600, while a 300
            // px title gets WRAP_CONTENT. The cast requires the title's parent to be a
            // LinearLayout.
            if (textWidth > mTextMaxWidth) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopBarText.getLayoutParams();
                params.width = mTextMaxWidth;
                mTopBarText.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopBarText.getLayoutParams();
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                mTopBarText.setLayoutParams(params);
            }
            mTopBarText.setText(data.siteName);
            mTopBarText.setTextColor(mTextColor);
        } else {
            mTopBarText.setVisibility(View.GONE);
        }
        // An open list or grid is closed first; the site URL is loaded only when neither is open.
        mTopBarLogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTopMenuListOpening) {
                    mTopMenuList.dismiss();
                    mTopMenuListOpening = false;
                } else if (mTopMenuGridOpening) {
                    mNaviShowAllImageView.startAnimation(mRotateBackAnim);
                    mTopMenuGrid.dismiss();
                    mNaviRecyclerView.setVisibility(View.VISIBLE);
                    mTopMenuGridOpening = false;
                } else if (!TextUtils.isEmpty(data.siteUrl)) {
                    onNeedLoad(data.siteUrl);
                }
            }
        });
        mTopBar.setBackgroundColor(mThemeColor);
        // The alpha comes from the data and applies to the whole top bar view, its contents
        // included.
        mTopBar.setAlpha(data.navaDataDetail.alpha);
    }

    /**
     * Hides the bar only when asked, always hides the logo, and removes the left and right button
     * listeners; text, colours and layout stay as they are until the next show method overwrites
     * them.
     */
    private void resetTopBar(boolean hideTopBar) {
        if (hideTopBar) {
            mTopBar.setVisibility(View.GONE);
        }
        mTopBarLogo.setVisibility(View.GONE);
        mTopBarLeftDrawer.setOnClickListener(null);
        mTopBarRightDrawer.setOnClickListener(null);
    }

    /**
     * Turns the top bar into the secondary bar for pages outside the main URLs: back on the left,
     * popup menu on the right, and a centre area that loads the site URL. It sets state 7, which
     * setTopBarText needs before it changes the title. It depends on mNaviData from an earlier
     * showNavi.
     */
    protected void showSecondNavi() {
        mTopBar.setBackgroundColor(mThemeColor);
        mTopBarLogo.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                .WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTopBarLogoLayout.setLayoutParams(params);
        mTopBarLeftDrawer.setVisibility(View.VISIBLE);
        mTopBarLeftDrawer.setTextColor(mTextColor);
        mTopBarLeftDrawer.setText("\ue66f");
        mTopBarRightDrawer.setVisibility(View.VISIBLE);
        mTopBarRightDrawer.setText("\ue64f");
        mTopBarRightDrawer.setTextColor(mTextColor);
        mTopBarLogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mNaviData.siteUrl)) {
                    onNeedLoad(mNaviData.siteUrl);
                }
            }
        });
        mTopBarLeftDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeedGoBack();
            }
        });
        // The popup is built once, either here or in handleTopBar; later calls only reattach the
        // shared listener that resetTopBar removed.
        if (mPopupWindow == null) {
            initMenuMoreIcon(mNaviData);
        } else {
            mTopBarRightDrawer.setOnClickListener(mPopupMenuListener);
        }
        mTopBarText.setVisibility(View.VISIBLE);
        mTopBarText.setTextColor(mTextColor);
        LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) mTopBarText.getLayoutParams();
        // The width is fixed at the maximum because page titles set later through setTopBarText
        // are not measured.
        paramsText.width = mTextMaxWidth;
        mTopBarText.setLayoutParams(paramsText);
        mTopBar.setAlpha(mNaviData.navaDataDetail.alpha);
        mTopBar.setVisibility(View.VISIBLE);
        mCurrentNavi = 7;
    }

    /**
     * Unlocks the drawer, puts it on the left for type 1 and on the right otherwise, fills it with
     * the menu, and wires the item, avatar, home, refresh, share and settings actions. Each bottom
     * button closes the drawer before acting.
     */
    private void handleDrawer(final NaviData naviData) {
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
        if (naviData.navaDataDetail.getNaviType() == 1) {
            // A drawer child's gravity tells DrawerLayout which edge it belongs to, so it is set
            // before the params are applied.
            params.gravity = Gravity.LEFT;
        } else {
            params.gravity = Gravity.RIGHT;
            if (naviData.navaDataDetail.getNaviType() == 3) {
                mNaviDrawer.setVisibility(View.VISIBLE);
                mNaviDrawer.setOnClickListener(mDrawerOpenCloseListener);
            }
        }
        mDrawerView.setLayoutParams(params);
        mDrawerListAdapter = new KZDrawerMenuAdapter(this, naviData.navaDataDetail.menuItemList, mThemeColor, mShouldShowIcon);
        mDrawerListView.setAdapter(mDrawerListAdapter);
        mTopBarLeftDrawer.setOnClickListener(mDrawerOpenCloseListener);
        mDrawerListView.setOnItemClickListener(new DrawerItemClickListener(naviData.navaDataDetail.menuItemList));
        if (naviData.navaDataDetail.shouldShowLogin) {
            mDrawerUserInfoLayout.setVisibility(View.VISIBLE);
        } else {
            mDrawerUserInfoLayout.setVisibility(View.GONE);
        }
        mDrawerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onUserLogin(naviData.siteUrl);
            }
        });
        // Each call replaces the listener that the last call set.
        mDrawer.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The user is fetched again on each drawer open while a cookie is set.
                if (!TextUtils.isEmpty(mUserCookie)) {
                    //尝试获取用户
                    refreshUserAvatar(naviData.siteUrl);
                }

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Sharing waits until the drawer is fully closed, and the flag is cleared after
                // every close so that a plain close does not share.
                if (mNeedShare) {
                    onNeedShare();
                }
                mNeedShare = false;
            }
        });
        mDrawerHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onNeedLoadHomeUrl();
            }
        });
        mDrawerRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onNeedRefresh();
            }
        });
        mDrawerShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                // Only sets the flag; onDrawerClosed starts the share once the drawer has finished
                // closing.
                mNeedShare = true;
            }
        });
        mDrawerSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeDrawer(mDrawerView);
                onGoSetting();
            }
        });
    }

    /**
     * Handles drawer item taps on the list given at construction; that list is the one the adapter
     * draws, so the adapter refresh shows the new selection.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        private List<MenuItem> mDrawerMenuItemList;

        public DrawerItemClickListener(List<MenuItem> menuItemList) {
            mDrawerMenuItemList = menuItemList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onMenuItemClick(mDrawerMenuItemList, position);
            mDrawerListAdapter.notifyDataSetChanged();
            // The drawer is closed only if it is open.
            if (mDrawer.isDrawerOpen(mDrawerView)) {
                mDrawer.closeDrawer(mDrawerView);
            }
        }
    }

    /**
     * Builds the bottom bar with BottomNaviBar and adds it to mBottomFrame; only non-empty URLs
     * reach onNeedLoad. resetBottomBar removes it by clearing the frame.
     */
    private void handleBottomBar(final NaviData naviData) {
        View bottomBar = BottomNaviBar.with(this)
                .data(naviData)
                .showIcon(mShouldShowIcon)
                .listener(new BottomNaviBar.OnLoadListener() {
                    @Override
                    public void onLoad(String url) {
                        if (!TextUtils.isEmpty(url)) {
                            onNeedLoad(url);
                        }
                    }
                }).create();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        mBottomFrame.addView(bottomBar, layoutParams);
    }

    private void resetBottomBar() {
        mBottomFrame.removeAllViews();
    }

    /**
     * Closes and relocks the drawer, drops the adapter and item listener, and hides the floating
     * icon; the drawer listener and the bottom button listeners remain set.
     */
    private void resetDrawer() {
        if (mDrawer.isDrawerOpen(mDrawerView)) {
            mDrawer.closeDrawer(mDrawerView);
        }
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerListAdapter = null;
        mDrawerListView.setOnItemClickListener(null);
        mNaviDrawer.setVisibility(View.GONE);
    }

    private void resetOldNavi() {
        mKZToolbar.setVisibility(View.GONE);
    }

    /**
     * Consumes a back press by closing an open grid, an open list or an open drawer, checked in
     * that order, and sets mBackEventHandled when it does so. When none of them is open it does
     * nothing, and this class only ever sets the flag to true.
     */
    @Override
    public void onBackPressed() {
        if (mTopMenuGridOpening) {
            mBackEventHandled = true;
            mNaviShowAllImageView.startAnimation(mRotateBackAnim);
            mTopMenuGrid.dismiss();
            mNaviRecyclerView.setVisibility(View.VISIBLE);
            mTopMenuGridOpening = false;
        } else if (mTopMenuListOpening) {
            mBackEventHandled = true;
            mTopMenuList.dismiss();
            mTopMenuListOpening = false;
        } else if (mDrawer.isDrawerOpen(mDrawerView)) {
            mBackEventHandled = true;
            mDrawer.closeDrawer(mDrawerView);
        }
    }

    /**
     * Tears down every navigation style, not only the current one, then sets mCurrentNavi to -1
     * and clears the menu selection. When the state is already -1 the call does nothing. The
     * community bar is left to resetCommunityNavi.
     */
    protected void reset(boolean hideTopBar) {
        if (mCurrentNavi != -1) {
            resetOldNavi();
            resetTopBar(hideTopBar);
            resetDrawer();
            resetBottomBar();
            resetTopMenuGrid();
            resetTopMenuList();
            mCurrentNavi = -1;

            if (mNaviData != null) {
                // -1 matches no index, so every item ends up unselected.
                setMenuSelected(mNaviData.navaDataDetail.menuItemList, -1);
            }
        }
    }

    //更新用户信息头像，昵称。
    protected void LoadUserInfo(UserData data) {
        // Called on the main thread, as refreshUserAvatar arranges. The nickname is replaced only
        // when it is non-empty, so an empty one keeps the previous text.
        Picasso.with(this)
                .load(data.avatar.midUrl)
                .into(mDrawerImageView);
        if (!TextUtils.isEmpty(data.nickName)) {
            mDrawerTextView.setText(data.nickName);
        }
    }

    /**
     * Restores the placeholder avatar and the login prompt text.
     */
    protected void clearUserAvatar() {
        mDrawerImageView.setImageResource(R.drawable.ic_avatar_placeholder);
        mDrawerTextView.setText(getString(R.string.please_login));
    }

    /**
     * Fetches the current user asynchronously with the stored cookie and shows the result in the
     * drawer. The path is appended to siteUrl with no separator added. Network failures, parse
     * errors and display errors are all swallowed, which leaves the drawer as it was.
     */
    private void refreshUserAvatar(String siteUrl) {
        if (!TextUtils.isEmpty(siteUrl)) {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .addHeader("Cookie", mUserCookie)
                    .url(siteUrl + "club/apiv1/me")
                    .build();
            // enqueue runs its callbacks on an OkHttp worker thread, which is why runOnUiThread is
            // used before any view is touched.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String data = response.body().string();
                        Gson gson = new Gson();
                        final UserData userData = gson.fromJson(data, UserData.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LoadUserInfo(userData);
                                } catch (Exception ignored) {

                                }

                            }
                        });
                    } catch (Exception ignored) {

                    }
                }
            });
        }

    }

    /**
     * Builds a new popup with five fixed items in the order home, personal centre, refresh, share
     * and settings, and wires each item to the matching abstract action. It then attaches the
     * shared click listener to the right button. The personal centre item uses the site URL of the
     * data passed in.
     */
    private void initMenuMoreIcon(final NaviData naviData) {
        KZPopMenuItem share = new KZPopMenuItem();
        share.id = PopupMenuConstants.ID_MENU_SHARE;
        share.name = getString(R.string.share_page);
        share.iconRes = R.drawable.ic_share;
        KZPopMenuItem goHome = new KZPopMenuItem();
        goHome.id = PopupMenuConstants.ID_MENU_GO_HOME;
        goHome.name = getString(R.string.go_home);
        goHome.iconRes = R.drawable.ic_home;
        KZPopMenuItem personCenter = new KZPopMenuItem();
        personCenter.id = PopupMenuConstants.ID_MENU_PERSONAL_CENTER;
        personCenter.name = getString(R.string.personal_center);
        personCenter.iconRes = R.drawable.ic_personalcenter;
        KZPopMenuItem refreshPage = new KZPopMenuItem();
        refreshPage.id = PopupMenuConstants.ID_MENU_REFRESH;
        refreshPage.name = getString(R.string.refresh_page);
        refreshPage.iconRes = R.drawable.ic_refresh;
        KZPopMenuItem settingPage = new KZPopMenuItem();
        settingPage.id = PopupMenuConstants.ID_MENU_SETTING;
        settingPage.name = getString(R.string.settings);
        settingPage.iconRes = R.drawable.ic_setting;
        List<KZPopMenuItem> menuItemList = new ArrayList<>();
        menuItemList.add(goHome);
        menuItemList.add(personCenter);
        menuItemList.add(refreshPage);
        menuItemList.add(share);
        menuItemList.add(settingPage);
        mPopupWindow = new PopupMenuBuilder().with(this)
                .below(mTopBarRightDrawer)
                .below(mTopBarRightDrawer)
                .data(menuItemList)
                .listener(new PopupMenuListener() {
                    @Override
                    public void onShare() {
                        onNeedShare();
                    }

                    @Override
                    public void onPersonCenter() {
                        onUserLogin(naviData.siteUrl);
                    }

                    @Override
                    public void onRefresh() {
                        onNeedRefresh();
                    }

                    @Override
                    public void onGoHome() {
                        onNeedLoadHomeUrl();
                    }

                    @Override
                    public void onSetting() {
                        onGoSetting();
                    }
                }).build();
        mTopBarRightDrawer.setOnClickListener(mPopupMenuListener);
    }

    /**
     * Appends each menu jump URL after normalizing it; null results are skipped and duplicates are
     * not checked. mNaviData must already be set.
     */
    private void registerMainUrlArray() {
        for (int i = 0; i < mNaviData.navaDataDetail.menuItemList.size(); ++i) {
            String menuUrl = StringUtils.handleUrl(mNaviData.navaDataDetail.menuItemList.get(i).jumpUrl);
            if (menuUrl != null) {
                mMainUrlList.add(menuUrl);
            }
        }
    }

    /**
     * 根据url链接执行导航栏UI变化
     *
     * @param currentUrl
     *         The current url.
     *
     */
    protected void handleNaviChange(String currentUrl) {

        // Works as a state machine over mCurrentNavi, hiding the current bar before showing the
        // next one. Example: from a type 1 main page in state 1, a URL outside mMainUrlList takes
        // the last branch, which calls reset(false) and showSecondNavi and ends in state 7. A
        // later main URL then resets again and calls showNavi, which returns the state to 1.
        if (mCurrentNavi == 0) {
            //旧版Navi页面，什么都不用做
        } else if (mNaviData != null && mNaviData.navaDataDetail != null) {
            if (UrlUtils.isCommunityUrl(currentUrl)) {//目标是社区页
                // Coming from the secondary bar and coming from a main page lead to the same
                // steps: hide everything, including the top bar, and show the first-level
                // community bar.
                if (mCurrentNavi == 7) {//上一页是二级页
                    reset(true);
                    showCommunityNavi(1);
                } else if (mCurrentNavi == 8 || mCurrentNavi == 9) {
                    //已经是社区页了
                } else {//上一页不是社区页
                    reset(true);
                    showCommunityNavi(1);
                }
            } else if (mNaviData.navaDataDetail.getNaviType() == 0) {//旧版Navi
                if (mCurrentNavi == 8 || mCurrentNavi == 9) {//已经是社区页了
                    resetCommunityNavi();
                    showOldNavi(mNaviData);
                }
            } else if (isInMainUrl(currentUrl)) {//目标在主url群中
                if (mCurrentNavi == 7) {//上一页在二级页
                    // Type 3 draws no top bar, so the secondary bar is hidden as well; other types
                    // keep it visible so handleTopBar can restyle it.
                    if (mNaviData.navaDataDetail.getNaviType() != 3) {
                        reset(false);
                    } else {
                        reset(true);
                    }
                    showNavi(mNaviData);
                } else if (mCurrentNavi == 8 || mCurrentNavi == 9) {
                    resetCommunityNavi();
                    showNavi(mNaviData);
                }
            } else {//目标在二级页
                if (mCurrentNavi == 8 || mCurrentNavi == 9) {
                    resetCommunityNavi();
                    showSecondNavi();
                } else if (mCurrentNavi != 7) {
                    reset(false);
                    showSecondNavi();
                }
            }
        }
    }

    //注册外部加入的url，防止反复加入，使用urlPure
    protected void registerUrl(String url, String urlLoading) {
        // Registers an extra main URL in normalized form. The first registration wins, and a later
        // one for the same URL is ignored even if it gives another loading URL. Example:
        // registerUrl(a, b) stores the normalized a mapped to b, so notifyUrl(a) then looks for
        // the menu item of b.
        url = StringUtils.handleUrl(url);
        if (!isInMainUrl(url)) {
            mMainUrlList.add(url);//urlPure
            mLoadMap.put(url, urlLoading);//urlPure, urlLoading
        }
    }

    //获取传入的url是否在主页面群中
    protected boolean isInMainUrl(String currentUrl) {
        // Both sides are compared in normalized form, since every list entry is added through
        // handleUrl; the scan is linear in the list size.
        currentUrl = StringUtils.handleUrl(currentUrl);
        for (int i = 0; i < mMainUrlList.size(); ++i) {
            if (mMainUrlList.get(i).equals(currentUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置TopBar标题
     *
     * @param title
     *         网页标题
     */
    protected void setTopBarText(String title) {
        // Only the secondary bar shows page titles; in every other state the call is ignored.
        if (mCurrentNavi == 7) {
            mTopBarText.setText(title);
        }
    }

    /**
     * 通知点击菜单项
     */
    protected void notifyUrl(String url) {
        // Selects the menu item whose normalized jump URL equals the given URL, or the loading URL
        // mapped to it, and clears every selection when none matches; it then redraws the current
        // menu. It does nothing without stored data, a URL or a non-empty menu list.
        if (mNaviData != null && !TextUtils.isEmpty(url) && mNaviData.navaDataDetail.menuItemList != null && mNaviData.navaDataDetail.menuItemList
                .size() != 0) {
            url = StringUtils.handleUrl(url);
            String mapedUrl = mLoadMap.get(url);//urlPure, urlLoading
            // A registered URL is swapped for the URL loaded for it before matching, since that is
            // the one a menu item carries.
            if (mapedUrl != null) {
                url = StringUtils.handleUrl(mapedUrl);
            }
            for (int i = 0; i < mNaviData.navaDataDetail.menuItemList.size(); ++i) {
                String menuUrl = StringUtils.handleUrl(mNaviData.navaDataDetail.menuItemList.get(i).jumpUrl);
                if (url.equals(menuUrl)) {
                    setMenuSelected(mNaviData.navaDataDetail.menuItemList, i);
                    notifyAdapter();
                    return;
                }
            }
            //没在列表中
            setMenuSelected(mNaviData.navaDataDetail.menuItemList, -1);
            notifyAdapter();
        }
    }

    protected void notifyAdapter() {
        // States 1 to 3 share the drawer list adapter, and state 5 has two views over one list;
        // the other states are left alone.
        if (mCurrentNavi == 1 || mCurrentNavi == 2 || mCurrentNavi == 3) {//Drawer
            mDrawerListAdapter.notifyDataSetChanged();
        } else if (mCurrentNavi == 5) {
            mNaviRecyclerAdapter.notifyDataSetChanged();
            mTopMenuGrid.notifyDataSetChanged();
        } else if (mCurrentNavi == 6) {
            mTopMenuList.notifyDataSetChanged();
        }
    }

    protected void setMenuSelected(List<MenuItem> menuItemList, int position) {
        // A position outside 0 to size minus one, such as -1, leaves every item unselected.
        for (int i = 0; i < menuItemList.size(); ++i) {
            if (position == i) {
                menuItemList.get(i).selected = true;
            } else {
                menuItemList.get(i).selected = false;
            }
        }
    }

    /**
     * 初始化社区页导航UI
     *
     * @param type
     *         1-主导航 2：二级导航
     */
    protected void showCommunityNavi(int type) {
        // Shows the community bar in the theme colour, with the site logo, a title and a drawer
        // button; the logo and the title both load the home URL. COMM_FIRST_NAV adds search and a
        // padded title to the right of the logo and sets state 8. Any other type shows a back
        // arrow with a centred title and sets state 9.
        mCommTopBarLayout.setVisibility(View.VISIBLE);
        // Without stored data there is no logo URL, so the logo is hidden.
        if (mNaviData == null) {
            mLogoImageView.setVisibility(View.GONE);
        } else {
            mLogoImageView.setVisibility(View.VISIBLE);
            Picasso.with(this)
                    .load(mNaviData.logoUrl)
                    .into(mLogoImageView);
        }
        mCommTopBarLayout.setBackgroundColor(mThemeColor);
        // A fresh params object is made on each call, so the rules of one layout do not carry over
        // into the other.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams
                .WRAP_CONTENT);
        View.OnClickListener loadHomeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNeedLoadHomeUrl();
            }
        };
        mLogoImageView.setOnClickListener(loadHomeListener);
        mTitleTextView.setOnClickListener(loadHomeListener);
        mCommDrawerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCommDrawer();
            }
        });
        if (type == COMM_FIRST_NAV) {
            mCommTopBarLayout.setPadding(DisplayUtil.dip2px(this, 10f), 0, 0, 0);
            mSearchImageView.setVisibility(View.VISIBLE);
            mBackImageView.setVisibility(View.GONE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.iv_site);
            params.leftMargin = DisplayUtil.dip2px(this, 10f);
            mTitleTextView.setLayoutParams(params);
            mCurrentNavi = 8;
            mSearchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCommSearch();
                }
            });
        } else {
            mCommTopBarLayout.setPadding(0, 0, 0, 0);
            mSearchImageView.setVisibility(View.GONE);
            mBackImageView.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTitleTextView.setLayoutParams(params);
            mBackImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNeedGoBack();
                }
            });
            mCurrentNavi = 9;
        }
    }

    /**
     * 重置社区导航栏UI
     */
    protected void resetCommunityNavi() {
        // Removes every listener that showCommunityNavi set and hides the bar, but leaves
        // mCurrentNavi unchanged; callers set the next state through a show method.
        mLogoImageView.setOnClickListener(null);
        mTitleTextView.setOnClickListener(null);
        mBackImageView.setOnClickListener(null);
        mCommDrawerImageView.setOnClickListener(null);
        mSearchImageView.setOnClickListener(null);
        mCommTopBarLayout.setVisibility(View.GONE);
    }

    /**
     * 设置社区导航栏标题
     */
    protected void setCommunityNaviTitle(String title) {
        // Only applied in states 8 and 9. A title over 12 characters keeps its first 12 plus an
        // ellipsis, so a 20-character title becomes 15 characters; an empty title keeps the old
        // text.
        if (mCurrentNavi == 8 || mCurrentNavi == 9) {
            if (!TextUtils.isEmpty(title)) {
                if (title.length() > 12) {
                    title = title.substring(0, 12) + "...";
                }
                mTitleTextView.setText(title);
            }
        }
    }

    /**
     * Called by showOldNavi each time the old toolbar is shown.
     */
    protected abstract void onInitToolBar();

    /**
     * Receives the URLs from menu selections, bottom bar items and logo-area clicks.
     */
    protected abstract void onNeedLoad(String url);

    /**
     * Called from the drawer avatar and from the popup's personal centre item, with the site URL.
     */
    protected abstract void onUserLogin(String siteUrl);

    protected abstract void onNeedRefresh();

    protected abstract void onNeedLoadHomeUrl();

    /**
     * Called directly from the popup menu, or from onDrawerClosed after the drawer's share button
     * was pressed.
     */
    protected abstract void onNeedShare();

    protected abstract void onGoSetting();

    protected abstract void onCommSearch();

    protected abstract void onCommDrawer();

    /**
     * Called by the back button of the secondary bar and by the back arrow of the second-level
     * community bar.
     */
    protected abstract void onNeedGoBack();


}
