/*
 * Base for the organizer tabs' children. Whenever a child is resumed or becomes visible, it
 * reports its sub-section constant and its details flag to the parent OrganizerFragment, which
 * then updates the tabs, title and back-button state.
 */
package com.belrovik.oneconference.content.organizer;

import com.belrovik.oneconference._AbstractOneConferenceFragment;

public abstract class _AbstractOrganizerChildFragment extends _AbstractOneConferenceFragment
{
	protected abstract int getSection();
	protected abstract boolean isDetails(); 
	
	/**
	 * The values differ from each other and from OrganizerFragment's initial currentSubSection of
	 * 0.
	 */
	public static final int SUB_SECTION_EXHIBITOR = 952;
	public static final int SUB_SECTION_SPEAKER = 953;

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		Log("AbstractOrganizerChildFragment onHiddenChanged");
		// Only reports on becoming visible. The cast assumes every subclass sits directly inside
		// an OrganizerFragment.
		if (!hidden)
		{
			((OrganizerFragment)getParentFragment()).updateSectionUI(getSection(), isDetails());	
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log("AbstractOrganizerChildFragment onResume");
		((OrganizerFragment)getParentFragment()).updateSectionUI(getSection(), isDetails());
	}
	
}
