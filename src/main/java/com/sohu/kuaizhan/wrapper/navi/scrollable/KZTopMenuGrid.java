/*
 * Shows a four-column grid of menu items inside a container supplied by the caller, slides it in
 * and out with animations, and reports the chosen index. The constructor inflates the grid into
 * the container at once, so each instance adds another child to it. A tap first notifies the
 * OnSelectListener, then starts the dismiss animation, marks only the tapped item as selected and
 * refreshes the adapter. The container is hidden when the dismiss animation ends, and show makes
 * it visible again before animating.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview.DynamicGridView;

import java.util.List;

public class KZTopMenuGrid {

    private Context mContext;
    private ViewGroup mParentView;

    private View mContentView;
    private DynamicGridView mMenuGridView;

    private KZTopGridAdapter mAdapter;
    /**
     * The same list instance is given to the adapter, so selection flags written here appear on
     * the next redraw.
     */
    private List<MenuItem> mMenuItemList;

    private OnSelectListener mListener;
    private Animation mShowAnim;
    private Animation mDismissAnim;

    private int mTextColor;

    public KZTopMenuGrid(Context context, ViewGroup parentView, List<MenuItem> menuItemList, int textColor) {
        mContext = context;
        mParentView = parentView;
        mMenuItemList = menuItemList;
        mTextColor = textColor;
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.kz_top_menu_grid, null);
        mParentView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuGridView = (DynamicGridView) mContentView.findViewById(R.id.gv_menu);
        // The grid uses four columns, and the caller's text color marks the selected cell.
        mAdapter = new KZTopGridAdapter(mContext, mMenuItemList, 4, mTextColor);
        mMenuGridView.setAdapter(mAdapter);
        mMenuGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The listener runs before updateState, so during the callback the list still
                    // flags the previously selected item.
                    mListener.onSelected(position);
                }
                dismiss();
                updateState(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        initAnim();
    }

    private void initAnim() {
        mShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_window_enter);
        // Both animations are set to 200 ms here, whatever duration their resources give.
        mShowAnim.setDuration(200);
        mDismissAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_window_exit);
        mDismissAnim.setDuration(200);
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The whole container is hidden, not just the grid, which is why show must set it
                // visible again.
                mParentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets selected on the given index and clears it on every other item. For example, position 2
     * in a four-item list leaves only item 2 true, and an out-of-range position leaves all items
     * false.
     */
    private void updateState(int position) {
        for (int i = 0; i < mMenuItemList.size(); i++) {
            if (i == position) {
                mMenuItemList.get(i).selected = true;
            } else {
                mMenuItemList.get(i).selected = false;
            }
        }
    }

    /**
     * Lets callers who change the shared list from outside refresh the grid.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        mParentView.setVisibility(View.VISIBLE);
        mParentView.startAnimation(mShowAnim);
    }

    public void dismiss() {
        // Visibility changes only in the animation's end callback, so the container stays visible
        // while the animation plays.
        mParentView.startAnimation(mDismissAnim);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }
}
