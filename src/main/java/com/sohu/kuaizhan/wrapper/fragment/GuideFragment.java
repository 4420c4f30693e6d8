/*
 * Shows a fixed set of full-bleed images in a ViewPager and tells the host activity when the guide
 * starts and ends. The host must implement OnGuideListener, because onAttach casts the activity to
 * it. onGuideStart fires while the view is created; onGuideEnd fires only when the last page is
 * tapped. Pages are plain ImageViews that the adapter creates and removes as the user swipes.
 */
package com.sohu.kuaizhan.wrapper.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;

/**
 * 引导页: 首次安装或新版本时显示, 点击最后一页结束.
 */
public class GuideFragment extends BaseFragment {
    private static final int[] GUIDE_IMAGES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    private OnGuideListener mListener;

    public interface OnGuideListener {
        void onGuideStart();

        void onGuideEnd();
    }

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement OnGuideListener.
        mListener = (OnGuideListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a click arriving after detach does nothing.
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_guide);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // suffices.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView page = new ImageView(container.getContext());
                page.setScaleType(ImageView.ScaleType.CENTER_CROP);
                page.setImageResource(GUIDE_IMAGES[position]);
                page.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is fixed per page when it is created; with three images, only
                        // the page at index 2 ends the guide.
                        if (position == GUIDE_IMAGES.length - 1 && mListener != null) {
                            mListener.onGuideEnd();
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mListener.onGuideStart();
        return root;
    }
}
