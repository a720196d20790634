/*
 * Shows the registration screen as two tabs, badge and summary, above a swappable child fragment,
 * with a submit button in the top bar. newInstance stores the starting sub-section in the
 * arguments, and onCreateView reads it back, wires the listeners and opens that sub-section
 * through changeSubSection. updateSectionUI is the only place that records currentSubSection,
 * highlights a tab and refreshes the submit button from a flag kept in SPManager. Submitting
 * disables the button, calls the web registration API and re-enables it only on error.
 */
package com.belrovik.oneconference.content.registration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;

public class RegistrationFragment extends _AbstractOneConferenceParentFragment implements View.OnClickListener {
	
	TextView badgeTab, summaryTab, submitBtn;
	ImageView arrow1, arrow2;
	/**
	 * Starts at 0, which matches neither sub-section constant, so the first changeSubSection call
	 * always swaps in a fragment; it changes only in updateSectionUI.
	 */
	int currentSubSection;
	boolean fromRegistrationForm = false;
	
	/**
	 * The bundle keys written here must match the ones onCreateView reads; a fragment built any
	 * other way has no arguments, and onCreateView would fail on getArguments().
	 */
	public static Fragment newInstance(int targetSubSection, boolean fromRegistrationForm) {
		Fragment fragment = new RegistrationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("targetSection", targetSubSection);
		bundle.putBoolean("fromRegistrationForm", fromRegistrationForm);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected boolean isDetailPage() {
		return true;
	}
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_REGISTRATION;
	}
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		ViewGroup root = (ViewGroup) inflater.inflate( R.layout.registration_fragment, null );
		GALogger.logScreenName(getActivity(), "Register");
		
		fromRegistrationForm = getArguments().getBoolean("fromRegistrationForm");
		
		badgeTab = (TextView) root.findViewById( R.id.reg_container_badge );
        summaryTab = (TextView) root.findViewById( R.id.reg_container_summary );
        submitBtn = (TextView) root.findViewById( R.id.reg_topbar_submit );
        arrow1 = (ImageView) root.findViewById( R.id.reg_container_arrow_1 );
        arrow2 = (ImageView) root.findViewById( R.id.reg_container_arrow_2 );
        
        badgeTab.setOnClickListener( this );
        summaryTab.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        
        TextView eventNameTV = (TextView) root.findViewById( R.id.reg_title_eventName );
        eventNameTV.setText(SPManager.loadEventName(getActivity()));
        
		// 851 = badge sub-section, 852 = summary sub-section
		int targetSection = getArguments().getInt("targetSection", _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY);
		// A missing key falls back to summary, and any value other than summary, including an
		// unknown one, opens the badge sub-section.
		if (targetSection == _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY) {
			changeSubSection( _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY );
		} else {
			changeSubSection( _AbstractRegistrationChildFragment.SUB_SECTION_BADGE );
		}
		
		return root;
	}
	
	@Override
    public void onClick(View view) {
    	// The submit case is reachable only while enableSubmitBtn has set the listener, because
    	// disableSubmitBtn removes it.
    	switch ( view.getId() ) {
    	case R.id.reg_topbar_submit:
    		submitWebRegistration();
    		break;
    		
    	case R.id.reg_container_summary:
    		changeSubSection( _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY );
    		break;
    		
    	case R.id.reg_container_badge:
    		changeSubSection( _AbstractRegistrationChildFragment.SUB_SECTION_BADGE );
        	break;
    	}
    }
	
	private void submitWebRegistration() {
		// Disabling first removes the click listener, so extra taps cannot send a second request
		// while this one is in flight.
		disableSubmitBtn();
		
		APIService.VolleyCallback callBack = new APIService.VolleyCallback() {
			
			@Override
			public void onRequestStart() {}
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				// Storing false before updateSubmitBtn makes that call read false and leave the
				// button dimmed after a successful submit; a session timeout also leaves it
				// dimmed.
				SPManager.saveSubmitButtonStatus(getActivity(), false);
				nonCancelableAlert(response.result.message);
				updateSubmitBtn();
			}

			@Override
			public void onError( String systemMessage, String message, int code) {
				alert(message);
				enableSubmitBtn();
			}

			@Override
			public void onSessionTimeOut( String systemMessage, String message,
					int code) {
				showLoginExpired();
			}
		};
		
		OneConferenceAPIService.submitWebRegistration(getActivity(), callBack, getSessionKey(), getMyMemberInfo().id, getEventID() );
	}
	
    /**
     * Does nothing when the requested sub-section is already current. The badge path hides the
     * submit button. The summary path shows it but stores a false status, so the next
     * updateSubmitBtn dims it.
     */
    public void changeSubSection(int subSection) {
		if (currentSubSection != subSection) {
	    	switch (subSection) {
			case _AbstractRegistrationChildFragment.SUB_SECTION_BADGE:
				submitBtn.setVisibility(View.INVISIBLE);
				Fragment mRegistrationBadgeFragment = RegistrationBadgeFragment.newInstance();
				FragmentHelper.changeSubSection(this, mRegistrationBadgeFragment);
				break;
			case _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY:
				submitBtn.setVisibility(View.VISIBLE);
				SPManager.saveSubmitButtonStatus(getActivity(), false);
				Fragment mRegistrationSummaryFragment = RegistrationSummaryFragment.newInstance();
				((RegistrationSummaryFragment)mRegistrationSummaryFragment).setOnCancelRegListener(new RegistrationSummaryFragment.OnCancelRegListener() {
					@Override
					public void reReg() {
						// Re-registration opens the form at step 1 with an empty section list and
						// a blank master question, in reset and re-registration modes, as a child
						// of the activity rather than of this fragment.
						Fragment mRegistrationFormFragment = RegistrationFormFragment.newInstance(1, new ArrayList<>(), new RegistrationMasterQuestion(), false);
							((RegistrationFormFragment) mRegistrationFormFragment).setResetMode(true);
						((RegistrationFormFragment) mRegistrationFormFragment).setReRegMode(true);
						FragmentHelper.startChildFragment(getActivity(), mRegistrationFormFragment);
					}
					@Override
					public void cancelReg() {
						// Only the visibility changes here; the stored submit status and the
						// listener stay as they were.
						submitBtn.setVisibility(View.INVISIBLE);
					}
				});
				FragmentHelper.changeSubSection(this, mRegistrationSummaryFragment);
				break;
			default:
				break;
			}	
		}
    }
    
    
	/**
	 * Clears both tabs and both arrows, then selects one pair: summary goes with arrow1 and badge
	 * with arrow2. An unknown section leaves everything cleared but is still stored as
	 * currentSubSection.
	 */
	public void updateSectionUI(int section) {
		badgeTab.setSelected( false );
        summaryTab.setSelected( false );
        arrow1.setVisibility( View.INVISIBLE );
		arrow2.setVisibility( View.INVISIBLE );
		updateSubmitBtn();
		
		switch (section) {
		case _AbstractRegistrationChildFragment.SUB_SECTION_BADGE:
			badgeTab.setSelected(true);
			arrow2.setVisibility( View.VISIBLE );
			break;
		case _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY:
			summaryTab.setSelected(true);
			arrow1.setVisibility( View.VISIBLE );
			break;
		default:
			break;
		}
        currentSubSection = section;
        
		updateNaviUI();
    }
	
	private void updateSubmitBtn() {
		// The stored flag decides the look: true gives full opacity and a listener, false gives
		// half opacity and no listener.
		if (SPManager.loadSubmitButtonStatus(getActivity())) {
			enableSubmitBtn();
		} else {
			disableSubmitBtn();
		}	
	}
	
	private void enableSubmitBtn() {
		submitBtn.setAlpha(1f);
		submitBtn.setOnClickListener(this);
	}
	
	private void disableSubmitBtn() {
		submitBtn.setAlpha(0.5f);
		submitBtn.setOnClickListener(null);
	}
		
	@Override
    public void onResume() {
    	super.onResume();
    	updateNaviUI();
    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When the fragment becomes visible again, the navigation UI is refreshed. If summary is
		// current, the same change (hidden == false) is also passed to the child in R.id.sub, so
		// it can refresh too.
		if( !hidden ){		
			updateNaviUI();			
			if (currentSubSection == _AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY) {
				Fragment mFragment = getChildFragmentManager().findFragmentById( R.id.sub );
				if( mFragment != null ){
					mFragment.onHiddenChanged( hidden );
				}	
			}
		}
	}
	
	@Override
	public void onBackButtonPressed() {
		getActivity().onBackPressed();
	}

}
