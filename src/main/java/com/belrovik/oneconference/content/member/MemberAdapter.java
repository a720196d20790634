/*
 * Binds MemberInfo entries to rows showing a picture, name, job title and an optional follow icon.
 * The caller owns the list, and the adapter reads it by position. Follow taps report the requested
 * new state through OnFollowClickListener; the adapter does not change member.is_follow itself, so
 * callers reload to refresh it. A from value of "QuestionFragment" turns the icon into an
 * always-visible question icon. Section indexing offers fixed A–Z section labels, and both
 * position lookups return 0.
 */
package com.belrovik.oneconference.content.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.object.MemberInfo;

import java.util.List;

public class MemberAdapter extends BaseAdapter implements SectionIndexer{

	LayoutInflater inflater;
	List<MemberInfo> memberList;
	/**
	 * isSmallLayout picks the row layout for the adapter's whole life; isShowFollow enables the
	 * follow icon.
	 */
	boolean isSmallLayout,isShowFollow;
	OnFollowClickListener mOnFollowClickListener;
	String myMemberID;
	/**
	 * Defaults to an empty string so the equals check in getView works when the five-argument
	 * constructor is used.
	 */
	String from = "";
	
	public static interface OnFollowClickListener{
		public abstract void onFollowClick(MemberInfo member, boolean follow);
	}
	
	/**
	 * This constructor leaves from as "", so the question-icon branch never runs.
	 */
	public MemberAdapter(Context context,List<MemberInfo> list,boolean isSmallLayout,boolean showFollow, String myMemberID){
		this.inflater = LayoutInflater.from(context);
		this.memberList = list;
		this.isSmallLayout = isSmallLayout;
		this.isShowFollow = showFollow;
		this.myMemberID = myMemberID;
	}
	
	public MemberAdapter(Context context,List<MemberInfo> list,boolean isSmallLayout,boolean showFollow, String myMemberID,String from){
		this.inflater = LayoutInflater.from(context);
		this.memberList = list;
		this.isSmallLayout = isSmallLayout;
		this.isShowFollow = showFollow;
		this.myMemberID = myMemberID;
		this.from = from;
	}
	
	public void setOnFollowClickListener(OnFollowClickListener l){
		mOnFollowClickListener = l;
	}
	
	@Override
	public int getCount() {
		return memberList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A single row layout is used per adapter, so any recycled view already has the right
		// layout.
		if(convertView == null) {
			if(isSmallLayout) {
				convertView = inflater.inflate(R.layout.member_list_item_small, null);
			}else {
				convertView = inflater.inflate(R.layout.member_list_item, null);
			}

		}
		final MemberInfo member = memberList.get(position);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.member_item_pic);
		TextView nameTV = (TextView) convertView.findViewById(R.id.member_item_name);
		TextView descTV = (TextView) convertView.findViewById(R.id.member_item_description);
		ImageView followIV = (ImageView) convertView.findViewById(R.id.member_item_follow);
		
		// profile_image is used whenever it is non-null, even if it is empty; only a null value
		// falls back to image.
		if(member.profile_image != null){
			UrlImageViewHelper.setUrlDrawable(image, member.profile_image);
		}else{
			UrlImageViewHelper.setUrlDrawable(image, member.image);
		}
		nameTV.setText(member.name);
		descTV.setText(member.job_title);
		// Hides the icon on the viewer's own row. member.id must be non-null because equals is
		// called on it.
		if(isShowFollow && !member.id.equals(myMemberID)) {
			followIV.setVisibility(View.VISIBLE);
			// The selected state mirrors is_follow and drives the icon's appearance.
			followIV.setSelected(member.is_follow);
			followIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(mOnFollowClickListener!=null){
						// The requested state is the opposite of the selected state. For example,
						// is_follow true gives a selected icon, so a tap sends follow=false. The
						// icon itself is not toggled here.
						mOnFollowClickListener.onFollowClick(member,!view.isSelected());
					}
				}
			});
		} else {
			followIV.setVisibility(View.GONE);
			// Clears any listener a recycled row still holds from an earlier member.
			followIV.setOnClickListener(null);
		}
		// Runs after the follow branch and overrides it: the icon shows the question drawable,
		// visible and unselected, even on the viewer's own row. The click listener set or cleared
		// above stays in place.
		if(from.equals("QuestionFragment")){
			followIV.setImageResource(R.drawable.selector_ask_question);
			followIV.setVisibility(View.VISIBLE);
			followIV.setSelected(false);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
            }
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Produces one single-letter string per character of mSections, giving 26 sections from
		// "A" to "Z".
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}
	
	private String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
}
