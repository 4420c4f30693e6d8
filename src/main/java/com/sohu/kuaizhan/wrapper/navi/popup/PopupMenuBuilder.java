/*
 * Assembles the popup navigation menu. The fluent setters store the context, the anchor view, the
 * item list and a listener, and build turns them into a KZPopupMenuWindow holding a ListView of
 * the items. with and data must be set before build, and below before any outside touch reaches
 * the window. Tapping an item dismisses the window first and then calls the listener method
 * matching the item's id.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

public class PopupMenuBuilder {
    private static final int POP_MENU_ITEM_HEIGHT_DP = 45;
    private Context mContext;
    private View mBelowView;
    private List<KZPopMenuItem> mMenuItemList;
    private PopupMenuListener mListener;
    private AdapterView.OnItemClickListener mItemClickListener;
    /**
     * The window from the last build; the item click handler dismisses it.
     */
    private PopupWindow mWindow;

    public PopupMenuBuilder with(Context context) {
        mContext = context;
        return this;
    }

    public PopupMenuBuilder below(View v) {
        mBelowView = v;
        return this;
    }

    public PopupMenuBuilder data(List<KZPopMenuItem> menuList) {
        mMenuItemList = menuList;
        return this;
    }

    public PopupMenuBuilder listener(PopupMenuListener listener) {
        mListener = listener;
        return this;
    }

    public KZPopupMenuWindow build() {
        // The tapped row is looked up by position in the same list given to the adapter. An id
        // matching no constant only dismisses the window, and with no listener set every tap just
        // dismisses.
        mItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mWindow.dismiss();
                if (mListener != null) {
                    String menuId = mMenuItemList.get(position).id;
                    if (menuId.equals(PopupMenuConstants.ID_MENU_GO_HOME)) {
                        mListener.onGoHome();
                    } else if (menuId.equals(PopupMenuConstants.ID_MENU_PERSONAL_CENTER)) {
                        mListener.onPersonCenter();
                    } else if (menuId.equals(PopupMenuConstants.ID_MENU_SHARE)) {
                        mListener.onShare();
                    } else if (menuId.equals(PopupMenuConstants.ID_MENU_REFRESH)) {
                        mListener.onRefresh();
                    } else if (menuId.equals(PopupMenuConstants.ID_MENU_SETTING)) {
                        mListener.onSetting();
                    }
                }
            }
        };

        // The 140dp width is shared by the window and the adapter, while the height wraps the
        // list. Margins are passed as horizontal, vertical, horizontal, vertical, using 5dp and
        // 2dp.
        int defaultWidth = DisplayUtil.dip2px(mContext, 140);
        int defaultHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        int hMargin = DisplayUtil.dip2px(mContext, 5);
        int vMargin = DisplayUtil.dip2px(mContext, 2);

        ListView lvContent = new ListView(mContext);
        KZPopMenusAdapter menusAdapter = new KZPopMenusAdapter(mContext,
                lvContent,
                defaultWidth,
                DisplayUtil.dip2px(mContext, POP_MENU_ITEM_HEIGHT_DP),
                true);

        menusAdapter.addMenus(mMenuItemList);
        lvContent.setAdapter(menusAdapter);
        lvContent.setOnItemClickListener(mItemClickListener);
        lvContent.setDivider(DisplayUtil.getDrawable(mContext, R.color.divider_666));
        lvContent.setDividerHeight(DisplayUtil.dip2px(mContext, 0.5f));

        KZPopupMenuWindow.Builder popWinBuilder = new KZPopupMenuWindow.Builder();
        popWinBuilder.with(mContext)
                .width(defaultWidth)
                .height(defaultHeight)
                .margins(new int[] {hMargin, vMargin, hMargin, vMargin})
                .contentView(lvContent);

        KZPopupMenuWindow popupMenuWindow = popWinBuilder.build();

        popupMenuWindow.setFocusable(true);
        // Returning true consumes the event before the popup's own outside-touch handling, which
        // would dismiss it. That happens only for ACTION_OUTSIDE events landing on the anchor
        // view; every other touch passes through normally.
        popupMenuWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_OUTSIDE
                        && shouldInterceptTouchEvent(event);
            }
        });

        // Stored before returning so the click handler created above can dismiss this window.
        mWindow = popupMenuWindow;
        return popupMenuWindow;
    }

    /**
     * Raw coordinates are screen-based, and getGlobalVisibleRect gives the anchor's visible area
     * in global coordinates. If no part of the anchor is visible the call returns false, and the
     * touch is not intercepted.
     */
    private boolean shouldInterceptTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY();

        Rect belowRect = new Rect();
        boolean getSucceeded = mBelowView.getGlobalVisibleRect(belowRect);

        return getSucceeded && belowRect.contains((int) x, (int) y);
    }
}
