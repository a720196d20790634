/*
 * Feeds a photo grid with sticky date headers: each cell loads its photo by URL, and each header
 * shows the photo's local date with the day name. Header ids come from the photo's parsed local
 * timestamp, so photos that produce the same id share one header.
 */
package com.belrovik.oneconference.content.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Photo;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.text.ParseException;
import java.util.List;

public class PhotoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    LayoutInflater inflater;
    List<Photo> photoList;
    Context mContext;
    /**
     * Keeps the context for the local-time conversion used by both header methods.
     */
    public PhotoAdapter(Context context,List<Photo> list){
        inflater = LayoutInflater.from(context);
        photoList=list;
        mContext=context;
    }

    @Override
    public long getHeaderId(int position) {
        Photo photo = photoList.get(position);
        long timestamp=0;
        try {
            timestamp = OneConferenceHelper.sdfDate.parse(OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfDate, mContext, photo.date_time)).getTime();
        } catch (ParseException e) {
        }
        return timestamp;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = inflater.inflate(R.layout.media_list_header, parent, false);
        }

        TextView headerText = (TextView) convertView.findViewById(R.id.media_list_header_text);
        Photo photo = photoList.get(position);
        String localDateTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfDate, mContext, photo.date_time);
        String formattedDate = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate,OneConferenceHelper.sdfDateDisplay_withday,localDateTime);
        headerText.setText(formattedDate);
        return convertView;
    }


    /**
     * A recycled cell gets only a new image URL bound to it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView = inflater.inflate(R.layout.media_photo_list_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.media_photo_list_image);
        Photo photo = photoList.get(position);
        UrlImageViewHelper.setUrlDrawable(image, photo.image);

        return convertView;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }
}
