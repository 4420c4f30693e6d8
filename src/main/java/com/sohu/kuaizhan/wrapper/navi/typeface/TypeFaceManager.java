/*
 * Manages an icon font kept in the app's private "typeface" directory. On first use the singleton
 * loads icon.ttf if it is present and non-empty. startDownload fetches a replacement into
 * iconNew.ttf on a background thread, sets typeface and hasTypeFace, and then notifies registered
 * listeners through a main-looper handler. clean later renames iconNew.ttf to icon.ttf, so a
 * downloaded font becomes the one loaded at the next construction. KZTextView reads hasTypeFace
 * and typeface to pick its font when it is created.
 */
package com.sohu.kuaizhan.wrapper.navi.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * typeFace 下载管理器，
 * 后台的icon font需要开发者自行调用startDownload进行下载
 */
public class TypeFaceManager {

    private static final String TYPE_FACE_DIR = "typeface";

    private static TypeFaceManager mInstance;

    private String typeFacePath;

    public Typeface typeface;

    private String mFilesDir;

    private Handler mHandler;

    /**
     * 是否有该typeface
     */
    public volatile boolean hasTypeFace;

    /**
     * Listeners are appended by registerListener, and nothing shown here removes them;
     * notifyAllListener walks them in registration order.
     */
    private List<OnTypeFaceReadyListener> mListenerList = new ArrayList<>();

    /**
     * 构造函数
     */
    public TypeFaceManager() {
        // getDir creates the private directory when it does not exist yet.
        KZApplication.getInstance().getDir(TYPE_FACE_DIR, Context.MODE_PRIVATE);
        // The File returned by getDir is turned into its path and given a trailing slash, so file
        // names can be appended directly.
        mFilesDir = KZApplication.getInstance().getDir(TYPE_FACE_DIR, Context.MODE_PRIVATE) + "/";
        typeFacePath = mFilesDir + "icon.ttf";
        File file = new File(typeFacePath);
        // A zero-length file counts as absent, and so does a file that Typeface.createFromFile
        // rejects with a runtime exception.
        if(file.exists() && file.length() > 0) {
            try {
                typeface = Typeface.createFromFile(file);
                //清空Application中的typeFace对象，节省内存
                KZApplication.getInstance().mIconTypeFace = null;
                hasTypeFace = true;
            } catch (RuntimeException e) {
                hasTypeFace = false;
            }
        } else {
            hasTypeFace = false;
        }
        // The handler is bound to the main looper, so listener callbacks posted from the download
        // thread run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static TypeFaceManager getInstance() {
        // The instance is created lazily on first call. The constructor reads KZApplication, so
        // the application instance must exist before this is first called.
        if(mInstance == null) {
            mInstance = new TypeFaceManager();
        }
        return mInstance;
    }

    /**
     * 注册监听接口
     * @param listener 监听接口
     */
    public void registerListener(OnTypeFaceReadyListener listener) {
        mListenerList.add(listener);
    }

    /**
     * 通知所有的监听该回调的类
     * @param typeface newTypeFace
     */
    public void notifyAllListener(Typeface typeface) {
        // Each listener is called on the calling thread; startDownload reaches this method through
        // mHandler.
        for(OnTypeFaceReadyListener listener : mListenerList) {
            listener.onReady(typeface);
        }
    }

    /**
     * 进行icon下载
     */
    public void startDownload(final String url) {
        // Each call starts a new thread. Bytes go to iconNew.ttf, so icon.ttf stays untouched
        // until clean renames the new file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                InputStream is = null;
                FileOutputStream os = null;
                String newFontPath = mFilesDir + "iconNew.ttf";
                try {
                    URL entryUrl = new URL(url);
                    urlConnection = (HttpURLConnection) entryUrl.openConnection();
                    urlConnection.connect();
                    // Any status other than 200 leaves typeface and hasTypeFace unchanged and
                    // notifies no one, without raising an error.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = urlConnection.getInputStream();
                        os = new FileOutputStream(newFontPath);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        // Copies in 4096-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        os.flush();
                        // The font is loaded straight from the new file, so it is usable now,
                        // before clean moves it into place.
                        typeface = Typeface.createFromFile(newFontPath);
                        hasTypeFace = true;
                        // The posted runnable reads the typeface field when it runs on the main
                        // thread, not at the time of posting.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyAllListener(typeface);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception, such as a bad URL, an I/O error or an unreadable font, the
                    // new file is deleted so that clean will not promote it.
                    new File(newFontPath).delete();
                } finally {
                    try {
                        // Both streams are closed whether the copy succeeded or not; a failure
                        // while closing is only logged.
                        if(os != null) {
                            os.close();
                        }
                        if(is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 将iconNew.ttf变为icon.ttf 此处采用名字变换节省了copy时间
     */
    public void clean() {
        try {
            File iconFile = new File(mFilesDir + "icon.ttf");
            File iconNewFile = new File(mFilesDir + "iconNew.ttf");
            // Only a non-empty new file replaces the old one; otherwise icon.ttf is left as it is.
            if(iconNewFile.exists() && iconNewFile.length() > 0) {
                // The old file is deleted first, so the rename finds its target name free.
                iconFile.delete();
                iconNewFile.renameTo(new File(mFilesDir + "icon.ttf"));
            }
        } catch (Exception e) {
            //ignore
        }
    }
}
