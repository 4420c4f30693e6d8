/*
 * Records audio to a new media file with MediaRecorder and reports to an OnAudioRecordListener,
 * mostly through mHandler. startRecord sets up the recorder on a worker thread and waits only
 * until that thread has claimed the lock or given up; it returns whether the lock was claimed.
 * Once recording, a Timer adds 10 ms to the elapsed time every 10 ms and posts an update.
 * stopRecording stops and releases the recorder, reports the finish, resets state and asks the
 * media scanner to index the file. The ReentrantLock keeps setup and teardown from overlapping,
 * and mFailRecordFlag limits onRecordFailed to one report per attempt.
 */
package org.apache.cordova.plugins.sdk.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.sohu.kuaizhan.wrapper.utils.FileUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

public class AudioRecorder {

    /**
     * Message codes posted from the worker, timer and recorder callbacks, so that the listener
     * runs on the handler's thread.
     */
    private static final int MESSAGE_START = 1;
    private static final int MESSAGE_UPDATE = 2;
    private static final int MESSAGE_FINISH = 3;
    private static final int MESSAGE_FAILED = 4;

    private Context mContext;
    /**
     * Volatile because the worker thread writes it and other threads read it.
     */
    private volatile boolean mIsRecording = false;
    private Timer mTimer;
    private Handler mHandler;
    private ReentrantLock lock = new ReentrantLock();
    private int mAudioSource;
    private int mOutputFormat;
    private int mAudioEncoder;
    private String mFilePath;
    /**
     * Elapsed time counted from timer ticks rather than from the clock; stopRecording sets it back
     * to 0 after reporting it.
     */
    private long mTimeMills;
    private OnAudioRecordListener mListener;
    private MediaRecorder mMediaRecorder;
    private MediaScannerConnection mMediaScannerConnection;

    /**
     * True once the worker got past the guard in startRecord; this is the value startRecord
     * returns.
     */
    private volatile boolean mTryRecordFlag = false;
    /**
     * Set on the first failure report of an attempt, so later failures are dropped; startRecord
     * clears it.
     */
    private volatile boolean mFailRecordFlag = false;

    public AudioRecorder(Context context) {
        mContext = context;
        mAudioSource = MediaRecorder.AudioSource.DEFAULT;
        mOutputFormat = MediaRecorder.OutputFormat.MPEG_4;
        mAudioEncoder = MediaRecorder.AudioEncoder.AAC;
        // The Handler is built without a Looper, so it binds to the constructing thread's Looper.
        // The recorder must therefore be created on a thread that has one, and the posted listener
        // calls run there.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_START:
                        mListener.onRecordStart(mFilePath);
                        break;
                    case MESSAGE_UPDATE:
                        // Updates with zero time are skipped. The first tick after 10 ms sets the
                        // time to 10 and then posts, so normally every update carries at least 10.
                        if (mTimeMills > 0) {
                            mListener.onTimeUpgrade(mTimeMills);
                        }
                        break;
                    case MESSAGE_FINISH:
                        mListener.onRecordFinished(mFilePath, mTimeMills);
                        break;
                    case MESSAGE_FAILED:
                        // Only the first failure of an attempt reaches the listener.
                        if (!mFailRecordFlag) {
                            mFailRecordFlag = true;
                            mListener.onRecordFailed((Exception) msg.obj, mTimeMills);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    public AudioRecorder setAudioSource(int audioSource) {
        mAudioSource = audioSource;
        return this;
    }

    public AudioRecorder setOutPutFormat(int outPutFormat) {
        mOutputFormat = outPutFormat;
        return this;
    }

    public AudioRecorder setAudioEncoder(int audioEncoder) {
        mAudioEncoder = audioEncoder;
        return this;
    }

    /**
     * Returns false at once if a recording is running or another thread holds the lock. It returns
     * true once setup has begun, even though prepare or start may still fail later; such a failure
     * arrives through onRecordFailed.
     */
    public boolean startRecord(@NonNull final OnAudioRecordListener listener) {
        mTryRecordFlag = false;
        mFailRecordFlag = false;
        // The worker counts the latch down on both the reject and the claim paths, so the caller
        // waits only for that decision and not for prepare or start.
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // tryLock doesn't wait, so a call made while stopRecording holds the lock is
                // rejected instead of queued.
                if (mIsRecording || !lock.tryLock()) {
                    latch.countDown();
                    return;
                }
                mTryRecordFlag = true;
                latch.countDown();
                mMediaRecorder = new MediaRecorder();
                mFilePath = FileUtils.getOutputMediaFile(mContext, 4).getAbsolutePath();
                mListener = listener;
                mMediaRecorder.setAudioSource(mAudioSource);
                mMediaRecorder.setOutputFormat(mOutputFormat);
                mMediaRecorder.setOutputFile(mFilePath);
                mMediaRecorder.setAudioEncoder(mAudioEncoder);
                // Records in mono at 22050 Hz.
                mMediaRecorder.setAudioChannels(1);
                mMediaRecorder.setAudioSamplingRate(22050);
                mMediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        // Errors after start are routed through mHandler so the listener runs on
                        // the handler's thread.
                        mHandler.obtainMessage(MESSAGE_FAILED,new Exception("record failed" )).sendToTarget();
                    }
                });

                mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        switch (what) {
                            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                                mListener.onRecordFinished(mFilePath, mTimeMills);
                                break;
                            default:
                                break;
                        }
                    }
                });

                try {
                    mMediaRecorder.prepare();
                    mMediaRecorder.start();
                } catch (IOException | RuntimeException e) {
                    // When prepare or start fails, the recorder is released and the lock freed,
                    // and mIsRecording stays false, so a new startRecord can try again.
                    mHandler.obtainMessage(MESSAGE_FAILED,new Exception("record failed")).sendToTarget();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    lock.unlock();
                    return;
                }
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        mTimeMills += 10;
                        mHandler.obtainMessage(MESSAGE_UPDATE).sendToTarget();
                    }
                };
                mTimer = new Timer();
                // The first tick comes after 10 ms and then one every 10 ms. For example, 100
                // ticks add up to 1000, which is reported as one second.
                mTimer.schedule(timerTask, 10, 10);
                // Set only after start succeeded, so stopRecording and onPause treat a failed
                // setup as not recording.
                mIsRecording = true;
                mHandler.obtainMessage(MESSAGE_START).sendToTarget();
                lock.unlock();
            }
        }).start();

        try {
            latch.await();
        } catch (InterruptedException e) {
        }

        return mTryRecordFlag;
    }


    /**
     * While recording, this stops normally and reports a finish. Otherwise it only releases a
     * recorder left over from setup.
     */
    public void onPause() {
        if (mIsRecording) {
            stopRecording();
        } else if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Does nothing when not recording. Taking the lock makes it wait for a setup in progress. The
     * listener learns of the finish on the caller's thread, before the scan starts.
     */
    public void stopRecording() {
        if (!mIsRecording) {
            return;
        }
        try {
            lock.lock();
            mTimer.cancel();
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mListener.onRecordFinished(mFilePath, mTimeMills);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The scanner connection is created once and reused. Each scan connects, scans
                    // the current file on connect and disconnects when the scan completes.
                    if (mMediaScannerConnection == null) {
                        mMediaScannerConnection = new MediaScannerConnection(mContext.getApplicationContext(), new MediaScannerConnection.MediaScannerConnectionClient() {
                            @Override
                            public void onMediaScannerConnected() {
                                mMediaScannerConnection.scanFile(mFilePath, "audio/*");
                            }

                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                mMediaScannerConnection.disconnect();
                            }
                        });
                    }
                    mMediaScannerConnection.connect();
                }
            }).start();
        } catch (Exception e) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was received. In
            // that case the recorder is released and one failure is reported instead of a finish.
            mMediaRecorder.release();
            if (!mFailRecordFlag) {
                mFailRecordFlag = true;
                mListener.onRecordFailed(e, mTimeMills);
            }
        } finally {
            // Runs on success and on failure alike, so the next startRecord begins from a clean
            // state.
            mMediaRecorder = null;
            mIsRecording = false;
            mTimeMills = 0;
            lock.unlock();
        }

    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * All times passed here are in milliseconds, as counted by the timer.
     */
    public interface OnAudioRecordListener {
        void onRecordStart(String filePath);

        void onRecordFinished(String filePath, long time);

        void onRecordFailed(Exception e, long time);

        void onTimeUpgrade(long time);
    }

}
