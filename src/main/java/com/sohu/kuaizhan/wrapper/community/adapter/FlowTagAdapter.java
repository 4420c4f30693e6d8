/*
 * Adapter for the CommFlowAdapter flow-layout contract that keeps the given context, reports a
 * count of zero and returns no view for any position.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.community.widget.CommFlowAdapter;

public class FlowTagAdapter extends CommFlowAdapter{
    private Context mContext;

    public FlowTagAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        return null;
    }
}
