/*
 * Shows the user's survey questions in a pull-to-refresh expandable list. On view creation it
 * requests the organizer list, and when that arrives initLayout checks whether the current member
 * is an organizer. It then requests the user's questions and the event questions, and also
 * questions to the user only for organizers. Each request's onRequestStart puts false under its
 * key in APIHashMap. Each outcome, whether success, error or session timeout, puts true and calls
 * checkAPIStatus. Once no key is false, checkAPIStatus updates the view and clears the map and
 * counter for the next round.
 */
package com.belrovik.oneconference.content.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.content.agenda.AgendaDetailsFragment;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Question;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.GetQuestionListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyQuestionFragment extends _AbstractSurveyChildFragment {

    SurveyQuestionAdapter adapter;
    TextView askQuestion;
    PullToRefreshExpandableListView listview;
    View noQuestionView;
    List<Question> mq_QuestionList;
    List<Question> qtm_QuestionList;
    List<Question> eq_QuestionList;
    List<MemberInfo> organizerList;
    GetOrganizerListResponse mGetOrganizerListResponse;

    public static boolean setToAll = false;
    /**
     * Passed with every question request. When the user arrives from an agenda detail,
     * getSpeakerList moves it into SurveyAskQuestionDetailFragment.temp_agendaID and sets it to
     * null.
     */
    public static String agenda_id = null;

    /**
     * Keys into APIHashMap, one per question request. A false value means the request has started
     * but not finished.
     */
    private static final int API_GET_MY_QUESTIONS = 0;
    private static final int API_GET_QUESTIONS_TO_ME = 1;
    private static final int API_GET_EVENT_QUESTIONS = 2;
    HashMap<Integer, Boolean> APIHashMap = new HashMap<>();
    /**
     * Sum of the question counts returned in the current round; checkAPIStatus reads it and resets
     * it to 0.
     */
    int questionCounter = 0;


    @Override
    protected int getSection() {
        return SUB_SECTION_QUESTION;
    }
    @Override
    protected boolean isDetails() {
        return false;
    }

    public static Fragment newInstance(){
        SurveyQuestionFragment f = new SurveyQuestionFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.survey_question_fragment, null);
        GALogger.logScreenName(getActivity(), "Question");
        // Created before the adapter, which keeps these same lists, so the callbacks' clear/addAll
        // becomes visible after notifyDataSetChanged.
        mq_QuestionList = new ArrayList<>();
        qtm_QuestionList = new ArrayList<>();
        eq_QuestionList = new ArrayList<>();
        organizerList = new ArrayList<>();

        listview = (PullToRefreshExpandableListView) rootView.findViewById(R.id.survey_question_list);
        askQuestion = (TextView) rootView.findViewById(R.id.survey_question_ask);
        noQuestionView = rootView.findViewById(R.id.survey_no_question);

        askQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SurveyFragment) getParentFragment()).changeSubSection(
                        SUB_SECTION_QUESTION,
                        true,
                        null,
                        mGetOrganizerListResponse
                );
            }
        });

        // A pull reruns only the question requests and reuses the organizer list already loaded.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
                initLayout();
            }
        });

        adapter = new SurveyQuestionAdapter(getActivity(), mq_QuestionList, qtm_QuestionList, eq_QuestionList);
        listview.getRefreshableView().setAdapter(adapter);

        // Question requests start only after this response, because organizer status decides
        // whether questions to the user are fetched.
        getSpeakerList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        LinearLayout sectionContainer = (LinearLayout) getActivity().findViewById(R.id.survey_subsection);
        sectionContainer.setVisibility(View.VISIBLE);

        TextView topbarTitle = (TextView) getActivity().findViewById(R.id.survey_topbar_title);
        topbarTitle.setText(getString(R.string.survey_title));
        ((SurveyFragment) getParentFragment()).updateSectionUI(getSection(), isDetails());
    }

    private void getQuestionsToMe() {
        OneConferenceAPIService.GetQuestionList(
                getActivity(),
                new APIService.VolleyCallback() {
                    @Override
                    public void onResponse(OneConferenceResponse response, String json) {
                        GetQuestionListResponse mGetQuestionListResponse = (GetQuestionListResponse) response;

                        // Clearing before addAll makes a refresh replace the list rather than
                        // append to it.
                        qtm_QuestionList.clear();
                        qtm_QuestionList.addAll(mGetQuestionListResponse.questions);
                        // Counts are summed across the requests of one round, so the empty view
                        // appears only when every request returned nothing.
                        questionCounter += mGetQuestionListResponse.questions.size();
                        APIHashMap.put(API_GET_QUESTIONS_TO_ME, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onError(String systemMessage, String message, int errorCode) {
                        // Marked finished and checked, so a failure still ends the round when it
                        // is the last request to answer.
                        alert(message);
                        APIHashMap.put(API_GET_QUESTIONS_TO_ME, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onSessionTimeOut(String systemMessage, String message, int errorCode) {
                        // A session timeout also counts as finished, so the round can still
                        // complete.
                        showLoginExpired();
                        APIHashMap.put(API_GET_QUESTIONS_TO_ME, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onRequestStart() {
                        // Marks this request pending so checkAPIStatus waits for it.
                        APIHashMap.put(API_GET_QUESTIONS_TO_ME, false);
                    }
                },
                getSessionKey(),
                getMyMemberInfo().id,
                getEventID(),
                "qtm",
                agenda_id
        );
    }

    private void getMyQuestions() {
        OneConferenceAPIService.GetQuestionList(
                getActivity(),
                new APIService.VolleyCallback() {
                    @Override
                    public void onResponse(OneConferenceResponse response, String json) {
                        GetQuestionListResponse mGetQuestionListResponse = (GetQuestionListResponse) response;
                        mq_QuestionList.clear();
                        mq_QuestionList.addAll(mGetQuestionListResponse.questions);
                        questionCounter += mGetQuestionListResponse.questions.size();
                        APIHashMap.put(API_GET_MY_QUESTIONS, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onError(String systemMessage, String message, int errorCode) {
                        alert(message);
                        APIHashMap.put(API_GET_MY_QUESTIONS, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onSessionTimeOut(String systemMessage, String message, int errorCode) {
                        showLoginExpired();
                        APIHashMap.put(API_GET_MY_QUESTIONS, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onRequestStart() {
                        APIHashMap.put(API_GET_MY_QUESTIONS, false);
                    }
                },
                getSessionKey(),
                getMyMemberInfo().id,
                getEventID(),
                "mq",
                agenda_id
        );
    }

    private void getEventQuestion() {
        OneConferenceAPIService.GetQuestionList(
                getActivity(),
                new APIService.VolleyCallback() {
                    @Override
                    public void onResponse(OneConferenceResponse response, String json) {
                        GetQuestionListResponse mGetQuestionListResponse = (GetQuestionListResponse) response;
                        eq_QuestionList.clear();
                        eq_QuestionList.addAll(mGetQuestionListResponse.questions);
                        questionCounter += mGetQuestionListResponse.questions.size();
                        APIHashMap.put(API_GET_EVENT_QUESTIONS, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onError(String systemMessage, String message, int errorCode) {
                        alert(message);
                        APIHashMap.put(API_GET_EVENT_QUESTIONS, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onSessionTimeOut(String systemMessage, String message, int errorCode) {
                        showLoginExpired();
                        APIHashMap.put(API_GET_EVENT_QUESTIONS, true);
                        checkAPIStatus();
                    }

                    @Override
                    public void onRequestStart() {
                        APIHashMap.put(API_GET_EVENT_QUESTIONS, false);
                    }
                },
                getSessionKey(),
                getMyMemberInfo().id,
                getEventID(),
                "eq",
                agenda_id
        );
    }

    public void getSpeakerList() {
        OneConferenceAPIService.getOrganizerList(
                this,
                new APIService.VolleyCallback() {
                    @Override
                    public void onResponse(OneConferenceResponse response, String json) {
                        // Kept for the ask button, which passes it on to changeSubSection.
                        mGetOrganizerListResponse = (GetOrganizerListResponse) response;
                        organizerList.clear();
                        organizerList.addAll(mGetOrganizerListResponse.organizer_list);
                        initLayout();

                        // One-shot flag: it is reset before navigating, so later organizer
                        // responses do not open the ask screen again.
                        if(SurveyFragment.goToAskQuestion) {
                            SurveyFragment.goToAskQuestion = false;

                            // Coming from an agenda detail, the agenda id moves to the ask screen,
                            // and later question requests from here pass null instead.
                            if (AgendaDetailsFragment.formAgendaDetail) {
                                AgendaDetailsFragment.formAgendaDetail = false;
                                SurveyAskQuestionDetailFragment.temp_agendaID = SurveyQuestionFragment.agenda_id;
                                SurveyQuestionFragment.agenda_id = null;
                            }

                            ((SurveyFragment) getParentFragment()).changeSubSection(
                                    SUB_SECTION_QUESTION,
                                    true,
                                    null,
                                    mGetOrganizerListResponse
                            );
                        }
                    }

                    @Override
                    public void onError(String systemMessage, String message, int errorCode) {
                        // On failure initLayout is not called, so no question requests start and
                        // the lists keep their previous contents.
                        alert(message);
                    }

                    @Override
                    public void onSessionTimeOut(String systemMessage, String message, int errorCode) {
                        showLoginExpired();
                    }

                    @Override
                    public void onRequestStart() {}
                },
                getSessionKey(),
                getMyMemberInfo().id,
                getEventID(),
                "speaker"
        );
    }

    private void initLayout() {
        String myID = getMyMemberInfo().id;
        Boolean isOrganizer = false;

        // isOrganizer becomes true if any organizer's member_id equals the user's id.
        for(int i = 0; i < organizerList.size(); i++){
            if(myID.equals(organizerList.get(i).member_id))
                isOrganizer = true;
        }

        getMyQuestions();
        getEventQuestion();

        // For non-organizers the to-me key is never added, so checkAPIStatus does not wait for it.
        if(isOrganizer){
            getQuestionsToMe();
        }
    }

    // Updates the list only once every pending request has finished
    private boolean checkAPIStatus(){
        // Any request still marked false ends the check, and the view is left unchanged until the
        // last request reports.
        for(Map.Entry<Integer, Boolean> entry : APIHashMap.entrySet()) {
            if(!entry.getValue())
                return false;
        }

        // Example: my questions 0, event questions 2, to-me 0 gives a counter of 2, so the list is
        // shown.
        if(questionCounter == 0) {
            noQuestionView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        else {
            noQuestionView.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);

            adapter.notifyDataSetChanged();
            // Every group is expanded after the refresh, including groups that only hold the
            // placeholder row.
            for (int i = 0; i < adapter.getGroupCount(); i++)
                listview.getRefreshableView().expandGroup(i);
        }

        // Resets for the next round. Removing all three keys leaves the next round's map holding
        // only that round's own requests, and removing an absent key has no effect.
        questionCounter = 0;
        APIHashMap.remove(API_GET_EVENT_QUESTIONS);
        APIHashMap.remove(API_GET_QUESTIONS_TO_ME);
        APIHashMap.remove(API_GET_MY_QUESTIONS);
        // Stops the pull-to-refresh indicator once the round is over.
        listview.onRefreshComplete();
        return false;
    }
}
