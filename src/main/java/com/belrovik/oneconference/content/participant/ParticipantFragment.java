/*
 * Shows the event's participants with a group filter, a name search and an alphabetical index bar.
 * On creation it requests all members and the group list. The group response builds a spinner
 * whose first entry, "all groups" with a null id, reloads the full list, while any other entry
 * reloads members for that group's id. Each member response refills both participantList (shown by
 * the adapter) and original_participantList (the unfiltered copy), then clears the search box.
 * Every text change runs SearchFilter, which rebuilds participantList from the unfiltered copy and
 * refreshes the adapter, index bar and result count.
 */
package com.belrovik.oneconference.content.participant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ChoiceSpinner;
import com.belrovik.oneconference.helper.view.ListViewIndexBar;
import com.belrovik.oneconference.object.MemberGroup;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetMemberGroupListResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class ParticipantFragment extends _AbstractOneConferenceParentFragment
{
	/**
	 * countTV shows the total loaded without a group filter; searchResultCountTV shows how many
	 * rows are currently listed.
	 */
	TextView countTV, searchResultCountTV;
    ListView listView;
    ListViewIndexBar indexBar;
    ChoiceSpinner choiceSpinner;
    EditText searchET;
    ImageView searchClearIV;
    MemberAdapter adapter;
    /**
     * Position 0 holds the synthetic all-groups entry, so spinner positions equal groupList
     * positions.
     */
    List<MemberGroup> groupList;
    /**
     * participantList backs the adapter and is changed in place; original_participantList keeps
     * the last server response so filtering can start over from it.
     */
    List<MemberInfo> participantList,original_participantList;
    
    public static Fragment newInstance()
	{
		ParticipantFragment f = new ParticipantFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.participant_fragment, null);
        
        GALogger.logScreenName(getActivity(), "Participants");
        
        countTV = (TextView)root.findViewById(R.id.participant_count);
        listView = (ListView)root.findViewById(R.id.participant_listview);
        indexBar = (ListViewIndexBar)root.findViewById(R.id.participant_listview_indexbar);
        choiceSpinner = (ChoiceSpinner)root.findViewById(R.id.participant_group_choice_spinner);
        searchET = (EditText)root.findViewById(R.id.participant_search_edittext);
        searchClearIV = (ImageView)root.findViewById(R.id.participant_search_clear);
        searchResultCountTV = (TextView)root.findViewById(R.id.participant_search_result_number);
        
        TextView titleTV = (TextView)root.findViewById(R.id.participant_title);
        if (getMenuLabel().participant != null && ! getMenuLabel().participant.isEmpty())
        {
        	titleTV.setText(getMenuLabel().participant);	
        }
        
        TextView eventNameTV = (TextView)root.findViewById(R.id.participant_title_eventName);
		
        eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
        
        // initSearchView runs before initListView creates the lists, which is why SearchFilter
        // checks original_participantList for null.
        initSearchView();
        initListView();
        
        // A null group id requests members from every group.
        getParticipantList(null);
        getGroupList();
        
        return root;
    }

    private void initSearchView()
	{
    	searchClearIV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				searchET.getText().clear();
			}
		});
		
		searchET.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// If the box holds the hint as real text, the first touch clears it; returning
				// false lets normal focus and cursor handling continue.
				if (searchET.getText().toString().equals(getResources().getString(R.string.participant_search_hint)))
				{
					searchET.setText("");
				}
					return false;
			}
		});
		
		searchET.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit refilters, including the clearing done after each member list
				// arrives.
				SearchFilter(searchET.getText().toString());
			}
		});
		
		// Search stays unclickable until the first member list has loaded; the member response
		// turns it back on.
		searchET.setClickable(false);
	}
    
    private void SearchFilter(String searchKeyWords)
    {	
    	if (original_participantList != null)
    	{
    		participantList.clear();
			// Keywords shorter than three characters show the full list
			if (searchKeyWords.length() < 3)
			{
				participantList.addAll(original_participantList);
			}
			else
			{
				// Matching is a case-insensitive substring test on the name, so "ann" keeps
				// "Joanna". Matches keep their order from the unfiltered list.
				for (MemberInfo memberInfo : original_participantList)
				{
					if (memberInfo.name.toLowerCase().contains(searchKeyWords.toLowerCase()))
					{
						participantList.add(memberInfo);
					}
				}
			}
			adapter.notifyDataSetChanged();
			// The index bar points into the list shown, so it is rebuilt from the filtered names.
			List<String> indexStringList = new ArrayList<String>();
			for (MemberInfo memberInfo : participantList)
			{
				indexStringList.add(memberInfo.name);
			}
			indexBar.updateStringList(indexStringList);
			// The result count reflects the filtered rows, for example 4 of 120 members after
			// typing "ann".
			searchResultCountTV.setText("" + participantList.size());
    	}
    	
    	
	}

	/**
	 * Spinner entries are the group names in groupList order, so a chosen position maps straight
	 * back to groupList.
	 */
	private void initSpinner(final List<MemberGroup> groupList)
    {
    	List<String> groupNameList = new ArrayList<String>();
    	for (MemberGroup group: groupList)
    	{
    		groupNameList.add(group.name);
    	}
    	
    	choiceSpinner.setContentList(groupNameList);
    	choiceSpinner.setChoiceSpinnerController(new ChoiceSpinner.ChoiceSpinnerController()
		{
			@Override
			public void onNothingSelected()
			{
			}
			
			@Override
			public void onEmptyListPressed()
			{
			}
			
			@Override
			public String getNothingChosenString()
			{
				return null;
			}
			
			@Override
			public String getChosenString(Object object)
			{
				return (String)object;
			}
			
			@Override
			public String getChoiceString(Object object)
			{
				return (String)object;
			}
			
			@Override
			public void onChoiceSelected(int position, Object object)
			{
				// Position 0 is the all-groups entry and reloads without a filter; a positive
				// position reloads for that group's id; any negative position does nothing.
				if (position > 0)
				{
					getParticipantList(groupList.get(position).id);
				}
				else if(position == 0)
				{
					getParticipantList(null);
				}
			}
		});
    	
    	// When called from getGroupList the list always holds at least the all-groups entry, so
    	// position 0 is chosen by default.
    	if (groupList.size() > 0)
    	{
    		choiceSpinner.setChoice(0);
    	}
    }
    
    private void initListView()
    {
    	groupList = new ArrayList<MemberGroup>();
    	participantList = new ArrayList<MemberInfo>();
    	original_participantList = new ArrayList<MemberInfo>();
    	
    	adapter = new MemberAdapter(getActivity(), participantList, false, false, getMyMemberInfo().id);
    	listView.setAdapter(adapter);
    	
    	indexBar.setIndexListener(new ListViewIndexBar.IndexListener()
        {
            @Override
            public void onIndexSeleted(int positionInList, String prefix)
            {
            	listView.setSelection(positionInList);
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Member details open as a child of the activity, not of this fragment. The tap
				// position indexes the filtered list, which matches what the adapter shows.
				Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false, participantList.get(position).id);
				FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
			}
		});
    }
    
    private void getGroupList()
    {
    	OneConferenceAPIService.GetGroupList(this, new APIService.VolleyCallback()
		{
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code)
			{
				showLoginExpired();
			}
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson)
			{
				GetMemberGroupListResponse mGetMemberGroupListResponse = (GetMemberGroupListResponse)response;
				groupList.clear();
				
				if (mGetMemberGroupListResponse.group_list.size() > 0) 
				{
					groupList.addAll(mGetMemberGroupListResponse.group_list);
				}
				
				// A synthetic entry with a null id is inserted first so "all groups" always
				// appears at spinner position 0, even when the server returns no groups.
				MemberGroup allGroups = new MemberGroup();
				allGroups.id = null;
				allGroups.name = getString(R.string.participant_all_groups);
				groupList.add(0, allGroups);
				
				initSpinner(groupList);
			}
			
			@Override
			public void onRequestStart()
			{
			}
			
			@Override
			public void onError(String systemMessage, String message, int code)
			{
				alert(message);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
    }
    
    /**
     * A null or empty group_id means no group filter; it is passed as the request's last argument
     * and tested again in the response.
     */
    private void getParticipantList(final String group_id)
    {
    	OneConferenceAPIService.getMemberList(this, new APIService.VolleyCallback()
		{
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code)
			{
				showLoginExpired();
			}
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson)
			{
				GetMemberListResponse mGetMemberListResponse = (GetMemberListResponse)response;
				
				// Both lists get the full response; the displayed one is narrowed again only when
				// search text triggers SearchFilter.
				participantList.clear();
				participantList.addAll(mGetMemberListResponse.member_list);
				
				original_participantList.clear();
				original_participantList.addAll(mGetMemberListResponse.member_list);
				adapter.notifyDataSetChanged();
				
				// The total label updates only for the unfiltered load, so it keeps showing the
				// overall count while a group is selected. The result count always shows the rows
				// just loaded.
				if (TextUtils.isEmpty(group_id)) 
				{
					countTV.setText("" + participantList.size());
				}
				
				searchResultCountTV.setText("" + participantList.size());
				
				List<String> indexStringList = new ArrayList<String>();
				for (MemberInfo member : participantList)
				{
					indexStringList.add(member.name);
				}
				indexBar.updateStringList(indexStringList);
				
				// Clearing the box drops any earlier keyword; the resulting afterTextChanged runs
				// SearchFilter with an empty string, which is under three characters and so shows
				// the full new list.
				searchET.setClickable(true);
				searchET.setText("");
			}
			
			@Override
			public void onRequestStart()
			{
			}
			
			@Override
			public void onError(String systemMessage, String message, int code)
			{
				alert(message);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), null, null, null, null, group_id);
    }

    
    
    @Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_PARTICIPANT;
	}

	@Override
	protected boolean isDetailPage() {
		return false;
	}
}
