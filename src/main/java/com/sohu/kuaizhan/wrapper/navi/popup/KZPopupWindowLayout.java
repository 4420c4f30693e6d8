/*
 * Draws the popup's backing shape: a rounded box with a small triangular arrow, placed above the
 * box for BELOW_OF and below it for ABOVE_OF. Callers set the relation, the window's screen rect
 * and the anchor's screen point. onMeasure then pads the children clear of the arrow strip. draw
 * maps the anchor into a local x, builds the shape paths once, paints them, and only then lets
 * LinearLayout draw the children over them.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

public class KZPopupWindowLayout extends LinearLayout {
    /**
     * Arrow sizes are in dp. init converts them to pixels, so these raw dp numbers sit in the
     * fields only until the constructor calls init.
     */
    private static final int ARROW_HEIGHT_DEFAULT = 6;  //dp
    private static final int ARROW_WIDTH_DEFAULT = 11;  //dp
    private static final int RADIUS_DEFAULT = 8;

    private static final int BACK_COLOR_DEFAULT = Color.parseColor("#49484b");
    private static final int BORDER_COLOR_DEFAULT = Color.parseColor("#2e000000");

    Context mContext;

    int mArrowHeight = ARROW_HEIGHT_DEFAULT;
    int mArrowWidth = ARROW_WIDTH_DEFAULT;
    int mRadius = RADIUS_DEFAULT;
    int mBackColor = BACK_COLOR_DEFAULT;
    /**
     * Which side the arrow goes on, compared with KZPopupMenuWindow.BELOW_OF and ABOVE_OF in
     * onMeasure and draw. Any other value leaves the padding unchanged and draws only the
     * children.
     */
    int mRelation = KZPopupMenuWindow.BELOW_OF;
    /**
     * Screen-space bounds of the popup window and the anchor point, read only by mapAnchorX to
     * place the arrow. Both are copied in and out, so callers never hold these instances.
     */
    Rect mWindowRect = new Rect();
    Point mAnchorPos = new Point();
    /**
     * Padding sets fixed in init from the view's own padding plus the arrow height and border
     * width. onMeasure applies one set according to the relation.
     */
    int mPaddingTop;
    int mPaddingTopBelow;
    int mPaddingBottomAbove;
    int mPaddingLeft;
    int mPaddingRight;
    Paint mPaintBg;
    Paint mPaintBorder;
    int mBorderWidth;

    /**
     * Shapes are built lazily on the first draw for each relation and then reused. Later changes
     * to size, anchor, window rect or arrow size do not rebuild them.
     */
    RectF mBelowRectF;
    RectF mAboveRectF;
    Path mBelowTrianglePath;
    Path mAboveTrianglePath;
    Path mAboveBorderPath;

    public KZPopupWindowLayout(Context context) {
        this(context, null);
    }

    public KZPopupWindowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KZPopupWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Converts the dp sizes to pixels and precomputes the paints and paddings. A value passed to
     * setArrowHeight afterwards is not folded into these paddings.
     */
    public void init(Context context) {
        mContext = context;
        // The view's own background is transparent, so only the shapes painted in draw show and
        // the area beside the arrow stays see-through.
        setBackgroundColor(getResources().getColor(R.color.transparent));
        mArrowHeight = DisplayUtil.dip2px(context, ARROW_HEIGHT_DEFAULT);
        mArrowWidth = DisplayUtil.dip2px(context, ARROW_WIDTH_DEFAULT + 1);
        mRadius = DisplayUtil.dip2px(context, 4);
        mPaddingTop = getPaddingTop() + mArrowHeight;
        mBorderWidth = DisplayUtil.dip2px(mContext, 1);

        mPaintBg = new Paint();
        mPaintBg.setColor(mBackColor);
        mPaintBg.setAntiAlias(true);

        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setAntiAlias(true);
        mPaintBorder.setStrokeWidth(mBorderWidth);
        mPaintBorder.setColor(BORDER_COLOR_DEFAULT);

        // Border width is added on each side so the 1dp stroke drawn for ABOVE_OF does not sit
        // under the children. The arrow height is added to the bottom for ABOVE_OF and to the top
        // for BELOW_OF.
        mPaddingLeft = getPaddingLeft() + mBorderWidth;
        mPaddingRight = getPaddingRight() + mBorderWidth;
        mPaddingTop = getPaddingTop() + mBorderWidth;
        mPaddingBottomAbove = getPaddingBottom() + mArrowHeight + mBorderWidth;
        mPaddingTopBelow = getPaddingTop() + mArrowHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Padding is reset on every measure pass so a changed relation takes effect. For BELOW_OF
        // only the top grows, by the arrow height, keeping the children below the strip that draw
        // fills from y 0 to mArrowHeight.
        if (mRelation == KZPopupMenuWindow.BELOW_OF) {
            setPadding(getPaddingLeft(), mPaddingTopBelow, getPaddingRight(), getPaddingBottom());
        } else if (mRelation == KZPopupMenuWindow.ABOVE_OF) {
            setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottomAbove);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public int getArrowHeight() {
        return mArrowHeight;
    }

    public void setArrowHeight(int arrowHeight) {
        this.mArrowHeight = arrowHeight;
    }

    public int getArrowWidth() {
        return mArrowWidth;
    }

    public void setArrowWidth(int arrowWidth) {
        this.mArrowWidth = arrowWidth;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        this.mRadius = radius;
    }

    public int getBackColor() {
        return mBackColor;
    }

    /**
     * Unlike the other setters, this one also updates the fill paint, so the new color shows on
     * the next draw.
     */
    public void setBackColor(int backColor) {
        this.mBackColor = backColor;
        mPaintBg.setColor(mBackColor);
    }

    public Rect getWindowRect() {
        return new Rect(mWindowRect);
    }

    public void setWindowRect(Rect winRect) {
        mWindowRect.set(winRect.left, winRect.top, winRect.right, winRect.bottom);
    }

    public Point getAnchorPos() {
        return new Point(mAnchorPos);
    }

    public void setAnchorPos(Point anchorPos) {
        mAnchorPos.set(anchorPos.x, anchorPos.y);
    }

    public int getRelation() {
        return mRelation;
    }

    public void setRelation(int relation) {
        mRelation = relation;
    }

    /**
     * Turns the anchor's screen x into an x inside this view by subtracting the window's left
     * edge: left 100 and anchor 300 give 200. An anchor outside the window's horizontal span falls
     * back to the middle, so a width of 280 gives 140.
     */
    public int mapAnchorX() {
        if (mAnchorPos.x > mWindowRect.right || mAnchorPos.x < mWindowRect.left) {
            return mWindowRect.width()/2;
        } else {
            return mAnchorPos.x - mWindowRect.left;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // For BELOW_OF the box starts at y = mArrowHeight, and the arrow fills the strip above it
        // with its tip at y 0.
        if (mRelation == KZPopupMenuWindow.BELOW_OF) {
            if (mBelowRectF == null) {
                mBelowRectF = new RectF(0, mArrowHeight, getWidth(), getHeight());

                PointF point1 = new PointF();   //左
                PointF point2 = new PointF();   //右
                PointF point3 = new PointF();   //中
                int anchorX = mapAnchorX();
                // If half the arrow would cross the left edge or pass the box's right edge, the
                // arrow is centered instead. With a 36 px arrow, anchorX 10 gives 10 - 18 < 0, so
                // a 280 px wide view puts the tip at 140.
                if (anchorX - mArrowWidth/2 < 0 || mArrowWidth/2 + anchorX > mBelowRectF.right) {
                    point1.set(mBelowRectF.width()/2 - mArrowWidth/2, mBelowRectF.top);
                    point2.set(mBelowRectF.width()/2 + mArrowWidth/2, mBelowRectF.top);
                    point3.set(mBelowRectF.width()/2, mBelowRectF.top - mArrowHeight);
                } else {
                    point1.set(anchorX - mArrowWidth/2, mBelowRectF.top);
                    point2.set(anchorX + mArrowWidth/2, mBelowRectF.top);
                    point3.set(anchorX, mBelowRectF.top - mArrowHeight);
                }

                // Traced left base, tip, right base; the base lies on the box's top edge, and the
                // fill paint makes it a solid triangle.
                mBelowTrianglePath = new Path();
                mBelowTrianglePath.moveTo(point1.x, point1.y);
                mBelowTrianglePath.lineTo(point3.x, point3.y);
                mBelowTrianglePath.lineTo(point2.x, point2.y);
                mBelowTrianglePath.close();
            }

            // Box first, then arrow, with the same fill paint; this relation draws no border
            // stroke.
            canvas.drawRoundRect(mBelowRectF, mRadius, mRadius, mPaintBg);
            canvas.drawPath(mBelowTrianglePath, mPaintBg);
        } else if (mRelation == KZPopupMenuWindow.ABOVE_OF) {
            if (mAboveRectF == null) {
                // For ABOVE_OF the box ends mArrowHeight above the bottom, and the arrow hangs
                // below it with its tip on the view's bottom edge.
                mAboveRectF = new RectF(0, 0, getWidth(), getHeight() - mArrowHeight);

                PointF point1 = new PointF();   //左
                PointF point2 = new PointF();   //右
                PointF point3 = new PointF();   //中
                int anchorX = mapAnchorX();
                if (anchorX - mArrowWidth/2 < 0 || mArrowWidth/2 + anchorX > mAboveRectF.right) {
                    point1.set(mAboveRectF.width()/2 - mArrowWidth/2, mAboveRectF.bottom);
                    point2.set(mAboveRectF.width()/2 + mArrowWidth/2, mAboveRectF.bottom);
                    point3.set(mAboveRectF.width()/2, mAboveRectF.bottom + mArrowHeight);
                } else {
                    point1.set(anchorX - mArrowWidth/2, mAboveRectF.bottom);
                    point2.set(anchorX + mArrowWidth/2, mAboveRectF.bottom);
                    point3.set(anchorX, mAboveRectF.bottom + mArrowHeight);
                }

                mAboveTrianglePath = new Path();
                mAboveTrianglePath.moveTo(point1.x, point1.y);
                mAboveTrianglePath.lineTo(point3.x, point3.y);
                mAboveTrianglePath.lineTo(point2.x, point2.y);
                mAboveTrianglePath.close();

                // The outline runs top-left, top-right and bottom-right of the box, then down the
                // arrow's right side to the tip, up its left side and on to bottom-left. One
                // stroke thus outlines box and arrow with no line across the arrow's base.
                PointF point4 = new PointF(0, 0);
                PointF point5 = new PointF(getWidth(), 0);
                PointF point6 = new PointF(getWidth(), getHeight() - mArrowHeight);
                PointF point7 = new PointF(0, getHeight() - mArrowHeight);

                mAboveBorderPath = new Path();
                mAboveBorderPath.moveTo(point4.x, point4.y);
                mAboveBorderPath.lineTo(point5.x, point5.y);
                mAboveBorderPath.lineTo(point6.x, point6.y);
                mAboveBorderPath.lineTo(point2.x, point2.y);
                mAboveBorderPath.lineTo(point3.x, point3.y);
                mAboveBorderPath.lineTo(point1.x, point1.y);
                mAboveBorderPath.lineTo(point7.x, point7.y);
                mAboveBorderPath.close();
            }

            canvas.drawRoundRect(mAboveRectF, mRadius, mRadius, mPaintBg);
            canvas.drawPath(mAboveTrianglePath, mPaintBg);
            canvas.drawPath(mAboveBorderPath, mPaintBorder);
        }


        // Children are drawn last, on top of the painted shape.
        super.draw(canvas);
    }
}
