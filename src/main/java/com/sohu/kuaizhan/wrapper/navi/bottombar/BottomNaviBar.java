/*
 * Builds a bottom navigation bar view from menu data, moving overflow items into a pop-up list
 * shown above the bar. Callers chain with, data, listener and showIcon, then call create, which
 * reads the list, colors, alpha and icon flag set earlier. Bar slots and pop-up rows share
 * mMenuItemList and mBottomViewList. Choosing an item rewrites the selected flags in the list,
 * refreshes every registered view, and hands the item's jumpUrl to the listener.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.module.NaviData;
import com.sohu.kuaizhan.wrapper.navi.popup.KZPopupMenuWindow;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomNaviBar {
    private static final int POP_WINDOW_ITEM_HEIGHT_DP = 40;
    private static final int POP_WINDOW_WIDTH_DP = 94;
    private static final int POP_MENU_ITEM_LEFT_PADDING_DP = 19;
    private static final int POP_WINDOW_HORIZONTAL_MARGIN_DP = 12;
    private static final int POP_WINDOW_VERTICAL_MARGIN_DP = 12;
    /**
     * Above this count the last bar slot becomes a more button, leaving four real items on the
     * bar.
     */
    private static final int MAX_MENU_SIZE = 5;
    /**
     * After create with overflow, it also holds the synthetic more item at index 4, which shifts
     * each overflow item up by one.
     */
    private List<MenuItem> mMenuItemList = new ArrayList<>();
    private int mBackgroundColor;
    private int mTextColor;
    @NonNull
    private Context mContext;
    private float mAlpha;
    private boolean mShouldShowIcon;
    /**
     * Null unless there is overflow, hence the null check in the bar click handler.
     */
    private KZPopupMenuWindow mPopUpWindow;
    /**
     * Views that notifyData refreshes; pop-up rows come first because createPopWindow runs before
     * the bar loop.
     */
    private List<SelectableView> mBottomViewList = new ArrayList<>();
    private OnLoadListener mListener;

    public interface OnLoadListener {
        void onLoad(String url);
    }

    private BottomNaviBar(@NonNull Context context) {
        mContext = context;
    }

    public static BottomNaviBar with(@NonNull Context context) {
        return new BottomNaviBar(context);
    }

    /**
     * Appends rather than replaces, so a second call duplicates items. Color.parseColor throws
     * IllegalArgumentException on an unparseable theme color, and an empty text color falls back
     * to the application default.
     */
    public BottomNaviBar data(NaviData naviData) {
        mMenuItemList.addAll(naviData.navaDataDetail.menuItemList);
        mBackgroundColor = Color.parseColor(naviData.theme.themeColor);
        mTextColor = TextUtils.isEmpty(naviData.theme.textNormalColor) ? KZApplication.getInstance().mTextColor
                : Color.parseColor(naviData.theme.textNormalColor);
        mAlpha = naviData.navaDataDetail.alpha;
        return this;
    }

    public BottomNaviBar listener(OnLoadListener listener) {
        mListener = listener;
        return this;
    }

    public BottomNaviBar showIcon(boolean shouldShowIcon) {
        mShouldShowIcon = shouldShowIcon;
        return this;
    }

    public View create() {
        return createBottomBar(DisplayUtil.dip2px(mContext, 50));
    }

    private View createBottomBar(int barHeight) {
        LinearLayout parentLayout = new LinearLayout(mContext);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout childLayout = new LinearLayout(mContext);
        childLayout.setOrientation(LinearLayout.HORIZONTAL);
        createChildView(childLayout);
        childLayout.setBackgroundColor(mBackgroundColor);
        parentLayout.addView(childLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        // Set on the outer layout, so it fades the background and the slot contents together.
        parentLayout.setAlpha(mAlpha);
        return parentLayout;
    }

    private void createChildView(LinearLayout parent) {
        boolean moreFlag = false;
        int size;
        // Exactly five items fit with no more button; six or more overflow.
        if (mMenuItemList.size() <= MAX_MENU_SIZE) {
            size = mMenuItemList.size();
        } else {
            size = MAX_MENU_SIZE;
            moreFlag = true;
            // With seven items A to G, the sublist holds E, F and G. The pop-up is built before
            // the loop because slot 4 attaches a touch interceptor to it.
            createPopWindow(mMenuItemList.subList(MAX_MENU_SIZE - 1, mMenuItemList.size()));
        }
        for (int i = 0; i < size; ++i) {
            final SelectableView childView = getBottomBarView();
            mBottomViewList.add(childView);
            if (i == MAX_MENU_SIZE - 1 && moreFlag) {
                MenuItem item = new MenuItem();
                // A, B, C, D, E, F, G becomes A, B, C, D, more, E, F, G, which is the offset the
                // pop-up click handlers rely on.
                mMenuItemList.add(MAX_MENU_SIZE - 1, item);
                item.title = mContext.getString(R.string.more_menu);
                item.icon = "\ue902";
                item.selected = false;
                childView.bindData(item, mShouldShowIcon);
                // swallow outside touches on the "more" button so its click toggles the popup
                mPopUpWindow.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only an outside touch landing on the more button returns true; every
                        // other event returns false and is handled as usual.
                        return event.getAction() == MotionEvent.ACTION_OUTSIDE
                            && shouldInterceptTouchEvent((View) childView, event);
                    }
                });
            } else {
                childView.bindData(mMenuItemList.get(i), mShouldShowIcon);
            }
            final int index = i;
            final boolean more = moreFlag;
            ((View) childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more slot just toggles the pop-up and changes no selection. Any other
                    // slot closes an open pop-up, selects only its own index and loads its URL.
                    // Without overflow the slot index equals the list index.
                    if (more && index == MAX_MENU_SIZE - 1) {
                        openPopWindow((View) childView);
                    } else {
                        if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
                            mPopUpWindow.dismiss();
                        }
                        changeMenuListState(index);
                        if (mListener != null) {
                            mListener.onLoad(mMenuItemList.get(index).jumpUrl);
                        }
                    }
                    // Runs in both branches, redrawing every slot and pop-up row.
                    notifyData();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            parent.addView((View) childView, params);
        }

    }

    private SelectableView getBottomBarView() {
        return new KZBottomBarRelativeLayout(mContext, mTextColor);
    }

    private SelectableView getMenuItemView() {
        return new KZBottomBarPopUpLayout(mContext, mTextColor);
    }

    /**
     * Marks each listed position selected and clears the rest; a position outside the list matches
     * nothing.
     */
    private void changeMenuListState(Integer... position) {
        for (int i = 0; i < mMenuItemList.size(); ++i) {
            boolean unSelectedFlag = true;
            for (int j = 0; j < position.length; ++j) {
                if (i == position[j]) {
                    unSelectedFlag = false;
                    mMenuItemList.get(i).selected = true;
                    break;
                }
            }
            if (unSelectedFlag) {
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    private void notifyData() {
        for (SelectableView view : mBottomViewList) {
            view.notifyDataChanged();
        }
    }

    /**
     * Rows are 40dp tall and bound text-only, with a 0.5dp divider in the text color between rows
     * but not after the last. The ScrollView lets a long overflow list scroll inside a window 94dp
     * wide with 12dp margins, anchored above its target.
     */
    private void createPopWindow(List<MenuItem> itemList) {
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout parentLayout = new LinearLayout(mContext);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < itemList.size(); ++i) {
            final SelectableView childView = getMenuItemView();
            mBottomViewList.add(childView);
            childView.bindData(itemList.get(i), false);
            final int index = i;
            ((View) childView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the "more" item is inserted at index 4, so popup items start at index 5
                    changeMenuListState(MAX_MENU_SIZE - 1, index + MAX_MENU_SIZE);
                    notifyData();
                    mPopUpWindow.dismiss();
                    if (mListener != null) {
                        mListener.onLoad(mMenuItemList.get(index + MAX_MENU_SIZE).jumpUrl);
                    }
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, POP_WINDOW_ITEM_HEIGHT_DP));
            parentLayout.addView((View) childView, params);
            if (i != itemList.size() - 1) {
                View line = new View(mContext);
                line.setBackgroundColor(mTextColor);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(mContext, 0.5f));
                param.leftMargin = DisplayUtil.dip2px(mContext, 5);
                param.rightMargin = DisplayUtil.dip2px(mContext, 5);
                parentLayout.addView(line, param);
            }
        }
        scrollView.addView(parentLayout, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        KZPopupMenuWindow.Builder builder = new KZPopupMenuWindow.Builder();
        int windowWidth = DisplayUtil.dip2px(mContext, POP_WINDOW_WIDTH_DP);
        int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int marginHorizontal = DisplayUtil.dip2px(mContext, POP_WINDOW_HORIZONTAL_MARGIN_DP);
        int marginVertical = DisplayUtil.dip2px(mContext, POP_WINDOW_VERTICAL_MARGIN_DP);
        mPopUpWindow = builder.with(mContext)
            .width(windowWidth)
            .height(windowHeight)
            .margins(new int[]{marginHorizontal, marginVertical, marginHorizontal, marginVertical})
            .contentView(scrollView)
            .windowColor(mBackgroundColor)
            .windowRadius(0)
            .windowRelation(KZPopupMenuWindow.ABOVE_OF)
            .build();
    }

    /**
     * A second tap on the more slot closes the open pop-up.
     */
    private void openPopWindow(View view) {
        if (mPopUpWindow.isShowing()) {
            mPopUpWindow.dismiss();
        } else {
            mPopUpWindow.showAbove(view);
        }
    }

    /**
     * Compares raw screen coordinates with the view's global visible rectangle; a view with no
     * visible area yields false.
     */
    private boolean shouldInterceptTouchEvent(View view, MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) x, (int) y);
    }
}
