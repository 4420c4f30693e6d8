/*
 * Shows a vertical list of menu items inside a container supplied by the caller, slides it in and
 * out with animations, and reports the chosen index. The rows are drawn by KZDrawerMenuAdapter,
 * which receives the caller's text color and icon flag. A tap first notifies the OnSelectListener,
 * then starts the dismiss animation, marks only the tapped item as selected and refreshes the
 * adapter. The container is hidden when the dismiss animation ends, and show makes it visible
 * again before animating.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import java.util.List;

public class KZTopMenuList {

    private Context mContext;
    private ViewGroup mParentView;

    private View mContentView;
    private ListView mMenuListView;
    private KZDrawerMenuAdapter mAdapter;
    private List<MenuItem> mMenuItemList;

    private OnSelectListener mListener;

    private Animation mShowAnim;
    private Animation mDismissAnim;

    private int mTextColor;
    /**
     * Passed unchanged to KZDrawerMenuAdapter along with the text color.
     */
    private boolean mShouldShowIcon;

    public KZTopMenuList(Context context, ViewGroup parentView, List<MenuItem> menuItemList, int textColor, boolean shouldShowIcon) {
        mContext = context;
        mParentView = parentView;
        mMenuItemList = menuItemList;
        mTextColor = textColor;
        mShouldShowIcon = shouldShowIcon;
        init();
    }

    private void init() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.kz_top_menu_list, null);
        // The constructor adds this view to the container right away, so each instance adds
        // another child that fills the parent.
        mParentView.addView(mContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMenuListView = (ListView) mContentView.findViewById(R.id.lv_menu);
        // The adapter holds the same list, so the flags set in updateState show after the next
        // notifyDataSetChanged.
        mAdapter = new KZDrawerMenuAdapter(mContext, mMenuItemList, mTextColor, mShouldShowIcon);
        mMenuListView.setAdapter(mAdapter);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The listener runs before updateState, so during the callback the previously
                    // selected item is still flagged.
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
        // Unlike the grid, these animations keep the durations given in their resources.
        mShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_list_in);
        mDismissAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_list_out);
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The whole container is hidden only after the exit animation finishes.
                mParentView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets selected on the given index and clears it on every other item. An out-of-range position
     * leaves no item selected.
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
     * The container must be made visible first, because the dismiss callback set it to GONE.
     */
    public void show() {
        mParentView.setVisibility(View.VISIBLE);
        mParentView.startAnimation(mShowAnim);
    }

    /**
     * Refreshes the rows after the shared list is changed from outside.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public void dismiss() {
        mParentView.startAnimation(mDismissAnim);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }
}
