/*
 * Screen with one button that toggles an AudioRecorder and shows elapsed time while it runs. The
 * activity is the recorder's listener. The start callback relabels the button, and the finished
 * callback returns the file path with RESULT_OK and closes. The failure callback shows a toast and
 * returns RESULT_CANCELED.
 */
package org.apache.cordova.plugins.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import org.apache.cordova.plugins.sdk.util.AudioRecorder;

/**
 * 录音: 点击开始, 再点击结束, 返回录音文件路径 (extra_audio_path).
 */
public class RecordAudioActivity extends Activity implements AudioRecorder.OnAudioRecordListener {
    public static final String EXTRA_AUDIO_PATH = "extra_audio_path";

    private AudioRecorder mAudioRecorder;
    private Button mRecordButton;
    private TextView mTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        mAudioRecorder = new AudioRecorder(this);
        mTimeView = (TextView) findViewById(R.id.tv_record_time);
        mRecordButton = (Button) findViewById(R.id.btn_record);
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts and stops; the recorder's current state decides which.
                if (mAudioRecorder.isRecording()) {
                    mAudioRecorder.stopRecording();
                } else {
                    mAudioRecorder.startRecord(RecordAudioActivity.this);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAudioRecorder.onPause();
    }

    @Override
    public void onRecordStart(String filePath) {
        // The label is the only thing changed on start; the recorder itself tracks whether it is
        // recording.
        mRecordButton.setText(R.string.stop_record);
    }

    @Override
    public void onRecordFinished(String filePath, long time) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_AUDIO_PATH, filePath));
        finish();
    }

    @Override
    public void onRecordFailed(Exception e, long time) {
        ToastUtils.showMessage(this, getString(R.string.record_failed));
        // A failure also ends the screen, and the caller sees RESULT_CANCELED with no path.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onTimeUpgrade(long time) {
        // Shown as time / 1000, truncated: 2500 gives "2".
        mTimeView.setText(String.valueOf(time / 1000));
    }
}
