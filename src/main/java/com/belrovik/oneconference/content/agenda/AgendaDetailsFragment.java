/*
 * Shows the details of one agenda item, chosen by the ID passed to the factory method. The item's
 * title, time, location, link and HTML content sit in a header view above an expandable list of
 * related media, documents and speakers. Creating the view starts two API requests. One asks for
 * the organizer list filtered by "speaker" and stores the response. The other returns the agenda
 * detail, which builds the list adapter, expands every group and then fills the header. While the
 * fragment is started it listens on EventBus for new-post events, and when it is shown again it
 * opens the activity feed for the tag that event carried.
 */
package com.belrovik.oneconference.content.agenda;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedNewPostFragment;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;
import com.belrovik.oneconference.object.AgendaDetail;
import com.belrovik.oneconference.object.FAQ;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.PDF;
import com.belrovik.oneconference.object.Photo;
import com.belrovik.oneconference.object.Video;
import com.belrovik.oneconference.object.apiresponse.GetAgendaDetailResponse;
import com.belrovik.oneconference.object.apiresponse.GetOrganizerListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;
import com.belrovik.oneconference.object.event.AgendaDetailNewPostEvent;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Its two overrides tell the base fragment that it belongs to the agenda section and that it is a
 * detail page.
 */
public class AgendaDetailsFragment extends _AbstractOneConferenceParentFragment {

    /**
     * Read from the argument bundle in onCreateView and sent as the last parameter of the
     * agenda-detail request.
     */
    String mAgendaID;
    LinearLayout locationLayout, urlLayout;
    ImageView addNewPost, toSectionBtn;

    ExpandableListView listView;

    TextView titleTV, timeTV, locationTV, urlTV, askQuestion;
    OneConferenceWebView contentWebView;

    GetOrganizerListResponse mGetOrganizerListResponse;

    AgendaDetailsExpandableAdapter adapter;

    public static Boolean formAgendaDetail = false;

    /**
     * Returns the agenda section constant, which the base class uses to decide which section this
     * fragment updates.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_AGENDA;
    }

    /**
     * Create the fragment through this factory: onCreateView reads the "agendaID" key from
     * getArguments() with no null check, so a fragment built without these arguments fails there.
     */
    public static Fragment newInstance(String agendaID) {
        Fragment f = new AgendaDetailsFragment();
        Bundle b = new Bundle();
        b.putString("agendaID", agendaID);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAgendaID = getArguments().getString("agendaID");

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.agenda_details_fragment, null);
        addNewPost = (ImageView) root.findViewById(R.id.agendadetails_addnewpost);
        toSectionBtn = (ImageView) root.findViewById(R.id.agendadetails_sectionfeed);
        listView = (ExpandableListView) root.findViewById(R.id.agendadetails_listview);

        // Inflated as its own view and added as the list header further down, so the details
        // scroll together with the expandable list instead of staying fixed above it.
        LinearLayout agendaContent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.agenda_details_content, null);
        titleTV = (TextView) agendaContent.findViewById(R.id.agendadetails_title);
        timeTV = (TextView) agendaContent.findViewById(R.id.agendadetails_time);
        locationTV = (TextView) agendaContent.findViewById(R.id.agendadetails_location);
        locationLayout = (LinearLayout) agendaContent.findViewById(R.id.agendadetails_location_layout);
        urlTV = (TextView) agendaContent.findViewById(R.id.agendadetails_url);
        urlLayout = (LinearLayout) agendaContent.findViewById(R.id.agendadetails_url_layout);
        contentWebView = (OneConferenceWebView) agendaContent.findViewById(R.id.agendadetails_content);


        askQuestion = (TextView) root.findViewById(R.id.survey_question_ask);

        TextView eventNameTV = (TextView)root.findViewById(R.id.agenda_detail_title_eventName);
        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        askQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment mAgendaAskQuestionDetailFragment = AgendaAskQuestionDetailFragment.newInstance(mAgendaID);
                FragmentHelper.startChildFragment(getActivity(), mAgendaAskQuestionDetailFragment);
            }
        });

        // The header is attached before any adapter is set; the adapter is only set later, in the
        // agenda-detail response. Older Android versions require this order.
        listView.addHeaderView(agendaContent);
        // Both requests run independently and their responses can arrive in either order; only the
        // agenda-detail response touches the views.
        getSpeakerList();
        getAgendaDetails();

        return root;
    }

    /**
     * Called only from the agenda-detail response, after the adapter is set, so the header fields
     * and button listeners stay empty until that request succeeds.
     */
    private void putAgendaDetails(final AgendaDetail agendaInfo) {

        titleTV.setText(agendaInfo.title);

        // Each timestamp is parsed with the full pattern and reformatted with the time-only
        // pattern, and the two results are joined as "start - end".
        String formattedStart = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull, OneConferenceHelper.sdfTimeDisplay, agendaInfo.start_date_time);
        String formattedEnd = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,  OneConferenceHelper.sdfTimeDisplay, agendaInfo.end_date_time);
        timeTV.setText(formattedStart + " - " + formattedEnd);

        // The location row appears only for a non-empty address. Tapping it opens the floor plan
        // PDF only when the permission check for request code 15 passes and floor_plan is
        // non-empty; otherwise the tap does nothing.
        if(agendaInfo.address != null && agendaInfo.address.length() > 0) {
            locationLayout.setVisibility(View.VISIBLE);
            locationTV.setText(agendaInfo.address);
            locationTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (IntentHelper.checkPermission(getActivity(), 15)) {
                        if (agendaInfo.floor_plan != null && agendaInfo.floor_plan.length() > 0 ) {

                            IntentHelper.downloadAndOpenPDF(getActivity(), agendaInfo.floor_plan, new APIService.DownloadFileCallback() {
                                @Override
                                public void onStart() {
                                    showLoadingDialog();
                                }

                                @Override
                                public void onError() {
                                    // The download can finish after the fragment has left its
                                    // activity. getString throws on a detached fragment, so the
                                    // alert and the dialog close are skipped in that case.
                                    if (isAdded()) {
                                        alert(getString(R.string.network_error));
                                        closeLoadingDialog();
                                    }
                                }

                                @Override
                                public void onSuccess(File file) {
                                    if (isAdded()) {
                                        closeLoadingDialog();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        } else {
            locationLayout.setVisibility(View.GONE);
        }

        // The link row needs both a non-empty display name and a non-empty URL; if either is
        // missing the whole row is hidden.
        if(agendaInfo.url_name != null && agendaInfo.url_name.length() > 0 && agendaInfo.url !=null && agendaInfo.url.length() > 0) {
            urlLayout.setVisibility(View.VISIBLE);
            // The anchor shows url_name as its text and points at url. The string is built by
            // plain concatenation, so the values are inserted into the HTML as they are.
            urlTV.setText(Html.fromHtml("<a href=\""+agendaInfo.url+"\">" + agendaInfo.url_name+"</a>"));
            // make it clickable only when it is web URL
            if (Patterns.WEB_URL.matcher(agendaInfo.url).matches()) {
                urlTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            urlLayout.setVisibility(View.GONE);
        }
        // The agenda's HTML body is rendered in the embedded web view, below the link row.
        contentWebView.loadLocalHtml(agendaInfo.content);

        // The agenda title is passed as the first argument of the activity feed, the same position
        // onHiddenChanged uses for an event's auto tag.
        toSectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(agendaInfo.title, null);
                FragmentHelper.startChildFragment(getActivity(), mActivityFeedFragment);
            }
        });

        // Opens the new-post screen with the agenda title and the flag true.
        addNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment mActivityFeedNewPostFragment = ActivityFeedNewPostFragment.newInstance(agendaInfo.title, true);
                FragmentHelper.startChildFragment(getActivity(), mActivityFeedNewPostFragment);
            }
        });

    }

    /**
     * Holds the adapter built in the agenda-detail response; it stays null until that response
     * arrives.
     */
    AgendaDetailsExpandableAdapter agendaDetailsAdapter;
    private void getAgendaDetails() {
        // Sends the session key, the member ID, the event ID and the agenda ID; the reply is cast
        // to GetAgendaDetailResponse.
        OneConferenceAPIService.getAgendaDetail(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                final GetAgendaDetailResponse mGetAgendaDetailResponse = (GetAgendaDetailResponse) response;

                // The adapter gets the agenda record and a listener whose methods each handle taps
                // on one kind of child row.
                agendaDetailsAdapter = new AgendaDetailsExpandableAdapter(
                        getActivity(),
                        mGetAgendaDetailResponse.agenda_info,
                        new AgendaDetailsExpandableAdapter.AgendaDetailsAdapterListener() {
                            @Override
                            public void onVideoClick(int childPosition, Video video) {
                                // The video URL is opened only when the permission check for
                                // request code 23 passes; otherwise the tap is ignored.
                                if(IntentHelper.checkPermission(getActivity(), 23)) {
                                    IntentHelper.openVideoFromWeb(getActivity(), video.video);
                                }
                            }

                            @Override
                            public void onPhotoClick(ArrayList<Photo> photoList, int childPosition) {
                                // The gallery receives a new ArrayList copied from the adapter's
                                // list, along with the tapped position as its starting photo.
                                Fragment mMediaPhotoGalleryFragment = MediaPhotoGalleryFragment.newInstance(new ArrayList<Photo>(photoList), childPosition);
                                FragmentHelper.startChildFragment(getActivity(), mMediaPhotoGalleryFragment);
                            }

                            @Override
                            public void onPDFClick(int childPosition, PDF pdf) {
                                // Same download, open and loading-dialog flow as the floor plan,
                                // but with request code 16 and the PDF's file_name.
                                if(IntentHelper.checkPermission(getActivity(), 16)) {

                                    IntentHelper.downloadAndOpenPDF(getActivity(), pdf.file_name, new APIService.DownloadFileCallback() {
                                        @Override
                                        public void onStart() {
                                            showLoadingDialog();
                                        }

                                        @Override
                                        public void onError() {
                                            if (isAdded()) {
                                                alert(getString(R.string.network_error));
                                                closeLoadingDialog();
                                            }
                                        }

                                        @Override
                                        public void onSuccess(File file) {
                                            if (isAdded()) {
                                                closeLoadingDialog();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onSpeakerClick(int childPosition, MemberInfo memberInfo) {
                                Fragment mAgendaOrganizerDetailsWrapperFragment =
                                        AgendaOrganizerDetailsWrapperFragment.newInstance(memberInfo.id);
                                FragmentHelper.startChildFragment(getActivity(), mAgendaOrganizerDetailsWrapperFragment);
                            }

                            // Taps on question-and-answer rows have no effect.
                            @Override
                            public void onQNAClick(int childPosition, FAQ faq) {

                            }
                        }
                );

                listView.setAdapter(agendaDetailsAdapter);
                // Expands every group right after the adapter is set, so all sections appear open
                // when the screen loads.
                for(int i=0; i < agendaDetailsAdapter.getGroupCount(); i++){
                    listView.expandGroup(i);
                }


                // The header is filled last, from the same agenda record the adapter received.
                putAgendaDetails(mGetAgendaDetailResponse.agenda_info);
            }

            @Override
            public void onRequestStart() {

            }

            // On failure only the message is shown; the header and list stay empty.
            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                // An expired session goes to the base class's login-expired handling instead of an
                // alert.
                showLoginExpired();

            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), mAgendaID);
    }

    /**
     * Asks for the organizer list filtered by "speaker" and keeps the response in
     * mGetOrganizerListResponse; errors and session timeouts are handled the same way as in the
     * agenda request.
     */
    public void getSpeakerList() {
        OneConferenceAPIService.getOrganizerList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                mGetOrganizerListResponse = (GetOrganizerListResponse) response;
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), "speaker");
    }

    /**
     * The most recent new-post event; set by the subscriber below and read when the fragment is
     * shown again.
     */
    AgendaDetailNewPostEvent event;

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistration in onStop, so events arrive only while
        // the fragment is started. EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged (boolean hidden) {
        super.onHiddenChanged(hidden);

        // Acts only when the fragment becomes visible, an event has been received and its auto tag
        // is non-empty.
        if (!hidden && event != null && !TextUtils.isEmpty(event.getAutoTag()) ){
            Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(event.getAutoTag(), null);
            // The tag is cleared before the feed opens, so showing the fragment again does not
            // reopen it. For example, an event tagged "X" opens the feed for "X" once; on the next
            // unhide the tag is "" and nothing happens.
            event.setAutoTag("");
            FragmentHelper.startChildFragment(getActivity(), mActivityFeedFragment);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, the same thread that reads the field
     * in onHiddenChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgendaDetailNewPostEvent(AgendaDetailNewPostEvent event){
        this.event = event;
    }

    /**
     * Reports this fragment to the base class as a detail page.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }
}
