/*
 * Runs a screen where the user writes a question, picks one or more speakers and posts it,
 * optionally anonymously. onCreateView wires the views and reads the agenda id, taking the
 * one-shot temp_agendaID if set and otherwise SurveyQuestionFragment.agenda_id. It binds an empty
 * adapter over organizerList, then fills it from SurveyFragment's static speaker cache or, from
 * the activity feed without that cache, from the organizer-list API. Taps toggle ids in
 * chosen_speaker, and submit joins them into one string for PostQuestion. A successful post swaps
 * in the question list, and onDetach resets the shared static state.
 */
package com.belrovik.oneconference.content.survey;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ListViewIndexBar;
import com.belrovik.oneconference.object.AgendaSpeaker;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Speaker;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class SurveyAskQuestionDetailFragment extends _AbstractSurveyChildFragment {
	
	ListViewIndexBar indexBar;
	ListView listView;
	TextView reminder;
	EditText question_content;
	List<MemberInfo> organizerList;
	MemberAdapter adapter;
	CheckBox anonymousCheckbox;
	/**
	 * Static one-shot override of the agenda id: onCreateView consumes and clears it, and onDetach
	 * clears it too, so it affects at most the next instance created.
	 */
	public static String temp_agendaID = null;
	
	TextView submit;
	
	String agendaID;
	

	/**
	 * Ids of ticked speakers in tap order; a second tap removes the id, and an empty list makes
	 * getChosenSpeaker address every listed speaker.
	 */
	List<String> chosen_speaker = new ArrayList<>();
	
	/**
	 * When true, onDetach asks the parent SurveyFragment to close the top fragment; a successful
	 * post clears it first, so the screen falls back to the question list instead.
	 */
	boolean backToActivityFeed = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.survey_ask_question, null);
		
		listView = (ListView)root.findViewById(R.id.survey_ask_question_listview);
		indexBar = (ListViewIndexBar)root.findViewById(R.id.survey_ask_question_listview_indexbar);
		reminder = (TextView)root.findViewById(R.id.survey_ask_question_reminder);
		question_content = (EditText)root.findViewById(R.id.survey_ask_question_content);
		organizerList = new ArrayList<MemberInfo>();
		submit = (TextView)root.findViewById(R.id.survey_ask_question_submit);
		anonymousCheckbox = (CheckBox)root.findViewById(R.id.survey_ask_question_anonymous_checkbox);
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_regular.ttf");
		anonymousCheckbox.setTypeface(tf);
		setUpCheckBoxPadding(anonymousCheckbox);
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Posting needs a loaded, non-empty speaker list (from the agenda speaker list or,
				// from the activity feed, the organizer list). Otherwise the user only sees an alert.
				if (organizerList.size() > 0) {
					
					String speaker_id = getChosenSpeaker();
					// The anonymity flag is sent as the string "1" when the box is ticked and "0"
					// otherwise.
					String is_anonymous = "0";
					
					if (anonymousCheckbox.isChecked()) {
						is_anonymous = "1";
					}
					
					// The text goes through the helper's UTF-8 encoding before sending, and the
					// speaker ids are joined with underscores by getChosenSpeaker.
					PostQuestion(
							OneConferenceHelper.encodeStringToUTF8(question_content.getText().toString()),
							speaker_id,
							is_anonymous);
					
					
				} else {
					alert(getString(R.string.survey_ask_question_no_speaker));
				}
								
			}
		});
		
		// Submit starts disabled and dimmed; the watcher enables it only while the trimmed text is
		// non-empty, so "   " keeps it off and " a" turns it on.
		submit.setClickable(false);
		submit.setAlpha((float) 0.5);
		
		question_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				if (TextUtils.isEmpty(s.toString().trim())) {
					submit.setClickable(false);
					submit.setAlpha((float) 0.5);
					
				} else {
					submit.setClickable(true);
					submit.setAlpha((float) 1);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
								
			}
		});
		
		// Reads the flag that the boolean newInstance sets; instances from the other factory lack
		// the key and get false.
		if (getArguments().getBoolean("fromActivityFeed", false)) {
			backToActivityFeed = true;
		} else {
			backToActivityFeed = false;
		}
		
		// Tells SurveyFragment the ask-question detail is showing; its onHiddenChanged checks for
		// 1, and onDetach puts it back to -1.
		SurveyFragment.currentQuestionSubSection = 1;
		SurveyFragment.goToAskQuestion = false;
		
		if (temp_agendaID != null) {
			agendaID = temp_agendaID;
			temp_agendaID = null;
		} else {
			agendaID = SurveyQuestionFragment.agenda_id;
		}
		
		// initListView must run first because getSpeakerList fills the same organizerList instance
		// the adapter was built over and calls notifyDataSetChanged on it.
		initListView();
		getSpeakerList();
		
		return root;
	}
	
	/**
	 * Example: chosen ids "7","12" give "7_12"; with nothing chosen and listed ids 3, 5, 9 it
	 * gives "3_5_9"; with both lists empty it returns "".
	 */
	private String getChosenSpeaker() {
		
		String speaker_id = "";
		
		// With nothing chosen, the question goes to every listed speaker
		if (chosen_speaker.size() == 0) {
			for (int i = 0 ; i < organizerList.size() ; i++) {
				
				// The last id gets no trailing separator.
				if (i == organizerList.size() -1) {
					speaker_id = speaker_id + organizerList.get(i).id;
				} else {
					speaker_id = speaker_id + organizerList.get(i).id + "_";
				}
			}
		} else {
			
			for (int i = 0 ; i < chosen_speaker.size() ; i++) {
				
				if (i == chosen_speaker.size() -1) {
					speaker_id = speaker_id + chosen_speaker.get(i);
				} else {
					speaker_id = speaker_id + chosen_speaker.get(i) + "_";
				}
			}
		}
		
		return speaker_id;
	}
	
	
	@Override
	protected int getSection() {
		return SUB_SECTION_QUESTION;
	}

	@Override
	protected boolean isDetails() {
		return true;
	}
	
	/**
	 * Edits views owned by the activity (the parent's top bar): hides the sub-section tabs and
	 * third arrow and sets the title; onResume calls it so this is reapplied after every resume.
	 */
	private void initTopBar() {
		
		LinearLayout survey_subsection = (LinearLayout)getActivity().findViewById(R.id.survey_subsection);
		getActivity().findViewById(R.id.general_navigation_layout);
		TextView title = (TextView)getActivity().findViewById(R.id.survey_topbar_title);
		
		ImageView arrow3 = (ImageView)getActivity().findViewById(R.id.survey_container_arrow_3);
		
		survey_subsection.setVisibility(View.GONE);
		title.setText(getString(R.string.survey_ask_question_title));
		
		arrow3.setVisibility(View.GONE);
	}
	
	/**
	 * The response goes into the arguments, but the "fromActivityFeed" flag is absent, so
	 * onCreateView treats this instance as not opened from the activity feed.
	 */
	public static Fragment newInstance(GetOrganizerListResponse mGetOrganizerListResponse) {
		SurveyAskQuestionDetailFragment f = new SurveyAskQuestionDetailFragment();
		
		Bundle b = new Bundle();
		b.putSerializable("mGetOrganizerListResponse", mGetOrganizerListResponse);
		f.setArguments(b);
		
		return f;
	}
	
	public static Fragment newInstance(boolean fromActivityFeed) {
		SurveyAskQuestionDetailFragment f = new SurveyAskQuestionDetailFragment();
		
		Bundle b = new Bundle();
		b.putBoolean("fromActivityFeed", fromActivityFeed);
		
		f.setArguments(b);
		
		return f;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initTopBar();
	}
	
	private void initListView() {

		// The adapter holds this exact list instance; the later clear/addAll calls rely on that,
		// so assigning a new list to organizerList afterwards would leave the adapter showing the
		// old one.
		organizerList = new ArrayList<MemberInfo>();
		adapter = new MemberAdapter(getActivity(), organizerList, false, false, getMyMemberInfo().id, "QuestionFragment");
		listView.setAdapter(adapter);

		// Tapping the index bar scrolls the list to the position it reports.
		indexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
			@Override
			public void onIndexSeleted(int positionInList, String prefix) {
				listView.setSelection(positionInList);
			}
		});
		
		
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The row position indexes organizerList directly because the adapter is built
				// over that list.
				String speakerID = organizerList.get(position).id;
				
				ImageView tickImage = view == null ? null : (ImageView)view.findViewById(R.id.member_item_follow);
				
				// chosen_speaker is changed before the tick image is touched, so if the view is
				// null and the call throws, the choice is still recorded and the exception is
				// swallowed.
				try {
					if (chosen_speaker.contains(speakerID)) {
						chosen_speaker.remove(speakerID);
						tickImage.setSelected(true);
					} else {
						chosen_speaker.add(speakerID);
						tickImage.setSelected(false);
					}
				} catch (Exception e) {
				}
				
				String IDStringList = "";
				
				for (String tempID : chosen_speaker) {
					IDStringList += tempID + ",";
				}
			}
		});

	}

	private void getSpeakerList() {

		// The cached agenda response comes first; the API is used only when the cache is missing
		// and the screen came from the activity feed, otherwise the list stays empty and submit
		// just alerts.
		if (SurveyFragment.mGetAgendaSpeakerListResponse != null) {
			
			organizerList.clear();
			organizerList.addAll(getAllList());
			adapter.notifyDataSetChanged();

			// Index bar entries are member names in list order, so an index chosen there maps
			// straight to a list position.
			List<String> indexStringList = new ArrayList<String>();
			for (MemberInfo member : organizerList) {
				indexStringList.add(member.name);
			}
			indexBar.updateStringList(indexStringList);
			
			// With an agenda id, that agenda's speakers are ticked by simulated clicks, which adds
			// their ids to chosen_speaker.
			if (!TextUtils.isEmpty(agendaID)) {
				selectSpeakers(getAgendaSpeakerList());
			}
			
		} else if (getArguments().getBoolean("fromActivityFeed", false)) {
				getSpeakerListAPI();
		}

	}
	
	private void PostQuestion(String question, String speaker_id, String is_anonymous) {
		
		OneConferenceAPIService.PostQuestion(this, new APIService.VolleyCallback() {
			
			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				showLoginExpired();
			}
			
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				
				// Cleared so that detaching after a successful post does not also close the
				// activity's top fragment.
				backToActivityFeed = false;
				backToQuestionFragment();
				
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
			}
		
		}, getSessionKey(), 
				getMyMemberInfo().id, 
				getEventID(), 
				question,
				speaker_id,
				is_anonymous,
				agendaID);
	}
	
	/**
	 * Resets the shared agenda id and ask flag before replacing this screen with a new question
	 * list in the parent's sub-section container.
	 */
	private void backToQuestionFragment() {
		
		SurveyFragment.goToAskQuestion = false;
		SurveyQuestionFragment.agenda_id = null;
		
		Fragment mSurveyQuestionFragment = SurveyQuestionFragment.newInstance();
		FragmentHelper.changeSubSection(getParentFragment(), mSurveyQuestionFragment);
	}
	
	private void getSpeakerListAPI() {
		
		String userRole = "speaker";
		
		OneConferenceAPIService.getOrganizerList(this, new APIService.VolleyCallback() {
			
			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				showLoginExpired();
			}
			
			@Override
			public void onResponse(OneConferenceResponse response,
					String resultJson) {
				
				// The cast relies on this request delivering a GetOrganizerListResponse; unlike
				// the cache path, no index-bar update or preselection follows.
				GetOrganizerListResponse response1 = (GetOrganizerListResponse)response;
				
				organizerList.clear();
				organizerList.addAll(response1.organizer_list);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onRequestStart() {
				
			}
			
			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), userRole);
		
	}
	
	/**
	 * Maps the speakers of the agenda whose id equals agendaID; clear() means that if several
	 * agendas match, the last one wins, and no match returns an empty list.
	 */
	private List<MemberInfo> getAgendaSpeakerList() {
		
		List<MemberInfo> temp_list = new ArrayList<MemberInfo>();
		
		for (AgendaSpeaker agenda_list : SurveyFragment.mGetAgendaSpeakerListResponse.agenda_list) {
			
			if (agenda_list.id.equals(agendaID)) {
				
				temp_list.clear();
				
				for (Speaker speaker : agenda_list.speaker) {
					MemberInfo memberInfo = new MemberInfo();
					memberInfo.id = speaker.id;
					memberInfo.name = speaker.name;
					memberInfo.job_title = speaker.job_title;
					memberInfo.image = speaker.image;
					
					temp_list.add(memberInfo);
				}
				
			}
		}
		
		return temp_list;
	}
	
	/**
	 * Copies id, name, job title and image of every speaker in the cached all-speaker list into
	 * new MemberInfo objects, keeping their order.
	 */
	private List<MemberInfo> getAllList() {
		
		List<MemberInfo> temp_list = new ArrayList<MemberInfo>();
		
		for (Speaker speaker : SurveyFragment.mGetAgendaSpeakerListResponse.all_speaker_list) {
			MemberInfo memberInfo = new MemberInfo();
			memberInfo.id = speaker.id;
			memberInfo.name = speaker.name;
			memberInfo.job_title = speaker.job_title;
			memberInfo.image = speaker.image;
			
			temp_list.add(memberInfo);
		}
		
		return temp_list;
	}
	
	// Clicks every listed speaker who also belongs to the current agenda
	private void selectSpeakers(List<MemberInfo> filterList) {
		
		// Checks each list row against each filter entry; a row whose id occurs twice in
		// filterList is clicked twice and so toggled back off.
		for (int i = 0 ; i < organizerList.size() ; i++) {
			
			for (int z = 0 ; z < filterList.size() ; z++) {
				
				if (organizerList.get(i).id.equals(filterList.get(z).id)) {
					
					// The child view is found relative to the first visible row, so rows off
					// screen pass a null view, which the click handler copes with.
					listView.performItemClick(listView.getChildAt(i - listView.getFirstVisiblePosition()), i, listView.getItemIdAtPosition(i));
				}
			}
		}
		
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		
		temp_agendaID = null;
		
		SurveyFragment.currentQuestionSubSection = -1;
		
		if (backToActivityFeed) {
			((SurveyFragment)getParentFragment()).backToActivityFeed();
		}
	}
	
	/**
	 * Converts 10dp to pixels, rounded, and adds it to both sides: at density 2.0, (int)(20.5)
	 * gives 20px each.
	 */
	private void setUpCheckBoxPadding(CheckBox checkBox) {
		
		float scale = getResources().getDisplayMetrics().density;
		
		checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f), checkBox.getPaddingTop(), checkBox.getPaddingRight() + (int) (10.0f * scale + 0.5f), checkBox.getPaddingBottom());
		
	}
	

}
