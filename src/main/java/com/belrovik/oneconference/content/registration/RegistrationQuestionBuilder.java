/*
 * Turns each registration question into an inflated row of Android views and binds every input
 * back to the shared question list. addQuestionItem looks the question up by id, writes the title,
 * and picks a per-type builder from the parsed type code. Each builder first adds listeners, then
 * restores any saved answer from the model. Restoring goes through the same listeners, so restored
 * state and model stay in step. Changes flow out through RegistrationFormListener, mainly
 * updateFormSubmitButton for required questions, updateMasterQuestion for the master radio option,
 * chooseFile for attachments, and addedAllViews once the last question is laid out.
 */
package com.belrovik.oneconference.content.registration;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CalendarView;
import android.widget.CalendarView.OnDateChangeListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.view.ChoiceSpinner;
import com.belrovik.oneconference.helper.view.ChoiceSpinner.ChoiceSpinnerController;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationQuestion;
import com.belrovik.oneconference.object.RegistrationQuestionOption;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegistrationQuestionBuilder {
    /**
     * Codes compared against the integer parsed from RegistrationQuestion.type; a code outside
     * this set gets a title but no input views.
     */
    public static final int TYPE_TEXT = 1, TYPE_RADIO = 2, TYPE_CHECKBOX = 3,
            TYPE_TEXT_AREA = 4, TYPE_FILE = 5, TYPE_DATE = 6,
            TYPE_DROP_LIST = 7, TYPE_LABEL = 8, TYPE_TIME = 9;

    LayoutInflater inflater;
    Context context;
    /**
     * Shared model, mutated in place by every listener below and handed back unchanged by
     * getQuestionList, so the caller reads answers from the same objects.
     */
    ArrayList<RegistrationQuestion> questionList;

    RegistrationFormListener listener;
    /**
     * May be null; when set, one radio option in one section is watched and its checked state is
     * pushed to the listener.
     */
    RegistrationMasterQuestion masterQuestion;

    /**
     * Compared with masterQuestion.section_id to decide whether this builder's questions can hold
     * the master question.
     */
    String sectionID;

    /**
     * The inflater is fetched once from the context's system service and reused for every row and
     * option layout.
     */
    public RegistrationQuestionBuilder(Context context,
                                       ArrayList<RegistrationQuestion> questionList,
                                       RegistrationMasterQuestion masterQuestion, String sectionID,
                                       RegistrationFormListener listener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.questionList = questionList;
        this.listener = listener;
        this.masterQuestion = masterQuestion;
        this.sectionID = sectionID;
    }

    /**
     * Call once per question id; the returned row is not attached to a parent, so the caller must
     * add it to its own layout.
     */
    public View addQuestionItem(String id) {
        // The id must exist in questionList, because the position found here indexes the list
        // directly in every builder and listener.
        final int position = getPositionById(id);

        final View question_item_container = inflater.inflate(
                R.layout.registration_form_question_item, null);

        TextView question_tv = (TextView) question_item_container.findViewById(R.id.reg_form_item_question);
        // A required question (is_required "1") gets its title followed by a red asterisk, drawn
        // by a span with opaque ARGB colour 0xffff0000 over the one-character string.
        if (questionList.get(position).is_required.equals("1")) {
            Spannable remark = new SpannableString("*");
            remark.setSpan(new ForegroundColorSpan(0xffff0000),
                    0, remark.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            question_tv.setText(questionList.get(position).question_title);
            question_tv.append(remark);
        } else {
            question_tv.setText(questionList.get(position).question_title);
        }

        final LinearLayout option_container = (LinearLayout) question_item_container
                .findViewById(R.id.reg_form_option_container);

        // A non-numeric type string makes parseInt throw NumberFormatException before any option
        // views are built.
        int type = Integer.parseInt(questionList.get(position).type);
        switch (type) {
            case TYPE_RADIO:
                addRadioBtn(question_item_container, option_container, position);
                break;
            case TYPE_CHECKBOX:
                addCheckBoxes(option_container, position);
                break;
            case TYPE_TEXT:
                addEditText(option_container, position, TYPE_TEXT);
                break;
            case TYPE_TEXT_AREA:
                addEditText(option_container, position, TYPE_TEXT_AREA);
                break;
            case TYPE_FILE:
                addAttachments(option_container, position);
                break;
            case TYPE_DROP_LIST:
                addDropDownList(option_container, position);
                break;
            case TYPE_DATE:
                addDatePicker(option_container, position);
                break;
            case TYPE_TIME:
                addTimePicker(option_container, position);
                break;
            case TYPE_LABEL:
                // Labels show only their HTML body, so the plain title is hidden.
                question_tv.setVisibility(View.GONE);
                addLabelTextView(option_container, position);
                break;
        }

        // Only the row for the last list position registers this callback, so addedAllViews fires
        // once, after that row's first global layout pass.
        if (position == questionList.size() - 1 && listener != null) {
            final ViewTreeObserver observer = option_container.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    listener.addedAllViews();

                    // The listener removes itself after one call; removeOnGlobalLayoutListener
                    // exists from API 16, and older releases only offer the deprecated
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        option_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        option_container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        return question_item_container;
    }

    /**
     * Linear scan returning the first index whose form_question_id equals id, or -1 when none
     * matches; duplicate ids resolve to the earliest one.
     */
    private int getPositionById(String id) {
        int position = -1;
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).form_question_id.equals(id)) {
                position = i;
                break;
            }
        }

        return position;
    }

    /**
     * Renders label_area as local HTML in a full-width, wrap-height web view with both scrollbars
     * off, so the label sizes to its content inside the row.
     */
    private void addLabelTextView(LinearLayout option_container, int position) {
        OneConferenceWebView mLabelWebView = new OneConferenceWebView(context);
        mLabelWebView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLabelWebView.setVerticalScrollBarEnabled(false);
        mLabelWebView.setHorizontalScrollBarEnabled(false);
        mLabelWebView
                .loadLocalHtml(questionList.get(position).label_area);

        option_container.addView(mLabelWebView);
    }

    /**
     * TYPE_TEXT and TYPE_TEXT_AREA share this builder; only the line count differs. Every
     * keystroke writes the full text into user_answer.
     */
    private void addEditText(LinearLayout option_container,
                             final int position, int type) {
        View editTextContainer = inflater.inflate(
                R.layout.registration_form_edit_text, null);
        final EditText mEditText = (EditText) editTextContainer
                .findViewById(R.id.reg_form_edittext);
        // The pencil drawable at the right end marks an empty field; afterTextChanged removes it
        // once text is present and restores it when cleared.
        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.registration_icn_edit_text, 0);

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                if (!arg0.toString().isEmpty()) {
                    mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.registration_icn_edit_text, 0);
                }

                // Writes the full text into user_answer, so an emptied field stores "" rather than
                // null.
                questionList.get(position).user_answer = arg0.toString();
                if (questionList.get(position).is_required.equals("1")) {
                    // Only required questions ask for the submit button to be re-evaluated;
                    // optional text never changes it.
                    listener.updateFormSubmitButton();
                }
            }
        });

        // A text area is fixed at exactly five visible lines by setting both lines and maxLines to
        // 5.
        if (type == TYPE_TEXT_AREA) {
            mEditText.setLines(5);
            mEditText.setMaxLines(5);
        }

        // Restoring a saved answer runs afterTextChanged, which hides the pencil icon and writes
        // the same value back into user_answer.
        String answer = questionList.get(position).user_answer;
        if (answer != null && !answer.isEmpty()) {
            mEditText.setText(answer);
        }

        option_container.addView(editTextContainer);
    }

    /**
     * Radio buttons here are not in a RadioGroup, so single choice is enforced by hand. The newly
     * checked button is tagged, then resetUnCheckedRadioButton clears all the others. Each option
     * may show an attached EditText that is enabled only while its button is checked.
     */
    private void addRadioBtn(View question_item_container,
                             LinearLayout option_container, final int position) {
        int numberOfRadioBtn = questionList.get(position).option.size();

        // Parallel lists: index i in each matches option i of the question, which is how listeners
        // map a view back to its model option.
        final ArrayList<RadioButton> radioBtnList = new ArrayList<>();
        final ArrayList<EditText> editTextList = new ArrayList<>();

        LinearLayout.LayoutParams RadioBtnContainerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout mRadioBtnContainer = new LinearLayout(context);
        mRadioBtnContainer.setLayoutParams(RadioBtnContainerParams);
        mRadioBtnContainer.setOrientation(LinearLayout.VERTICAL);

        for (int i = 0; i < numberOfRadioBtn; i++) {
            View radioBtn_item = inflater.inflate(R.layout.registration_form_radio_button, null);
            RadioButton mRadioButton = (RadioButton) radioBtn_item.findViewById(R.id.reg_form_radio_btn);
            final EditText mEditText = (EditText) radioBtn_item.findViewById(R.id.reg_form_radio_btn_edittext);

            RegistrationQuestionOption mOption = questionList.get(position).option.get(i);
            mRadioButton.setText(mOption.answer);

            mEditText.setEnabled(false);
            // attached_text "1" shows the option's extra text field; it still starts disabled
            // until its button is checked.
            if (mOption.attached_text.equals("1")) {
                mEditText.setVisibility(View.VISIBLE);
            } else {
                mEditText.setVisibility(View.GONE);
            }

            mRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Position of this button in radioBtnList, used as the option index in the
                    // model.
                    int index = radioBtnList.indexOf(buttonView);

                    // Runs only when the question is the master question, matched by section,
                    // question id and this option's answer_id. Both checking and unchecking that
                    // option are reported.
                    if (masterQuestion != null) {
                        if (sectionID.equals(masterQuestion.section_id)) {
                            if (questionList.get(position).form_question_id.equals(masterQuestion.question_id)) {
                                if (questionList.get(position).option.get(index).answer_id.equals(masterQuestion.answer_id)) {
                                    if (buttonView != null && isChecked) {
                                        masterQuestion.isChecked = true;
                                    } else {
                                        masterQuestion.isChecked = false;
                                    }

                                    if (listener != null) {
                                        listener.updateMasterQuestion(masterQuestion);
                                    }
                                }
                            }
                        }
                    }

                    // The "checked" tag lets resetUnCheckedRadioButton tell the newly checked
                    // button from the previously checked one, which it then unchecks.
                    if (buttonView != null && isChecked) {
                        buttonView.setTag("checked");
                        questionList.get(position).option.get(index).isChecked = true;

                        resetUnCheckedRadioButton(position, radioBtnList, editTextList);

                        if (questionList.get(position).is_required.equals("1")) {
                            listener.updateFormSubmitButton();
                        }
                    }

                    // Runs for both check and uncheck, so unchecking by the reset also disables
                    // that option's attached text field.
                    editTextList.get(index).setEnabled(isChecked);
                }
            });

            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Finds which option's field fired by matching Editable identity against each
                    // field; if none matches, index stays 0.
                    int index = 0;
                    for (int i = 0; i < editTextList.size(); i++) {
                        if (arg0 == editTextList.get(i).getEditableText()) {
                            index = i;
                        }
                    }

                    questionList.get(position).option.get(index).attached_text_answer = arg0
                            .toString();

                    if (!arg0.toString().isEmpty()) {
                        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.registration_icn_edit_text, 0);
                    }
                }
            });

            radioBtnList.add(mRadioButton);
            editTextList.add(mEditText);

            mRadioBtnContainer.addView(radioBtn_item);
        }

        // The row is tagged "MasterQuestion" or "" only when a master question exists; with none,
        // the tag is left untouched.
        if (masterQuestion != null) {
            if (sectionID.equals(masterQuestion.section_id)
                    && questionList.get(position).form_question_id.equals(masterQuestion.question_id)) {
                question_item_container.setTag("MasterQuestion");
            } else {
                question_item_container.setTag("");
            }
        }

        // Restores saved state after all listeners are attached. Each answer is read before
        // setChecked, because the checked listener runs the reset, which blanks
        // attached_text_answer and every field. The saved text is then set back afterwards.
        List<RegistrationQuestionOption> optionList = new ArrayList<RegistrationQuestionOption>();
        optionList.addAll(questionList.get(position).option);

        for (int i = 0; i < optionList.size(); i++) {
            String answer = optionList.get(i).attached_text_answer;

            if (optionList.get(i).isChecked) {
                radioBtnList.get(i).setChecked(true);
                editTextList.get(i).setText(answer);
            }
        }

        option_container.addView(mRadioBtnContainer);
    }

    /**
     * Called right after one button is checked and tagged. Any other button still checked has its
     * model flag cleared and is unchecked, which fires its listener with isChecked false. Every
     * tag is then cleared, and every attached field and attached_text_answer is emptied, including
     * the new choice's own.
     */
    private void resetUnCheckedRadioButton(int position,
                                           ArrayList<RadioButton> radioBtnList,
                                           ArrayList<EditText> editTextList) {
        for (int i = 0; i < radioBtnList.size(); i++) {
            RadioButton mRadioButton = radioBtnList.get(i);

            Object tag_object = mRadioButton.getTag();
            String tag = null;
            if (tag_object != null) {
                tag = (String) tag_object;
            }

            // Skips the tagged button and buttons already unchecked; only a checked, untagged
            // button reaches the else branch. The inner setChecked(true) re-checks a button that
            // is already checked.
            if (tag != null && tag.equals("checked") || !mRadioButton.isChecked()) {
                if (tag != null && tag.equals("checked")
                        && mRadioButton.isChecked()) {
                    mRadioButton.setChecked(true);
                }
            } else {
                questionList.get(position).option.get(i).isChecked = false;
                mRadioButton.setChecked(false);
            }
            // Clearing the tag here means the next check starts with at most one tagged button.
            mRadioButton.setTag(null);

            // setText("") also fires the field's watcher, which writes "" into
            // attached_text_answer before the explicit assignment below does the same.
            editTextList.get(i).setText("");
            questionList.get(position).option.get(i).attached_text_answer = "";
        }
    }

    /**
     * Unlike radio buttons, checkboxes are independent. Each one mirrors its checked state into
     * option.isChecked and enables its attached field only while checked.
     */
    private void addCheckBoxes(LinearLayout option_container, final int position) {
        LinearLayout.LayoutParams checkBoxContainerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout mCheckBoxContainer = new LinearLayout(context);
        mCheckBoxContainer.setLayoutParams(checkBoxContainerParams);
        mCheckBoxContainer.setOrientation(LinearLayout.VERTICAL);

        final ArrayList<CheckBox> checkBoxList = new ArrayList<>();
        final ArrayList<EditText> editTextList = new ArrayList<>();

        int numberOfCheckBox = questionList.get(position).option.size();
        for (int i = 0; i < numberOfCheckBox; i++) {
            View checkbox_item = inflater.inflate(
                    R.layout.registration_form_checkbox, null);

            CheckBox mCheckBox = (CheckBox) checkbox_item
                    .findViewById(R.id.reg_form_checkbox_button);
            final EditText mEditText = (EditText) checkbox_item
                    .findViewById(R.id.reg_form_checkbox_edittext);

            RegistrationQuestionOption mOption = questionList.get(position).option.get(i);
            mCheckBox.setText(mOption.answer);

            mEditText.setEnabled(false);
            if (mOption.attached_text.equals("1")) {
                mEditText.setVisibility(View.VISIBLE);
            } else {
                mEditText.setVisibility(View.GONE);
            }

            mCheckBox
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // indexOf finds the box by identity in the parallel list, so the
                            // option index always matches the creation order.
                            int index = checkBoxList.indexOf(buttonView);
                            questionList.get(position).option.get(index).isChecked = isChecked;
                            editTextList.get(index).setEnabled(isChecked);

                            if (questionList.get(position).is_required.equals("1")) {
                                listener.updateFormSubmitButton();
                            }
                        }
                    });

            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                    // Same Editable-identity lookup as the radio version; an unmatched Editable
                    // falls back to option 0.
                    int index = 0;
                    for (int i = 0; i < editTextList.size(); i++) {
                        if (arg0 == editTextList.get(i).getEditableText()) {
                            index = i;
                        }
                    }

                    questionList.get(position).option.get(index).attached_text_answer = arg0
                            .toString();

                    if (!arg0.toString().isEmpty()) {
                        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        mEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.registration_icn_edit_text, 0);
                    }
                }
            });

            checkBoxList.add(mCheckBox);
            editTextList.add(mEditText);
            mCheckBoxContainer.addView(checkbox_item);
        }

        // Restoring a checked box runs the listener above, which enables its field before setText
        // writes the saved attached text back through the watcher.
        List<RegistrationQuestionOption> optionList = questionList.get(position).option;
        for (int i = 0; i < optionList.size(); i++) {
            String answer = optionList.get(i).attached_text_answer;

            if (optionList.get(i).isChecked) {
                checkBoxList.get(i).setChecked(true);
                editTextList.get(i).setText(answer);
            }
        }

        option_container.addView(mCheckBoxContainer);
    }

    /**
     * Spinner entry 0 is a placeholder string, so entry k stands for option k-1. A selection
     * stores the option's id, not its text, in user_answer and leaves only that option flagged
     * checked.
     */
    private void addDropDownList(LinearLayout option_container,
                                 final int position) {
        View dropDownListContainer = inflater.inflate(
                R.layout.registration_form_drop_down_list, null);
        ChoiceSpinner choiceSpinner = (ChoiceSpinner) dropDownListContainer
                .findViewById(R.id.reg_form_choice_spinner);

        // The placeholder comes first so option indices are shifted up by one in the spinner.
        List<String> choiceList = new ArrayList<>();
        choiceList.add(context.getString(R.string.registration_drop_down_default));
        for (int i = 0; i < questionList.get(position).option.size(); i++) {
            choiceList.add(questionList.get(position).option
                    .get(i).answer);
        }

        choiceSpinner.setContentList(choiceList);
        choiceSpinner
                .setChoiceSpinnerController(new ChoiceSpinnerController() {

                    @Override
                    public void onNothingSelected() {
                    }

                    @Override
                    public void onEmptyListPressed() {
                    }

                    @Override
                    public void onChoiceSelected(int choicePostion, Object item) {
                        // Clears every option flag first, so at most one option is checked after
                        // any selection.
                        for (int i = 0; i < questionList.get(position).option
                                .size(); i++) {
                            questionList.get(position).option
                                    .get(i).isChecked = false;
                        }

                        // position 0 is the default "nothing chosen" entry
                        if (choicePostion == 0) {
                            questionList.get(position).user_answer = null;
                        } else {
                            // Worked case: choicePostion 3 flags option 2 and stores option 2's id
                            // as user_answer.
                            questionList.get(position).option
                                    .get(choicePostion - 1).isChecked = true;

                            questionList.get(position).user_answer = questionList
                                    .get(position).option
                                    .get(choicePostion - 1).id;
                        }

                        if (questionList.get(position).is_required.equals("1")) {
                            listener.updateFormSubmitButton();
                        }
                    }

                    @Override
                    public String getNothingChosenString() {
                        return null;
                    }

                    @Override
                    public String getChosenString(Object item) {
                        return (String) item;
                    }

                    @Override
                    public String getChoiceString(Object item) {
                        return (String) item;
                    }
                });

        // Selects the spinner entry for each checked option; if several are checked the last one
        // wins. With none checked, the placeholder entry 0 is selected.
        boolean isAnswerEmpty = true;
        List<RegistrationQuestionOption> optionList = new ArrayList<RegistrationQuestionOption>();
        optionList.addAll(questionList.get(position).option);
        for (int i = 0; i < optionList.size(); i++) {
            if (optionList.get(i).isChecked) {
                isAnswerEmpty = false;
                choiceSpinner.setChoice(i + 1);
            }
        }

        if (isAnswerEmpty) {
            choiceSpinner.setChoice(0);
        }

        option_container.addView(dropDownListContainer);
    }

    /**
     * Selecting a file is delegated to the listener, which later reports the result through
     * updateAttachment. The remove button clears the answer and resets the row's text.
     */
    private void addAttachments(LinearLayout option_container, final int position) {
        final View uploadContainer = inflater.inflate(
                R.layout.registration_form_attachment, null);

        LinearLayout uploadLayout = (LinearLayout) uploadContainer
                .findViewById(R.id.reg_form_upload);
        final TextView fileName_tv = (TextView) uploadContainer
                .findViewById(R.id.reg_form_upload_filename);
        final ImageView removeBtn = (ImageView) uploadContainer
                .findViewById(R.id.reg_form_upload_remove);
        uploadLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The current time in milliseconds serves as a request key. It is stored as the
                // container's tag and passed to chooseFile, so the two can be matched later.
                Calendar c = Calendar.getInstance();
                String timeStamp = String.valueOf(c.getTimeInMillis());

                uploadContainer.setTag(timeStamp);

                if (listener != null) {
                    listener.chooseFile(position, timeStamp);
                }
            }
        });

        removeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing stores "" rather than null, matching updateAttachment's cleared state.
                questionList.get(position).user_answer = "";
                fileName_tv.setText(context.getString(R.string.registration_file_field));
                removeBtn.setVisibility(View.GONE);

                if (listener != null && questionList.get(position).is_required.equals("1")) {
                    listener.updateFormSubmitButton();
                }
            }
        });

        // A saved answer is shown as the file name with the remove button visible; null or empty
        // shows the placeholder text and hides the button.
        if (questionList.get(position).user_answer != null
                && !questionList.get(position).user_answer.isEmpty()) {
            fileName_tv.setText(questionList.get(position).user_answer);
            removeBtn.setVisibility(View.VISIBLE);
        } else {
            fileName_tv.setText(context.getString(R.string.registration_file_field));
            removeBtn.setVisibility(View.GONE);
        }

        option_container.addView(uploadContainer);
    }

    /**
     * Updates only the model entry at position, setting answer when isUpdate is true and ""
     * otherwise. The caller must refresh the row's views, because none are touched here.
     */
    public void updateAttachment(String answer, int position, boolean isUpdate) {
        if (isUpdate) {
            questionList.get(position).user_answer = answer;
        } else {
            questionList.get(position).user_answer = "";
        }

        if (listener != null) {
            if (questionList.get(position).is_required.equals("1")) {
                listener.updateFormSubmitButton();
            }
        }
    }

    /**
     * Tapping the date text toggles the inline picker's visibility. A day change writes the
     * formatted date into user_answer and the text view.
     */
    private void addDatePicker(LinearLayout option_container, final int position) {
        View datePickerContainer = inflater.inflate(
                R.layout.registration_form_date_picker, null);

        final TextView date_tv = (TextView) datePickerContainer
                .findViewById(R.id.reg_form_picker_date_time);
        final DatePicker mDatePicker = (DatePicker) datePickerContainer
                .findViewById(R.id.reg_form_date_picker);

        final Calendar calendar = Calendar.getInstance();

        date_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDatePicker.getVisibility() == View.GONE) {
                    mDatePicker.setVisibility(View.VISIBLE);
                    mDatePicker.requestFocus();
                } else {
                    mDatePicker.setVisibility(View.GONE);
                }
            }
        });

        // Listens on the picker's embedded CalendarView rather than the DatePicker itself, so only
        // day selections made there are captured.
        mDatePicker
                .getCalendarView()
                .setOnDateChangeListener(
                        new OnDateChangeListener() {

                            @Override
                            public void onSelectedDayChange(
                                    CalendarView view, int year, int month,
                                    int dayOfMonth) {
                                // CalendarView months are zero-based, so 1 is added; month 0 is
                                // written as 1.
                                String chosenDate = String.format(
                                        context.getString(R.string.registration_date_display),
                                        year, month + 1, dayOfMonth);

                                questionList.get(position).user_answer = chosenDate;
                                date_tv.setText(chosenDate);

                                if (questionList.get(position).is_required.equals("1")) {
                                    listener.updateFormSubmitButton();
                                }
                            }
                        });

        // The saved answer must match OneConferenceHelper.sdfDate; if parsing fails the trace is
        // printed and the picker keeps today's date with the text unchanged.
        String answer = questionList.get(position).user_answer;
        if (answer != null && !answer.isEmpty()) {
            try {
                Date parsedDateTime = OneConferenceHelper.sdfDate.parse(answer);
                calendar.setTime(parsedDateTime);

                mDatePicker.updateDate(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                // Calendar.MONTH is zero-based too, so the display adds 1 here as the listener
                // does.
                date_tv.setText(String.format(context.getString(R.string.registration_date_display),
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        option_container.addView(datePickerContainer);
    }

    /**
     * Same toggle pattern as the date picker. The answer is stored in the 24-hour
     * registration_time_display format, while the text view shows a 12-hour rendering.
     */
    private void addTimePicker(LinearLayout option_container, final int position) {
        View timePickerContainer = inflater.inflate(
                R.layout.registration_form_time_picker, null);

        final TextView time_tv = (TextView) timePickerContainer
                .findViewById(R.id.reg_form_picker_date_time);
        final TimePicker mTimePicker = (TimePicker) timePickerContainer
                .findViewById(R.id.reg_form_time_picker);

        final Calendar calendar = Calendar.getInstance();

        time_tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mTimePicker.getVisibility() == View.GONE) {
                    mTimePicker.setVisibility(View.VISIBLE);
                    mTimePicker.requestFocus();
                } else {
                    mTimePicker.setVisibility(View.GONE);
                }
            }
        });

        mTimePicker.setOnTimeChangedListener(new OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The model keeps the 24-hour string; for example hour 14 and minute 5 are stored
                // through the resource format, not the 12-hour display text.
                questionList.get(position).user_answer = String.format(
                        context.getString(R.string.registration_time_display),
                        hourOfDay, minute);

                time_tv.setText(getTimeIn12Hours(hourOfDay, minute));

                if (questionList.get(position).is_required.equals("1")) {
                    listener.updateFormSubmitButton();
                }
            }
        });

        // The saved value must parse with OneConferenceHelper.sdfHour24; on failure the picker
        // keeps the current time and the text stays unchanged.
        String answer = questionList.get(position).user_answer;
        if (answer != null && !answer.isEmpty()) {
            try {
                Date parsedDateTime = OneConferenceHelper.sdfHour24.parse(answer);
                calendar.setTime(parsedDateTime);

                mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

                time_tv.setText(getTimeIn12Hours(calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        option_container.addView(timePickerContainer);
    }

    /**
     * Formats with the 24-hour resource pattern, parses it with sdfHour24, then reformats with
     * sdfHour12. Returns "" if either step throws, so the format string and sdfHour24 must agree.
     */
    private String getTimeIn12Hours(int hours, int minute) {
        String new_time = "";

        try {
            String timeInString = String.format(
                    context.getString(R.string.registration_time_display), hours, minute);

            Date dateObject = OneConferenceHelper.sdfHour24.parse(timeInString);
            new_time = OneConferenceHelper.sdfHour12.format(dateObject);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new_time;
    }

    /**
     * Returns the same list instance the builder mutates, not a copy.
     */
    public ArrayList<RegistrationQuestion> getQuestionList() {
        return questionList;
    }

    /**
     * Callbacks the form host implements; updateFormSubmitButton is invoked on most paths without
     * a null check on the listener, so one should be supplied.
     */
    public interface RegistrationFormListener {
        void addedAllViews();

        void updateMasterQuestion(RegistrationMasterQuestion masterQuestion);

        void updateFormSubmitButton();

        /**
         * position is the question index; timeStamp equals the tag set on that question's
         * attachment container.
         */
        void chooseFile(int position, String timeStamp);
    }
}
