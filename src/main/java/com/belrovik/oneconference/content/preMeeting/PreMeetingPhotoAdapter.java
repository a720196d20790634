/*
 * Groups photos by their converted display date and shows each date as a header over a single
 * child that lays the group's photos out in rows of three cells. getGroupCount rebuilds
 * photoGroupList from photoList on every call, and getGroupView and getChildView read that list,
 * so they rely on getGroupCount having run first. Tapping a cell that holds an image reports the
 * photo's flat index across all groups, in group order, to PreMeetingPhotoListener. onGroupClick
 * returns true so header taps are consumed wherever it is registered.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Photo;

import java.util.ArrayList;
import java.util.List;

public class PreMeetingPhotoAdapter extends BaseExpandableListAdapter implements OnGroupClickListener
{
	Context mContext;
	LayoutInflater inflater;

	/**
	 * Source order matters: groups are created in the order each converted date first appears
	 * here.
	 */
	List<Photo> photoList; 
	PreMeetingPhotoListener  mPreMeetingPhotoListener;

	/**
	 * Derived from photoList and replaced wholesale by each getGroupCount call.
	 */
	List<PhotoGroup> photoGroupList;

	public PreMeetingPhotoAdapter(Context context, List<Photo> list, PreMeetingPhotoListener listener)
	{
		inflater = LayoutInflater.from(context);
		photoList = list;
		mContext = context;
		mPreMeetingPhotoListener = listener;
	}

	@Override
	public int getGroupCount() 
	{
		photoGroupList = new ArrayList<PreMeetingPhotoAdapter.PhotoGroup>();
		
		for (Photo photo : photoList)
		{
			// Photos whose converted date strings are equal share a group; the scan covers every
			// existing group, so photos with interleaved dates still merge into the group created
			// first.
			String date = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay_withday, photo.date_time);
			boolean added = false;
			for (PhotoGroup mediaGroup : photoGroupList)
			{
				if (mediaGroup.dateStr.equals(date))
				{
					mediaGroup.photoList.add(photo);
					added = true;
					break;
				}
			}
			
			if (!added)
			{
				PhotoGroup photoGroup = new PhotoGroup();
				photoGroup.dateStr = date;
				photoGroup.photoList = new ArrayList<Photo>();
				photoGroup.photoList.add(photo);
				photoGroupList.add(photoGroup);
			}
		}
		
		return photoGroupList.size();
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
		headerText.setText(photoGroupList.get(groupPosition).dateStr);
		
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Each date group has exactly one child, the whole photo grid, so the list shows one grid
		// below each header.
		return 1;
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
		// convertView is ignored and a new grid is inflated each time, since rows are appended to
		// it below and their count varies per group.
		View view = inflater.inflate(R.layout.pre_meeting_photo_list_item, parent, false);
		
		final int numberOfRow;
		// The row count is the ceiling of size / 3: 7 photos give 7 / 3 + 1 = 3 rows, while 6 give
		// exactly 2.
		if (photoGroupList.get(groupPosition).photoList.size() %3 ==0)
		{
			numberOfRow = photoGroupList.get(groupPosition).photoList.size()/3;
		}
		else
		{
			numberOfRow = photoGroupList.get(groupPosition).photoList.size()/3+1;
		}
		
		for (int m=0; m<numberOfRow; m++)
		{			
			final int currentRowFirstImg = m*3;
			
			LinearLayout row = (LinearLayout) inflater.inflate(R.layout.pre_meeting_photo_list_item_detail, null);
			final ImageView left_image = (ImageView)row.findViewById(R.id.preMeeting_photo_left);
			final ImageView middle_image = (ImageView)row.findViewById(R.id.preMeeting_photo_middle);
			final ImageView right_image = (ImageView)row.findViewById(R.id.preMeeting_photo_right);
			
			((ViewGroup) view).addView(row);
			
			// k walks the three indices of this row and k % 3 picks the column; indices past the
			// group's end are skipped, so in the last row of a 7-photo group only the left cell (k
			// = 6) gets an image.
			for (int k=currentRowFirstImg; k<=currentRowFirstImg+2; k++)
			{				
				if (k<photoGroupList.get(groupPosition).photoList.size())
				{
					switch (k%3)					
					{
						case 0:
							UrlImageViewHelper.setUrlDrawable(left_image, photoGroupList.get(groupPosition).photoList.get(k).image);
						break;
						
						case 1:
							UrlImageViewHelper.setUrlDrawable(middle_image, photoGroupList.get(groupPosition).photoList.get(k).image);
						break;
						
						case 2:
							UrlImageViewHelper.setUrlDrawable(right_image, photoGroupList.get(groupPosition).photoList.get(k).image);
						break;
					}
				}
			}
			
			// sum counts the photos in all earlier groups, turning a position within this group
			// into a flat index: with groups of 4 and 5 photos, the middle cell of the second row
			// (m = 1) in group 1 reports 4 + 3 + 1 = 8. That index follows group order, which
			// matches photoList order only when each date's photos are contiguous.
			int sum = 0;
			for (int k=0; k<groupPosition; k++){
				sum += photoGroupList.get(k).photoList.size();
			}									
			final int finalSum = sum;
			
			left_image.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					// A tap is reported only while the cell holds a drawable.
					if(mPreMeetingPhotoListener != null && left_image.getDrawable() != null) {
						mPreMeetingPhotoListener.onPhotoClick(finalSum +currentRowFirstImg);
					}
				}
			});
			
			middle_image.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					if(mPreMeetingPhotoListener != null && middle_image.getDrawable() != null) {
						mPreMeetingPhotoListener.onPhotoClick(finalSum +currentRowFirstImg+1);
					}
				}
			});
			
			right_image.setOnClickListener(new OnClickListener() {						
				@Override
				public void onClick(View v) {
					if(mPreMeetingPhotoListener != null && right_image.getDrawable() != null) {
						mPreMeetingPhotoListener.onPhotoClick(finalSum +currentRowFirstImg+2);
					}
				}
			});
			
			final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		    final Display display = wm.getDefaultDisplay();
		    final DisplayMetrics metrics = new DisplayMetrics();
		    display.getMetrics(metrics);
		    int width = metrics.widthPixels;
		    // Row height is a third of the screen width less 30dp: a 1080px screen with 30dp at
		    // 90px gives 990 / 3 = 330px.
		    int item_width = (width - DP.dpToPixel(30, mContext))/3;
			
			// The cast depends on the row having been added to the grid above, since a row
			// inflated with a null root has no layout params until a parent assigns them.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) row.getLayoutParams();
			params.height = item_width;
			
			// Give padding to last item
			if(groupPosition == getGroupCount()-1 && m == numberOfRow-1) {
				// Only the last row of the last group gets 10dp of padding on left, right and
				// bottom; the getGroupCount call in this test also rebuilds photoGroupList.
				int padding = DP.dpToPixel(10, mContext);
				row.setPadding(padding, 0, padding, padding);
			}
			
		}
		return view;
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
		// Returning true marks the header tap as handled, which skips the default expand and
		// collapse.
		return true;
	}
	
	public interface PreMeetingPhotoListener
	{
		/**
		 * photoPosition is the flat index built from the group sums in getChildView.
		 */
		public void onPhotoClick(int photoPosition);
	}
	
	class PhotoGroup
	{
		String dateStr;
		List<Photo> photoList;
	}
}
