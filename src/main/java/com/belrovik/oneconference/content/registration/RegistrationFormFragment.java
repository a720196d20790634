/*
 * Runs one step of a multi-step registration form. Each instance shows the questions of the
 * section at position step in sectionList, tracks whether every required question is answered, and
 * then either pushes a new instance for the next step carrying the same list, or posts the answers
 * on the last step or in edit mode. After the answers are accepted, files chosen for type "5"
 * questions are uploaded one at a time through chained callbacks. Then the registration is
 * finalised on the server, or in edit mode the fragment closes. RegistrationQuestionBuilder builds
 * the question views and reports answer, file-pick and master-question changes back through a
 * listener.
 */
package com.belrovik.oneconference.content.registration;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.DP;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationQuestion;
import com.belrovik.oneconference.object.RegistrationQuestionOption;
import com.belrovik.oneconference.object.RegistrationSection;
import com.belrovik.oneconference.object.apiresponse.GetCheckEventRegistrationResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberInfoResponse;
import com.belrovik.oneconference.object.apiresponse.GetRegistrationQuestionResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.io.File;
import java.util.ArrayList;

public class RegistrationFormFragment extends _AbstractOneConferenceParentFragment {

    /**
     * Both flags are set through setters after newInstance and are not in the arguments, so
     * callers must set them on each new instance before starting it. isResetMode blanks the
     * fetched values, and isReRegMode is passed to the answer post.
     */
    private boolean isResetMode, isReRegMode;

    TextView   title_tv, title_action_tv, form_header_tv, status;
    LinearLayout form_container, form_personal_info;
    /**
     * One-based index of the section shown: sectionList.get(step - 1) is the current section, and
     * step == sectionList.size() marks the last step.
     */
    int step;
    boolean isEditMode;
    ArrayList<RegistrationSection> sectionList = new ArrayList<>();
    /**
     * Built by updateLayout from the current section's questions; isAnswerAllMandatoryQuestion
     * reads it, so it must exist before the submit button state is computed.
     */
    ArrayList<RegistrationQuestion> questionList;
    /**
     * While isChecked is set, required-answer checks are skipped and every container view except
     * the one tagged "MasterQuestion" is disabled.
     */
    RegistrationMasterQuestion masterQuestion = new RegistrationMasterQuestion();

    TextView resetBtn, title_step_tv;

    /**
     * Replaced on every updateLayout; its question list is copied back into sectionList before
     * moving to the next step.
     */
    RegistrationQuestionBuilder mQuestionBuilder;

    /**
     * Position passed to chooseFile, kept because the picked file arrives later in
     * onActivityResult, which passes it to the builder.
     */
    public int attachment_question_position;

    /**
     * Tag of the attachment row that opened the picker; onActivityResult finds that row in
     * form_container by this tag.
     */
    public String mTimeStamp;

    /* Instances */
    public static Fragment newInstance(int step, ArrayList<RegistrationSection>sectionList, RegistrationMasterQuestion masterQuestion, boolean isEditMode){
        Fragment f = new RegistrationFormFragment();
        Bundle b = new Bundle();
        b.putInt("step", step);
        b.putParcelableArrayList("sectionList", sectionList);
        b.putParcelable("masterQuestion", masterQuestion);
        b.putBoolean("isEditMode", isEditMode);
        f.setArguments(b);
        return f;
    }

    public void setResetMode (boolean mIsReset){
        this.isResetMode = mIsReset;
    }

    public void setReRegMode (boolean mIsReReg){
        this.isReRegMode = mIsReReg;
    }

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_REGISTRATION;
    }

    @Override
    protected boolean isDetailPage(){
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing step argument reads as 0, and a missing edit flag reads as false.
        step = getArguments().getInt("step", 0);
        sectionList = getArguments().getParcelableArrayList("sectionList");
        isEditMode = getArguments().getBoolean("isEditMode", false);
        masterQuestion = getArguments().getParcelable("masterQuestion");

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.registration_form_fragment, null);
        title_tv = (TextView) root.findViewById(R.id.reg_form_topbar_title);
        title_step_tv = (TextView) root.findViewById(R.id.reg_form_topbar_step);
        title_action_tv = (TextView) root.findViewById(R.id.reg_form_topbar_action);
        form_header_tv = (TextView) root.findViewById(R.id.reg_form_header);
        resetBtn = (TextView) root.findViewById(R.id.resetBtn);
        form_personal_info = (LinearLayout) root.findViewById(R.id.reg_form_personal_info);
        form_container = (LinearLayout) root.findViewById(R.id.reg_form_container);

        // Set before the layout is built: setOnClickListener makes the view clickable again.
        title_action_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrNextStep();
            }
        });

        //SetupLayout
        if (step == 1 && !isEditMode) {
            form_personal_info.setVisibility(View.VISIBLE);
            putMemberInfo(form_personal_info);
            getCheckEventRegistration();
        } else {
            form_personal_info.setVisibility(View.GONE);
        }

        // A non-empty list passed in from the previous step is reused as it is: it holds the
        // answers given so far, which parsing again would reset to the server's values. A null or
        // empty list, as on reset, triggers a fetch.
        if(sectionList != null && !sectionList.isEmpty()){
            updateLayout();
        }else {
            GetWebRegistrationQuestion();
        }

        return root;
    }

    /* API */
    private void GetWebRegistrationQuestion(){
        OneConferenceAPIService.getWebRegistration(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetRegistrationQuestionResponse mGetRegistrationQuestionResponse = (GetRegistrationQuestionResponse) response;
                // On reset, every question value in the response is blanked before parsing, so the
                // rebuilt form starts with no stored values.
                if(isResetMode) {
                    for (RegistrationSection section : mGetRegistrationQuestionResponse.registration) {
                        for (RegistrationQuestion question : section.question) {
                            question.value = "";
                        }
                    }
                }
                // The list is refilled in place; on reset it arrives empty from newInstance.
                sectionList.clear();
                sectionList.addAll(mGetRegistrationQuestionResponse.registration);
                masterQuestion = mGetRegistrationQuestionResponse.master_question;
                parseSectionList();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Collects type "5" questions whose user_answer is a path to a file that exists, each paired
     * with its section id. In edit mode only the current section is scanned; otherwise every
     * section is, since the final post covers all steps. Example: two sections with one existing
     * file each give two pairs in section order.
     */
    public ArrayList <Pair<RegistrationQuestion, String>> getAttachmentList(){
        ArrayList <Pair<RegistrationQuestion, String>> attachmentList
                = new ArrayList<>();
        if(isEditMode) {
            for (RegistrationQuestion question : sectionList.get(step-1).question) {
                if (question.type.equals("5") && question.user_answer != null && !question.user_answer.isEmpty()) {
                    File file = new File(question.user_answer);
                    if (file.exists())
                        attachmentList.add(Pair.create(question, sectionList.get(step - 1).section_id));
                }
            }
        }else{
            for (RegistrationSection section : sectionList) {
                for (RegistrationQuestion question : section.question) {
                    if (question.type.equals("5") && question.user_answer != null && !question.user_answer.isEmpty()) {
                        File file = new File(question.user_answer);
                        if (file.exists())
                            attachmentList.add(Pair.create(question, section.section_id));
                    }
                }
            }
        }
        return attachmentList;
    }

    /**
     * Starts the upload chain at index 0; an empty list starts nothing.
     */
    public void uploadAttachment(ArrayList<Pair<RegistrationQuestion, String>> attachmentList) {
        if(attachmentList.size()>0){
            RegistrationQuestion question = attachmentList.get(0).first;
            String sectionId = attachmentList.get(0).second;
            webRegistrationUploadFile(attachmentList, question, sectionId, question.user_answer, 0);
        }
    }

    /**
     * Uploads one file; its success callback uploads the entry at position + 1 until the last
     * index, then calls redirectAfterSubmitForm, so files go strictly one after another. With
     * three files the positions run 0, 1 and 2, and at 2 == size - 1 the redirect runs. An error
     * shows an alert and stops the chain, leaving the later files unsent.
     */
    public void webRegistrationUploadFile (final ArrayList<Pair<RegistrationQuestion, String>> attachmentList,
                                           final RegistrationQuestion question,
                                           final String sectionId, final String filePath, final int position){
        OneConferenceAPIService.WebRegistartationUploadFile(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart(){ }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                if(position != attachmentList.size()-1){
                    RegistrationQuestion question = attachmentList.get(position+1).first;
                    String sectionId = attachmentList.get(position+1).second;
                    webRegistrationUploadFile(attachmentList, question, sectionId, question.user_answer, position + 1);
                }else{
                    redirectAfterSubmitForm();
                }
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

        }, getSessionKey(), getMyMemberInfo().id, getEventID(),
                sectionId, question.form_question_id, question.type, filePath);
    }

    /**
     * Disables the action button while the request runs so it cannot be sent twice. The answer
     * JSON comes from RegistrationJsonBuilder using step, edit mode, every section and the master
     * question. Success moves on to attachments; only an error re-enables the button.
     */
    public void submitRegistrationForm(){
        disableSubmitButton();
        RegistrationJsonBuilder jsonBuilder = new RegistrationJsonBuilder(step, isEditMode, sectionList, masterQuestion);
        OneConferenceAPIService.setWebRegistration(this, new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                // Files are uploaded only after the answers are accepted, and the redirect waits
                // until the last upload finishes.
                ArrayList<Pair<RegistrationQuestion, String>> attachmentList = getAttachmentList();
                if(attachmentList.size()>0){
                    uploadAttachment(attachmentList);
                }else{
                    redirectAfterSubmitForm();
                }
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
                enableSubmitButton();
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), jsonBuilder.getAnswerJson(), isReRegMode);
    }

    /*API*/
    private void submitWebRegistration (){
        OneConferenceAPIService.submitWebRegistration(getActivity(), new APIService.VolleyCallback() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                SPManager.saveSubmitButtonStatus(getActivity(), false);
                nonCancelableAlert(response.result.message);
                Fragment mRegistrationFragment = RegistrationFragment.newInstance(_AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY, true);
                FragmentHelper.changeSection(getActivity(), mRegistrationFragment);
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Edit mode stores true for both the update-form and submit-button flags in shared preferences
     * and closes this fragment instead of finalising the registration.
     */
    public void redirectAfterSubmitForm(){
        if(isEditMode) {
            SPManager.saveUpdateFormStatus(getActivity(), true);
            SPManager.saveSubmitButtonStatus(getActivity(), true);
            FragmentHelper.closeTopFragment(getActivity());
        } else
            submitWebRegistration();
    }



    /**
     * Does nothing while a required answer is missing. Edit mode and the last step post the
     * answers. Otherwise the current section's questions are replaced with the builder's list so
     * its answers travel forward, and a step + 1 instance gets the same list. Example: with three
     * sections, step 2 starts step 3, which shows Submit.
     */
    private void submitOrNextStep (){
        if(isAnswerAllMandatoryQuestion()){
            if(isEditMode){
                submitRegistrationForm();
            }else {
                if (step == sectionList.size()) {
                    submitRegistrationForm();
                } else {
                    // Clearing and refilling in place keeps the section object that the next
                    // instance receives in its arguments.
                    sectionList.get(step-1).question.clear();
                    sectionList.get(step-1).question.addAll(mQuestionBuilder.getQuestionList());
                    Fragment mRegistrationFormFragment = newInstance(step+1, sectionList, masterQuestion, false);
                    ((RegistrationFormFragment)mRegistrationFormFragment).setReRegMode(isReRegMode);
                    FragmentHelper.startChildFragment(getActivity(), mRegistrationFormFragment);
                }
            }
        }
    }

    /**
     * A null or unchecked master question means every required question ("1") in questionList is
     * checked. Types "2", "3" and "7" need at least one checked option; any other type needs a
     * non-empty user_answer. The first failure returns false. Example: a required type "3"
     * question with three unchecked options gives false.
     */
    public boolean isAnswerAllMandatoryQuestion(){
        if(masterQuestion == null || !masterQuestion.isChecked){
            for (RegistrationQuestion question : questionList) {
                if (question.is_required.equals("1")) {
                    if (question.type.equals("2") || question.type.equals("3") || question.type.equals("7")) { // Option-based questions
                        int optionCount = 0;
                        for (RegistrationQuestionOption option : question.option) {
                            if (option.isChecked)
                                optionCount++;
                        }
                        if (optionCount == 0) {
                            return false;
                        }
                    } else {
                        if(question.user_answer == null || question.user_answer.isEmpty()){
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fills the top bar, then rebuilds form_container for the current section. The counter reads
     * e.g. "2/3" but is hidden in edit mode, where the action says Save. Otherwise the last step
     * shows Submit plus the reset button, and earlier steps show Next.
     */
    private void updateLayout (){
        title_step_tv.setText(String.format("%d/%d", step, sectionList.size()));
        if(isEditMode) {
            title_action_tv.setText(R.string.registration_action_save);
            title_tv.setText(R.string.registration_edit_title);
            title_step_tv.setVisibility(View.GONE);
        }else{
            if(step == sectionList.size()) {
                title_action_tv.setText(R.string.registration_action_submit);
                resetBtn.setVisibility(View.VISIBLE);
                // Reset closes the top fragment step times, e.g. three times on step 3, one per
                // step fragment pushed. It then starts a fresh step 1 with an empty list, so
                // onCreateView fetches again, and reset mode blanks the values.
                resetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i=0; i<step; i++) {
                            FragmentHelper.closeTopFragment(getActivity());
                        }
                        Fragment mRegistrationFormFragment = newInstance(1, new ArrayList<RegistrationSection>(), new RegistrationMasterQuestion(), false);
                        ((RegistrationFormFragment) mRegistrationFormFragment).setReRegMode(isReRegMode);
                        ((RegistrationFormFragment) mRegistrationFormFragment).setResetMode(true);
                        FragmentHelper.startChildFragment(getActivity(), mRegistrationFormFragment);
                    }
                });
            }else {
                title_action_tv.setText(R.string.registration_action_next);
                resetBtn.setVisibility(View.GONE);
            }
        }
        form_header_tv.setText(sectionList.get(step - 1).title);

        clearContainer();// Important, clean container before each BindView, otherwise the views will be duplicated.

        // questionList must be rebuilt before updateSubmitButton, because the mandatory check
        // reads it.
        questionList = new ArrayList<>();
        questionList.addAll(sectionList.get(step - 1).question);
        updateSubmitButton();


        mQuestionBuilder = new RegistrationQuestionBuilder(getActivity(), questionList, masterQuestion, sectionList.get(step - 1).section_id,
                new RegistrationQuestionBuilder.RegistrationFormListener() {
                    @Override
                    public void updateFormSubmitButton() {
                        updateSubmitButton();
                    }

                    // Opens the system content picker for any MIME type with request code 5, which
                    // onActivityResult matches; the row's timestamp and question position are
                    // stored first because the result comes back later.
                    @Override
                    public void chooseFile(int position, String timeStamp) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        mTimeStamp = timeStamp;
                        attachment_question_position = position;
                        startActivityForResult(intent, 5);
                    }

                    // The builder reports master-question changes here, and the container's
                    // enabled state is recomputed from the new value.
                    @Override
                    public void updateMasterQuestion(RegistrationMasterQuestion builderMasterQuestion) {
                        masterQuestion = builderMasterQuestion;
                        checkMasterQuestionStatus();
                    }

                    // Once every question view exists, the master-question state is applied to all
                    // of them.
                    @Override
                    public void addedAllViews() {
                        checkMasterQuestionStatus();
                    }
                });

        // The reminder is added only in the section that owns the master question, outside edit
        // mode, and first so it sits above the questions. It has no tag, so it is disabled with
        // the others while the master question is checked.
        if(masterQuestion != null && masterQuestion.section_id.equals(sectionList.get(step - 1).section_id) && !isEditMode){
            form_container.addView(getReminderTextView());
        }

        for (RegistrationQuestion question : questionList) {
            form_container.addView(mQuestionBuilder.addQuestionItem(question.form_question_id));
        }
    }

    /**
     * A child without a tag counts as "", and tags are cast to String, so any tag set on a child
     * must be a String. Checked: all children but "MasterQuestion" are disabled; unchecked: all
     * are enabled.
     */
    private void checkMasterQuestionStatus (){
        for (int i=0; i < form_container.getChildCount(); i++) {
            String tag = (String)form_container.getChildAt(i).getTag();
            if(tag == null) tag = "";
            if (masterQuestion != null && masterQuestion.isChecked  && !tag.equals("MasterQuestion")) {
                OneConferenceHelper.setEnabledAll(form_container.getChildAt(i), false);
            }else{
                OneConferenceHelper.setEnabledAll(form_container.getChildAt(i), true);
            }
        }
    }

    /**
     * Runs on layout and on every builder change, so the action button follows the answers as they
     * are edited.
     */
    private void updateSubmitButton (){
        if (isAnswerAllMandatoryQuestion())
            enableSubmitButton();
        else
            disableSubmitButton();
    }

    private void enableSubmitButton(){
        title_action_tv.setAlpha(1f);
        title_action_tv.setClickable(true);
    }

    /**
     * Half alpha is the visual cue; setClickable(false) stops the listener set in onCreateView.
     * The button is disabled both for missing answers and while the answer post runs.
     */
    private void disableSubmitButton(){
        title_action_tv.setAlpha(0.5f);
        title_action_tv.setClickable(false);
    }

    /**
     * Binds the profile views and keeps status in a field for the check-registration response. An
     * empty or null job title or company hides its row rather than showing blank text.
     */
    private void putMemberInfo(LinearLayout form_personal_info){
        final TextView name = (TextView) form_personal_info.findViewById(R.id.reg_form_info_name);
        final TextView jobTitle = (TextView) form_personal_info.findViewById(R.id.reg_form_info_jobTitle);
        final TextView company = (TextView) form_personal_info.findViewById(R.id.reg_form_info_company);
        final TextView country = (TextView) form_personal_info.findViewById(R.id.reg_form_info_country);
        final TextView email = (TextView) form_personal_info.findViewById(R.id.reg_form_info_email);
        status = (TextView) form_personal_info.findViewById(R.id.reg_form_info_status);
        OneConferenceAPIService.getMemberInfoInFragment(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart(){}

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetMemberInfoResponse mGetMemberInfoResponse = (GetMemberInfoResponse)response;
                MemberInfo mMemberInfo = mGetMemberInfoResponse.member_info;
                name.setText(mMemberInfo.name);
                if(mMemberInfo.job_title == null || mMemberInfo.job_title.isEmpty()) {
                    jobTitle.setVisibility(View.GONE);
                }else{
                    jobTitle.setText(mMemberInfo.job_title);
                }
                if(mMemberInfo.company_name == null || mMemberInfo.company_name.isEmpty()){
                    company.setVisibility(View.GONE);
                }else{
                    company.setText(mMemberInfo.company_name);
                }
                country.setText(mMemberInfo.office);
                email.setText(mMemberInfo.email);
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

        }, getSessionKey(), getMyMemberInfo().id, getEventID(), getMyMemberInfo().id);
    }

    /**
     * Shows the member's current registration status for this event in the status view of the
     * profile block.
     */
    private void getCheckEventRegistration (){
        OneConferenceAPIService.getCheckEventRegistration(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onRequestStart(){ }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetCheckEventRegistrationResponse mCheckEventRegistrationResponse = (GetCheckEventRegistrationResponse)response;
                if (status != null)
                status.setText(mCheckEventRegistrationResponse.status.current_status);
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && data != null && data.getData() != null) {
            try {
                Uri _uri = data.getData();
                String filePath;
                Cursor cursor = getActivity().getContentResolver().query(_uri, null, null, null, null);
                if (cursor == null) {
                    filePath = _uri.getPath();
                } else {
                    try {
                        cursor.moveToFirst();
                        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        filePath = cursor.getString(idx);
                    } finally {
                        cursor.close();
                    }
                }
                // A rejected file leaves the row and the stored answer unchanged; isValidFile has
                // already shown its own alert.
                if (isValidFile(filePath)) {
                    final View attachmentLayout = form_container.findViewWithTag(mTimeStamp);
                    final TextView fileName_tv = (TextView) attachmentLayout.findViewById(R.id.reg_form_upload_filename);
                    final ImageView removeBtn = (ImageView) attachmentLayout.findViewById(R.id.reg_form_upload_remove);
                    // Only the name after the last slash is shown: "/storage/docs/cv.pdf" shows
                    // "cv.pdf". A path with no slash leaves the label unchanged.
                    int splitPosition = filePath.lastIndexOf('/');
                    if (splitPosition != -1) {
                        fileName_tv.setText(filePath.substring(splitPosition + 1));
                        fileName_tv.requestLayout();
                    }
                    mQuestionBuilder.updateAttachment(filePath, attachment_question_position, true);
                    removeBtn.setVisibility(View.VISIBLE);
                    // Remove restores the placeholder label and stores an empty path, which
                    // getAttachmentList then skips.
                    removeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fileName_tv.setText(getString(R.string.registration_file_field));
                            mQuestionBuilder.updateAttachment("", attachment_question_position, false);
                            removeBtn.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                alert(getString(R.string.file_not_supported));
                e.printStackTrace();
            }
        }
    }

    /**
     * The extension is whatever follows the last dot, compared ignoring case against eleven
     * formats. Size is truncated to whole MB by integer division and rejected at 20 or more:
     * 20,971,520 bytes gives 20480 KB, then 20 MB, rejected; 20,971,519 bytes gives 20479 KB, then
     * 19 MB, accepted. Each rejection shows its own alert.
     */
    private boolean isValidFile(String filePath) {
        boolean isSupportedFormat = false;
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        if (fileExtension.equalsIgnoreCase("jpg") || fileExtension.equalsIgnoreCase("png") ||
                fileExtension.equalsIgnoreCase("gif") || fileExtension.equalsIgnoreCase("doc") ||
                fileExtension.equalsIgnoreCase("pdf") || fileExtension.equalsIgnoreCase("ppt") ||
                fileExtension.equalsIgnoreCase("xls") || fileExtension.equalsIgnoreCase("csv") ||
                fileExtension.equalsIgnoreCase("docx") || fileExtension.equalsIgnoreCase("pptx") ||
                fileExtension.equalsIgnoreCase("xlsx")) {
            isSupportedFormat = true;
        }
        if (isSupportedFormat) {
            File attachment = new File(filePath);
            long fileSizeInBytes = attachment.length(); // Get size and convert bytes into Mb
            long fileSizeInKB = fileSizeInBytes / 1024;
            long fileSizeInMb = fileSizeInKB / 1024;
            if (fileSizeInMb >= 20) {
                alert(getString(R.string.file_too_large));
                isSupportedFormat = false;
            }
        } else {
            alert(getString(R.string.file_not_supported));
        }
        return isSupportedFormat;
    }

    private void clearContainer (){
        if(form_container.getChildCount()>0)
             form_container.removeAllViews();
    }

    /**
     * RegistrationParser works on sectionList and masterQuestion; the layout is built only from
     * its finish callback, after parsing.
     */
    private void parseSectionList() {
        RegistrationParser parser = new RegistrationParser(sectionList, masterQuestion, new RegistrationParser.ParserCallBack() {
            @Override
            public void onFinish() {
                updateLayout();
            }
        });
        parser.parseSectionList();
    }

    /**
     * Builds a bold reminder from the string resource, split at its first "*" so the asterisk can
     * be drawn red: "Fields marked * are required" becomes "Fields marked ", a red "*", and " are
     * required". The resource must contain an asterisk, or indexOf gives -1 and substring throws.
     */
    private TextView getReminderTextView() {
        TextView tv_reminder = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_reminder.setLayoutParams(params);
        // 10dp on the left, top and right, with no bottom padding so the first question follows
        // directly.
        int padding = DP.dpToPixel(10, getActivity());
        tv_reminder.setPadding(padding, padding, padding, 0);
        tv_reminder.setTypeface(Typeface.DEFAULT_BOLD);
        Spannable remark = new SpannableString("*");
        remark.setSpan(new ForegroundColorSpan(Color.RED), 0, remark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String reminder = getActivity().getString(R.string.registration_fields_reminder);
        String prefix = reminder.substring(0, reminder.indexOf("*"));
        String suffix = reminder.substring(reminder.indexOf("*") + 1, reminder.length());
        tv_reminder.setText(prefix, TextView.BufferType.SPANNABLE);
        tv_reminder.append(remark);
        tv_reminder.append(suffix);
        return tv_reminder;
    }

}
