/*
 * Shows the event's agendas from an already fetched speaker-list response as a fully expanded list
 * that cannot be pulled to refresh, and lets the user pick one agenda or all of them. A factory
 * stores the response, and optionally a status listener, in fields. onCreateView binds the views,
 * wires the back button and the "all" row, builds TimeFilterAdapter over a shared list and fills
 * it from the response. A pick goes through chooseAgenda, which reports the id to the listener or
 * writes it to static survey fields, then closes this fragment.
 */
package com.belrovik.oneconference.content.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OnStatusChangedListener;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.view.AgendaContentWebView;
import com.belrovik.oneconference.object.AgendaSpeaker;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetAgendaSpeakerListResponse;

import java.util.ArrayList;
import java.util.List;

public class TimeFilterFragment extends _AbstractOneConferenceParentFragment
{	
	ImageView navi_back_button;
	LinearLayout ll_all;
	TextView tv_title;
	PullToRefreshExpandableListView listView;
	
	ImageView eventImageView;
	TextView eventNameTV, eventAddressTV, eventDateTV;
	AgendaContentWebView eventContentWebView;
	LinearLayout miniExpoLayout;
	ImageView miniExpoArrow;
	LinearLayout miniExpoAddressLayout;
	TextView miniExpoTitleTV, miniExpoAddressTV, miniExpoDateTV, miniExpoTimeTV;
	LinearLayout urlLayout;
	TextView urlTV;
	
	/**
	 * Backing list handed to TimeFilterAdapter in onCreateView; it is cleared and refilled in
	 * place rather than replaced, so the adapter keeps working on the same object.
	 */
	List<AgendaSpeaker> agendaList;
	MemberAdapter adapter;
	/**
	 * Set only by the newInstance factories; onCreateView reads its agenda_list, so it must be
	 * non-null before the view is built.
	 */
	GetAgendaSpeakerListResponse mGetAgendaSpeakerListResponse;
	TimeFilterAdapter timeFilterAdapter;
	RegistrationStatus status;
	
	Boolean fromAgendaDetail = false;
	/**
	 * When non-null, chooseAgenda reports the chosen id through OnSuccess and leaves the static
	 * survey fields alone.
	 */
	OnStatusChangedListener listener;
	
	@Override
    protected int getSectionForUpdateUI()
    {
        return Constants.SECTION_SURVEY;
    }
	
	@Override
    protected boolean isDetailPage()
    {
        return true;
    }

	@Override
	public void onBackButtonPressed()
	{
		FragmentHelper.closeTopFragment(getActivity());
	}
	
	/**
	 * Without a listener, the chosen id goes to the static SurveyQuestionFragment.agenda_id
	 * instead (see chooseAgenda). The response is held in a field, and the bundle stays empty.
	 */
	public static Fragment newInstance(GetAgendaSpeakerListResponse response)
	{
		TimeFilterFragment f = new TimeFilterFragment();
		f.mGetAgendaSpeakerListResponse = response;
		
		// Pass input arguments into a bundle
        Bundle b = new Bundle();
        f.setArguments(b);
		
		return f;
	}
	
	/**
	 * Same as the one-argument factory, except that a pick is then delivered to listener.OnSuccess
	 * instead of SurveyQuestionFragment.agenda_id.
	 */
	public static Fragment newInstance(OnStatusChangedListener listener, GetAgendaSpeakerListResponse response)
	{
		TimeFilterFragment f = new TimeFilterFragment();
		f.listener = listener;
		f.mGetAgendaSpeakerListResponse = response;

		// Pass input arguments into a bundle
		Bundle b = new Bundle();
		f.setArguments(b);

		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater_,
			ViewGroup container, Bundle savedInstanceState)
	{
        // Inflated with a null parent, so layout parameters that would come from container are not
        // applied to the root.
        ViewGroup root = (ViewGroup) inflater_.inflate(
                R.layout.timefilter_fragment, null);
        
        // Sets a static flag on ActivityFeedFragment every time this view is built, before any
        // agenda is chosen.
        ActivityFeedFragment.backToQuestion = true;
        
        tv_title = (TextView) root.findViewById(R.id.tv_title);
        navi_back_button = (ImageView) root.findViewById(R.id.back_button);
        ll_all = (LinearLayout) root.findViewById(R.id.ll_all);
        
        LinearLayout agendaContent = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.agenda_content, null);
        eventImageView = (ImageView) agendaContent.findViewById(R.id.agenda_image);
        eventNameTV = (TextView) agendaContent.findViewById(R.id.agenda_event_name);
        eventAddressTV = (TextView) agendaContent.findViewById(R.id.agenda_event_location);
        eventDateTV = (TextView) agendaContent.findViewById(R.id.agenda_event_date);
        eventContentWebView = (AgendaContentWebView) agendaContent.findViewById(R.id.agenda_event_content);
        miniExpoLayout = (LinearLayout) agendaContent.findViewById(R.id.agenda_mini_expo_layout);
        miniExpoArrow = (ImageView) agendaContent.findViewById(R.id.agenda_mini_expo_arrow);
        miniExpoAddressLayout = (LinearLayout) agendaContent.findViewById(R.id.agenda_mini_expo_location_layout);
        miniExpoTitleTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_title);
        miniExpoAddressTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_location);
        miniExpoDateTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_date);
        miniExpoTimeTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_time);
        listView = (PullToRefreshExpandableListView) root.findViewById(R.id.agenda_listview);
        urlLayout = (LinearLayout) agendaContent.findViewById(R.id.agenda_event_url_layout);
        urlTV = (TextView) agendaContent.findViewById(R.id.agenda_event_url);
        
        // The list is filled only from the response passed in, so pull-to-refresh is turned off.
        listView.setPullToRefreshEnabled(false);
        
        navi_back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				onBackButtonPressed();
			}
		});
        
        // The "all" row passes an empty id, which chooseAgenda treats like any other pick: it is
        // reported or stored, then the fragment closes.
        ll_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Clear the agenda filter
				chooseAgenda("");
			}
		});
        tv_title.setText(SPManager.loadEventName(getActivity()));
        
        agendaList = new ArrayList<>();
        // The adapter and this fragment share the one agendaList object, so getAgendaList fills
        // the rows by mutating it.
        timeFilterAdapter = new TimeFilterAdapter(getActivity(), this, agendaList);
        listView.getRefreshableView().setAdapter(timeFilterAdapter);

		// Must run after the adapter is attached, because getAgendaList notifies it and expands
		// groups through the list view.
		getAgendaList();
		
		return root;
	}
	
	/**
	 * Delivers the chosen agenda id, where an empty string means all agendas, and then closes the
	 * top fragment. With no listener the id is written to SurveyQuestionFragment.agenda_id and
	 * SurveyAskQuestionDetailFragment.temp_agendaID is reset to null. Callers should do no further
	 * view work after this returns.
	 */
	public void chooseAgenda(String agenda_id){
		if(listener != null){
			listener.OnSuccess(agenda_id);
		}else{
			SurveyQuestionFragment.agenda_id = agenda_id;
			SurveyAskQuestionDetailFragment.temp_agendaID = null;
		}
		onBackButtonPressed();
	}
	
	/**
	 * Clearing before addAll keeps repeated calls from duplicating rows. Groups are expanded only
	 * after notifyDataSetChanged, so getGroupCount is read once the new data is in.
	 * onRefreshComplete resets the pull-to-refresh state of the list.
	 */
	private void getAgendaList(){
		
		agendaList.clear();
		agendaList.addAll(mGetAgendaSpeakerListResponse.agenda_list);
		
		timeFilterAdapter.notifyDataSetChanged();
		for (int i = 0; i < timeFilterAdapter.getGroupCount();i++){ 
			listView.getRefreshableView().expandGroup(i);
        }
		listView.onRefreshComplete();
	}
}
