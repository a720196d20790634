/*
 * Base for the registration child fragments. Whenever one is shown again or resumes, it logs the
 * event and passes its getSection value to the parent's updateSectionUI, casting getParentFragment
 * to RegistrationFragment to do so. Subclasses return one of the SUB_SECTION constants.
 */
package com.belrovik.oneconference.content.registration;

import com.belrovik.oneconference._AbstractOneConferenceFragment;

public abstract class _AbstractRegistrationChildFragment extends _AbstractOneConferenceFragment {
    public static final int SUB_SECTION_BADGE = 851;
    public static final int SUB_SECTION_SUMMARY = 852;

    protected abstract int getSection();

    protected abstract boolean isDetails();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log("onHiddenChanged");
        if (!hidden) {
            ((RegistrationFragment) getParentFragment()).updateSectionUI(this.getSection());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log("onResume");

        ((RegistrationFragment) getParentFragment()).updateSectionUI(this.getSection());
    }
}
