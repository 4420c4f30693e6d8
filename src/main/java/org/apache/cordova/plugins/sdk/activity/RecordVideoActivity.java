/*
 * Has no layout of its own. It asks a camera app to record video into a new file, and returns that
 * file's path once the camera reports success.
 */
package org.apache.cordova.plugins.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.sohu.kuaizhan.wrapper.utils.FileUtils;

import java.io.File;

/**
 * 录像: 由相机录制到一个新的 .mp4 文件, 返回文件路径 (extra_video_path).
 */
public class RecordVideoActivity extends Activity {
    public static final String EXTRA_VIDEO_PATH = "extra_video_path";
    private static final int REQUEST_CAPTURE = 1;

    private File mVideoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 3 selects the .mp4 suffix in FileUtils' suffix table.
        mVideoFile = FileUtils.getOutputMediaFile(this, 3);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mVideoFile));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The existence check covers a camera that reports success without writing the file. The
        // request code goes unchecked because only one request is made.
        if (resultCode == RESULT_OK && mVideoFile.exists()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VIDEO_PATH, mVideoFile.getAbsolutePath()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
