/*
 * Shows a swipeable set of pictures from the URL array in the launching intent, opens at the given
 * start index and keeps a "page of total" label in step with the pager. onCreate reads both extras
 * before initView runs, because the adapter and the label are built from them.
 */
package org.apache.cordova.plugins.sdk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.plugins.viewpager.KZPhotoPagerAdapter;
import com.sohu.kuaizhan.wrapper.plugins.viewpager.KZPhotoViewPager;

public class ViewPicturesActivity extends BaseActivity {

    private ViewPager mViewPager;
    private String[] mUrlArray;
    private int mStartIndex;
    private TextView mPageTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kz_sdk_activity_view_pictures);
        mUrlArray = getIntent().getStringArrayExtra("extra_url_array");
        // Defaults to 0 when the extra is absent, so the first picture is shown.
        mStartIndex = getIntent().getIntExtra("extra_start_index", 0);
        initView();
    }

    private void initView() {
        mViewPager = (KZPhotoViewPager) findViewById(R.id.pager);
        mPageTextView = (TextView) findViewById(R.id.tv_page);

        KZPhotoPagerAdapter mAdapter = new KZPhotoPagerAdapter(mUrlArray);
        mViewPager.setAdapter(mAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, so it is shifted by one for display; for example
                // position 2 with 5 URLs shows page 3 of 5.
                mPageTextView.setText(getString(R.string.current_page, position + 1, mUrlArray.length));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(mStartIndex);
        // The label is set directly here, so the start page is shown even if no page-selected
        // event is delivered for it.
        mPageTextView.setText(getString(R.string.current_page, mStartIndex + 1, mUrlArray.length));
    }
}
