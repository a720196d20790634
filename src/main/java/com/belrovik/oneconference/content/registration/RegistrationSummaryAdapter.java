/*
 * Shows a read-only summary of registration answers in an expandable list, with one group per
 * RegistrationSection and one child row per question. getChildView copies the group's questions
 * into questionList and builds the answer text according to the question type. It then decides
 * whether the row carries the edit link and hands off to adjustAnswerLayout, which writes through
 * the childHolder field bound just before it, so adjustAnswerLayout must only run from
 * getChildView. Taps on the edit link go to summaryAdapterListener, and setCancelStatus changes
 * the cached status and redraws.
 */
package com.belrovik.oneconference.content.registration;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;
import com.belrovik.oneconference.object.RegistrationQuestion;
import com.belrovik.oneconference.object.RegistrationQuestionOption;
import com.belrovik.oneconference.object.RegistrationSection;
import com.belrovik.oneconference.object.RegistrationStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RegistrationSummaryAdapter extends BaseExpandableListAdapter {
    LayoutInflater inflater;
    Context mContext;
    /**
     * These two fields hold only the holder of the row most recently bound, and every getGroupView
     * or getChildView call reassigns them.
     */
    groupViewHolder groupHolder;
    childViewHolder childHolder;
    /**
     * A scratch copy of the current group's questions, refilled on each child bind; sectionList
     * stays the data source.
     */
    List<RegistrationQuestion> questionList;
    /**
     * The adapter keeps this list by reference, so a caller that clears and refills the same list
     * only needs notifyDataSetChanged to show new sections.
     */
    List<RegistrationSection> sectionList;
    summaryAdapterListener listener;
    /**
     * Its is_deadline and is_cancel flags suppress the edit link on every row.
     */
    RegistrationStatus status;

    /**
     * Only the in-memory status loaded in the constructor changes, and nothing is saved here; the
     * redraw hides the edit link on every section.
     */
    public void setCancelStatus() {
        status.is_cancel = true;
        notifyDataSetChanged();

    }
    public RegistrationSummaryAdapter(Context context,
                                      List<RegistrationSection> sectionList, summaryAdapterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        this.questionList = new ArrayList<>();
        // The status is read once, at construction, so later changes in storage reach this adapter
        // only through setCancelStatus.
        status = SPManager.loadRegistrationStatus(mContext);

        this.sectionList = sectionList;
        this.listener = listener;

    }

    @Override
    public int getGroupCount() {
        return sectionList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sectionList.get(groupPosition).question.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only childPosition is returned, so child ids repeat across groups; hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // A new row inflates the header and finds its views; a recycled row takes the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.general_header, parent,
                    false);
            groupHolder = new groupViewHolder();
            groupHolder.headerText = (TextView) convertView
                    .findViewById(R.id.general_header_text);
            groupHolder.arrow = (ImageView) convertView
                    .findViewById(R.id.general_header_arrow);
            groupHolder.iconLayout = (LinearLayout) convertView
                    .findViewById(R.id.general_header_icon_layout);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (groupViewHolder) convertView.getTag();
        }

        // The icon area of the shared header layout is hidden on every bind for summary sections.
        groupHolder.iconLayout.setVisibility(View.GONE);


        groupHolder.headerText.setText(sectionList.get(groupPosition).title);

        // The selected state follows isExpanded on each bind, recycled rows included.
        groupHolder.arrow.setSelected(isExpanded);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.registration_summary_item, parent,
                    false);
            childHolder = new childViewHolder();
            childHolder.question_tv = (TextView) convertView
                    .findViewById(R.id.reg_summary_question);
            childHolder.edit_layout = (LinearLayout) convertView
                    .findViewById(R.id.reg_summary_edit_layout);
            childHolder.answer_tv = (TextView) convertView
                    .findViewById(R.id.reg_summary_answer);
            childHolder.multiline_answer_tv = (TextView) convertView
                    .findViewById(R.id.reg_summary_multi_line_answer);
            childHolder.label_wv = (OneConferenceWebView) convertView
                    .findViewById(R.id.reg_label_webview);

            convertView.setTag(childHolder);
        } else {
            childHolder = (childViewHolder) convertView.getTag();
        }

        // The edit-link check below scans this whole list, so it must contain only this group's
        // questions.
        questionList.clear();
        questionList.addAll(sectionList.get(groupPosition).question);

        childHolder.question_tv.setText(questionList.get(childPosition).question_title);

        RegistrationQuestion mQuestion = questionList.get(childPosition);
        String answerString = "";
        // For types 2 and 3, each checked option goes on its own line, with " - " and its attached
        // text when present. For example, checked A with text "x" and checked B without text give
        // "A - x\nB\n", and then "A - x\nB" after the trim below.
        if (mQuestion.type.equals("2") || mQuestion.type.equals("3")) {
            for (RegistrationQuestionOption option : mQuestion.option) {
                if (option.isChecked) {
                    answerString += option.answer;
                    if (option.attached_text_answer != null && !option.attached_text_answer.isEmpty()) {
                        answerString += " - " + option.attached_text_answer + "\n";
                    }else{
                        answerString += "\n";
                    }

                }
            }
            // Only the final newline is dropped. When nothing is checked, lastIndexOf returns -1
            // and the empty string is kept.
            if(answerString.lastIndexOf("\n")!=-1){
                answerString = answerString.substring(0, answerString.lastIndexOf("\n"));
            }
        } else if (mQuestion.type.equals("7")) {
            for (RegistrationQuestionOption option : mQuestion.option) {
                if (option.isChecked) {
                    answerString = option.answer;
                }
            }
        } else if (mQuestion.type.equals("8")) {
            // For type 8 the text is label_area, which is later loaded as HTML into the web view
            // instead of the text views.
            answerString = questionList.get(childPosition).label_area;
        }else if (mQuestion.type.equals("9")) {
            // For type 9, value is parsed with sdfHour24 and printed with sdfHour12. If parsing
            // fails, the stack trace is printed and the answer stays empty.
            try {
                Date dateObject = OneConferenceHelper.sdfHour24.parse(mQuestion.value);
                answerString = OneConferenceHelper.sdfHour12.format(dateObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            answerString = questionList.get(childPosition).user_answer;
        }

        SPManager.loadRegistrationStatus(mContext);
        // The edit link needs at least one question in this section that is not type 8, so a
        // section made only of type 8 entries never shows it.
        boolean showEdit = false;
        for (RegistrationQuestion question : questionList) {
            if (!question.type.equals("8")) {
                showEdit = true;
                break;
            }
        }
        // A passed deadline or a cancelled registration overrides that result and hides the link.
        if(status.is_deadline){
            showEdit = false;
        }
        if(status.is_cancel){
            showEdit = false;
        }

        // Only the last row of a section carries the edit link; with 3 questions, childPosition 2
        // shows it and rows 0 and 1 hide it. The listener is set again on each bind so that it
        // captures this groupPosition, and the else branch clears a link left visible on a
        // recycled row.
        if (childPosition == getChildrenCount(groupPosition) - 1 && showEdit) {
            childHolder.edit_layout.setVisibility(View.VISIBLE);
            childHolder.edit_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditPress(groupPosition);
                    }
                }
            });

        } else {
            childHolder.edit_layout.setVisibility(View.GONE);
        }
        // A type 8 row shows only the web view and every other row hides it; both branches set
        // visibility because a recycled row may carry either state.
        if (mQuestion.type.equals("8")) {
            childHolder.question_tv.setVisibility(View.GONE);
            childHolder.answer_tv.setVisibility(View.GONE);
            childHolder.multiline_answer_tv.setVisibility(View.GONE);
            childHolder.label_wv.setVisibility(View.VISIBLE);

            childHolder.label_wv.loadLocalHtml(answerString);
        }else {
            childHolder.label_wv.setVisibility(View.GONE);
            childHolder.question_tv.setVisibility(View.VISIBLE);
            childHolder.answer_tv.setText(answerString);
            // This call has to follow setText, because adjustAnswerLayout checks
            // answer_tv.length().
            adjustAnswerLayout(childHolder.answer_tv, questionList.get(childPosition).question_title, answerString);

        }
        return convertView;
    }

    /**
     * Measures the question and the answer at the answer view's text size and compares their sum
     * with 95% of the screen width minus 20dp. On a 1080 px screen where 20dp is 60 px, the limit
     * is 966 px, so a 500 px question with a 520 px answer moves the answer to the multi-line
     * view. The method reads and writes the childHolder field, so that holder must belong to the
     * row just bound.
     */
    private void adjustAnswerLayout(TextView answer_tv, String question, String answerString) {
        Rect bounds = new Rect();
        Paint textPaint = new Paint();
        textPaint.setTextSize(answer_tv.getTextSize());
        textPaint.getTextBounds(answerString, 0, answerString.length(), bounds);
        int AnswerWidth = (int) Math.ceil(bounds.width());
        Rect bounds2 = new Rect();
        Paint textPaint2 = new Paint();
        textPaint2.setTextSize(answer_tv.getTextSize());
        textPaint2.getTextBounds(question, 0, question.length(), bounds2);
        int QuestionWidth = (int) Math.ceil(bounds2.width());

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float max = metrics.widthPixels * 0.95F - DP.dpToPixel(20, mContext);
        if (QuestionWidth + AnswerWidth > max) {
            // The multi-line view is shown only when the answer view holds text. An empty answer
            // or the empty-object marker "{}" leaves both answer views hidden.
            if (answer_tv != null && answer_tv.length() > 0 && !answerString.equals("{}")) {
                childHolder.multiline_answer_tv.setVisibility(View.VISIBLE);
                childHolder.multiline_answer_tv.setText(childHolder.answer_tv.getText()
                        .toString());
            } else {
                childHolder.multiline_answer_tv.setVisibility(View.GONE);
            }
            // In the wide case the single-line answer view is hidden whether or not the multi-line
            // view shows.
            childHolder.answer_tv.setVisibility(View.GONE);
        } else {
            // When both fit, the answer stays on the single-line view beside the question.
            childHolder.multiline_answer_tv.setVisibility(View.GONE);
            childHolder.answer_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Stored in the header row's tag so that a recycled header skips the view lookups.
     */
    public class groupViewHolder {
        public TextView headerText;
        public ImageView arrow;
        public LinearLayout iconLayout;
    }

    /**
     * Stored in the child row's tag; label_wv is visible only for type 8 questions and the text
     * views only for other types.
     */
    public class childViewHolder {
        public TextView question_tv;
        public TextView answer_tv;
        public TextView multiline_answer_tv;
        public LinearLayout edit_layout;
        public OneConferenceWebView label_wv;

    }


    /**
     * Implemented by the hosting fragment; sectionIndex is the group position of the section whose
     * edit link was tapped.
     */
    public interface summaryAdapterListener {
        void onEditPress(int sectionIndex);
    }
}
