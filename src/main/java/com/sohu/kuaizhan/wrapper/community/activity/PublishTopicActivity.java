/*
 * Builds the screen for composing a community topic: a title, a content box, tag and location
 * rows, a tag flow layout, a photo grid and a toolbar of buttons. Tapping the photo or video
 * button highlights it and opens a two-choice dialog, and each choice starts another activity for
 * a result with its own request code. onActivityResult then adds photos to mPhotoList, which backs
 * the grid adapter, or hands a video path to showVideo, which inflates the video stub once and
 * reuses it afterwards. The camera's target file is kept in mPhotoFile and saved across recreation
 * so that the result can still find it.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.FlowTagAdapter;
import com.sohu.kuaizhan.wrapper.community.adapter.TopicImageAdapter;
import com.sohu.kuaizhan.wrapper.community.model.TopicPhoto;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowLayout;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;

/**
 * 发帖页
 */
public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so
     * each must be distinct.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_CHOOSE_VIDEO = 3;
    private static final int REQUEST_TAKE_VIDEO = 4;

    /**
     * Indexes into mSelectableViewArray that must match the order in which initView fills it; for
     * example, POSITION_VIDEO 2 picks mRecordVideoTextView.
     */
    private static final int POSITION_PHOTO = 0;
    private static final int POSITION_AUDIO = 1;
    private static final int POSITION_VIDEO = 2;
    private static final int POSITION_TAG = 3;
    private static final int POSITION_EMOJI = 4;

    private EditText mTitleEditText;
    private LinearLayout mContentLayout;
    private EditText mContentEditText;
    private View mTagLayout;
    private View mLocationLayout;
    private View mSendButton;
    private CommFlowLayout mFlowLayout;
    private GridView mTopicImageGridView;
    private ViewStub mVideoViewStub;
    private ViewStub mAudioViewStub;
    private View mDrawerButton;

    private CommTextView mTagImgTextView;
    private TextView mTagTextView;
    private CommTextView mLocationImgTextView;
    private TextView mLocationTextView;
    private CommTextView mAddImageTextView;
    private CommTextView mRecordAudioTextView;
    private CommTextView mRecordVideoTextView;
    private CommTextView mAddTagTextView;
    private CommTextView mAddEmojiTextView;

    private VideoView mVideoView;
    private CommTextView mPlayVideoTextView;
    private CommTextView mCloseVideoTextView;
    private View mCoverView;

    private TopicImageAdapter mImageAdapter;

    /**
     * Toolbar buttons in POSITION_* order; changeButtonSelected colours one of them as selected
     * and the rest as secondary.
     */
    private CommTextView[] mSelectableViewArray;
    private View mVideoLayout;
    /**
     * Path of the video last passed to showVideo; the cover listener reads it each time playback
     * starts, so a newer video replaces the old one without re-wiring any listener.
     */
    private String mVideoPath;
    /**
     * Target file of the last camera request: set by takePicture, saved in onSaveInstanceState,
     * restored in onCreate and cleared on any result that is not OK.
     */
    private File mPhotoFile;
    /**
     * Pixel sizes for 262dp and 48dp, computed in initView from the screen density.
     */
    private int mContentEditTextMaxHeight;
    private int mContentEditTextMinHeight;

    /**
     * This instance is handed to TopicImageAdapter in initView, and onActivityResult adds to it
     * and then calls notifyDataSetChanged on that adapter.
     */
    private List<TopicPhoto> mPhotoList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_publish_topic);

        initView();

        // Restores the camera target if the activity was recreated while the camera app was in
        // front; without this, a REQUEST_TAKE_PHOTO result would find mPhotoFile null and drop the
        // photo.
        if (savedInstanceState != null) {
            mPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so it can be stored directly in the Bundle under the same key that
        // onCreate reads back.
        outState.putSerializable("photo_file", mPhotoFile);
    }

    private void initView() {
        mContentEditTextMaxHeight = DisplayUtil.dip2px(this, 262);
        mContentEditTextMinHeight = DisplayUtil.dip2px(this, 48);

        View topbar = findViewById(R.id.top_bar);//根据id获取TopBar对象
        View topParentLayout = topbar.findViewById(R.id.layout_comm_top_bar);//获取嵌套顶部导航条的父容器对象
        topParentLayout.setVisibility(View.VISIBLE);
        topParentLayout.setBackgroundColor(KZApplication.getInstance().mThemeColor);//顶部导航栏背景色
        View backView = topbar.findViewById(R.id.iv_back_arrow);//获取后退按钮
        backView.setVisibility(View.VISIBLE);
        ImageView siteImageView = (ImageView) topbar.findViewById(R.id.iv_site);//获取顶部头像
        Picasso.with(this).load(KZApplication.getInstance().mSiteLogoUrl).into(siteImageView);
        TextView nameTextView = (TextView) topbar.findViewById(R.id.tv_comm_name);//获取社区名
        // Replaces the name view's layout params with wrap-content ones centred in a
        // RelativeLayout parent, so the page title sits in the middle of the bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        nameTextView.setLayoutParams(layoutParams);
        String publishWord = getString(R.string.public_page_title);//标题
        nameTextView.setText(publishWord);
        //导航抽屉
        mDrawerButton = topbar.findViewById(R.id.iv_drawer);//获取抽屉导航按钮
        // The shared top bar's drawer and search buttons are hidden on this page.
        mDrawerButton.setVisibility(View.GONE);
        View searchBtn = topbar.findViewById(R.id.iv_search);//获取搜索按钮
        searchBtn.setVisibility(View.GONE);

        mTitleEditText = (EditText) findViewById(R.id.et_title);
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
        mContentEditText = (EditText) findViewById(R.id.et_content);

        mTagLayout = findViewById(R.id.layout_tag);
        mTagImgTextView = (CommTextView) findViewById(R.id.tv_tag_title);
        mTagTextView = (TextView) findViewById(R.id.tv_tag);
        mLocationLayout = findViewById(R.id.layout_location);
        mLocationImgTextView = (CommTextView) findViewById(R.id.tv_location_title);
        mLocationTextView = (TextView) findViewById(R.id.tv_location);
        mSendButton = findViewById(R.id.btn_send);
        mAddImageTextView = (CommTextView) findViewById(R.id.tv_image);
        mRecordAudioTextView = (CommTextView) findViewById(R.id.tv_record_audio);
        mRecordVideoTextView = (CommTextView) findViewById(R.id.tv_record_video);
        mAddTagTextView = (CommTextView) findViewById(R.id.tv_add_tag);
        mAddEmojiTextView = (CommTextView) findViewById(R.id.tv_emoji);

        mFlowLayout = (CommFlowLayout) findViewById(R.id.layout_flow_tag);
        mTopicImageGridView = (GridView) findViewById(R.id.gv_photo);
        mVideoViewStub = (ViewStub) findViewById(R.id.vs_video);
        mAudioViewStub = (ViewStub) findViewById(R.id.vs_audio);

        mTagImgTextView.setText("\ue90e");
        mLocationImgTextView.setText("\ue90f");
        mAddImageTextView.setText("\ue90b");

        mRecordAudioTextView.setText("\ue90c");
        mRecordVideoTextView.setText("\ue90d");
        mAddTagTextView.setText("\ue90e");
        mAddEmojiTextView.setText("\ue907");

        // The order here defines the POSITION_* indexes: photo 0, audio 1, video 2, tag 3, emoji
        // 4.
        mSelectableViewArray = new CommTextView[]{mAddImageTextView, mRecordAudioTextView,
                mRecordVideoTextView, mAddTagTextView, mAddEmojiTextView};

        // Only these six views get this activity as their listener; onClick handles location,
        // image, video and back, so taps on the tag row or the audio button fall to its default
        // branch.
        backView.setOnClickListener(this);
        mTagLayout.setOnClickListener(this);
        mLocationLayout.setOnClickListener(this);
        mAddImageTextView.setOnClickListener(this);
        mRecordAudioTextView.setOnClickListener(this);
        mRecordVideoTextView.setOnClickListener(this);

        mImageAdapter = new TopicImageAdapter(this, mPhotoList);
        mTopicImageGridView.setAdapter(mImageAdapter);

        mFlowLayout.setAdapter(new FlowTagAdapter(this));
    }

    @Override
    protected void onDestroy() {
        // Resets the application-wide mInCommunity flag when this page is destroyed, before the
        // superclass teardown.
        KZApplication.getInstance().mInCommunity = false;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_location:
                updateLocation();
                break;
            case R.id.tv_image:
                // The button is highlighted before the dialog opens, so it stays highlighted even
                // if the dialog is dismissed without a choice.
                changeButtonSelected(POSITION_PHOTO);
                showPicDialog();
                break;
            case R.id.tv_record_video:
                changeButtonSelected(POSITION_VIDEO);
                showVideoDialog();
                break;
            case R.id.iv_back_arrow:
                finish();
                break;

            default:
                break;
        }
    }

    private void updateLocation() {
        // Only recolours the location icon to the highlight colour; no location is looked up here.
        mLocationImgTextView.setTextColor(getResources().getColor(R.color.comm_bridge_color));

    }

    private void startLocation() {

    }


    /**
     * Colours exactly one button as selected: for pos 2, index 2 (video) gets comm_bridge_color
     * and indexes 0, 1, 3 and 4 get comm_second_text; a pos outside 0 to 4 leaves all five
     * unselected.
     */
    private void changeButtonSelected(int pos) {
        for (int i = 0; i < mSelectableViewArray.length; i++) {
            if (pos == i) {
                mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_bridge_color));
            } else {
                mSelectableViewArray[i].setTextColor(getResources().getColor(R.color.comm_second_text));
            }
        }
    }

    private void showPicDialog() {
        // Item order matters, because the listener maps index 0 to the camera and any other index
        // to the gallery.
        String[] items = new String[]{getString(R.string.take_picture), getString(R.string.choose_picture)};
        DialogUtils.showDoubleSelectButtonDialog(this, items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takePicture();
                } else {
                    chooseFromGallery();
                }
            }
        });
    }

    private void showVideoDialog() {
        // As with photos, index 0 records a new video and any other index picks an existing one.
        String[] items = new String[]{getString(R.string.take_video), getString(R.string.choose_video)};
        DialogUtils.showDoubleSelectButtonDialog(this, items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    takeVideo();
                } else {
                    chooseVideo();
                }
            }
        });
    }

    private void chooseFromGallery() {
        // ACTION_GET_CONTENT with an image MIME type lets a picker app return a Uri, which
        // onActivityResult resolves to a file path.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
    }

    private void takePicture() {
        // The camera writes the full image to this file through EXTRA_OUTPUT, so the result intent
        // carries no image, and the file must be remembered in mPhotoFile to find the photo later.
        File photo = FileUtils.getOutputMediaFile(this, 1);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        startActivityForResult(cameraIntent, REQUEST_TAKE_PHOTO);
        mPhotoFile = photo;
    }


    private void chooseVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // EXTRA_LOCAL_ONLY asks pickers to offer only videos already on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, REQUEST_CHOOSE_VIDEO);
    }

    private void takeVideo() {
        // Recording is delegated to RecordVideoActivity, which returns the file path in its
        // EXTRA_VIDEO_PATH extra.
        Intent takeVideoIntent = new Intent(this, RecordVideoActivity.class);
        startActivityForResult(takeVideoIntent, REQUEST_TAKE_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed request of any type clears mPhotoFile, so the target of an
        // abandoned capture is not reused.
        if (resultCode != Activity.RESULT_OK) {
            mPhotoFile = null;
            return;
        }

        switch (requestCode) {
            case REQUEST_CHOOSE_PHOTO:
                Uri selectedImage = data.getData();
                String filePath = PathUtils.getPath(this, selectedImage);
                if (filePath != null) {
                    mPhotoList.add(new TopicPhoto("file://" + filePath));
                    mImageAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_TAKE_PHOTO:

                // Null when the request was not started by takePicture.
                if (mPhotoFile != null) {
                    mPhotoList.add(new TopicPhoto("file://" + mPhotoFile.getAbsolutePath()));
                    mImageAdapter.notifyDataSetChanged();
                }
                break;
            case REQUEST_CHOOSE_VIDEO:

                // Picked videos go through the same Uri-to-path step, and only a resolved path
                // reaches showVideo.
                Uri selectedVideo = data.getData();
                String choosedVideo = PathUtils.getPath(this, selectedVideo);
                if (choosedVideo != null) {
                    showVideo(choosedVideo);
                }
                break;
            case REQUEST_TAKE_VIDEO:
                // The recorder returns a plain path, so no Uri resolution is needed here.
                String videoPath = data.getStringExtra(RecordVideoActivity.EXTRA_VIDEO_PATH);
                showVideo(videoPath);
                break;

            default:
                break;
        }
    }


    private void showVideo(String videoPath) {
        // The path is stored first so that the cover listener, created only on the first call,
        // plays whichever video was shown last.
        mVideoPath = videoPath;
        // A ViewStub can be inflated only once, and a second inflate throws; a null mVideoView
        // marks the first call, and after that the same layout is made visible again.
        if (mVideoView == null) {
            mVideoLayout = mVideoViewStub.inflate();
            mVideoView = (VideoView) mVideoLayout.findViewById(R.id.video);
            mPlayVideoTextView = (CommTextView) mVideoLayout.findViewById(R.id.tv_play);
            mCloseVideoTextView = (CommTextView) mVideoLayout.findViewById(R.id.tv_close);
            mCoverView = mVideoLayout.findViewById(R.id.view_cover);

            mPlayVideoTextView.setText("\ue913");
            mCloseVideoTextView.setText("\ue914");

            mCloseVideoTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing only hides the layout; mVideoPath and the views stay, and the next
                    // showVideo call shows them again.
                    mVideoLayout.setVisibility(View.GONE);
                }
            });
            mCoverView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Each tap on the cover toggles playback: when idle, it loads mVideoPath
                    // afresh and hides the play icon, and when playing, it stops and shows the
                    // icon again; stopPlayback releases the player, so every start must set the
                    // path again.
                    if (!mVideoView.isPlaying()) {
                        try {
                            mVideoView.setVideoPath(mVideoPath);
                            mVideoView.start();
                            mPlayVideoTextView.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            mPlayVideoTextView.setVisibility(View.VISIBLE);
                            mVideoView.stopPlayback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            mVideoLayout.setVisibility(View.VISIBLE);
            // Resets the play icon for the newly chosen video, since playback only begins on a tap
            // on the cover.
            mPlayVideoTextView.setVisibility(View.VISIBLE);
        }
    }
}
