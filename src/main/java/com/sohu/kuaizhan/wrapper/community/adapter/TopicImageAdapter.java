/*
 * Backs a grid of picked topic photos. Each cell shows a photo that Picasso loads from its local
 * URI, plus a close button that removes that photo from the list. Cells are recycled through a
 * holder stored as the view tag. The image view's own tag remembers which URI it last loaded.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.TopicPhoto;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TopicImageAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Held by reference, so a removal made by the close button also changes the caller's list.
     */
    private List<TopicPhoto> mPhotoList;
    private LayoutInflater mInflater;

    public TopicImageAdapter(Context context, List<TopicPhoto> photoList) {
        mContext = context;
        mPhotoList = photoList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.griditem_topic_image, null);
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.closeTextView = (CommTextView)convertView.findViewById(R.id.tv_close);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        // icon font glyph for the close button
        holder.closeTextView.setText("\ue914");
        holder.closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time. notifyDataSetChanged rebinds
                // every visible cell, so each listener picks up the shifted positions.
                mPhotoList.remove(position);
                notifyDataSetChanged();
            }
        });
        String uri = (String) holder.photoImageView.getTag();
        String localUri = mPhotoList.get(position).localUri;
        // Reload only when the view is empty or was last given a different URI. A cell recycled
        // from a photo at URI A to one at URI B reloads, while rebinding the same photo keeps its
        // drawable.
        if (holder.photoImageView.getDrawable() == null || uri==null || !uri.equals(localUri)) {
            holder.photoImageView.setTag(localUri);
            Picasso.with(mContext).load(localUri).into(holder.photoImageView);
        }
        return convertView;

    }
    class Holder{
        ImageView photoImageView;
        CommTextView closeTextView;
    }
}
