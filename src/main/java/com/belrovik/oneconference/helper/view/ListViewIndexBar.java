/*
 * A vertical A–Z index bar. updateStringList maps each letter to a position in an alphabetically
 * sorted string list and adds as many letter labels as the height allows. Touches are turned into
 * a letter by their Y coordinate and reported through IndexListener with that letter's list
 * position. updateStringList must run before touches arrive, because it creates the gesture
 * detector and the touch listener. The touch coordinates are static, so all instances share them.
 */
package com.belrovik.oneconference.helper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ListViewIndexBar extends LinearLayout {
	private GestureDetector mGestureDetector;
	/**
	 * Static, so every bar writes to the same last-touch coordinates.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	private ArrayList<SectionIndex> indexList;

	private IndexListener mIndexListener;
	Pattern numberPattern =  Pattern.compile("[0-9]");

	public static interface IndexListener {
		public void onIndexSeleted(int position, String showIndex);
	}

	public ListViewIndexBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	public ListViewIndexBar(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public ListViewIndexBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setIndexListener(IndexListener l) {
		mIndexListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("ListViewIndexBar", "onTouchEvent");
		// This throws if updateStringList has not yet created mGestureDetector.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Strings must be non-empty. A leading digit maps to "#", and anything else is its first
	 * character in uppercase.
	 */
	private String getPrefix(String str){
		return numberPattern.matcher(str.substring(0, 1)).matches()?
				"#":str.substring(0, 1).toUpperCase();
	}

	public void updateStringList(List<String> stringList) 
	{


		mGestureDetector = new GestureDetector(getContext(), new SideIndexGestureListener());
		indexList = new ArrayList<SectionIndex>();
		String mIndexes = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		for (int i = 0; i < mIndexes.length(); i++) {
			SectionIndex si = new SectionIndex();
			si.prefix = String.valueOf(mIndexes.charAt(i));
			si.position = -1;
			indexList.add(si);
		}

		// Each letter gets the first index whose prefix is not before it. For
		// ["Apple","Cat","Dog"], A→0, B→1, C→1 and D→2. "#" sorts before every letter, so digit
		// entries never claim one.
		for (int i = 0; i < stringList.size(); i++) {
			String prefix = getPrefix(stringList.get(i));

			for (SectionIndex si : indexList) {
				if (si.position == -1 && si.prefix.compareTo(prefix) <= 0) {
					si.position = i;
				}
			}
		}
		
		// Letters after the last prefix point at the final item, so E–Z →2 in that example. An
		// empty list gives -1.
		for (SectionIndex si : indexList) {
			if (si.position == -1) {
				si.position = stringList.size()-1;
			}
		}
		
		
		for (SectionIndex index : indexList) 
		{
		
		}

		removeAllViews();
		if(stringList.size() >= 1) {
			// Halve the number of shown indexes until they fit the available height
			int maxNumOfIndex = (int) Math.floor(getHeight() / 20);
			int tmpNumOfIndex = indexList.size();
			while (tmpNumOfIndex > maxNumOfIndex) {
				tmpNumOfIndex /= 2;
			}
			int delta;
			if (tmpNumOfIndex > 0)
				delta = indexList.size() / tmpNumOfIndex;
			else
				delta = 1;

			for(int i=0; i<indexList.size(); i+=delta){

				TextView tmpTV = new TextView(getContext());
				tmpTV.setText(indexList.get(i).prefix);
				tmpTV.setGravity(Gravity.CENTER);

				tmpTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_9));
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT,
						1.0f
						);
				tmpTV.setLayoutParams(params);
				addView(tmpTV);
			}

			// Without a list nothing is shown and no touch listener is set.
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					sideIndexX = event.getX();
					sideIndexY = event.getY();
					selectIndex();
					return true;
				}
			});
		}
	}

	/**
	 * Y is divided across all 26 entries, not just the shown labels. With a height of 520, each
	 * entry is 20 px, so Y=45 selects C.
	 */
	public void selectIndex(){
		int sideIndexHeight = getHeight();
		double pixelPerIndexItem = (double) sideIndexHeight / indexList.size();
		int selectedItemPosition = (int) (sideIndexY / pixelPerIndexItem);
		if (selectedItemPosition < indexList.size() && selectedItemPosition >= 0) 
		{
			if(mIndexListener!=null){
				mIndexListener.onIndexSeleted(indexList.get(selectedItemPosition).position, indexList.get(selectedItemPosition).prefix);
			}
		}		
	}

	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// The scroll distance is the change since the last event, so subtracting it tracks the
			// finger from the stored touch point.
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;

			if (sideIndexX >= 0 && sideIndexY >= 0) {
				selectIndex();
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	private class SectionIndex {
		String prefix;
		int position;
	}
}
