/*
 * Base adapter for a ViewGroup registered through setObserveable; subclasses supply the count and
 * the views.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.view.View;
import android.view.ViewGroup;

public abstract class CommFlowAdapter {
    private ViewGroup mObservable;
    void setObserveable(ViewGroup viewGroup){
        mObservable = viewGroup;
    }
    public abstract int getCount();
    public abstract View getView(View convertView, int position, ViewGroup parent);
    /**
     * Rebinds each existing child in place by passing it as convertView. The loop runs over the
     * child count, not getCount, and the returned views are never added.
     */
    public void notifyDataSetChanged(){
        if(mObservable!=null){
            int itemCount = mObservable.getChildCount();
            for(int i= 0;i<itemCount;i++){
                getView(mObservable.getChildAt(i),i, mObservable);
            }
        }
    }
}
