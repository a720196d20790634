/*
 * Hosts an organizer details screen. newInstance stores a sub-section number and an organizer ID.
 * getSection returns the stored sub-section and isDetails reports true. onCreateView inflates a
 * wrapper layout and places an OrganizerDetailsFragment built from the stored ID through
 * FragmentHelper.changeSubSection.
 */
package com.belrovik.oneconference.content.organizer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.FragmentHelper;

public class OrganizerDetailsWrapperFragment extends _AbstractOrganizerChildFragment{

    @Override
    protected int getSection() {
        return getArguments().getInt("subSection");
    }

    @Override
    protected boolean isDetails() {
        return true;
    }

    public static Fragment newInstance(int subSection, String id) {
        OrganizerDetailsWrapperFragment f = new OrganizerDetailsWrapperFragment();
        Bundle b = new Bundle();
        b.putInt("subSection",subSection);
        b.putString("organizerID",id);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.organizer_details_wrapper_fragment,null);
        // The inner fragment is created again on each onCreateView and reads the "organizerID" key
        // that newInstance wrote.
        Fragment mOrganizerDetailsFragment = OrganizerDetailsFragment.newInstance(getArguments().getString("organizerID"));
        FragmentHelper.changeSubSection(this,mOrganizerDetailsFragment);
        return root;
    }
}
