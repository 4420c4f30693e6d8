/*
 * Runs the launch splash and an optional ad. onAttach binds the host as OnSplashListener and
 * creates a main-thread handler. onCreateView shows the splash and calls init, which requests the
 * ad, prepares a countdown and a Picasso target, and schedules a check after SPLASH_DURATION. If
 * the ad image has arrived by then, it is shown with a skip button for ADS_DURATION; otherwise the
 * splash ends at once. mHasJumped lets onSplashAndAdsEnd fire at most once.
 */
package com.sohu.kuaizhan.wrapper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.Constants;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Advertise;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import retrofit2.Call;

public class SplashAndAdsFragment extends BaseFragment {
    private ImageView mIvContentPic;
    private Bitmap mAdsBitmap;
    private static final long SPLASH_DURATION = 2000;
    private static final long ADS_DURATION = 3000;
    private static final long ONE_SECOND = 1000;
    /**
     * Set once the splash has ended and never cleared, so late ad responses and repeated end calls
     * are ignored.
     */
    private boolean mHasJumped;
    /**
     * Kept in a field because Picasso holds targets only weakly, so a local target could be
     * collected before the bitmap arrives.
     */
    Target mTarget;
    private Handler mMainHandler;
    private OnSplashListener mListener;
    private Advertise mAdvertise;
    private ImageButton mTopJumpButton;
    private ImageButton mBottomJumpButton;
    /**
     * Created in init and started only when the ad is shown; when it finishes, the splash ends.
     */
    CountDownTimer mCountDownTimer;
    private View.OnClickListener mJumpListener;

    public static SplashAndAdsFragment newInstance() {
        SplashAndAdsFragment fragment = new SplashAndAdsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_splash_and_ads, container, false);
        this.mIvContentPic = (ImageView) root
                .findViewById(R.id.splash_and_ads);
        this.mTopJumpButton = (ImageButton) root.findViewById(R.id.ib_skip_1);
        this.mBottomJumpButton = (ImageButton) root.findViewById(R.id.ib_skip_2);
        this.mIvContentPic.setImageResource(R.drawable.splash);
        this.mJumpListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first stops onFinish from firing later; the mHasJumped guard would
                // drop that second end anyway.
                mCountDownTimer.cancel();
                endAdsAndSplash();
            }
        };
        this.init();
        return root;
    }

    /**
     * Relies on onAttach having set mListener and mMainHandler, since both are dereferenced
     * without checks.
     */
    private void init() {
        this.getAdsInfo();
        this.mCountDownTimer = new CountDownTimer(ADS_DURATION, ONE_SECOND) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                endAdsAndSplash();
            }
        };
        this.mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                if (!(bitmap == null)) {
                    mAdsBitmap = bitmap;
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        this.mListener.onSplashAndAdsStart();
        // Example: if the ad response and the image both arrive within 2000 ms, the ad shows and
        // the splash lasts up to 2000 + 3000 = 5000 ms. If either arrives later, the splash ends
        // at 2000 ms and no ad is shown.
        this.mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAdsBitmap != null) {
                    doShowAds();
                } else {
                    endAdsAndSplash();
                }
            }
        }, SPLASH_DURATION);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mMainHandler = new Handler(Looper.getMainLooper());
        try {
            // The host activity must implement OnSplashListener, or attaching throws a
            // ClassCastException.
            mListener = (OnSplashListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removing all callbacks drops the pending 2000 ms check, so it cannot run after detach.
        this.mMainHandler.removeCallbacksAndMessages(null);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // With these null, loadAds skips the image load when the ad response arrives after detach.
        this.mMainHandler = null;
        mListener = null;
    }

    private void getAdsInfo() {
        ApplicationService adService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<Advertise> adCall = adService.getAdvertise(KZApplication.getInstance().getSiteId());
        adCall.enqueue(new ResultCallback<Advertise>() {
            @Override
            public void onSuccess(Advertise data) {
                // If the splash has already ended, the ad is not loaded at all.
                if (mHasJumped) {
                    return;
                }
                mAdvertise = data;
                loadAds(data);
            }
        });
    }

    private void getAdsInfoFromRemote() {
        ApplicationService adService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<Advertise> adCall = adService.getAdvertise(KZApplication.getInstance().getSiteId());
        adCall.enqueue(new ResultCallback<Advertise>() {
            @Override
            public void onSuccess(Advertise data) {
                mAdvertise = data;
            }
        });
    }

    /**
     * Public, so other code can end the splash too. The flag turns every call after the first into
     * a no-op, and the listener may already be null after detach.
     */
    public void endAdsAndSplash() {
        if (!mHasJumped) {
            mHasJumped = true;
            if (mListener != null) {
                mListener.onSplashAndAdsEnd();
            }
        }
    }

    /**
     * mAdvertise is non-null here, because the bitmap is loaded only by loadAds, after mAdvertise
     * was set from the same response.
     */
    private void doShowAds() {
        this.mIvContentPic.setImageBitmap(mAdsBitmap);
        // TYPE_TOP shows the top skip button; any other type uses the bottom one.
        if (this.mAdvertise.adType == Advertise.TYPE_TOP) {
            this.mTopJumpButton.setVisibility(View.VISIBLE);
            this.mTopJumpButton.setOnClickListener(mJumpListener);
        } else {
            this.mBottomJumpButton.setVisibility(View.VISIBLE);
            this.mBottomJumpButton.setOnClickListener(mJumpListener);
        }
        this.mCountDownTimer.start();
        // Only a non-empty link makes the picture clickable. A tap cancels the countdown, opens
        // MainActivity with the link and finishes the host directly, without going through
        // endAdsAndSplash.
        if (!TextUtils.isEmpty(mAdvertise.adLink)) {
            this.mIvContentPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCountDownTimer.cancel();
                    Intent intent = new Intent(SplashAndAdsFragment.this.getActivity(), MainActivity.class);
                    intent.putExtra(Constants.EXTRA_AD_URL, mAdvertise.adLink);
                    SplashAndAdsFragment.this.startActivity(intent);
                    getActivity().finish();
                }
            });
        }
    }

    private void loadAds(final Advertise advertise) {
        long curTime = System.currentTimeMillis();
        // Loads only a non-empty image URL inside the inclusive time window, and only while
        // attached. With startTime 1000 and endTime 5000, a current time of 5000 loads but 5001
        // does not.
        if (advertise != null && !TextUtils.isEmpty(advertise.adUrl) && (curTime >= advertise.startTime && curTime <= advertise.endTime)
                && mMainHandler != null && this.mListener != null) {
            Picasso.with(this.getActivity()).load(advertise.adUrl).into(this.mTarget);
        }
    }

    /**
     * Implemented by the host activity: start is called from init, and end is called once when the
     * splash finishes.
     */
    public interface OnSplashListener {
        void onSplashAndAdsStart();

        void onSplashAndAdsEnd();
    }

    @Override
    public void onDestroy() {
        // Drops the bitmap reference so the destroyed fragment no longer holds it.
        if (mAdsBitmap != null) {
            mAdsBitmap = null;
        }
        super.onDestroy();
    }
}
