/*
 * Shows an organizer's details as a detail page of the agenda section. It inflates its own wrapper
 * layout, then hands an OrganizerDetailsFragment, built from the organizerID argument, to
 * FragmentHelper.changeSubSection for display.
 */
package com.belrovik.oneconference.content.agenda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.organizer.OrganizerDetailsFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;

public class AgendaOrganizerDetailsWrapperFragment extends _AbstractOneConferenceParentFragment {
    ImageView profilePicIV;
    TextView nameTV;
    ImageView wechatIV;
    ImageView facebookIV;
    ImageView linkedinIV;
    ImageView qqIV;
    TextView descTV;
    OneConferenceWebView contentWebView;

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_AGENDA;
    }

    @Override
    protected boolean isDetailPage() {
        // Reports a detail page to the base fragment, unlike the agenda list itself.
        return true;
    }

    public static Fragment newInstance(String organizerID){
        AgendaOrganizerDetailsWrapperFragment f = new AgendaOrganizerDetailsWrapperFragment();
        Bundle b = new Bundle();
        // onCreateView reads the value back under the same "organizerID" key.
        b.putString("organizerID", organizerID);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.agenda_organizerdetails_wrapper_fragment, null);

        // A new child fragment is built from the argument each time the view is created.
        Fragment mOrganizerDetailsFragment = OrganizerDetailsFragment.newInstance(getArguments().getString("organizerID"));
        FragmentHelper.changeSubSection(this, mOrganizerDetailsFragment);


        return root;
    }


}
