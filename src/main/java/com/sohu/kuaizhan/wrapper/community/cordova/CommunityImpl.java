/*
 * Implements the community bridge by opening topic publishing: goPublish builds an explicit intent
 * for PublishTopicActivity and starts it from the context given at construction.
 */
package com.sohu.kuaizhan.wrapper.community.cordova;

import android.content.Context;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;

public class CommunityImpl implements CommunityInterface{
    private Context mContext;

    public CommunityImpl(Context context) {
        mContext = context;
    }

    @Override
    public void goPublish() {
        Intent intent = new Intent(mContext, PublishTopicActivity.class);
        mContext.startActivity(intent);
    }
}
