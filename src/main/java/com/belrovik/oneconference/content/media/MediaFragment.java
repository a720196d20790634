/*
 * Runs the media library screen, where two tabs switch between an activity mode (photo, video) and
 * an event mode (photo, video, PDF). The tab fills a ChoiceSpinner, and the spinner's chosen
 * position, read together with the isCurrentModeActivity flag, becomes a sub-section code for
 * changeSubSection. changeSubSection swaps in the matching child fragment through
 * FragmentHelper.changeSubSection. updateSectionUI later takes a sub-section code, highlights the
 * matching tab and arrow, reloads the spinner list, and records currentSubSection and
 * isSubDetails. changeSubSection compares against currentSubSection, and shouldShowBack reads
 * isSubDetails.
 */
package com.belrovik.oneconference.content.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedNewPostFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.view.ChoiceSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the two tab views use this class as their click listener; the add-post button has its own
 * anonymous listener.
 */
public class MediaFragment extends _AbstractOneConferenceParentFragment implements View.OnClickListener {
	@Override
	protected boolean isDetailPage() {
		return false;
	}
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MEDIA_LIBRARY;
	}
	/**
	 * Set to true by setActivityMode and to false by setEventMode; the spinner callback reads it
	 * to decide whether positions 0 and 1 map to activity or event codes, so the list and the flag
	 * always change together.
	 */
	boolean isCurrentModeActivity;
	/**
	 * Written only by updateSectionUI and returned by shouldShowBack to decide whether a back
	 * button is shown.
	 */
	boolean isSubDetails;

	@Override
	public void onResume(){
		super.onResume();
		updateNaviUI();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment that is hidden and shown again does not go through onResume, so the
		// navigation UI is also refreshed here when it becomes visible.
		if (!hidden) {
			updateNaviUI();
		}
	}

	@Override
	public boolean shouldShowBack() {
		return isSubDetails;
	}
	@Override
	public void onBackButtonPressed() {
		// Back closes the top child fragment held by this fragment.
		FragmentHelper.closeTopSubFragment(this);
	}
	public static Fragment newInstance() {
		MediaFragment f = new MediaFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	ChoiceSpinner choiceSpinner;
	TextView activityTab, eventTab;
	ImageView arrow1, arrow2, addNewPost;
	/**
	 * Starts at 0 and is assigned only in updateSectionUI, not when changeSubSection swaps a
	 * fragment in; changeSubSection skips any request equal to it.
	 */
	int currentSubSection;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.media_fragment, null);
		GALogger.logScreenName(getActivity(), "MediaActivity");
		choiceSpinner = (ChoiceSpinner) root.findViewById(R.id.media_choice_spinner);
		activityTab = (TextView) root.findViewById(R.id.media_container_activity);
		eventTab = (TextView) root.findViewById(R.id.media_container_event);
		arrow1 = (ImageView) root.findViewById(R.id.media_container_arrow_1);
		arrow2 = (ImageView) root.findViewById(R.id.media_container_arrow_2);
		addNewPost = (ImageView) root.findViewById(R.id.media_addnewpost);

		addNewPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new-post screen is started as a child fragment, with an empty string and the
				// literal "MediaFragment" as its two arguments.
				Fragment mActivityFeedNewPostFragment = ActivityFeedNewPostFragment.newInstance("", "MediaFragment");
				FragmentHelper.startChildFragment(getActivity(), mActivityFeedNewPostFragment);
			}
		});

		activityTab.setOnClickListener(this);
		eventTab.setOnClickListener(this);

		// The controller is installed and activity mode is set before position 0 is chosen. Any
		// selection callback then maps 0 to the activity photo code, not the event one.
		initChoiceSpinner();
		setActivityMode();
		choiceSpinner.setChoice(0);

		TextView titleTV = (TextView) root.findViewById(R.id.media_title);
		// The layout's own title text stays when the menu label is null or empty.
		if (getMenuLabel().media_library != null && !getMenuLabel().media_library.isEmpty())
			titleTV.setText(getMenuLabel().media_library);

		TextView eventNameTV = (TextView) root.findViewById(R.id.media_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

		return root;
	}

	/**
	 * Spinner entries are plain Strings, so both the chosen and the list text are the entry cast
	 * to String; the nothing-chosen text is empty and the empty and nothing-selected events are
	 * ignored.
	 */
	private void initChoiceSpinner() {
		choiceSpinner.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController() {
			@Override
			public String getChosenString(Object object) {
				return (String) object;
			}

			@Override
			public String getChoiceString(Object object) {
				return (String) object;
			}

			@Override
			public void onNothingSelected() {

			}

			@Override
			public void onChoiceSelected(int position, Object object) {
				// Activity mode: photo 951, video 952; event mode: photo 953, video 954, PDF 955
				switch (position) {
					case 0:
						if (isCurrentModeActivity) changeSubSection(_AbstractMediaChildFragment.SUB_SECTION_ACTIVITY_PHOTO);
						else changeSubSection(_AbstractMediaChildFragment.SUB_SECTION_EVENT_PHOTO);
						break;
					case 1:
						if (isCurrentModeActivity) changeSubSection(_AbstractMediaChildFragment.SUB_SECTION_ACTIVITY_VIDEO);
						else changeSubSection(_AbstractMediaChildFragment.SUB_SECTION_EVENT_VIDEO);
						break;
					case 2:
						changeSubSection(_AbstractMediaChildFragment.SUB_SECTION_EVENT_PDF);
						break;
				}
			}

			@Override
			public void onEmptyListPressed() {

			}

			@Override
			public String getNothingChosenString() {
				return "";
			}
		});
	}

	@Override
	public void onClick(View view) {
		// A tap on either tab, even the tab already active, rebuilds the spinner list, resets it
		// to position 0 and logs the matching screen name.
		if (view.equals(activityTab)) {
			setActivityMode();
			choiceSpinner.setChoice(0);
			GALogger.logScreenName(getActivity(), "MediaActivity");
		} else if (view.equals(eventTab)) {
			setEventMode();
			choiceSpinner.setChoice(0);
			GALogger.logScreenName(getActivity(), "MediaEvent");
		}
	}

	/**
	 * Builds a fresh list on each call; photo must stay at index 0 and video at index 1 to match
	 * the positions in onChoiceSelected.
	 */
	private void setActivityMode() {
		List<String> activityChoiceList = new ArrayList<String>();
		activityChoiceList.add(getString(R.string.media_photo));
		activityChoiceList.add(getString(R.string.media_video));
		choiceSpinner.setContentList(activityChoiceList);
		isCurrentModeActivity = true;
	}

	/**
	 * PDF sits at index 2, which is the only case of onChoiceSelected that needs no mode check.
	 */
	private void setEventMode() {
		List<String> eventChoiceList = new ArrayList<String>();
		eventChoiceList.add(getString(R.string.media_photo));
		eventChoiceList.add(getString(R.string.media_video));
		eventChoiceList.add(getString(R.string.media_pdf));
		choiceSpinner.setContentList(eventChoiceList);
		isCurrentModeActivity = false;
	}

	/**
	 * Returns early when the code equals currentSubSection, and codes outside the five known ones
	 * do nothing. Photo and video reuse one class each, with the boolean selecting event (true) or
	 * activity (false).
	 */
	public void changeSubSection(int subSection) {
		if (currentSubSection == subSection) return;

		switch (subSection) {
			case _AbstractMediaChildFragment.SUB_SECTION_ACTIVITY_PHOTO:
				Fragment mMediaPhotoFragment = MediaPhotoFragment.newInstance(false);
				FragmentHelper.changeSubSection(this, mMediaPhotoFragment);

				break;
			case _AbstractMediaChildFragment.SUB_SECTION_ACTIVITY_VIDEO:
				Fragment mMediaVideoFragment = MediaVideoFragment.newInstance(false);
				FragmentHelper.changeSubSection(this, mMediaVideoFragment);

				break;
			case _AbstractMediaChildFragment.SUB_SECTION_EVENT_PHOTO:
				Fragment mMediaEventPhotoFragment = MediaPhotoFragment.newInstance(true);
				FragmentHelper.changeSubSection(this, mMediaEventPhotoFragment);

				break;
			case _AbstractMediaChildFragment.SUB_SECTION_EVENT_VIDEO:
				Fragment mMediaEventVideoFragment = MediaVideoFragment.newInstance(true);
				FragmentHelper.changeSubSection(this, mMediaEventVideoFragment);

				break;
			case _AbstractMediaChildFragment.SUB_SECTION_EVENT_PDF:
				Fragment mMediaPDFFragment = MediaPDFFragment.newInstance();
				FragmentHelper.changeSubSection(this, mMediaPDFFragment);
				break;
			default:
				break;
		}
	}

	/**
	 * Clears both tabs and both arrows first so that exactly one tab can end up highlighted. An
	 * unknown section leaves both cleared and the mode unchanged, but is still stored as
	 * currentSubSection.
	 */
	public void updateSectionUI(int section, boolean isSubDetails) {
		activityTab.setSelected(false);
		eventTab.setSelected(false);
		arrow1.setVisibility(View.INVISIBLE);
		arrow2.setVisibility(View.INVISIBLE);

		switch (section) {
			case _AbstractMediaChildFragment.SUB_SECTION_ACTIVITY_PHOTO:
				activityTab.setSelected(true);
				arrow1.setVisibility(View.VISIBLE);
				setActivityMode();
				break;
			case _AbstractMediaChildFragment.SUB_SECTION_ACTIVITY_VIDEO:
				activityTab.setSelected(true);
				arrow1.setVisibility(View.VISIBLE);
				setActivityMode();
				break;
			case _AbstractMediaChildFragment.SUB_SECTION_EVENT_PHOTO:
				eventTab.setSelected(true);
				arrow2.setVisibility(View.VISIBLE);
				setEventMode();
				break;
			case _AbstractMediaChildFragment.SUB_SECTION_EVENT_VIDEO:
				eventTab.setSelected(true);
				arrow2.setVisibility(View.VISIBLE);
				setEventMode();
				break;
			case _AbstractMediaChildFragment.SUB_SECTION_EVENT_PDF:
				eventTab.setSelected(true);
				arrow2.setVisibility(View.VISIBLE);
				setEventMode();
				break;
		}

		currentSubSection = section;
		this.isSubDetails = isSubDetails;

		// Runs after both fields are stored, so shouldShowBack already returns the new value when
		// navigation is refreshed.
		updateNaviUI();
	}

}
