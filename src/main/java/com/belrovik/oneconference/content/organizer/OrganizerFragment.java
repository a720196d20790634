/*
 * Shows a two-tab organizer screen that swaps an exhibitor list and a speaker list in as
 * sub-sections. It also keeps the tab highlight, title and back-button state in step with
 * whichever child is on screen. It starts on the speaker child, and tab clicks go through
 * pressTab, which swaps the child via FragmentHelper only when the requested section differs from
 * currentSubSection. The children call updateSectionUI when resumed or shown, and only that call
 * records currentSubSection and isSubDetails, so this state follows the child actually displayed
 * rather than the last tab pressed. shouldShowBack returns the recorded isSubDetails, and the back
 * button closes the top sub-fragment.
 */
package com.belrovik.oneconference.content.organizer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;

public class OrganizerFragment extends _AbstractOneConferenceParentFragment implements View.OnClickListener
{
	/**
	 * Only titleTV is null-checked in updateSectionUI; the two tabs are used without a check, so
	 * updateSectionUI must not run before onCreateView has assigned them.
	 */
	TextView titleTV, exhibitorTab,speakerTab;
	
	/**
	 * Written only by updateSectionUI from the visible child's isDetails(), and returned by
	 * shouldShowBack.
	 */
	private boolean isSubDetails;
	/**
	 * Starts at 0, which matches neither SUB_SECTION_EXHIBITOR (952) nor SUB_SECTION_SPEAKER
	 * (953), so the first pressTab always swaps a child in; after that it holds the section last
	 * reported by a child.
	 */
	private int currentSubSection;
	
	public static Fragment newInstance()
	{
		OrganizerFragment f = new OrganizerFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup)inflater.inflate(R.layout.organizer_fragment, null);
		
		GALogger.logScreenName(getActivity(), "Speaker");
		
		exhibitorTab = (TextView) root.findViewById(R.id.organizer_container_exhibitor);
		speakerTab = (TextView) root.findViewById(R.id.organizer_container_speaker);
		
		exhibitorTab.setOnClickListener(this);
		speakerTab.setOnClickListener(this);
		
		// The speaker list is shown first on every view creation; when it resumes, it reports
		// SUB_SECTION_SPEAKER back through updateSectionUI, which selects the speaker tab.
		Fragment mOrganizerSpeakerFragment = OrganizerSpeakerFragment.newInstance();
		
		FragmentHelper.changeSubSection(this, mOrganizerSpeakerFragment);
		
		titleTV = (TextView)root.findViewById(R.id.organizer_title);
		// The menu label replaces the layout's title only when it is non-null and non-empty.
		if (getMenuLabel().speaker != null && !getMenuLabel().speaker.isEmpty())
		{
			titleTV.setText(getMenuLabel().speaker);
		}
		TextView eventNameTV = (TextView)root.findViewById(R.id.organizer_title_eventName);
		
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
		// Each new view starts as a list page, so no back button shows until a child reports a
		// details page.
		isSubDetails = false;
		
		return root;
	}

	@Override
	public void onClick(View view)
	{
		// Views are compared by equals, so only the two stored tab views are handled and any other
		// view is ignored.
		if (view.equals(exhibitorTab))
		{
			pressTab(_AbstractOrganizerChildFragment.SUB_SECTION_EXHIBITOR);
		}
		else if (view.equals(speakerTab))
		{
			pressTab(_AbstractOrganizerChildFragment.SUB_SECTION_SPEAKER);
		}
		
	}
	
	public void pressTab(int subSection)
	{
		// Pressing the tab whose section is already current does nothing, so no duplicate child is
		// pushed. For example, with the speaker list showing (953), tapping the speaker tab is
		// skipped.
		if (currentSubSection != subSection)
		{
			switch (subSection)
			{
				case _AbstractOrganizerChildFragment.SUB_SECTION_EXHIBITOR:
					Fragment mOrganizerExhibitorFragment = OrganizerExhibitorFragment.newInstance();
					
					FragmentHelper.changeSubSection(this, mOrganizerExhibitorFragment);
					break;
					
				case _AbstractOrganizerChildFragment.SUB_SECTION_SPEAKER:
					Fragment mOrganizerSpeakerFragment = OrganizerSpeakerFragment.newInstance();
					
					FragmentHelper.changeSubSection(this, mOrganizerSpeakerFragment);
					
					break;
					
				default:
					break;
			}
		}
	}

	/**
	 * Called by the children with their own section and details flag. The title is rewritten only
	 * for list pages, falling back to the string resource when the menu label is empty, so a
	 * details page keeps whatever title it has.
	 */
	public void updateSectionUI(int section, boolean isSubDetails)
	{
		if (titleTV != null && !isSubDetails)
		{
			if (getMenuLabel().speaker != null && !getMenuLabel().speaker.isEmpty())
			{
				titleTV.setText(getMenuLabel().speaker);
			}
			else
			{
				titleTV.setText(getString(R.string.organizer_title));	
			}
			
		}
		
		// Both tabs are cleared before one is selected, so a section other than 952 or 953 leaves
		// neither highlighted.
		exhibitorTab.setSelected(false);
		speakerTab.setSelected(false);
		
		switch (section)
		{
			case _AbstractOrganizerChildFragment.SUB_SECTION_EXHIBITOR:
				exhibitorTab.setSelected(true);
				break;
				
			case _AbstractOrganizerChildFragment.SUB_SECTION_SPEAKER:
				speakerTab.setSelected(true);
				break;

			default:
				break;
		}
		
		// The state is stored before updateNaviUI runs, so the navigation refresh sees the new
		// values.
		currentSubSection = section;
		this.isSubDetails = isSubDetails;
		updateNaviUI();
	}

	@Override
	protected int getSectionForUpdateUI()
	{
		return Constants.SECTION_ORGANIZER;
	}
	
	@Override
	protected boolean isDetailPage()
	{
		return false;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Refreshes navigation each time the fragment comes back to the foreground.
		updateNaviUI();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Navigation is refreshed only when the fragment becomes visible, not when it is hidden.
		if (!hidden)
		{
			updateNaviUI();
		}
	}
	
	
	@Override
	public boolean shouldShowBack()
	{
		Log("isSubDetails: " + isSubDetails);
		return isSubDetails;
	}
	
	@Override
	public void onBackButtonPressed()
	{
		// Back closes the top sub-fragment; the child that becomes visible then reports its own
		// section and details flag.
		FragmentHelper.closeTopSubFragment(this);
	}
}
