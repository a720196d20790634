/*
 * Binds a list of category pairs to rows of two tiles, each tile showing a blurred image with a
 * filter overlay and a bold caption. getView inflates the row layout only when no recycled view is
 * given, caches the row's child views in a PreMeetingViewHolder stored as the view's tag, then
 * fills the left and right tiles from the pair at that position through putContent. Tapping a tile
 * reports its Type to the PreMeetingAdapterListener given at construction, and a row whose second
 * item is null hides its right tile.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Type;

import java.util.List;

public class PreMeetingListAdapter extends BaseAdapter
{
	Context mContext;
	LayoutInflater inflater;

	/**
	 * Each entry is one row: first feeds the left tile and second the right tile, and a null
	 * second means the row shows a single tile.
	 */
	List<Pair<Type, Type>> typePairList;
	PreMeetingAdapterListener mPreMeetingAdapterListener;
	
	/**
	 * Holds the holder of the row bound most recently; getView reassigns it on every call before
	 * reading it.
	 */
	PreMeetingViewHolder holder;

	public PreMeetingListAdapter(Context context, List<Pair<Type, Type>> list, PreMeetingAdapterListener listener)
	{
		inflater = LayoutInflater.from(context);
		mContext = context;
		this.typePairList = list;
		this.mPreMeetingAdapterListener = listener;
	}

	@Override
	public int getCount()
	{
		return typePairList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Rows are not exposed as items, so callers read typePairList directly, and a row's
		// position doubles as its id.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Type leftItem;
		final Type rightItem;

		if(convertView == null) {
			// The child lookups below run only for a newly inflated row; a recycled row gets the
			// same views back from the tag set at the end of this branch.
			convertView = inflater.inflate(R.layout.pre_meeting_fragment_item, null);
			holder = new PreMeetingViewHolder();
			holder.left_layout = (RelativeLayout) convertView.findViewById(R.id.preMeeting_left_item);
			holder.left_iv = (ImageView) convertView.findViewById(R.id.preMeeting_left_image);
			holder.left_filter_iv = (ImageView) convertView.findViewById(R.id.preMeeting_left_image_filter);
			holder.left_tv = (TextView) convertView.findViewById(R.id.preMeeting_left_text);
			holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.preMeeting_right_item);
			holder.right_iv = (ImageView) convertView.findViewById(R.id.preMeeting_right_image);
			holder.right_filter_iv = (ImageView) convertView.findViewById(R.id.preMeeting_right_image_filter);
			holder.right_tv = (TextView) convertView.findViewById(R.id.preMeeting_right_text);
			holder.pos = position;
			// Tile height is a third of the list's measured height less a 28dp margin, so about
			// three rows fill the list: a 1000px list with the margin at 56px gives 944px and
			// tiles of (int)(944 * 0.333f) = 314px. The height is set only for new rows, so a
			// recycled row keeps the height computed when it was inflated.
			int rowHeight = parent.getMeasuredHeight() - DP.dpToPixel(28, mContext);
			holder.left_layout.getLayoutParams().height = (int) (rowHeight * 0.333f);
			holder.right_layout.getLayoutParams().height = (int) (rowHeight * 0.333f);
			convertView.setTag(holder);
		} else {
			holder = (PreMeetingViewHolder) convertView.getTag();
		}
		
		leftItem = typePairList.get(position).first;
		rightItem = typePairList.get(position).second;
		
		if(leftItem != null){
			putContent(holder.left_iv, holder.left_filter_iv, holder.left_tv, leftItem.image, leftItem.name);
		}
		
		if(rightItem != null){
			putContent(holder.right_iv, holder.right_filter_iv, holder.right_tv, rightItem.image, rightItem.name);
			holder.right_layout.setVisibility(View.VISIBLE);
			holder.right_layout.setClickable(true);
		} else {
			// INVISIBLE rather than GONE keeps the right tile's layout space in the row.
			holder.right_layout.setVisibility(View.INVISIBLE);
			holder.right_layout.setClickable(false);
		}
		
		// Listeners are replaced on every bind so they capture this position's items; a recycled
		// row would otherwise report the category of the row it showed before. The null checks
		// make a tap on an empty tile do nothing.
		holder.left_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(leftItem != null){
					mPreMeetingAdapterListener.onCategoryPressed(leftItem);
				}
			}
		});
		holder.right_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rightItem != null){
					mPreMeetingAdapterListener.onCategoryPressed(rightItem);
				}
			}
		});

		return convertView;
	}

	/**
	 * Loads the image and sets the text only when each is non-null and non-empty; otherwise the
	 * views are cleared, so a recycled tile shows nothing of its previous category.
	 */
	private void putContent(final ImageView imageView, final ImageView imageFilter, TextView textView, String imageURL, String textContent){
		if (imageURL != null && imageURL.isEmpty() == false)
		{
			// The blur and the filter overlay are applied only once the download delivers a
			// bitmap, so the tile shows no overlay until then unless a recycled tile still has one
			// visible.
			UrlImageViewHelper.setUrlDrawable(imageView, imageURL, new UrlImageViewCallback(){

				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) 
				{
					// Passes 12.5f as the blur strength and replaces the loaded image with a new
					// BitmapDrawable of the returned bitmap, built with the context's resources.
					Bitmap blurredBitmap = OneConferenceHelper.blurImage(loadedBitmap, mContext, 12.5f);
					imageView.setImageDrawable(new BitmapDrawable(mContext.getResources(), blurredBitmap));
					imageFilter.setVisibility(View.VISIBLE);
				}
			});
		} else {
			imageView.setImageDrawable(null);
			imageFilter.setVisibility(View.GONE);
		}
		
		if (textContent != null && textContent.isEmpty() == false)
		{
			textView.setText(textContent);
			// Non-empty captions are set to bold (option 1); a cleared caption keeps whatever
			// typeface it had.
			setTextStyle(textView, 1);
		} else {
			textView.setText("");
		}
	}
	
	
	
	//Set text based on type:
	//1 - Bold
	//2 - Normal
	//3 - All caps and bold
	//4 - All caps and normal
	public void setTextStyle(TextView textView, int option){
		// Values outside 1 to 4 leave the view unchanged, and options 1 and 2 only set the
		// typeface, so an all-caps setting from an earlier call stays in place.
		switch (option){
		case 1:
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			break;
		case 2:
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			break;
		case 3:
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			textView.setAllCaps(true);
			break;
		case 4:
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			textView.setAllCaps(true);
			break;
		default:
			break;
		}
	}
	
	public interface PreMeetingAdapterListener
	{
		/**
		 * Receives the Type of the tapped tile; the click handlers in getView pass only non-null
		 * items.
		 */
		public void onCategoryPressed(Type category);
	}
	

	/**
	 * Caches one row's child views so findViewById runs once per inflated row; pos records the
	 * position the row was first inflated for and is not updated when the row is reused.
	 */
	public static class PreMeetingViewHolder
	{
		RelativeLayout left_layout;
		ImageView left_iv;
		ImageView left_filter_iv;
		TextView left_tv;

		RelativeLayout right_layout;
		ImageView right_iv;
		ImageView right_filter_iv;
		TextView right_tv;
		
		int pos;
	}

}
