/*
 * Shows the member's registration summary: a list header with member details and status, an
 * expandable list of answered sections, and cancel and re-register buttons. onCreateView starts
 * two requests: putMemberInfo fills the header, and getCheckEventRegistration fetches the status,
 * saves it, builds and attaches the adapter, then calls GetWebRegistrationQuestion. That call
 * refills sectionList in place and expands every group. Cancelling goes through a confirmation
 * dialog and the cancel request, and setCancelStatus then swaps the buttons, updates the adapter
 * and notifies OnCancelRegListener. Re-register only forwards to that listener.
 */
package com.belrovik.oneconference.content.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationSection;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetCheckEventRegistrationResponse;
import com.belrovik.oneconference.object.apiresponse.GetMemberInfoResponse;
import com.belrovik.oneconference.object.apiresponse.GetRegistrationQuestionResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;

public class RegistrationSummaryFragment extends _AbstractRegistrationChildFragment {

    /**
     * Host callbacks: cancelReg runs after the UI switches to the cancelled state, and reReg runs
     * when the re-register button is tapped.
     */
    interface OnCancelRegListener {
        void cancelReg();
        void reReg();
    }
    OnCancelRegListener onCancelRegListener;

    public void setOnCancelRegListener(OnCancelRegListener listener){
        onCancelRegListener = listener;
    }

    /**
     * Created once in onCreateView and shared by reference with the adapter.
     * GetWebRegistrationQuestion clears and refills it rather than replacing it, so the adapter
     * keeps seeing current data.
     */
    ArrayList<RegistrationSection> sectionList;
    /**
     * Stays null until getCheckEventRegistration's response creates it.
     */
    RegistrationSummaryAdapter adapter;
    ExpandableListView listView;
    /**
     * Starts empty and is replaced by each registration-question response; the parser and the edit
     * form both receive it.
     */
    RegistrationMasterQuestion masterQuestion;
    LinearLayout statusContainer;
    /**
     * status shows the server's current_status text, and at most one of cancelBtn and reRegBtn is
     * visible at a time.
     */
    TextView status, cancelBtn, reRegBtn;
    /**
     * Set by the check response; setCancelStatus treats a non-null value as a sign that the
     * adapter exists.
     */
    GetCheckEventRegistrationResponse mGetCheckEventRegistrationResponse;

    public static Fragment newInstance() {
        Fragment f = new RegistrationSummaryFragment();
        Bundle b = new Bundle();
        f.setArguments(b);

        return f;
    }

    /**
     * When shown again, a set form-update flag triggers a full refetch. The flag is cleared first
     * so the next show does not refetch again. Otherwise the current sections are re-parsed and
     * redrawn, once the check response has created the adapter.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {

            if (SPManager.loadUpdateFormStatus(getActivity())) {
                SPManager.saveUpdateFormStatus(getActivity(), false);
                GetWebRegistrationQuestion();
            }else{
                RegistrationParser parser = new RegistrationParser(sectionList, masterQuestion, null);
                parser.parseSectionList();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected int getSection() {
        return SUB_SECTION_SUMMARY;
    }

    @Override
    protected boolean isDetails() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The member-info layout becomes a list header, so it scrolls together with the sections.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.registration_summary_fragment, null);
        listView = (ExpandableListView) root.findViewById(R.id.reg_summary_list);
        cancelBtn = (TextView) root.findViewById(R.id.cancelBtn);
        reRegBtn = (TextView) root.findViewById(R.id.reRegBtn);

        View header = inflater.inflate(R.layout.registration_form_personal_info, null);
        listView.addHeaderView(header);
        // The empty list and master question exist before any response, so the parser in
        // onHiddenChanged and the adapter have objects to work with.
        sectionList = new ArrayList<>();
        masterQuestion = new RegistrationMasterQuestion();
        // The screen starts in the active state; setCancelStatus or the deadline branch changes it
        // later.
        cancelBtn.setVisibility(View.VISIBLE);
        reRegBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling needs a Yes/No confirmation that back or an outside tap cannot
                // dismiss. Yes sends the cancel request with the session key, member id and event
                // id.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.registration_cancel_prompt))
                        .setNegativeButton(getActivity().getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getActivity().getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //cancel reg
                                OneConferenceAPIService.cancelWebRegistration(RegistrationSummaryFragment.this, new APIService.VolleyCallback() {
                                    @Override
                                    public void onResponse(OneConferenceResponse response, String resultJson) {
                                        // On success the UI switches to the cancelled state before
                                        // the dialog is dismissed; an error only shows the
                                        // message.
                                        setCancelStatus();
                                        dialog.dismiss();

                                    }

                                    // error response
                                    @Override
                                    public void onError(String systemMessage, String message, int code) {
                                        alert(message);
                                    }

                                    // session time out
                                    @Override
                                    public void onSessionTimeOut(String systemMessage, String message, int code) {
                                        showLoginExpired();
                                    }

                                    @Override
                                    public void onRequestStart() {
                                    }
                                }, getSessionKey(), getMyMemberInfo().id, getEventID());
                            }


                        })
                        .setCancelable(false)
                        .create().show();

            }
        });

        reRegBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-registering is left entirely to the host, and nothing happens when no
                // listener is set.
                if(onCancelRegListener!=null){
                    onCancelRegListener.reReg();
                }
            }
        });
        // The member-info request only fills the header, while the check request is the one that
        // creates and attaches the adapter.
        putMemberInfo(header);
        getCheckEventRegistration();
        return root;

    }

    /**
     * Binds the header views, keeping status in a field so the check response can fill it, then
     * requests member info. Job title and company are hidden when null or empty, country shows
     * office, and email is always set.
     */
    private void putMemberInfo(View form_personal_info) {
        statusContainer = (LinearLayout) form_personal_info.findViewById(R.id.statusContainer);
        final TextView name = (TextView) form_personal_info.findViewById(R.id.reg_form_info_name);
        final TextView jobTitle = (TextView) form_personal_info.findViewById(R.id.reg_form_info_jobTitle);
        final TextView company = (TextView) form_personal_info.findViewById(R.id.reg_form_info_company);
        final TextView country = (TextView) form_personal_info.findViewById(R.id.reg_form_info_country);
        final TextView email = (TextView) form_personal_info.findViewById(R.id.reg_form_info_email);
        status = (TextView) form_personal_info.findViewById(R.id.reg_form_info_status);

        OneConferenceAPIService.getMemberInfoInFragment(RegistrationSummaryFragment.this, new APIService.VolleyCallback() {
            // get response
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetMemberInfoResponse mGetMemberInfoResponse = (GetMemberInfoResponse) response;
                MemberInfo mMemberInfo = mGetMemberInfoResponse.member_info;
                name.setText(mMemberInfo.name);
                if (mMemberInfo.job_title != null && !mMemberInfo.job_title.isEmpty()) {
                    jobTitle.setText(mMemberInfo.job_title);
                } else {
                    jobTitle.setVisibility(View.GONE);
                }
                if (mMemberInfo.company_name != null && !mMemberInfo.company_name.isEmpty()) {
                    company.setText(mMemberInfo.company_name);
                } else {
                    company.setVisibility(View.GONE);
                }
                country.setText(mMemberInfo.office);
                email.setText(mMemberInfo.email);

            }

            // error response
            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            // session time out
            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), getMyMemberInfo().id);
    }

    /**
     * Fetches the questions, replaces masterQuestion, refills sectionList in place and runs
     * RegistrationParser over it before redrawing. It calls the adapter without a null check, so
     * the adapter must already exist from getCheckEventRegistration.
     */
    public void GetWebRegistrationQuestion() {
        OneConferenceAPIService.getWebRegistration(this, new APIService.VolleyCallback() {

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetRegistrationQuestionResponse mGetRegistrationQuestionResponse = (GetRegistrationQuestionResponse) response;
                masterQuestion = mGetRegistrationQuestionResponse.master_question;
                sectionList.clear();
                sectionList.addAll(mGetRegistrationQuestionResponse.registration);
                RegistrationParser parser = new RegistrationParser(sectionList, masterQuestion, null);
                parser.parseSectionList();

                adapter.notifyDataSetChanged();
                // Every section is expanded so that all answers show without tapping.
                for(int i = 0; i<adapter.getGroupCount();i++){
                    listView.expandGroup(i);
                }

            }

            // error response
            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            // session time out
            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());


    }

    private void getCheckEventRegistration() {
        OneConferenceAPIService.getCheckEventRegistration(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                mGetCheckEventRegistrationResponse = (GetCheckEventRegistrationResponse) response;
                // The check request can finish before the header views are bound, so status may
                // still be null here.
                if (status != null) {
                    status.setText(mGetCheckEventRegistrationResponse.status.current_status);
                }

                // The locally stored is_shown_before is copied onto the server status before
                // saving, so the save keeps it.
                RegistrationStatus oldStatus = SPManager.loadRegistrationStatus(getActivity());
                mGetCheckEventRegistrationResponse.status.is_shown_before = oldStatus.is_shown_before;
                SPManager.saveRegistrationStatus(getActivity(), mGetCheckEventRegistrationResponse.status);

                // The adapter is built only after the save above, because its constructor reads
                // the status from SPManager for the edit-link rules.
                adapter = new RegistrationSummaryAdapter(getActivity(), sectionList,
                        new RegistrationSummaryAdapter.summaryAdapterListener() {
                            @Override
                            public void onEditPress(int sectionIndex) {
                                // Opens the edit form for the tapped section, passing the section
                                // index plus one along with the shared sectionList and
                                // masterQuestion.
                                Fragment mRegistrationFormFragment = RegistrationFormFragment.newInstance(sectionIndex + 1, sectionList, masterQuestion, true);
                                FragmentHelper.startChildFragment(getActivity(), mRegistrationFormFragment);
                            }
                        });
                // Past the deadline, both buttons are hidden and the server's closed_message is
                // shown.
                if(mGetCheckEventRegistrationResponse.status.is_deadline){
                    cancelBtn.setVisibility(View.GONE);
                    reRegBtn.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(mGetCheckEventRegistrationResponse.status.closed_message)
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
                // The cancelled state is applied only before the deadline, so a cancelled
                // registration past the deadline keeps both buttons hidden. The adapter still
                // reads is_cancel from the saved status.
                if(!mGetCheckEventRegistrationResponse.status.is_deadline && mGetCheckEventRegistrationResponse.status.is_cancel){
                    setCancelStatus();
                }

                // The adapter is attached before the questions are fetched, so
                // GetWebRegistrationQuestion can notify it and expand its groups.
                listView.setAdapter(adapter);
                GetWebRegistrationQuestion();

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);

            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();

            }

            @Override
            public void onRequestStart() {

            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());

    }

    /**
     * Switches the buttons to the cancelled state. The adapter is told only once the check
     * response has arrived, because that response is what creates the adapter; the listener is
     * notified either way.
     */
    private void setCancelStatus() {

        cancelBtn.setVisibility(View.GONE);
        reRegBtn.setVisibility(View.VISIBLE);
        if(mGetCheckEventRegistrationResponse != null){
            adapter.setCancelStatus();
        }

        //notify the listener about the cancel reg status
        if(onCancelRegListener != null){
            onCancelRegListener.cancelReg();
        }
    }

}
