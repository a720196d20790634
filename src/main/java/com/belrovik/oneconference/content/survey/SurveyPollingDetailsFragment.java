/*
 * Shows one poll passed in through the fragment arguments, lets the member pick one of up to
 * fifteen answers and submit it, and then shows a result bar per option. The poll's is_polling
 * flag chooses the mode: checkSubmitEnable either arms the submit button for an unanswered poll,
 * or hides it and fetches results from the server. Three parallel lists hold the answer rows, tick
 * boxes and labels, each indexed 0 to 14 in option order, and every method reaches an option
 * through that shared index. A successful submit sets is_polling, draws the returned results and
 * runs the mode check again.
 */
package com.belrovik.oneconference.content.survey;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Polling;
import com.belrovik.oneconference.object.PollingResult;
import com.belrovik.oneconference.object.apiresponse.GetPollingResultResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;
import com.belrovik.oneconference.object.apiresponse.SetPollingResponse;

import java.util.ArrayList;
import java.util.List;

public class SurveyPollingDetailsFragment extends _AbstractSurveyChildFragment implements View.OnClickListener {

    /**
     * Poll shown by this fragment; its is_polling flag becomes true after a successful submit and
     * decides every later mode check.
     */
    Polling mPolling;

    /**
     * Parallel lists filled together in onCreateView, so index i in each refers to the same answer
     * row; each holds 15 entries, matching answer_a through answer_o.
     */
    List<LinearLayout> answerLayoutList;
    List<ImageView> answerBoxList;
    List<TextView> answerTVList;

    TextView timeTV, questionTV;
    TextView submitTV;
    LinearLayout resultLayout;
    TextView totalTV;

    @Override
    protected int getSection() {
        return SUB_SECTION_POLLING;
    }

    @Override
    protected boolean isDetails() {
        return true;
    }

    /**
     * The poll is stored as a Serializable under the key "polling", which onCreateView reads back;
     * the view cannot be built without it.
     */
    public static Fragment newInstance(Polling polling) {
        SurveyPollingDetailsFragment fragment = new SurveyPollingDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable("polling", polling);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.survey_polling_details_fragment, null);

        mPolling = (Polling) getArguments().getSerializable("polling");

        timeTV = (TextView) root.findViewById(R.id.pollingdetails_time);
        questionTV = (TextView) root.findViewById(R.id.pollingdetails_question);
        submitTV = (TextView) root.findViewById(R.id.pollingdetails_submit);
        resultLayout = (LinearLayout) root.findViewById(R.id.pollingdetails_result_layout);

        answerLayoutList = new ArrayList<>();
        answerBoxList = new ArrayList<>();
        answerTVList = new ArrayList<>();

        totalTV = (TextView) root.findViewById(R.id.pollingdetails_result_total);

        LinearLayout question_layout = (LinearLayout) root.findViewById(R.id.pollingdetails_question_layout);
        // Always builds fifteen rows, one per possible option; rows with no answer text are hidden
        // later by checkSubmitEnable rather than left out here.
        for (int i = 0; i < 15; i++) {
            View question_item = inflater.inflate(R.layout.survey_polling_details_question_item, null);
            answerLayoutList.add((LinearLayout) question_item.findViewById(R.id.pollingdetails_answer_tickbox_layout));
            answerBoxList.add((ImageView) question_item.findViewById(R.id.pollingdetails_answer_tickbox));
            answerTVList.add((TextView) question_item.findViewById(R.id.pollingdetails_answer));
            question_layout.addView(question_item);
        }

        // Tapping a row layout, not the tick box itself, is what selects an answer; onClick
        // matches the tapped view against these layouts.
        for (LinearLayout layout : answerLayoutList) {
            layout.setOnClickListener(this);
        }
        submitTV.setOnClickListener(this);

        // Process time
        String localStartTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfFull, getActivity(),
                mPolling.start_date_polling);
        String localEndTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfFull, getActivity(),
                mPolling.end_date_polling);
        // Start and end are first shifted to local time in the full pattern, then reformatted into
        // the display pattern and shown as "start - end".
        String startTime = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                OneConferenceHelper.sdfFullDisplay, localStartTime);
        String endTime = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                OneConferenceHelper.sdfFullDisplay, localEndTime);
        timeTV.setText(startTime + " - " + endTime);

        questionTV.setText(mPolling.question);

        // Sets the starting mode; for a poll already answered this also starts the result request.
        checkSubmitEnable();

        return root;
    }

    @Override
    public void onClick(View v) {

        // Matches the tapped view against each row, so only the answer rows and the submit button
        // react; every box is cleared before the tapped one is ticked, which keeps the choice
        // single.
        for (int i = 0; i < 15; i++) {
            if (v.equals(answerLayoutList.get(i))) {
                clearAllAnswer();
                answerBoxList.get(i).setSelected(true);
                checkSubmitEnable();
                return;
            }
        }

        if (v.equals(submitTV)) {
            submitPolling();
        }

    }

    /**
     * Applies the mode chosen by is_polling and then fills the answer rows; it runs at creation,
     * after each selection and after a submit.
     */
    private void checkSubmitEnable() {
        if (!mPolling.is_polling) {
            boolean showSubmitButton = false;

            for (ImageView answerBox : answerBoxList) {
                if (answerBox.isSelected()) {
                    showSubmitButton = true;
                    break;
                }
            }

            if (showSubmitButton) {
                submitTV.setVisibility(View.VISIBLE);
                submitTV.setAlpha(1f);
                submitTV.setClickable(true);
                // Returns before the result panel is hidden and before the answer loop, so the
                // rows keep the text and enabled state set by the call in onCreateView.
                return;
            } else {
                // With nothing selected, submit stays visible but dimmed to half opacity and
                // cannot be tapped.
                submitTV.setVisibility(View.VISIBLE);
                submitTV.setAlpha(.5f);
                submitTV.setClickable(false);
            }
            resultLayout.setVisibility(View.GONE);
        }else{
            // An answered poll shows no submit button and asks the server for the current counts
            // each time this branch runs.
            submitTV.setVisibility(View.GONE);
            getPollingResult();
        }

        // Put answer
        for (int i = 0; i < 15; i++) {
            String answer = "";
            // Maps the row index to the poll's answer field, so index 0 reads answer_a and index
            // 14 reads answer_o.
            switch (i) {
                case 0:
                    answer = mPolling.answer_a;
                    break;
                case 1:
                    answer = mPolling.answer_b;
                    break;
                case 2:
                    answer = mPolling.answer_c;
                    break;
                case 3:
                    answer = mPolling.answer_d;
                    break;
                case 4:
                    answer = mPolling.answer_e;
                    break;
                case 5:
                    answer = mPolling.answer_f;
                    break;
                case 6:
                    answer = mPolling.answer_g;
                    break;
                case 7:
                    answer = mPolling.answer_h;
                    break;
                case 8:
                    answer = mPolling.answer_i;
                    break;
                case 9:
                    answer = mPolling.answer_j;
                    break;
                case 10:
                    answer = mPolling.answer_k;
                    break;
                case 11:
                    answer = mPolling.answer_l;
                    break;
                case 12:
                    answer = mPolling.answer_m;
                    break;
                case 13:
                    answer = mPolling.answer_n;
                    break;
                case 14:
                    answer = mPolling.answer_o;
                    break;
            }

            // Null or empty text hides the row; a shown row is labelled with the code from
            // putPollingOption(i), and it can be tapped only while the poll is unanswered.
            if (answer != null && answer.length() > 0) {
                answerLayoutList.get(i).setVisibility(View.VISIBLE);
                answerTVList.get(i).setText(OneConferenceHelper.putPollingOption(i) + ": " + answer);
                answerLayoutList.get(i).setEnabled(!mPolling.is_polling);
            } else {
                answerLayoutList.get(i).setVisibility(View.GONE);
            }
        }
    }

    private void clearAllAnswer() {
        for (ImageView answerBox : answerBoxList) {
            answerBox.setSelected(false);
        }
    }

    /**
     * Sends the code of the selected option; if several boxes are ticked, the highest index wins,
     * and with none ticked the answer stays empty, though submit is not clickable then.
     */
    private void submitPolling() {
        String answer = "";

        for (int i = 0; i < 15; i++) {
            if (answerBoxList.get(i).isSelected()) {
                answer = OneConferenceHelper.putPollingOption(i);
            }
        }

        OneConferenceAPIService.setPolling(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                SetPollingResponse mSetPollingResponse = (SetPollingResponse) response;

                closeLoadingDialog();

                if (mSetPollingResponse.polling_message != null && !mSetPollingResponse.polling_message.isEmpty()) {
                    alert(mSetPollingResponse.polling_message);
                } else {
                    alert(getString(R.string.survey_polling_thank));
                }

                // is_polling must be set before checkSubmitEnable so that it takes the answered
                // branch, which hides submit, disables the rows and fetches the results again.
                mPolling.is_polling = true;
                putPollingResult(mSetPollingResponse.polling);

                checkSubmitEnable();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
                closeLoadingDialog();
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
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), mPolling.id, answer);
    }

    /**
     * Rebuilds the result panel from scratch: it removes the old bars, parses the counts, then
     * adds one bar per kept count with its percentage and width.
     */
    private void putPollingResult(PollingResult result) {
        if (resultLayout.getChildCount() > 0)
            resultLayout.removeAllViews();

        String[] countListStr = {result.count_a, result.count_b, result.count_c, result.count_d, result.count_e,
                result.count_f, result.count_g, result.count_h, result.count_i, result.count_j, result.count_k,
                result.count_l, result.count_m, result.count_n, result.count_o};

        List<Integer> countList = new ArrayList<>();

        double totalCount = 0;
        // A count that fails to parse, null included, is left out of the total; it counts as 0 for
        // a shown option, so later counts keep their index, and is left out of the list otherwise.
        for (int i = 0; i < countListStr.length; i++) {
            try {
                countList.add(Integer.valueOf(countListStr[i]));
                totalCount += Integer.valueOf(countListStr[i]);
            } catch (NumberFormatException unUsed) {
                if (answerLayoutList.get(i).getVisibility() == View.VISIBLE)
                    countList.add(0);
            }
        }
        // %.0f prints the double total without a decimal part, for example 12.
        totalTV.setText(String.format("%.0f", totalCount));

        TypedArray optionColors = getResources().obtainTypedArray(R.array.polling_option_color);
        for (int i = 0; i < countList.size(); i++) {
            View result_item = getActivity().getLayoutInflater().inflate(R.layout.survey_polling_details_result_item,
                    null);
            TextView resultBarTV = (TextView) result_item.findViewById(R.id.pollingdetails_result_bar);
            TextView resultPercentTV = (TextView) result_item.findViewById(R.id.pollingdetails_result_bar_percentage);

            // The int 0 in the ternary is promoted to double, so %.0f always gets a floating
            // value; counts of 3 and 1 give 75% and 25%, and a zero total prints 0%.
            resultPercentTV.setText(String.format("%.0f%%", totalCount != 0 ? (countList.get(i) * 100f) / totalCount
                    : 0));

            resultBarTV.setWidth(getBarWidth(countList.get(i), totalCount));
            resultBarTV.setText(OneConferenceHelper.putPollingOption(i));
            // Colour i of the polling_option_color array, or 0 if that entry holds no colour.
            resultBarTV.setBackgroundColor(optionColors.getColor(i, 0));

            resultLayout.addView(result_item);
        }
        // The TypedArray is recycled once its last colour has been read in the loop above.
        optionColors.recycle();

        resultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Width in pixels is a 30dp base plus a share of the remaining 85% of the screen width, in
     * proportion to count/total; for example, with a 90px base on a 1080px screen, maxWidth is
     * 918-90=828, and 3 of 4 votes gives 90+621=711px.
     */
    private int getBarWidth(int count, double totalCount) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int defaultWidth = DP.dpToPixel(30, getActivity());
        int maxWidth = (int) (displaymetrics.widthPixels * 0.85f) - defaultWidth;

        // A zero total gives every bar only the base width.
        int result = (int) (defaultWidth + (totalCount != 0 ? Math.round(maxWidth * count / totalCount) : 0));
        return result;
    }

    /**
     * Fetches the current counts and this member's earlier answer without a loading dialog; the
     * counts are drawn and the matching box is ticked without clearing the others.
     */
    private void getPollingResult() {
        OneConferenceAPIService.getPollingResult(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetPollingResultResponse mGetPollingResultResponse = (GetPollingResultResponse) response;
                putPollingResult(mGetPollingResultResponse.polling);

                String previousAns = mGetPollingResultResponse.answer;
                // Maps the answer code "A" to "O" onto row index 0 to 14; any other value ticks
                // nothing.
                if (previousAns != null && !previousAns.isEmpty()) {
                    if (previousAns.equals("A")) {
                        answerBoxList.get(0).setSelected(true);
                    } else if (previousAns.equals("B")) {
                        answerBoxList.get(1).setSelected(true);
                    } else if (previousAns.equals("C")) {
                        answerBoxList.get(2).setSelected(true);
                    } else if (previousAns.equals("D")) {
                        answerBoxList.get(3).setSelected(true);
                    } else if (previousAns.equals("E")) {
                        answerBoxList.get(4).setSelected(true);
                    } else if (previousAns.equals("F")) {
                        answerBoxList.get(5).setSelected(true);
                    } else if (previousAns.equals("G")) {
                        answerBoxList.get(6).setSelected(true);
                    } else if (previousAns.equals("H")) {
                        answerBoxList.get(7).setSelected(true);
                    } else if (previousAns.equals("I")) {
                        answerBoxList.get(8).setSelected(true);
                    } else if (previousAns.equals("J")) {
                        answerBoxList.get(9).setSelected(true);
                    } else if (previousAns.equals("K")) {
                        answerBoxList.get(10).setSelected(true);
                    } else if (previousAns.equals("L")) {
                        answerBoxList.get(11).setSelected(true);
                    } else if (previousAns.equals("M")) {
                        answerBoxList.get(12).setSelected(true);
                    } else if (previousAns.equals("N")) {
                        answerBoxList.get(13).setSelected(true);
                    } else if (previousAns.equals("O")) {
                        answerBoxList.get(14).setSelected(true);
                    }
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
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), mPolling.id);
    }
}
