/*
 * Base for survey sub-pages that tell their parent SurveyFragment which section they show, and
 * whether it is a detail page, each time they resume or become visible again.
 */
package com.belrovik.oneconference.content.survey;

import com.belrovik.oneconference._AbstractOneConferenceFragment;

public abstract class _AbstractSurveyChildFragment extends
		_AbstractOneConferenceFragment
{
	protected abstract int getSection();
	
	protected abstract boolean isDetails();

	public static final int SUB_SECTION_POLLING = 951;
	public static final int SUB_SECTION_SURVEY = 952;
	public static final int SUB_SECTION_QUESTION = 953;

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		Log("onHiddenChanged");

		if (!hidden)
		{
			((SurveyFragment) getParentFragment()).updateSectionUI(getSection(), isDetails());
		}
	}

	public void onResume()
	{
		super.onResume();

		Log("onResume");

		((SurveyFragment) getParentFragment()).updateSectionUI(getSection(), isDetails());
	}
}
