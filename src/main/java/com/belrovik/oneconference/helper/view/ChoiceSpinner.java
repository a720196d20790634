/*
 * A text view that acts as a spinner. A tap opens a single-choice dialog whose labels come from
 * the ChoiceSpinnerController, and choosing an item stores its index, notifies the controller and
 * shows the controller's chosen text. Tapping with an empty or null list calls onEmptyListPressed
 * instead. Without a controller, setChoice updates only the index.
 */
package com.belrovik.oneconference.helper.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ChoiceSpinner extends OpenSansTextView {

	List<Object> mContentList;
	/**
	 * -1 means nothing is chosen. Otherwise this is an index into mContentList.
	 */
	int mSelectedIndex;
	
	ChoiceSpinnerController mChoiceSpinnerController;
	
	public static interface ChoiceSpinnerController{
		public String getChosenString(Object object);
		public String getNothingChosenString();
		public String getChoiceString(Object object);
		public void onNothingSelected();
		public void onChoiceSelected(int position, Object object);
		public void onEmptyListPressed();
	}

	
	public ChoiceSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChoiceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChoiceSpinner(Context context) {
		super(context);
		init();
	}
	
	public void init(){
		setEllipsize(TextUtils.TruncateAt.END);
		setSingleLine(true);
		mContentList = new ArrayList<Object>();
		mSelectedIndex = -1;
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is opened only for a non-empty list, so showChoiceDialog never builds
				// an empty chooser.
				if(mContentList!=null && mContentList.size()>0){
					showChoiceDialog();
				}else if(mChoiceSpinnerController!=null){
					mChoiceSpinnerController.onEmptyListPressed();
				}
				
			}
		});
	}

	public void setChoiceSpinnerController(ChoiceSpinnerController c) {
		mChoiceSpinnerController = c;
	}
	
	/**
	 * The list is kept by reference, not copied. Replacing it keeps mSelectedIndex while it is
	 * still inside the new list, and otherwise clears it to -1.
	 */
	public void setContentList(List contentList) {
		mContentList = contentList;
		if (contentList == null || mSelectedIndex >= contentList.size()) mSelectedIndex = -1;
	}

	/**
	 * A position of zero or more must be a valid index into the current list. Any negative value
	 * clears the choice. The controller is notified before the text is set from getChosenString.
	 */
	public void setChoice(int position) {
		if (position >= 0) {
			mSelectedIndex = position;
			if(mChoiceSpinnerController!=null){
				mChoiceSpinnerController.onChoiceSelected(position, mContentList.get(position));
				this.setText(mChoiceSpinnerController.getChosenString(mContentList.get(position)));
			}
		} else {
			mSelectedIndex = -1;
			if(mChoiceSpinnerController!=null){
				mChoiceSpinnerController.onNothingSelected();
				this.setText(mChoiceSpinnerController.getNothingChosenString());
			}
		}
	}

	public Object getChoiceObject(){
		return mContentList!=null && mSelectedIndex>=0 ? mContentList.get(mSelectedIndex) : null;
	}
	
	public int getChoiceIndex() {
		return mSelectedIndex;
	}
	

	/**
	 * Labels come from getChoiceString in list order, so a dialog position maps directly to a list
	 * index.
	 */
	private void showChoiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		ArrayList<String> showingList = new ArrayList<String>();
		if(mChoiceSpinnerController!=null){
			for(int i=0; i<mContentList.size(); i++){
				showingList.add(mChoiceSpinnerController.getChoiceString(mContentList.get(i)));
			}
		}

		builder
		.setSingleChoiceItems(showingList.toArray(new String[0]),
				mSelectedIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						setChoice(position);
						// The dialog closes on the first tap, so one tap makes the selection
						// final.
						dialog.dismiss();
					}
				}
				);

		builder.create().show();
	}
}
