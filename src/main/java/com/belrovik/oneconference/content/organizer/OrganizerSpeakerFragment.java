/*
 * Loads the organizers of type "speaker" into an indexed, clickable member list. initListView must
 * run before getSpeakerList, because the request callback fills organizerList, the same instance
 * the adapter wraps, and then notifies it. The index bar scrolls the list to the position it
 * reports, and tapping a row opens a details wrapper inside the parent OrganizerFragment.
 * getSection and isDetails tell the parent this is the speaker tab's list page.
 */
package com.belrovik.oneconference.content.organizer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ListViewIndexBar;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class OrganizerSpeakerFragment extends _AbstractOrganizerChildFragment
{
	MemberAdapter adapter;
	ListView listView;
	ListViewIndexBar indexBar;
	/**
	 * Shared with the adapter, so it must be changed in place rather than reassigned or the list
	 * view stops seeing updates.
	 */
	List<MemberInfo> organizerList;

    
    @Override
	protected int getSection() {
		return _AbstractOrganizerChildFragment.SUB_SECTION_SPEAKER;
	}
    @Override
	protected boolean isDetails() {
		return false;
	}

    public static Fragment newInstance()
	{
    	OrganizerSpeakerFragment f = new OrganizerSpeakerFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	ViewGroup root = (ViewGroup)inflater.inflate(R.layout.organizer_speaker_fragment, null);
    	
    	listView = (ListView)root.findViewById(R.id.organizer_speaker_listview);
    	indexBar = (ListViewIndexBar)root.findViewById(R.id.organizer_speaker_indexbar);
    	
    	initListView();
    	
    	getSpeakerList();
    	
    	return root;
    }

	private void initListView()
	{
		organizerList = new ArrayList<MemberInfo>();
		
		// The list is empty at this point; it is filled later by the getSpeakerList callback.
		adapter = new MemberAdapter(getActivity(), organizerList, false, false, getMyMemberInfo().id);
		listView.setAdapter(adapter);
		
		indexBar.setIndexListener(new ListViewIndexBar.IndexListener()
        {
            @Override
            public void onIndexSeleted(int positionInList, String prefix)
            {
            	// The index bar is built from names in list order, so the position it reports is a
            	// row in organizerList.
            	listView.setSelection(positionInList);

            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tap position indexes organizerList directly, relying on the adapter showing
				// rows in the same order. The details page starts under the parent fragment, so it
				// stacks inside the organizer container.
				Fragment mOrganizerDetailsWrapperFragment = OrganizerDetailsWrapperFragment.newInstance(SUB_SECTION_SPEAKER, organizerList.get(position).id);
				FragmentHelper.startChildSubFragment(getParentFragment(), mOrganizerDetailsWrapperFragment);
			}
		});
	}

	private void getSpeakerList()
	{
		// The request is scoped by session key, the user's member id and the event id, with
		// "speaker" as the organizer type.
		OneConferenceAPIService.getOrganizerList(this, new APIService.VolleyCallback()
		{
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code)
			{
				showLoginExpired();
			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson)
			{
				GetOrganizerListResponse mGetOrganizerListResponse = (GetOrganizerListResponse)response;
				
				// Clearing and refilling the same list, rather than replacing it, keeps the
				// adapter bound to the new rows.
				organizerList.clear();
				organizerList.addAll(mGetOrganizerListResponse.organizer_list);
				adapter.notifyDataSetChanged();
				
				// Index strings follow the list order, so index entry i corresponds to row i.
				List<String> indexStringList = new ArrayList<String>();
				for (MemberInfo member : organizerList)
				{
					indexStringList.add(member.name);
				}
				indexBar.updateStringList(indexStringList);
			}

			@Override
			public void onError(String systemMessage, String message, int code)
			{
				// Errors show the server message; the list keeps whatever it held before.
				alert(message);
			}

			@Override
			public void onRequestStart()
			{
				
			}
			
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), "speaker");
	}
}
