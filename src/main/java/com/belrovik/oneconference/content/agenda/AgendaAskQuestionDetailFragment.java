/*
 * Lets the user write a question about an agenda item and address it to one or more speakers.
 * onCreateView wires the views, reads the agenda id from the arguments and requests the event's
 * speaker list. When that list arrives, every speaker fills the list view, and the speakers of the
 * current agenda are preselected by simulating item clicks, which toggle chosen_speaker. The time
 * filter picks another agenda id and rebuilds the list from the cached response without a new
 * request. Submitting posts the question with the chosen speaker ids and an anonymity flag, then
 * goes back.
 */
package com.belrovik.oneconference.content.agenda;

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
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.content.survey.TimeFilterFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OnStatusChangedListener;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ListViewIndexBar;
import com.belrovik.oneconference.object.AgendaSpeaker;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Speaker;
import com.belrovik.oneconference.object.apiresponse.GetAgendaSpeakerListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class AgendaAskQuestionDetailFragment extends _AbstractOneConferenceParentFragment {
	
	
	ListViewIndexBar indexBar;
	ListView listView;
	MemberAdapter adapter;
	TextView reminder, submit;
	EditText question_content;
	CheckBox anonymousCheckbox;
	/**
	 * Shared with the adapter created in initListView, so it is refilled with clear and addAll
	 * instead of being replaced.
	 */
	List<MemberInfo> organizerList;
	/**
	 * Speaker ids toggled by item clicks. When empty, getChosenSpeaker falls back to every listed
	 * speaker.
	 */
	List<String> chosen_speaker = new ArrayList<String>();
	String agendaID;
	/**
	 * Null until the speaker list request succeeds. Submit and the time filter both read it.
	 */
	GetAgendaSpeakerListResponse mGetAgendaSpeakerListResponse;
	boolean backToActivityFeed = false;

    public static Fragment newInstance(String agenda_id) {
    	AgendaAskQuestionDetailFragment f = new AgendaAskQuestionDetailFragment();
    	// The agenda id travels in the arguments, so it survives the fragment being recreated.
        Bundle b = new Bundle();
        b.putString("agendaID", agenda_id);
        f.setArguments(b);
        return f;
    }
    
    @Override
    protected boolean isDetailPage() {
        return true;
    }
    
    @Override
    protected int getSectionForUpdateUI(){
    	return Constants.SECTION_AGENDA;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.agenda_survey_ask_question, null);

        listView = ((ListView) root.findViewById(R.id.survey_ask_question_listview));
        indexBar = ((ListViewIndexBar) root.findViewById(R.id.survey_ask_question_listview_indexbar));
        reminder = ((TextView) root.findViewById(R.id.survey_ask_question_reminder));
        question_content = ((EditText) root.findViewById(R.id.survey_ask_question_content));
		organizerList = new ArrayList<MemberInfo>();
		submit = ((TextView) root.findViewById(R.id.survey_ask_question_submit));
		anonymousCheckbox = (CheckBox) root.findViewById(R.id.survey_ask_question_anonymous_checkbox);
        TextView eventNameTV = (TextView)root.findViewById(R.id.agenda_detail_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

        LinearLayout ll_time = (LinearLayout) root.findViewById(R.id.ll_time);
        // Tapping the time row opens the agenda picker.
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeFilter();
            }
        });
		
		Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/opensans_regular.ttf");
		anonymousCheckbox.setTypeface(tf);
		setUpCheckBoxPadding(anonymousCheckbox);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A question can be posted only after the speaker list has loaded with at least
				// one speaker. Otherwise the user gets an alert instead.
				if(mGetAgendaSpeakerListResponse != null && mGetAgendaSpeakerListResponse.all_speaker_list.size() > 0){
					String speaker_id = getChosenSpeaker();

					// The server receives the anonymity flag as the string "1" or "0".
					String is_anonymous = "0";
					if(anonymousCheckbox.isChecked())
						is_anonymous = "1";

					PostQuestion(OneConferenceHelper.encodeStringToUTF8(question_content.getText().toString()), speaker_id, is_anonymous);
				}else{
					alert(getString(R.string.survey_ask_question_no_speaker));
				}
			}
		});
		// Submit starts disabled and half transparent. The watcher enables it only when the
		// trimmed text is non-empty, so input made only of spaces keeps it disabled.
		submit.setClickable(false);
		submit.setAlpha(0.5f);
		question_content.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				if(TextUtils.isEmpty(s.toString().trim())){
					submit.setClickable(false);
					submit.setAlpha(0.5f);
				}else{
					submit.setClickable(true);
					submit.setAlpha(1.0f);
				}
			}
		});
    	
    	// This is the list instance that initListView passes to the adapter.
    	organizerList = new ArrayList<MemberInfo>();
    	// The arguments must have been set, as newInstance does, or this call throws.
    	agendaID = getArguments().getString("agendaID");
    	initListView();
		// The request is asynchronous, so the list stays empty until its response arrives.
		getSpeakerListAPI();
    		
        return root;
    }
    
    /**
     * Joins ids with "_" and adds no trailing separator. For example, chosen ids "12" and "7" give
     * "12_7". With no chosen ids it joins every listed speaker's id, and with no speakers at all
     * it returns "".
     */
    private String getChosenSpeaker(){
    	String speaker_id="";
    	// get default value
    	if(chosen_speaker.size()==0){
        	for(int i=0; i<organizerList.size(); i++){
        		if(i==organizerList.size()-1){
        			speaker_id+=organizerList.get(i).id;
        		}else{
        			speaker_id+=organizerList.get(i).id+"_";
        		}
        	}
    	}else{
        	for(int i=0; i<chosen_speaker.size(); i++){
        		if(i==chosen_speaker.size()-1){
        			speaker_id+=chosen_speaker.get(i);
        		}else{
        			speaker_id=speaker_id+chosen_speaker.get(i)+"_";
        		}
        	}
    	}
    	return speaker_id;
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    private void initListView(){
    	// Recreating the adapter drops any row state held by the previous one.
    	adapter = new MemberAdapter(getActivity(), organizerList, false, false, getMyMemberInfo().id, "QuestionFragment");
        
        listView.setAdapter(adapter);
        // The index bar's positions match organizerList order, because its strings are built from
        // that list in the same order.
        indexBar.setIndexListener(new ListViewIndexBar.IndexListener() {
            @Override
            public void onIndexSeleted(int positionInList, String prefix) {
                listView.setSelection(positionInList);
            }
        });
    
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes organizerList directly.
				String speakerID = organizerList.get(position).id;

				// The view is null when selectSpeakers clicks a row that is not on screen.
				ImageView tickImage = view == null ? null : (ImageView)(view.findViewById(R.id.member_item_follow));

				    // With a null tickImage, the setSelected call throws only after chosen_speaker
				    // has already changed. The empty catch swallows that exception, so the
				    // selection still toggles.
				    try{
				    	if(chosen_speaker.contains(speakerID)){
				    		chosen_speaker.remove(speakerID);
				    		tickImage.setSelected(true);
				    	}else{
				    		chosen_speaker.add(speakerID);
				    		tickImage.setSelected(false);
				    	}
				    }catch(Exception ew){}

				    String IDStringList = "";
				    for(String tempID : chosen_speaker){
				    	IDStringList = IDStringList + tempID + ",";
				    }
			}
        });
    }
    
    private void PostQuestion(final String question, String speaker_id, String is_anonymous){
    	OneConferenceAPIService.PostQuestion(this, new APIService.VolleyCallback() {
                                                 @Override
                                                 public void onResponse(OneConferenceResponse response, String resultJson) {
													 // On success the fragment leaves through the
													 // activity's back action.
													 backToActivityFeed = false;
													 getActivity().onBackPressed();
												 }

                                                 @Override
                                                 public void onError(String systemMessage, String message, int code) {
                                                     alert(message);
                                                 }

												 @Override
												 public void onRequestStart() {

												 }

												 @Override
												 public void onSessionTimeOut(String systemMessage, String message, int code){
													 showLoginExpired();
												 }
                                             }, getSessionKey(),
                getMyMemberInfo().id,
                getEventID(),
                question,
				speaker_id,
				is_anonymous,
				agendaID);
    }

	private void getSpeakerListAPI(){
		OneConferenceAPIService.getAgendaSpeakerList(this, new APIService.VolleyCallback() {
					@Override
					public void onResponse(OneConferenceResponse response, String resultJson) {
						// The response is assumed to be a GetAgendaSpeakerListResponse, and this
						// cast throws if it is not.
						mGetAgendaSpeakerListResponse = (GetAgendaSpeakerListResponse)response;

						organizerList.clear();
						organizerList.addAll(getAllList());
						adapter.notifyDataSetChanged();

						// Speaker names are fed to the index bar in list order.
						List<String> indexStringList = new ArrayList<String>();
						for(MemberInfo member : organizerList){
							indexStringList.add(member.name);
						}
						indexBar.updateStringList(indexStringList);

						// Preselection runs only when an agenda id is set. Otherwise nobody is
						// chosen, and submit addresses all speakers.
						if(!TextUtils.isEmpty(agendaID)){
							selectSpeakers(getAgendaSpeakerList());
						}
					}

					@Override
					public void onError(String systemMessage, String message, int code) {
						alert(message);
					}

					@Override
					public void onRequestStart() {

					}

					@Override
					public void onSessionTimeOut(String systemMessage, String message, int code){
						showLoginExpired();
					}
				}, getSessionKey(),
                getMyMemberInfo().id,
				getEventID());
	}

	private void showTimeFilter(){
		// The picker receives the cached response, which is still null if the speaker list has not
		// loaded yet.
		Fragment mTimeFilterFragment = TimeFilterFragment.newInstance(new OnStatusChangedListener() {
			@Override
			public void OnSuccess(Object object) {
				// The picker returns the new agenda id as a String. Writing it into the arguments
				// means a recreated view reads the new id at onCreateView.
				agendaID = (String) object;
				getArguments().putString("agendaID", agendaID);
				organizerList.clear();
				// Clearing the previous choice before preselecting matters because each simulated
				// click toggles a speaker.
				chosen_speaker.clear();
				initListView();
				adapter.notifyDataSetChanged();
				// Refills from the cached response, so no new network request is made.
				organizerList.addAll(getAllList());
				adapter.notifyDataSetChanged();
				List<String> indexStringList = new ArrayList<String>();
				for(MemberInfo member : organizerList){
					indexStringList.add(member.name);
				}
				indexBar.updateStringList(indexStringList);
				if(!TextUtils.isEmpty(agendaID)){
					selectSpeakers(getAgendaSpeakerList());
				}
			}
		}, mGetAgendaSpeakerListResponse);
		FragmentHelper.startChildFragment(getActivity(), mTimeFilterFragment);
	}

	private List<MemberInfo> getAgendaSpeakerList(){
		List<MemberInfo> temp_list = new ArrayList<MemberInfo>();
		// Each match clears the list first, so if several entries share the id, the last one wins.
		// With no match the result is empty.
		for(AgendaSpeaker agenda_list : mGetAgendaSpeakerListResponse.agenda_list) {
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
	 * Copies id, name, job_title and image from every speaker into new MemberInfo objects.
	 */
	private List<MemberInfo> getAllList(){
		List<MemberInfo> temp_list = new ArrayList<MemberInfo>();
		for(Speaker speaker : mGetAgendaSpeakerListResponse.all_speaker_list) {
			MemberInfo memberInfo = new MemberInfo();
			memberInfo.id = speaker.id;
			memberInfo.name = speaker.name;
			memberInfo.job_title = speaker.job_title;
			memberInfo.image = speaker.image;
			temp_list.add(memberInfo);
		}
		return temp_list;
	}

	private void selectSpeakers(List<MemberInfo> filterList){

		for(int i=0; i<organizerList.size(); i++){
			for(int z=0; z<filterList.size(); z++) {
				if (organizerList.get(i).id.equals(filterList.get(z).id)) {
					// Each match is selected through a simulated click, so it goes through the
					// same toggle as a user tap. getChildAt only returns views for visible rows,
					// so off-screen rows pass a null view. A speaker listed twice in filterList is
					// toggled twice and ends up unselected.
					listView.performItemClick(listView.getChildAt(i - listView.getFirstVisiblePosition()), i, listView.getItemIdAtPosition(i));
				}
			}
		}
		// Redraws the rows so they reflect the new selection.
		adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void setUpCheckBoxPadding(CheckBox checkBox){
        float scale = getResources().getDisplayMetrics().density;
        // Adds 10 dp on the left and right, converted to pixels, where adding 0.5 before
        // truncating rounds to the nearest pixel. At density 1.5 this gives 15.5, which becomes 15
        // px on each side.
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight() + (int) (10.0f * scale + 0.5f),
                checkBox.getPaddingBottom());
    }
}
