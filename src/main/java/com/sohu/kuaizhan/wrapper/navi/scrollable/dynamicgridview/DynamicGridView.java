/*
 * GridView subclass that adds no behaviour, only the attribute-set constructor needed for layout
 * inflation.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DynamicGridView extends GridView {
    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
