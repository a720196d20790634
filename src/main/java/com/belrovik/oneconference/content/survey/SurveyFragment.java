/*
 * Hosts the polling, survey and question sub-sections behind a tab row and swaps child fragments
 * between them. onCreateView shows the polling tab, then loads the agenda speaker list into the
 * static mGetAgendaSpeakerListResponse, which the ask-question detail and the time filter read.
 * Once loaded, the arguments decide whether to open the ask-question detail (from the activity
 * feed) or switch to the question tab for a given agenda id. Static fields shared with the
 * children (goToAskQuestion, currentQuestionSubSection and SurveyQuestionFragment.agenda_id) carry
 * navigation state between them. updateSectionUI updates the tab highlights and back button to
 * match.
 */
package com.belrovik.oneconference.content.survey;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Polling;
import com.belrovik.oneconference.object.apiresponse.GetAgendaSpeakerListResponse;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

public class SurveyFragment extends _AbstractOneConferenceParentFragment implements View.OnClickListener {

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    @Override
    public boolean shouldShowBack() {
        // Back is offered only when the last updateSectionUI call reported a detail page.
        return isSubDetails;
    }

    @Override
    public void onBackButtonPressed() {
        FragmentHelper.closeTopSubFragment(this);
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_SURVEY;
    }

    /**
     * Each factory sets at most one argument key, so at most one of the post-load branches in
     * getAgendaList applies.
     */
    public static Fragment newInstance() {
        SurveyFragment f = new SurveyFragment();
        Bundle b = new Bundle();

        f.setArguments(b);

        return f;
    }

    public static Fragment newInstance(boolean fromActivityFeed) {
        SurveyFragment f = new SurveyFragment();
        Bundle b = new Bundle();
        b.putBoolean("fromActivityFeed", fromActivityFeed);
        f.setArguments(b);

        return f;
    }

    public static Fragment newInstance(String agendaId) {
        SurveyFragment f = new SurveyFragment();
        Bundle b = new Bundle();
        b.putString("agendaId", agendaId);

        f.setArguments(b);

        return f;
    }

    TextView pollingTab;
    TextView surveyTab;
    TextView questionTab;

    ImageView hiddenBtn;
    LinearLayout ll_time;

    ImageView arrow1;
    ImageView arrow2;
    ImageView arrow3;

    /**
     * Section last reported through updateSectionUI; changeSubSection compares against it so
     * tapping the tab already shown does nothing.
     */
    int currentSubSection;
    private boolean isSubDetails;
    /**
     * Static and shared with child fragments; it stays after this fragment is gone and is replaced
     * on each successful load.
     */
    public static GetAgendaSpeakerListResponse mGetAgendaSpeakerListResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.survey_fragment, null);

        pollingTab = (TextView) root.findViewById(R.id.survey_container_polling);
        surveyTab = (TextView) root.findViewById(R.id.survey_container_survey);
        questionTab = (TextView) root.findViewById(R.id.survey_container_question);
        hiddenBtn = (ImageView) root.findViewById(R.id.survey_hiddenBtn_left);
        arrow1 = (ImageView) root.findViewById(R.id.survey_container_arrow_1);
        arrow2 = (ImageView) root.findViewById(R.id.survey_container_arrow_2);
        arrow3 = (ImageView) root.findViewById(R.id.survey_container_arrow_3);
        ll_time = (LinearLayout)root.findViewById(R.id.ll_time);
        ll_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeFilter();
            }
        });

        pollingTab.setOnClickListener(this);
        surveyTab.setOnClickListener(this);
        questionTab.setOnClickListener(this);

        changeSubSection(_AbstractSurveyChildFragment.SUB_SECTION_POLLING, false, null, null);

        TextView titleTV = (TextView) root.findViewById(R.id.survey_topbar_title);
        // The menu label's feedback text replaces the layout title only when it is non-empty.
        if (getMenuLabel().feedback != null && !getMenuLabel().feedback.isEmpty()) {
            titleTV.setText(getMenuLabel().feedback);
        }

        TextView eventNameTV = (TextView) root.findViewById(R.id.survey_title_eventName);
        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        isSubDetails = false;

        // SurveyQuestionFragment.agenda_id is kept only when opened from the activity feed;
        // otherwise any leftover id is cleared.
        if (!getArguments().getBoolean("fromActivityFeed", false)) {
            SurveyQuestionFragment.agenda_id = null;
        }

        getAgendaList();

        return root;
    }

    /**
     * Set just before the post-load switch to the question tab; building the question list resets
     * it to false.
     */
    Boolean goToAskQuestionPage = false;

    @Override
    public void onClick(View view) {

        // Polling and survey taps drop the shared agenda id, while the question tab keeps it so
        // the question list can still use it.
        if (view.equals(this.pollingTab)) {
            SurveyQuestionFragment.agenda_id = null;
            changeSubSection(_AbstractSurveyChildFragment.SUB_SECTION_POLLING, false, null, null);
        } else if (view.equals(this.surveyTab)) {
            SurveyQuestionFragment.agenda_id = null;
            changeSubSection(_AbstractSurveyChildFragment.SUB_SECTION_SURVEY, false, null, null);
        } else if (view.equals(this.questionTab)) {
            changeSubSection(_AbstractSurveyChildFragment.SUB_SECTION_QUESTION, false, null, null);
        }
    }

    /**
     * With isSubDetails true it pushes a detail on top: polling details or the ask-question
     * screen, and nothing for the survey section. Otherwise it replaces the content only when
     * section differs from currentSubSection, and it always resets currentQuestionSubSection to -1
     * in that case.
     */
    public void changeSubSection(int section, boolean isSubDetails, Polling polling, GetOrganizerListResponse mGetOrganizerListResponse) {

        if (isSubDetails) {
            switch (section) {
            case _AbstractSurveyChildFragment.SUB_SECTION_POLLING:
                currentQuestionSubSection = -1;
                Fragment mSurveyPollingDetailsFragment = SurveyPollingDetailsFragment.newInstance(polling);
                FragmentHelper.startChildSubFragment(this, mSurveyPollingDetailsFragment);
                break;
            case _AbstractSurveyChildFragment.SUB_SECTION_QUESTION:
                currentQuestionSubSection = 1;
                Fragment mSurveyAskQuestionDetailFragment = SurveyAskQuestionDetailFragment.newInstance(mGetOrganizerListResponse);
                FragmentHelper.startChildSubFragment(this, mSurveyAskQuestionDetailFragment);
            }
        } else {
            if (currentSubSection != section) {
                currentQuestionSubSection = -1;
                switch (section) {
                case _AbstractSurveyChildFragment.SUB_SECTION_POLLING:
                    Fragment mSurveyPollingFragment = SurveyPollingFragment.newInstance();
                    FragmentHelper.changeSubSection(this, mSurveyPollingFragment);
                    break;
                case _AbstractSurveyChildFragment.SUB_SECTION_SURVEY:
                    Fragment mSurveySurveyFragment = SurveySurveyFragment.newInstance();
                    FragmentHelper.changeSubSection(this, mSurveySurveyFragment);
                    break;
                case _AbstractSurveyChildFragment.SUB_SECTION_QUESTION:
                    Fragment mSurveyQuestionFragment = SurveyQuestionFragment.newInstance();
                    FragmentHelper.changeSubSection(this, mSurveyQuestionFragment);
                    goToAskQuestionPage = false;
                    break;
                }
            }
        }
    }

    /**
     * Clears every tab highlight and arrow before marking the chosen one; the time filter row is
     * visible only for the question section.
     */
    public void updateSectionUI(int section, boolean isSubDetails) {

        ll_time.setVisibility(View.GONE);

        surveyTab.setSelected(false);
        pollingTab.setSelected(false);
        questionTab.setSelected(false);

        arrow1.setVisibility(View.INVISIBLE);
        arrow2.setVisibility(View.INVISIBLE);
        arrow3.setVisibility(View.INVISIBLE);

        switch (section) {
        case _AbstractSurveyChildFragment.SUB_SECTION_POLLING:
            pollingTab.setSelected(true);
            arrow1.setVisibility(View.VISIBLE);
            break;
        case _AbstractSurveyChildFragment.SUB_SECTION_SURVEY:
            surveyTab.setSelected(true);
            arrow2.setVisibility(View.VISIBLE);
            break;
        case _AbstractSurveyChildFragment.SUB_SECTION_QUESTION:
            ll_time.setVisibility(View.VISIBLE);
            questionTab.setSelected(true);
            arrow3.setVisibility(View.VISIBLE);
            break;
        }

        this.currentSubSection = section;
        this.isSubDetails = isSubDetails;
        if (isSubDetails) {
            // INVISIBLE keeps the hidden button's space in the layout on detail pages, while GONE
            // removes it.
            hiddenBtn.setVisibility(View.INVISIBLE);
        } else {
            hiddenBtn.setVisibility(View.GONE);
        }
        updateNaviUI();
    }

    private void showTimeFilter() {
        // Hands over whatever is cached, which is null before the first successful load.
        Fragment mTimeFilterFragment = TimeFilterFragment.newInstance(mGetAgendaSpeakerListResponse);
        FragmentHelper.startChildFragment(getActivity(), mTimeFilterFragment);
    }

    private void getAgendaList() {

        // The loading dialog opens on request start and closes on response or error.
        OneConferenceAPIService.getAgendaSpeakerList(this, new APIService.VolleyCallback() {

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                mGetAgendaSpeakerListResponse = (GetAgendaSpeakerListResponse) response;
                closeLoadingDialog();

                // From the activity feed, the ask-question detail is opened only after the speaker
                // cache exists, because that screen fills its list from the cache.
                if (getArguments().getBoolean("fromActivityFeed", false)) {
                    Fragment mSurveyAskQuestionDetailFragment = SurveyAskQuestionDetailFragment.newInstance(true);
                    FragmentHelper.startChildSubFragment(SurveyFragment.this, mSurveyAskQuestionDetailFragment);
                }

                // An agenda id is stored for the question list, and the question tab is then
                // opened through changeSubSection.
                if (!TextUtils.isEmpty(getArguments().getString("agendaId"))) {
                    SurveyQuestionFragment.agenda_id = getArguments().getString("agendaId");
                    goToAskQuestionPage = true;
                    changeSubSection(_AbstractSurveyChildFragment.SUB_SECTION_QUESTION, false, null, null);
                }
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                closeLoadingDialog();
                alert(message);
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Static flag set by onHiddenChanged when the ask-question detail was showing; the detail and
     * changeSubSection clear it again.
     */
    public static Boolean goToAskQuestion = false;

    @Override
    public void onResume() {
        super.onResume();
        updateNaviUI();
    }

    /**
     * 1 while the ask-question detail is showing, -1 otherwise; both this class and the detail
     * fragment write it.
     */
    public static int currentQuestionSubSection = -1;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // On becoming visible with an agenda id set, an empty id is turned into null plus
        // setToAll; the question list is then rebuilt, with goToAskQuestion raised first if the
        // ask detail was current. A null id only refreshes the navigation.
        if (!hidden) {
            if (SurveyQuestionFragment.agenda_id != null) {
                if (SurveyQuestionFragment.agenda_id.equals("")) {
                    SurveyQuestionFragment.agenda_id = null;
                    SurveyQuestionFragment.setToAll = true;
                }
                if (currentQuestionSubSection != 1) {
                    Fragment mSurveyQuestionFragment = SurveyQuestionFragment.newInstance();
                    FragmentHelper.changeSubSection(this, mSurveyQuestionFragment);
                } else {
                    goToAskQuestion = true;
                    Fragment mSurveyQuestionFragment = SurveyQuestionFragment.newInstance();
                    FragmentHelper.changeSubSection(this, mSurveyQuestionFragment);
                }
            }
            updateNaviUI();
        }
    }

    /**
     * Called from the ask-question detail's onDetach; it closes the activity's top fragment.
     */
    public void backToActivityFeed() {
        FragmentHelper.closeTopFragment(getActivity());
    }

}
