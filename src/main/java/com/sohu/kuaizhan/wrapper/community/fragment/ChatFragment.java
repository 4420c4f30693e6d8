/*
 * Shows one chat conversation. The view inflates a layout holding a RecyclerView. Once
 * setConversation hands over a non-null conversation, the fragment asks it for its messages. The
 * query answers asynchronously, and filterException decides whether the result is usable.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

public class ChatFragment extends Fragment{
    private RecyclerView recyclerView;
    private AVIMConversation avimConversation;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        recyclerView =(RecyclerView) view.findViewById(R.id.rv_chat);
        return view;
    }
    /**
     * A null conversation is ignored and any earlier one is kept. Each non-null call replaces the
     * conversation and starts a fresh query.
     */
    public void setConversation(AVIMConversation conversation){
        if(conversation!=null){
            this.avimConversation = conversation;
            fetchMessages();
        }
    }
    private void fetchMessages(){
        if(avimConversation!=null){
            avimConversation.queryMessages(new AVIMMessagesQueryCallback(){
                @Override
                public void done(List<AVIMMessage> list, AVIMException e) {
                    if(filterException(e)){
                    }
                }
            });
        }
    }

    /**
     * Returns true when no exception occurred. Otherwise it prints the stack trace and returns
     * false, so callers use the result only on true.
     */
    protected boolean filterException(Exception e){
        if(e!=null){
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
