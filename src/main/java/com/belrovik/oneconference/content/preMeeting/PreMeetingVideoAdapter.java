/*
 * Groups videos by their converted display date under header rows, with one child row per video
 * showing its thumbnail, a play button and its title. getGroupCount rebuilds videoGroupList from
 * videoList on every call, and the header, child count and child view methods read that list, so
 * they rely on it having run first. Pressing play passes the child's index within its date group
 * together with the Video itself to PreMeetingVideoListener.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.view.HtmlTextView;
import com.belrovik.oneconference.object.Video;

import java.util.ArrayList;
import java.util.List;

public class PreMeetingVideoAdapter extends BaseExpandableListAdapter implements OnGroupClickListener
{
	Context mContext;
	LayoutInflater inflater;

	List<Video> videoList;
	PreMeetingVideoListener  mPreMeetingVideoListener;

	List<VideoGroup> videoGroupList;
	
	public PreMeetingVideoAdapter(Context context, List<Video> list, PreMeetingVideoListener listener)
	{
		inflater = LayoutInflater.from(context);
		videoList = list;
		mPreMeetingVideoListener = listener;
		mContext = context;
	}

	@Override
	public int getGroupCount() 
	{
		// Rebuilt from scratch each call, in the order each date first appears; videos whose
		// converted strings are equal share a group even when they are not adjacent in videoList.
		videoGroupList = new ArrayList<PreMeetingVideoAdapter.VideoGroup>();
		
		for (Video video : videoList)
		{
			String date = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay_withday, video.date_time);
			boolean added = false;
			for (VideoGroup mediaGroup : videoGroupList)
			{
				if (mediaGroup.dateStr.equals(date))
				{
					mediaGroup.videoList.add(video);
					added = true;
					break;
				}
			}
			
			if (!added)
			{
				VideoGroup videoGroup = new VideoGroup();
				videoGroup.dateStr = date;
				videoGroup.videoList = new ArrayList<Video>();
				videoGroup.videoList.add(video);
				videoGroupList.add(videoGroup);
			}
		}
		
		return videoGroupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}


	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		if(convertView == null) 
		{
			convertView = inflater.inflate(R.layout.media_list_header, parent, false);
		}
		
		TextView headerText = (TextView) convertView.findViewById(R.id.media_list_header_text);
		headerText.setText(videoGroupList.get(groupPosition).dateStr);
		
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// One child row per video in the group.
		return videoGroupList.get(groupPosition).videoList.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) 
	{
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		if(convertView == null) 
		{
			// Recycled rows are reused, so the thumbnail, the play listener and the title are all
			// set again on every bind.
			convertView = inflater.inflate(R.layout.media_video_list_item, null);
		}
		
		final Video video = videoGroupList.get(groupPosition).videoList.get(childPosition);
		final ImageView thumbnail = (ImageView) convertView.findViewById(R.id.media_video_list_thumbnail);
		final ImageView playBtn = (ImageView) convertView.findViewById(R.id.media_video_list_play);
		// The description view shows the video's title, not a separate description field.
		final HtmlTextView contentTV = (HtmlTextView) convertView.findViewById(R.id.media_video_list_description);		
		
		UrlImageViewHelper.setUrlDrawable(thumbnail, video.thumbnail);
		playBtn.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				if(mPreMeetingVideoListener != null) {
					// childPosition is the index within this date group, not within videoList; the
					// Video is passed too, so the receiver can act without mapping the index back.
					mPreMeetingVideoListener.onVideoClick(childPosition, video);
				}
			}
		});
		contentTV.setText(video.title);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() 
	{
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return false;
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,	int groupPosition, long id) 
	{
		// Returning true consumes the header tap, which skips the default expand and collapse.
		return true;
	}
	
	public interface PreMeetingVideoListener
	{
		/**
		 * position counts from zero within the tapped video's date group.
		 */
		public void onVideoClick(int position, Video video);
	}
	
	class VideoGroup
	{
		String dateStr;
		List<Video> videoList;
	}

	
}
