/*
 * Shows three lists of survey questions as the groups of an expandable list: questions addressed
 * to the user, questions the user asked, and event questions, the last only when it has entries.
 * getGroupCount rebuilds the group list on each call, and getChildrenCount, getGroupView,
 * getChildType and getChildView all read that rebuilt list. So getGroupCount has to run before the
 * others whenever the data changes. The lists are the caller's own references, so the caller
 * refills them in place and then calls notifyDataSetChanged. A group with no questions shows one
 * placeholder row, which uses a second child view type.
 */
package com.belrovik.oneconference.content.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Question;
import com.belrovik.oneconference.object.AskedSpeaker;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionAdapter extends BaseExpandableListAdapter {

    Context mContext;
    viewHolder mViewHolder = null;

    /**
     * Group type codes kept in QuestionGroup.type; getChildView switches on them to decide whether
     * a row shows its "You asked" title.
     */
    public static final int TYPE_MQ = 126;
    public static final int TYPE_QTM = 127;
    public static final int TYPE_EQ = 128;


    /**
     * The constructor only assigns the caller's lists, so when the caller clears and refills them
     * in place, the next rebuild in getGroupCount sees the change.
     */
    List<Question> mq_QuestionList;
    List<Question> qtm_QuestionList;
    List<Question> eq_QuestionList;
    List<QuestionGroup> QuestionGroupList;

    /**
     * Caches the three TextViews of a question row and is stored as that row view's tag, so a
     * recycled row skips findViewById.
     */
    public class viewHolder {
        public TextView titleTV, timeTV, contentTV;
    }

    /**
     * One header and its rows: the type code, the header text, and the list the rows are read
     * from.
     */
    class QuestionGroup {
        int type;
        String title;
        List<Question> questionList;

        public QuestionGroup(int type, String title, List<Question> questionList){
            this.type = type;
            this.title = title;
            this.questionList = questionList;
        }
    }

    public SurveyQuestionAdapter(Context context, List<Question> mq_QuestionList,
                                 List<Question> qtm_QuestionList, List<Question> eq_QuestionList){

        this.mContext = context;
        this.mq_QuestionList = mq_QuestionList;
        this.qtm_QuestionList = qtm_QuestionList;
        this.eq_QuestionList = eq_QuestionList;
    }


    @Override
    public int getGroupCount() {
        // Rebuilt on every call, in the fixed order to-me, my questions, then event questions.
        // Positions 0 and 1 are therefore always those first two groups, and the event group
        // exists only at position 2. Example: with no event questions the count is 2.
        QuestionGroupList = new ArrayList<>();
        QuestionGroup qtm_QuestionGroup = new QuestionGroup(TYPE_QTM, mContext.getString(R.string.survey_question_toMe), qtm_QuestionList);
        QuestionGroup mq_QuestionGroup = new QuestionGroup(TYPE_MQ, mContext.getString(R.string.survey_question_MyQuestion), mq_QuestionList);
        QuestionGroup eq_QuestionGroup = new QuestionGroup(TYPE_EQ, mContext.getString(R.string.survey_question_event_question), eq_QuestionList);

        QuestionGroupList.add(qtm_QuestionGroup);
        QuestionGroupList.add(mq_QuestionGroup);
        if(eq_QuestionList.size() > 0)
            QuestionGroupList.add(eq_QuestionGroup);

        return QuestionGroupList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty group still reports one child, which becomes the placeholder row. Example: 0
        // questions gives 1 and 3 questions give 3.
        return QuestionGroupList.get(groupPosition).questionList.size() == 0 ? 1 : QuestionGroupList.get(groupPosition).questionList.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {

        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.survey_question_header, viewGroup, false);
        }

        TextView headerText = (TextView) convertView.findViewById(R.id.survey_question_header_text);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.survey_question_header_arrow);

        headerText.setText(QuestionGroupList.get(groupPosition).title);
        // The arrow's selected state mirrors isExpanded, so the arrow image can differ between
        // expanded and collapsed headers.
        arrow.setSelected(isExpanded);

        return convertView;
    }

    /**
     * Child view type values. They must lie in 0..getChildTypeCount()-1 so the list recycles each
     * row only into a row of the same kind.
     */
    static final int CHILD_TYPE_QUESTION = 0;
    static final int CHILD_TYPE_NOQUESTION = 1;

    @Override
    public final int getChildTypeCount() {
        return 2;
    }

    @Override
    public final int getChildType(int groupPosition, int childPosition) {
        // The type depends only on whether the group has questions, so the single child of an
        // empty group is always the placeholder.
        return QuestionGroupList.get(groupPosition).questionList.size() > 0 ? CHILD_TYPE_QUESTION : CHILD_TYPE_NOQUESTION;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {

        int childType = getChildType(groupPosition, childPosition);
        // A recycled convertView already has the layout for this child type, so inflating and
        // creating a holder happen only for new views.
        if(convertView == null){
            switch (childType){
                case CHILD_TYPE_QUESTION:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.survey_question_list_item, viewGroup, false);

                    mViewHolder = new viewHolder();
                    mViewHolder.titleTV = (TextView) convertView.findViewById(R.id.survey_question_title);
                    mViewHolder.timeTV = (TextView) convertView.findViewById(R.id.survey_question_time);
                    mViewHolder.contentTV = (TextView) convertView.findViewById(R.id.survey_question_content);
                    convertView.setTag(mViewHolder);
                    break;

                case CHILD_TYPE_NOQUESTION:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.survey_no_question_view, viewGroup, false);
                    break;
            }
        }

        // Placeholder rows carry no data, so only question rows are bound.
        if(childType == CHILD_TYPE_QUESTION){
            mViewHolder = (viewHolder) convertView.getTag();

            Question eachQuestion = QuestionGroupList.get(groupPosition).questionList.get(childPosition);

            String speakerNameList = "";
            List<AskedSpeaker> askedList = eachQuestion.asked;

            // Joins the asked speakers' names with " , " and puts no separator after the last one.
            // Example: A and B give "A , B"; an empty list leaves "".
            for(int i = 0; i < askedList.size(); i++){
                if(i == askedList.size()-1)
                    speakerNameList += askedList.get(i).speaker_name;
                else
                    speakerNameList += askedList.get(i).speaker_name + " , ";
            }

            int questionGroupType = QuestionGroupList.get(groupPosition).type;

            // Only the user's own questions show a title. The other groups hide it, and both
            // branches set the visibility because a recycled row may keep the other state.
            switch(questionGroupType){
                case TYPE_QTM:
                case TYPE_EQ:
                    mViewHolder.titleTV.setVisibility(View.GONE);
                    break;
                case TYPE_MQ:
                    mViewHolder.titleTV.setVisibility(View.VISIBLE);
                    mViewHolder.titleTV.setText("You asked " + speakerNameList);
                    break;
            }

            // create_time is first converted with convertToLocalTime in the sdfFull pattern. It is
            // then reformatted from sdfFull to sdfFullDisplay for the time label.
            String final_datetime = OneConferenceHelper.convertToLocalTime(
                    OneConferenceHelper.sdfFull,
                    mContext,
                    eachQuestion.create_time
            );
            final_datetime = OneConferenceHelper.convertDateTime(
                    OneConferenceHelper.sdfFull,
                    OneConferenceHelper.sdfFullDisplay,
                    final_datetime
            );
            mViewHolder.timeTV.setText(final_datetime);
            // The question text goes through decodeUTF8String before it is shown.
            mViewHolder.contentTV.setText( OneConferenceHelper.decodeUTF8String(eachQuestion.question) );
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
