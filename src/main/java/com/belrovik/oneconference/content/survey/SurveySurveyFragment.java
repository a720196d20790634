/*
 * Shows the member's survey for the current event, lets them answer each question and submits the
 * answers. onCreateView wires the views and the submit click, then calls checkSubmitEnable while
 * mSurvey is still null, which dims the layout and disables submit before getSurveyList is called.
 * When the list arrives it is stored in mSurvey. An already submitted survey first goes through
 * getSurveyAnswer to restore the saved answers; otherwise initSurveyContainer runs directly. The
 * row listeners write each answer into the shared SurveyItem objects and re-run checkSubmitEnable.
 * submitSurvey then sends those answers keyed by item id and reloads the list.
 */
package com.belrovik.oneconference.content.survey;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Survey;
import com.belrovik.oneconference.object.SurveyItem;
import com.belrovik.oneconference.object.apiresponse.GetSurveyAnswerResponse;
import com.belrovik.oneconference.object.apiresponse.GetSurveyListResponse;
import com.belrovik.oneconference.object.apiresponse.MemberAnswer;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;
import com.belrovik.oneconference.object.apiresponse.SetSurveyResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SurveySurveyFragment extends _AbstractSurveyChildFragment{

    /**
     * Holds one inflated row per question plus the dividers between them; initSurveyContainer
     * clears and rebuilds it on every call.
     */
    LinearLayout surveyContainer;
    TextView submitBtn;
    CheckBox anonymousCheckbox;
    RelativeLayout layout;

    /**
     * Null until the first getSurveyList response. Its SurveyItem objects hold the member's
     * current choices in answerChoosed, which the row listeners write and submitSurvey reads.
     */
    Survey mSurvey;
    ListView listView;

    /**
     * Arguments are an empty bundle, so the fragment takes all its input from the API calls it
     * makes itself.
     */
    public static Fragment newInstance() {
        SurveySurveyFragment f = new SurveySurveyFragment();

        Bundle b = new Bundle();
        f.setArguments(b);

        return f;
    }

    @Override
    protected int getSection() {
        return SUB_SECTION_SURVEY;
    }

    @Override
    protected boolean isDetails() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.survey_survey_fragment, null);

        GALogger.logScreenName(getActivity(), "Survey");

        submitBtn = (TextView) root.findViewById(R.id.survey_survey_submit);
        layout = (RelativeLayout)root.findViewById(R.id.survey_survey_layout);
        surveyContainer = (LinearLayout) root.findViewById(R.id.survey_survey_container);
        anonymousCheckbox = (CheckBox)root.findViewById(R.id.survey_survey_anonymous_checkbox);

        // The font is loaded from assets each time the view is created and applied only to the
        // anonymous checkbox.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),"fonts/opensans_regular.ttf");
        anonymousCheckbox.setTypeface(tf);
        setUpCheckBoxPadding(anonymousCheckbox);

        // The checkbox state is sent as the string flag "1" or "0" rather than a boolean.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String is_anonymous = "0";
                if(anonymousCheckbox.isChecked()){
                    is_anonymous = "1";
                }

                submitSurvey(is_anonymous);
            }
        });

        // At this point mSurvey is still null on a fresh view, so this dims the layout to 0.5
        // alpha and disables submit until the survey has loaded.
        checkSubmitEnable();

        getSurveyList();
        return root;
    }

    /**
     * Enables submit only when a survey is loaded, every item has a non-empty answerChoosed and
     * the survey is not already submitted. For example, with three items where one open question
     * is still blank, the button stays disabled at 0.5 alpha. With an empty survey_list,
     * hasChosenAllAnswer stays true, so the button is enabled unless is_submit is set.
     */
    private void checkSubmitEnable(){
        if(mSurvey == null){
            layout.setAlpha(0.5F);
            submitBtn.setEnabled(false);
        }else{
            layout.setAlpha(1.0F);

            boolean hasChosenAllAnswer = true;
            for(SurveyItem item:mSurvey.survey_list){
                if(item.answerChoosed == null || item.answerChoosed.isEmpty()||item.answerChoosed.length() == 0){
                    hasChosenAllAnswer = false;
                    break;
                }
            }

            for(SurveyItem item:mSurvey.survey_list){
                if(item.answerChoosed != null){
                    if(item.answerChoosedFromAPI != null){
                        break;
                    }
                }
            }

            // is_submit blocks a second submission even when every answer is filled.
            if(hasChosenAllAnswer && !mSurvey.is_submit){
                submitBtn.setEnabled(true);
                submitBtn.setAlpha(1.0F);
            }else{
                submitBtn.setEnabled(false);
                submitBtn.setAlpha(0.5F);
            }
        }
    }

    /**
     * Builds a map from item id to chosen answer; if two items shared an id, the later one would
     * overwrite the earlier. The submit button only enables once every item has a non-empty
     * answer.
     */
    private void submitSurvey(String is_anonymous){
        HashMap<String, String> answerMap = new HashMap<>();
        for(SurveyItem item : mSurvey.survey_list){
            answerMap.put(item.id,item.answerChoosed);
        }

        // The loading dialog is shown in onRequestStart and closed in every other callback, so
        // each outcome must keep its closeLoadingDialog call.
        OneConferenceAPIService.setSurvey(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                closeLoadingDialog();
                SetSurveyResponse mSetSurveyResponse = (SetSurveyResponse)response;
                // Reloads the survey so that is_submit and the saved answers come back from the
                // server. The rows then rebuild as read-only. The alert below is shown while this
                // reload is still in flight.
                getSurveyList();
                // A non-empty message from the server takes precedence over the default thank-you
                // string.
                if(mSetSurveyResponse.survey_message != null && !mSetSurveyResponse.survey_message.isEmpty()){
                    alert(mSetSurveyResponse.survey_message);
                }else{
                    alert(getString(R.string.survey_polling_thank));
                }
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                closeLoadingDialog();
                alert(message);
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                closeLoadingDialog();
                showLoginExpired();
            }
        },getSessionKey(),getMyMemberInfo().id,getEventID(),answerMap,is_anonymous);
    }
    /**
     * Unlike submitSurvey, this request shows no loading dialog. It is called on view creation and
     * again after every successful submission.
     */
    private void getSurveyList(){
        OneConferenceAPIService.getSurveyList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetSurveyListResponse mGetSurveyListResponse = (GetSurveyListResponse)response;
                mSurvey = mGetSurveyListResponse.survey;

                // With an empty list only the checkbox is hidden; the submit button keeps whatever
                // visibility it already had.
                if(mSurvey.survey_list.size() >0){
                    submitBtn.setVisibility(View.VISIBLE);
                    anonymousCheckbox.setVisibility(View.VISIBLE);
                }else{
                    anonymousCheckbox.setVisibility(View.GONE);
                }

                // A submitted survey needs a second request for the member's saved answers before
                // the rows are built, so the rows can show them; checkSubmitEnable then runs after
                // that request.
                if(mSurvey.is_submit){
                    getSurveyAnswer();
                }else{
                    initSurveyContainer();
                    checkSubmitEnable();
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
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        },getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Matches every returned answer against every survey item by id, which takes answers × items
     * comparisons. It copies the answer into both answerChoosed and answerChoosedFromAPI. Items
     * with no matching answer keep their current values.
     */
    private void getSurveyAnswer()
    {

        OneConferenceAPIService.getSurveyAnswer(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetSurveyAnswerResponse mGetSurveyAnswerResponse = (GetSurveyAnswerResponse) response;
                ArrayList<MemberAnswer> memberAnswers = mGetSurveyAnswerResponse.member_answer;
                if(memberAnswers != null){
                    for(int i = 0;i<memberAnswers.size();i++){
                        for(int j = 0;j<mSurvey.survey_list.size();j++){
                            if(mSurvey.survey_list.get(j).id.equals(memberAnswers.get(i).survey_id)){
                                mSurvey.survey_list.get(j).answerChoosed = memberAnswers.get(i).answer;
                                mSurvey.survey_list.get(j).answerChoosedFromAPI = memberAnswers.get(i).answer;
                            }
                        }
                    }
                }

                // After submission the anonymous choice is locked and shows the stored flag; any
                // value other than "1", including null, shows unchecked.
                anonymousCheckbox.setEnabled(false);
                if(mGetSurveyAnswerResponse.is_anonymous != null && mGetSurveyAnswerResponse.is_anonymous.equals("1")){
                    anonymousCheckbox.setChecked(true);

                }else{

                    anonymousCheckbox.setChecked(false);
                }
                initSurveyContainer();
                checkSubmitEnable();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Rebuilds every question row from mSurvey. Each row's listeners capture that row's own
     * SurveyItem and views, so edits go straight into mSurvey.survey_list.
     */
    private void initSurveyContainer(){
        if(surveyContainer.getChildCount()>0){
            surveyContainer.removeAllViews();
        }
        for(int i = 0; i<mSurvey.survey_list.size();i++){
            final SurveyItem currentItem = mSurvey.survey_list.get(i);
            View survey_item = getActivity().getLayoutInflater().inflate(R.layout.survey_survey_list_item, null);
            TextView questionNumTV = (TextView)survey_item.findViewById(R.id.survey_list_item_question_num);
            TextView questionTV = (TextView)survey_item.findViewById(R.id.survey_list_item_question);
            LinearLayout tickbox_layout = (LinearLayout)survey_item.findViewById(R.id.survey_list_item_answer_tickbox_contianer);
            EditText openQuestionAnswerBox = (EditText)survey_item.findViewById(R.id.survey_list_item_open_question_answerbox);

            // Numbering is 1-based: the item at index 0 is shown as "1.".
            questionNumTV.setText((i+1)+".");
            questionTV.setText(currentItem.question);

            //tick box option
            final List<LinearLayout> answerLayoutList = new ArrayList<>();
            final List<ImageView> answerBoxList = new ArrayList<>();
            List<TextView> answerTVList = new ArrayList<>();
            // An open question uses a free-text box, disabled once the survey is submitted. Other
            // questions use tick-box options.
            if(currentItem.is_open_question){
                openQuestionAnswerBox.setVisibility(View.VISIBLE);
                openQuestionAnswerBox.setText(currentItem.answerChoosed);
                openQuestionAnswerBox.setEnabled(!mSurvey.is_submit);
                // The watcher is attached after setText, so filling in the stored answer does not
                // fire it.
                openQuestionAnswerBox.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Each keystroke stores the full current text on the item and re-evaluates
                        // the submit button; clearing the box makes the answer empty again.
                        currentItem.answerChoosed = s.toString();
                        checkSubmitEnable();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            } else {

                // Always inflates exactly 15 option rows, and the three lists stay index-aligned.
                // Index j corresponds to the fields answer_a through answer_o in the switch below.
                for (int j = 0; j < 15; j++) {
                    View question_item = getActivity().getLayoutInflater().inflate(R.layout.survey_polling_details_question_item, null);
                    answerLayoutList.add((LinearLayout) question_item.findViewById(R.id.pollingdetails_answer_tickbox_layout));
                    answerBoxList.add((ImageView) question_item.findViewById(R.id.pollingdetails_answer_tickbox));
                    answerTVList.add((TextView) question_item.findViewById(R.id.pollingdetails_answer));
                    tickbox_layout.addView(question_item);
                }

                for (int j = 0; j < 15; j++) {
                    String answer = "";
                    switch (j){
                        case 0:
                            answer = currentItem.answer_a;
                            break;
                        case 1:
                            answer = currentItem.answer_b;
                            break;
                        case 2:
                            answer = currentItem.answer_c;
                            break;
                        case 3:
                            answer = currentItem.answer_d;
                            break;
                        case 4:
                            answer = currentItem.answer_e;
                            break;
                        case 5:
                            answer = currentItem.answer_f;
                            break;
                        case 6:
                            answer = currentItem.answer_g;
                            break;
                        case 7:
                            answer = currentItem.answer_h;
                            break;
                        case 8:
                            answer = currentItem.answer_i;
                            break;
                        case 9:
                            answer = currentItem.answer_j;
                            break;
                        case 10:
                            answer = currentItem.answer_k;
                            break;
                        case 11:
                            answer = currentItem.answer_l;
                            break;
                        case 12:
                            answer = currentItem.answer_m;
                            break;
                        case 13:
                            answer = currentItem.answer_n;
                            break;
                        case 14:
                            answer = currentItem.answer_o;
                            break;

                    }
                    // A final copy of the loop index is needed so the anonymous listener can
                    // capture it.
                    final int finalJ = j;
                    // A null or empty option text hides that row, so an item with only answer_a
                    // and answer_b set shows two rows.
                    if (answer != null && answer.length() > 0) {
                        answerLayoutList.get(j).setVisibility(View.VISIBLE);
                        answerTVList.get(j).setText(answer);
                        // An option is ticked when the stored answer equals the code that
                        // putPollingOption returns for its index, the same code that tapping the
                        // option stores.
                        answerBoxList.get(j).setSelected(currentItem.answerChoosed != null && currentItem.answerChoosed.equals(OneConferenceHelper.putPollingOption(j)));
                        answerLayoutList.get(j).setEnabled(!mSurvey.is_submit);
                        answerLayoutList.get(j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stores this option's code as the single answer, then refreshes
                                // all 15 boxes so that only the chosen one stays selected.
                                currentItem.answerChoosed = OneConferenceHelper.putPollingOption(finalJ);
                                checkSubmitEnable();
                                updateChoiceLayout(answerBoxList,currentItem);
                            }
                        });
                    } else {
                        answerLayoutList.get(j).setVisibility(View.GONE);
                    }
                }
            }
            surveyContainer.addView(survey_item);

            // Dividers go only between rows: three questions get two dividers. The View is created
            // for the last row too but never added.
            View seprate_line = new View(getActivity());
            if(i!=mSurvey.survey_list.size()-1) {
                // The divider is 1 dp high, converted to pixels for the current screen, and spans
                // the full width.
                seprate_line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DP.dpToPixel(1, getActivity())));
                seprate_line.setBackgroundColor(getResources().getColor(R.color.divider_grey));
                surveyContainer.addView(seprate_line);
            }


        }
    }

    /**
     * Walks all 15 boxes and selects only the one whose option code equals the item's answer. It
     * relies on answerBoxList having 15 entries, which initSurveyContainer builds for every
     * non-open question.
     */
    private void updateChoiceLayout(List<ImageView> answerBoxList, SurveyItem currentItem) {
        for (int i = 0 ; i < 15; i ++) {
            if (currentItem.answerChoosed != null && currentItem.answerChoosed.equals(OneConferenceHelper.putPollingOption(i))) {
                answerBoxList.get(i).setSelected(true);
            } else {
                answerBoxList.get(i).setSelected(false);
            }
        }
    }

    /**
     * Adds 10 dp of extra left and right padding, rounded to the nearest pixel. At density 2.0, 10
     * × 2.0 + 0.5 = 20.5 truncates to 20 px; at 1.5, 15.5 truncates to 15 px.
     */
    private void setUpCheckBoxPadding(CheckBox checkBox){
        final float scale = this.getResources().getDisplayMetrics().density;
        checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * scale + 0.5f),
                checkBox.getPaddingTop(),
                checkBox.getPaddingRight() + (int) (10.0f * scale + 0.5f),
                checkBox.getPaddingBottom());
    }
}
