/*
 * Renders a title bar with a left image button, a centre title and a right image button, and
 * routes taps on those buttons either to Cordova callbacks held for the web page or to a native
 * KZToolBarEventHandler. The left button acts as a native back, a web back or a drawer toggle,
 * chosen by mLeftType. The right button shows a web popup menu, a native popup menu, a "more"
 * action or an unread-message marker, chosen by mRightType. The callback fields and the two menu
 * windows are shared state: setters fill them, reset clears the web-side ones, and switchRightType
 * picks the right button from whichever are still present. init must run before any setter,
 * because the child views are only created there; initDrawer must run before setLeftDrawerMenu.
 */
package com.sohu.kuaizhan.wrapper.plugins.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopMenusAdapter;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/**
 * 功能模块：
 *      1.默认支持 Home 页，二级页或是特殊扩展页(销毁push)
 *      2.返回功能触发
 *      3.自定义菜单功能
 *      4.菜单打开 关闭触发
 */
@Deprecated
public class KZToolBar extends LinearLayout {

    private static final String TAG = KZToolBar.class.getSimpleName();
    Context mContext;

    ImageView mLeftView;
    TextView mTitleView;
    ImageView mRightView;

    // callbackContex;
    CallbackContext mMoreCallback;
    CallbackContext mNewMsgCallback;
    CallbackContext mBackCallback;
    CallbackContext mWebMenuCallback;
    CallbackContext mDrawerCallback;

    // web 侧自定义菜单和 event handler;
    KZPopupMenuWindow mWebMenuWindow;
    /**
     * Row height of popup menu items, in dp; buildMenuWindow converts it to pixels each time a
     * window is built, so changing it only affects menus built afterwards.
     */
    public static int POP_MENU_ITEM_HEIGHT_DP = 42;
    KZToolBarEventHandler mEventHandler;
    // native 侧弹出菜单
    KZPopupMenuWindow mNativeMenuWindow;

    /**
     * Both stay null until initDrawer is called; onActionLeft null-checks mDrawer, but
     * setLeftDrawerMenu dereferences mDrawerMenuListView directly.
     */
    DrawerLayout mDrawer;
    ListView mDrawerMenuListView;

    // 标题栏 left button
    public enum LeftType {
        LEFT_TYPE_BACK_WEB,
        LEFT_TYPE_BACK,
        LEFT_TYPE_MENU,
        LEFT_TYPE_NONE
    }

    // 标题栏 right button
    public enum RightType {
        RIGHT_TYPE_MENU_NATIVE,
        RIGHT_TYPE_MENU_WEB,
        RIGHT_TYPE_MORE,
        RIGHT_TYPE_MSG,
        RIGHT_TYPE_NONE
    }

    // 页面类型
    public enum PageType {
        PAGE_TYPE_HOME,         //home页
        PAGE_TYPE_TOP,          //一级页
        PAGE_TYPE_SUB,          //二级页
        PAGE_LEVEL_EXT,         // 扩展页：保留
    }

    LeftType mLeftType;
    RightType mRightType;
    /**
     * TOP is both the starting value and the value reset() restores.
     */
    PageType mPageTYpe = PageType.PAGE_TYPE_TOP;

    String mToolBarColor;

    /**
     * Neither constructor builds child views; mLeftView, mTitleView and mRightView stay null until
     * init is called.
     */
    public KZToolBar(Context context) {
        super(context);
        LogUtils.d("KZToolBar");
        mContext = context;
    }

    public KZToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LogUtils.d("KZToolBar");
        mContext = context;
    }

    /**
     * 初始化控件，注册事件监听
     */
    public void init(KZToolBarEventHandler handler) {
        LogUtils.d("init");
        // Inflating with a null root means the layout's own root params are not applied; the view
        // is then added below with MATCH_PARENT in both directions.
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.kz_sdk_tool_bar, null);
        mLeftView = (ImageView) view.findViewById(R.id.left);
        mRightView = (ImageView) view.findViewById(R.id.right);
        mTitleView = (TextView) view.findViewById(R.id.title);
        mLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionLeft(v);
            }
        });
        mRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionRight(v);
            }
        });
        // Clears earlier children so a second init replaces the bar instead of stacking a second
        // copy inside this layout.
        removeAllViews();
        addView(view, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                .MATCH_PARENT));

        // These must follow the findViewById calls, since both setters write to the image views.
        setLeftType(LeftType.LEFT_TYPE_NONE);
        setRightType(RightType.RIGHT_TYPE_NONE);
        mEventHandler = handler;

        // 数据重置
        reset();
    }

    /**
     * Clears every web-side callback and the web menu window, but keeps mNativeMenuWindow, the
     * drawer list and the left type, so switchRightType below falls back to the native menu if one
     * was built, else to no right button. The drawer is locked closed, so it cannot be swiped
     * open.
     */
    public void reset() {
        if (mDrawer != null) {
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mBackCallback = null;
        mDrawerCallback = null;
        mWebMenuCallback = null;
        mNewMsgCallback = null;
        mMoreCallback = null;
        mWebMenuWindow = null;
        switchRightType();

        // 页面状态重置
        setPageType(PageType.PAGE_TYPE_TOP);
    }

    public void initDrawer(DrawerLayout drawer, ListView menuListView) {
        mDrawer = drawer;
        mDrawerMenuListView = menuListView;
    }

    public PageType getPageType() {
        return mPageTYpe;
    }

    public void setPageType(PageType type) {
        this.mPageTYpe = type;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, for example
     * "red" works but "rd" throws; the string is stored before parsing.
     */
    public void setToolbarColor(@NonNull String color) {
        mToolBarColor = color;
        setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Needs init to have run; mTitleView is null before that.
     */
    public void setTitleColor(@NonNull String color) {
        mTitleView.setTextColor(Color.parseColor(color));
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    /**
     * 设置返回按钮触发 web 事件
     */
    public void setBackClick(boolean set, CallbackContext callbackContext) {
        // 仅在左侧为返回按钮时 webBack 才生效
        if (set && (mLeftType == LeftType.LEFT_TYPE_BACK || mLeftType == LeftType.LEFT_TYPE_BACK_WEB)) {
            // The web callback is honoured only if the left button is already a back button. Any
            // other state lands in the else branch: for example, with LEFT_TYPE_MENU and set=true,
            // the callback is dropped and the left button becomes a plain native back arrow,
            // replacing the drawer icon.
            mBackCallback = callbackContext;
            setLeftType(LeftType.LEFT_TYPE_BACK_WEB);
        } else {
            mBackCallback = null;
            setLeftType(LeftType.LEFT_TYPE_BACK);
        }
    }

    /**
     * 隐藏所有的菜单
     */
    public void dissmissPopMenu() {
        // Each window is dismissed but kept, so a later tap on the right button can show it again.
        if (mWebMenuWindow != null)
            mWebMenuWindow.dismiss();

        if (mNativeMenuWindow != null)
            mNativeMenuWindow.dismiss();
    }

    public void setWebPopMenu(List<KZPopMenuItem> webMenu, final CallbackContext webMenuCallback) {
        // The native menu window stays stored, so switchRightType can later fall back to it once
        // the web menu is cleared by reset.
        mWebMenuCallback = webMenuCallback;
        setRightType(RightType.RIGHT_TYPE_MENU_WEB);
        // Any open window is closed before the web one is replaced, so no orphaned popup stays on
        // screen.
        if (mWebMenuWindow != null) {
            mWebMenuWindow.dismiss();
        }
        if (mNativeMenuWindow != null) {
            mNativeMenuWindow.dismiss();
        }

        // The window is dismissed before reporting. The item id is sent with keepCallback so the
        // same JavaScript callback receives every later selection, not just the first.
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mWebMenuWindow != null)
                    mWebMenuWindow.dismiss();
                KZPopMenuItem menuItem = (KZPopMenuItem) parent.getAdapter().getItem(position);
                if (menuItem == null) {
                    return;
                }
                if (webMenuCallback != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, menuItem.id);
                    result.setKeepCallback(true);
                    webMenuCallback.sendPluginResult(result);
                }
            }
        };
        // web 菜单无图标
        mWebMenuWindow = buildMenuWindow(webMenu, false, itemClickListener);
    }

    public void setLeftDrawerMenu(final List<KZPopMenuItem> drawerMenu, final CallbackContext drawerCallback) {
        // The drawer callback is stored in a field and read at click time, so after reset nulls
        // it, taps on the drawer list close the drawer but report nothing.
        mDrawerCallback = drawerCallback;
        setLeftType(LeftType.LEFT_TYPE_MENU);
        // names is built in the same order as drawerMenu, so the clicked position indexes straight
        // back into drawerMenu for the id; for example, tapping the third row sends
        // drawerMenu.get(2).id.
        List<String> names = new ArrayList<>();
        for (KZPopMenuItem menuItem : drawerMenu) {
            names.add(menuItem.name);
        }
        mDrawerMenuListView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        mDrawerMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawer.closeDrawer(Gravity.LEFT);
                if (mDrawerCallback != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, drawerMenu.get(position).id);
                    result.setKeepCallback(true);
                    mDrawerCallback.sendPluginResult(result);
                }
            }
        });
    }

    /**
     * 设置 native 菜单
     *
     * @param kzMenuList
     */
    public void setNativePopMenu(List<KZPopMenuItem> kzMenuList) {
        // Unlike the web menu, item clicks here go to mEventHandler rather than to a Cordova
        // callback, and the left button is hidden.
        setRightType(RightType.RIGHT_TYPE_MENU_NATIVE);
        // native menu 时去除左侧按钮
        setLeftType(LeftType.LEFT_TYPE_NONE);
        if (mWebMenuWindow != null) {
            mWebMenuWindow.dismiss();
        }
        if (mNativeMenuWindow != null) {
            mNativeMenuWindow.dismiss();
        }
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mNativeMenuWindow != null)
                    mNativeMenuWindow.dismiss();
                KZPopMenuItem menuItem = (KZPopMenuItem) parent.getAdapter().getItem(position);
                if (menuItem == null) {
                    return;
                }
                if (mEventHandler != null) {
                    mEventHandler.onNativePopMenuItemClicked(menuItem);
                }
            }
        };
        mNativeMenuWindow = buildMenuWindow(kzMenuList, true, itemClickListener);
    }

    private KZPopupMenuWindow buildMenuWindow(List<KZPopMenuItem> dataList, boolean hasIcon,
                                              AdapterView.OnItemClickListener clickListener) {
        // The menu is 140 dp wide when items carry icons and 100 dp when they don't, with
        // wrap-content height.
        int width = DisplayUtil.dip2px(mContext, hasIcon ? 140 : 100);
        int height = LayoutParams.WRAP_CONTENT;

        // Margins passed to the builder are 5 dp, 4 dp, 5 dp, 4 dp.
        int margin = DisplayUtil.dip2px(mContext, 5);
        int marginTop = DisplayUtil.dip2px(mContext, 4);

        ListView mListView = new ListView(mContext);
        mListView.setOnItemClickListener(clickListener);
        KZPopMenusAdapter adapter = new KZPopMenusAdapter(mContext, mListView, width,
                DisplayUtil.dip2px(mContext, POP_MENU_ITEM_HEIGHT_DP), hasIcon);

        adapter.addMenus(dataList);
        mListView.setAdapter(adapter);
        mListView.setDivider(DisplayUtil.getDrawable(mContext, R.color.divider_666));
        // The divider is half a dp, converted to pixels like every other size here.
        mListView.setDividerHeight(DisplayUtil.dip2px(mContext, 0.5f));

        KZPopupMenuWindow.Builder
                builder = new KZPopupMenuWindow.Builder();
        KZPopupMenuWindow window = builder
                .with(mContext)
                .width(width)
                .height(height)
                .margins(new int[]{margin, marginTop, margin, marginTop})
                .contentView(mListView)
                .build();
        window.setFocusable(true);
        // Outside touches that land on the right button return true here and are consumed by the
        // interceptor, so only the button's own show/dismiss toggle in onActionRight acts on that
        // tap. Any other touch returns false.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                if (action == MotionEvent.ACTION_OUTSIDE) {
                    return shouldInterceptTouchEvent(event);
                }
                return false;
            }
        });
        return window;
    }

    // 判断点击右边按钮时，KZPopupMenuWindow响应屏幕外事件
    private boolean shouldInterceptTouchEvent(MotionEvent event) {
        // Raw screen coordinates of the touch are compared with the button's visible rectangle. If
        // the button has no visible area, getGlobalVisibleRect returns false and the touch is not
        // intercepted. For example, with a rect of (980,40)-(1060,120), a touch at (1000,80)
        // returns true.
        float x = event.getRawX();
        float y = event.getRawY();
        Rect rect = new Rect();
        return mRightView.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y);
    }

    /**
     * 设置 new msg
     *
     * @param set            true or false
     * @param newMsgCallback newMsg 回调
     */
    public void setNewMsg(boolean set, CallbackContext newMsgCallback) {
        // true shows the unread marker whatever was on the right before; false drops the callback
        // and lets switchRightType pick the remaining right-side feature.
        if (set) {
            mNewMsgCallback = newMsgCallback;
            setRightType(RightType.RIGHT_TYPE_MSG);

        } else {
            mNewMsgCallback = null;
            switchRightType();
        }
    }


    /**
     * 设置 more 按钮
     *
     * @param more         true or false
     * @param moreCallback more 按钮回调
     */
    public void setMore(boolean more, CallbackContext moreCallback) {
        // setRightType does not read the callbacks, so setting the type before storing
        // mMoreCallback does not change the outcome.
        if (more) {
            setRightType(RightType.RIGHT_TYPE_MORE);
            mMoreCallback = moreCallback;
        } else {
            mMoreCallback = null;
            switchRightType();
        }
    }

    /**
     * Priority is more, then web menu (which needs both callback and window), then native menu,
     * then nothing. The message state is not considered, so this is how the bar leaves the unread
     * marker once mNewMsgCallback is cleared.
     */
    private void switchRightType() {
        if (mMoreCallback != null) {
            setRightType(RightType.RIGHT_TYPE_MORE);
        } else if (mWebMenuCallback != null && mWebMenuWindow != null) {
            setRightType(RightType.RIGHT_TYPE_MENU_WEB);
        } else if (mNativeMenuWindow != null) {
            setRightType(RightType.RIGHT_TYPE_MENU_NATIVE);
        } else {
            setRightType(RightType.RIGHT_TYPE_NONE);
        }
    }


    /**
     * Both back types show the same arrow; they differ only in how onActionLeft dispatches the
     * tap.
     */
    public void setLeftType(LeftType type) {
        mLeftType = type;
        switch (mLeftType) {
            case LEFT_TYPE_BACK_WEB:
            case LEFT_TYPE_BACK:
                mLeftView.setImageResource(R.drawable.kz_sdk_action_back);
                mLeftView.setVisibility(View.VISIBLE);
                break;
            case LEFT_TYPE_MENU:
                mLeftView.setImageResource(R.drawable.kz_sdk_action_drawer_menu);
                mLeftView.setVisibility(View.VISIBLE);

                break;
            // INVISIBLE rather than GONE keeps the button's space, so the title does not shift
            // when the left button is hidden.
            case LEFT_TYPE_NONE:
                mLeftView.setVisibility(View.INVISIBLE);
                mLeftView.setImageDrawable(null);
                break;
            default:
                break;
        }
    }

    /**
     * The more, native-menu and web-menu types share one icon; only RIGHT_TYPE_MSG shows the
     * unread icon.
     */
    public void setRightType(RightType type) {
        mRightType = type;
        switch (mRightType) {
            case RIGHT_TYPE_NONE:
                mRightView.setVisibility(View.INVISIBLE);
                mRightView.setImageDrawable(null);
                break;
            case RIGHT_TYPE_MORE:
            case RIGHT_TYPE_MENU_NATIVE:
                mRightView.setImageResource(R.drawable.kz_sdk_action_more);
                mRightView.setVisibility(View.VISIBLE);
                break;
            case RIGHT_TYPE_MENU_WEB:
                mRightView.setImageResource(R.drawable.kz_sdk_action_more);
                mRightView.setVisibility(View.VISIBLE);
                break;
            case RIGHT_TYPE_MSG:
                mRightView.setImageResource(R.drawable.kz_sdk_action_unread);
                mRightView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void onActionLeft(View left) {
        switch (mLeftType) {
            // The web page receives the back tap through success(); the native handler is not
            // called in this state.
            case LEFT_TYPE_BACK_WEB: // web back 事件
                if (mBackCallback != null)
                    mBackCallback.success();
                break;
            case LEFT_TYPE_BACK: // native 返回事件
                if (mEventHandler != null)
                    mEventHandler.onActionBack();
                break;
            // Toggles the left drawer on each tap; nothing happens if initDrawer was never called.
            case LEFT_TYPE_MENU:
                if (mDrawer != null) {
                    boolean isOpen = mDrawer.isDrawerOpen(Gravity.LEFT);
                    if (isOpen) {
                        mDrawer.closeDrawer(Gravity.LEFT);
                    } else {
                        mDrawer.openDrawer(Gravity.LEFT);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onActionRight(View right) {
        LogUtils.d("rightType:" + mRightType.toString());
        // In either state both callbacks fire if both are set. The more callback is kept for later
        // taps, while the message callback is one-shot. For example, after setMore(true) and
        // setNewMsg(true), the first tap notifies both, then clears the message callback, and
        // switchRightType restores the more icon because mMoreCallback is still set.
        if (mRightType == RightType.RIGHT_TYPE_MORE || mRightType == RightType.RIGHT_TYPE_MSG) {
            if (mMoreCallback != null) {
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(true);
                mMoreCallback.sendPluginResult(result);
            }

            if (mNewMsgCallback != null) {
                PluginResult result = new PluginResult(PluginResult.Status.OK);
                result.setKeepCallback(true);
                mNewMsgCallback.sendPluginResult(result);
                mNewMsgCallback = null;// trigger once;
                switchRightType();
            }
        } else if (mRightType == RightType.RIGHT_TYPE_MENU_WEB) {
            // The same tap shows the menu below the right button, or closes it if it is already
            // showing; the touch interceptor stops the window from reacting to that tap itself.
            if (mWebMenuWindow != null) {
                if (mWebMenuWindow.isShowing()) {
                    mWebMenuWindow.dismiss();
                } else {
                    mWebMenuWindow.showBelow(right);
                }
            }
        } else if (mRightType == RightType.RIGHT_TYPE_MENU_NATIVE) {
            if (mNativeMenuWindow != null) {
                if (mNativeMenuWindow.isShowing()) {
                    mNativeMenuWindow.dismiss();
                } else {
                    mNativeMenuWindow.showBelow(right);
                }
            }
        }
    }

    /**
     * Implemented by the host and passed to init. It receives native back taps and native popup
     * menu selections; web-side events go to Cordova callbacks instead.
     */
    public interface KZToolBarEventHandler {
        void onActionBack();

        void onNativePopMenuItemClicked(KZPopMenuItem menuItem);
    }
}
