/*
 * Base class for the media screen's child fragments. Each subclass reports a sub-section id and a
 * details flag, and the base passes both to the parent MediaFragment whenever the child resumes or
 * is shown again.
 */
package com.belrovik.oneconference.content.media;

import com.belrovik.oneconference._AbstractOneConferenceFragment;

public abstract class _AbstractMediaChildFragment extends _AbstractOneConferenceFragment {
    /**
     * Distinct sub-section ids that subclasses return from getSection.
     */
    public static final int SUB_SECTION_ACTIVITY_PHOTO = 951;
    public static final int SUB_SECTION_ACTIVITY_VIDEO = 952;
    public static final int SUB_SECTION_EVENT_PHOTO = 953;
    public static final int SUB_SECTION_EVENT_VIDEO = 954;
    public static final int SUB_SECTION_EVENT_PDF = 955;

    protected abstract int getSection();

    protected abstract boolean isDetails();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log("onHiddenChanged");
        // A child that becomes hidden does not report; only showing it again updates the parent,
        // whose type must be MediaFragment for the cast to succeed.
        if(!hidden){
            ((MediaFragment)getParentFragment()).updateSectionUI(getSection(),isDetails());
        }
    }

    /**
     * Reporting on resume also covers the first time the child is displayed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log("onResume");
        ((MediaFragment)getParentFragment()).updateSectionUI(getSection(),isDetails());
    }


}
