/*
 * A text view that centers its text and shows it in an icon font. At creation it uses the font
 * TypeFaceManager already holds, or otherwise the application's fallback font. It also registers
 * with the manager, so a font that a later download delivers reaches it through onReady.
 */
package com.sohu.kuaizhan.wrapper.navi.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;

/**
 * 可以方便的使用中国好导航中使用的第三方IconFont。
 * 开发者需要在获取到SiteConfig后调用{@link TypeFaceManager#startDownload(String)} 方法进行IconFont下载
 */
public class KZTextView extends TextView implements OnTypeFaceReadyListener {

    public KZTextView(Context context) {
        this(context, null);
    }

    public KZTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KZTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        // The view registers before checking for a font, so a download that finishes after
        // construction still reaches it. Nothing shown here removes it from the manager's list.
        TypeFaceManager.getInstance().registerListener(this);
        if(TypeFaceManager.getInstance().hasTypeFace) { //如果已下载好typeFace
            setTypeface(TypeFaceManager.getInstance().typeface);
        } else { //尝试使用Application中的typeFace
            // If neither font is available, the platform's default typeface stays in place.
            if(KZApplication.getInstance().mIconTypeFace != null) {
                setTypeface(KZApplication.getInstance().mIconTypeFace);
            }
        }
    }

    @Override
    public void onReady(Typeface typeface) {
        setTypeface(typeface);
    }
}
