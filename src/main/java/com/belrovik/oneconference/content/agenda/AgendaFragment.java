/*
 * Builds the agenda screen for one event: a pull-to-refresh expandable list whose header shows the
 * event details and an optional mini expo, with the agenda groups below it and a registration
 * button above. When the view is created, three requests start independently: the registration
 * check, the event detail and the agenda list. Each callback fills only its own part of the
 * screen, so the three can finish in any order. The click handler of the registration button reads
 * the status that the check response stores, and a pull to refresh repeats only the detail and
 * agenda requests.
 */
package com.belrovik.oneconference.content.agenda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.content.miniExpo.MiniExpoFragment;
import com.belrovik.oneconference.content.registration.RegistrationFormFragment;
import com.belrovik.oneconference.content.registration.RegistrationFragment;
import com.belrovik.oneconference.content.registration._AbstractRegistrationChildFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.AgendaContentWebView;
import com.belrovik.oneconference.object.Agenda;
import com.belrovik.oneconference.object.EventInfo;
import com.belrovik.oneconference.object.ExpoInfo;
import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetAgendaListResponse;
import com.belrovik.oneconference.object.apiresponse.GetCheckEventRegistrationResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventDetailResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level agenda page. It reports SECTION_AGENDA and a non-detail page to the base fragment.
 */
public class AgendaFragment extends _AbstractOneConferenceParentFragment {

    /**
     * The refreshable view inside this wrapper is an ExpandableListView, and the event header is
     * attached to it as a header view.
     */
    PullToRefreshExpandableListView listView;
    AgendaAdapter agendaAdapter;
    /**
     * Backing list shared with agendaAdapter. It is refilled in place, so the adapter keeps the
     * same reference across refreshes.
     */
    List<Agenda> agendaList;
    MemberAdapter adapter;
    /**
     * Set only by the registration check response and null until it arrives. The click handler
     * dereferences it.
     */
    RegistrationStatus status;

    /**
     * The views from here to miniExpoTimeTV belong to the agenda_content header. The header is
     * built once per view creation, so refreshes rewrite these same views.
     */
    ImageView eventImageView;
    TextView eventNameTV;
    TextView eventAddressTV;
    TextView eventDateTV;
    LinearLayout urlLayout;
    TextView urlTV;
    AgendaContentWebView eventContentWebView;
    LinearLayout miniExpoLayout;
    ImageView miniExpoArrow;
    LinearLayout miniExpoAddressLayout;
    TextView miniExpoTitleTV;
    TextView miniExpoAddressTV;
    TextView miniExpoDateTV;
    TextView miniExpoTimeTV;
    TextView registrationTV;
    TextView agenda_title;

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_AGENDA;
    }

    @Override
    protected boolean isDetailPage() {
        return false;
    }

    /**
     * The argument bundle is left empty, and nothing in this fragment reads it.
     */
    public static Fragment newInstance() {
        AgendaFragment f = new AgendaFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.agenda_fragment, null);
        GALogger.logScreenName(getActivity(), "Agenda");
        // agenda_title and registrationTV come from root. The header views below come from the
        // separately inflated agendaContent.
        agenda_title = (TextView) root.findViewById(R.id.agenda_title);
        registrationTV = (TextView) root.findViewById(R.id.agenda_registration);

        // setup listview
        LinearLayout agendaContent = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.agenda_content, null);

        // These lookups must use agendaContent, not root, because that layout is attached to the
        // list only at the addHeaderView call below.
        eventImageView = (ImageView) agendaContent.findViewById(R.id.agenda_image);
        eventNameTV = (TextView) agendaContent.findViewById(R.id.agenda_event_name);
        eventAddressTV = (TextView) agendaContent.findViewById(R.id.agenda_event_location);
        eventDateTV = (TextView) agendaContent.findViewById(R.id.agenda_event_date);
        eventContentWebView = (AgendaContentWebView) agendaContent.findViewById(R.id.agenda_event_content);
        miniExpoLayout = (LinearLayout) agendaContent.findViewById(R.id.agenda_mini_expo_layout);
        miniExpoArrow = (ImageView) agendaContent.findViewById(R.id.agenda_mini_expo_arrow);
        miniExpoAddressLayout = (LinearLayout) agendaContent.findViewById(R.id.agenda_mini_expo_location_layout);
        miniExpoTitleTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_title);
        miniExpoAddressTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_location);
        miniExpoDateTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_date);
        miniExpoTimeTV = (TextView) agendaContent.findViewById(R.id.agenda_mini_expo_time);
        listView = (PullToRefreshExpandableListView) root.findViewById(R.id.agenda_listview);

        urlLayout = (LinearLayout)agendaContent.findViewById(R.id.agenda_event_url_layout);
        urlTV = (TextView)agendaContent.findViewById(R.id.agenda_event_url);



        // The button stays disabled until getCheckEventRegistration stores status, so a tap cannot
        // reach the null dereference in onClick.
        registrationTV.setEnabled(false);
        registrationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches are checked in order. A registered user gets the registration
                // summary, a passed deadline shows status.closed_message in a dialog, and anyone
                // else gets a new form.
                if(status.is_register) {
                    Fragment mRegistrationFragment = RegistrationFragment.newInstance(_AbstractRegistrationChildFragment.SUB_SECTION_SUMMARY,
                            false);
                    FragmentHelper.startChildFragment(getActivity(), mRegistrationFragment);
                } else if(status.is_deadline) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(status.closed_message)
                            .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } else {
                    // The form opens at step 1 with an empty answer list and a new
                    // RegistrationMasterQuestion.
                    Fragment mRegistrationFormFragment = RegistrationFormFragment.newInstance(1, new ArrayList<>(),
                            new RegistrationMasterQuestion(), false);
                    FragmentHelper.startChildFragment(getActivity(), mRegistrationFormFragment);
                }
            }
        });

        // A refresh reloads the event details and the agenda but not the registration status,
        // which keeps the value from the first check.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                getEventDetails();
                getAgendaList();
            }
        });

        // ListView adapter
        agendaList = new ArrayList<>();
        agendaAdapter = new AgendaAdapter(getActivity(), agendaList);
        // The header is added before setAdapter, an order that older ListView versions require.
        listView.getRefreshableView().addHeaderView(agendaContent);
        listView.getRefreshableView().setAdapter(agendaAdapter);


        // The three requests are started without waiting on each other. Only the agenda callback
        // ends the refresh indicator.
        getCheckEventRegistration();
        getEventDetails();
        getAgendaList();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Fills the list header with the event and mini expo details
    private void putEventDetails(final EventInfo eventInfo, final ExpoInfo expoInfo) {
        // Publishes the event through a static field on Constants. Every detail response
        // overwrites it, refreshes included.
        Constants.eventInfo = eventInfo;

        UrlImageViewHelper.setUrlDrawable(eventImageView, eventInfo.image);
        agenda_title.setText(eventInfo.title);
        // The page title shows the same event title as the header, centred.
        agenda_title.setGravity(Gravity.CENTER);
        eventNameTV.setText(eventInfo.title);

        // The link row appears only when url_name and url are both non-null and non-empty.
        // Otherwise the whole row is hidden.
        if(eventInfo.url_name!=null && eventInfo.url_name.length()>0 && eventInfo.url!=null && eventInfo.url.length()>0){
            urlLayout.setVisibility(View.VISIBLE);
            // Wraps url_name in an anchor pointing to url, so the visible text is the name and not
            // the address.
            urlTV.setText(Html.fromHtml("<a href=\""+ eventInfo.url +"\">"+ eventInfo.url_name +"</a>"));
            // Taps follow the link only when url matches Patterns.WEB_URL. Otherwise no movement
            // method is set and the styled text does nothing when tapped.
            if (Patterns.WEB_URL.matcher(eventInfo.url).matches()) {
                urlTV.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            urlLayout.setVisibility(View.GONE);
        }

        eventAddressTV.setText(eventInfo.address);

        // Each detail response installs a new listener that captures that response's eventInfo,
        // replacing the earlier one.
        eventAddressTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uri.encode encodes the address, which gives a URI like
                // geo:0,0?q=1%20Main%20St. The 0,0 centre lets the query drive the search.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(eventInfo.address));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Limits the intent to the maps app. The resolveActivity check makes a tap do
                // nothing when that app is missing, instead of startActivity throwing
                // ActivityNotFoundException.
                mapIntent.setPackage("com.google.android.apps.maps");
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        });

        // Both dates are converted from the sdfDate pattern to sdfDateDisplay and joined as "start
        // - end".
        String formattedStart = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay, eventInfo.start_date);
        String formattedEnd = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay, eventInfo.end_date);
        eventDateTV.setText(formattedStart + " - " + formattedEnd);
        // The event's content string goes to the header web view through loadLocalHtml.
        eventContentWebView.loadLocalHtml(eventInfo.content);

        // The mini expo block is hidden when expoInfo is null or when any of its id, name, dates
        // or times is null. Only the address is optional.
        if(expoInfo == null) {
            miniExpoLayout.setVisibility(View.GONE);
        } else {
            boolean isEmpty = false;
            if (expoInfo.id == null || expoInfo.name == null || expoInfo.start_date == null ||
                    expoInfo.end_date == null || expoInfo.start_time == null || expoInfo.end_time == null) {
                isEmpty = true;
            }
            if (isEmpty) {
                miniExpoLayout.setVisibility(View.GONE);
            } else {
                miniExpoLayout.setVisibility(View.VISIBLE);
                miniExpoTitleTV.setText(expoInfo.name);
                // A null or empty expo address hides just the address row and leaves the rest of
                // the expo block visible.
                if (expoInfo.address == null || expoInfo.address.isEmpty()) {
                    miniExpoAddressLayout.setVisibility(View.GONE);
                } else {
                    miniExpoAddressLayout.setVisibility(View.VISIBLE);
                    miniExpoAddressTV.setText(expoInfo.address);
                }
                formattedStart = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay, expoInfo.start_date);
                formattedEnd = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay, expoInfo.end_date);
                miniExpoDateTV.setText(formattedStart + " - " + formattedEnd);
                // Times are parsed with sdfTimeDisplay and reformatted with sdfHour12, unlike the
                // dates above, which use the sdfDate patterns.
                formattedStart = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfTimeDisplay, OneConferenceHelper.sdfHour12, expoInfo.start_time);
                formattedEnd = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfTimeDisplay, OneConferenceHelper.sdfHour12, expoInfo.end_time);
                miniExpoTimeTV.setText(formattedStart + " - " + formattedEnd);
                // The click opens MiniExpoFragment with the name and id captured from this
                // response's expoInfo.
                miniExpoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment mMiniExpoFragment = MiniExpoFragment.newInstance(expoInfo.name, expoInfo.id);
                        FragmentHelper.startChildFragment(getActivity(), mMiniExpoFragment);
                    }
                });
            }
        }
    }

    /**
     * Requests the event detail, then passes event_info and expo_info to putEventDetails. This
     * callback never ends the refresh indicator, which is left to getAgendaList.
     */
    private void getEventDetails() {
        OneConferenceAPIService.getEventDetail(getContext(), new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJSON) {
                // The cast relies on getEventDetail delivering a GetEventDetailResponse.
                GetEventDetailResponse mGetEventDetailResponse = (GetEventDetailResponse) response;
                putEventDetails(mGetEventDetailResponse.event_info, mGetEventDetailResponse.expo_info);
            }

            @Override
            public void onError(String systemMessage, String message, int errorCode) {
                // On an error the header keeps whatever it showed before, and the message is
                // alerted.
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int errorCode) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Unlike the other two requests, this one passes the fragment itself rather than a context.
     */
    private void getAgendaList() {
        OneConferenceAPIService.getAgendaList(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJSON) {
                GetAgendaListResponse mGetAgendaListResponse = (GetAgendaListResponse) response;

                // clear followed by addAll keeps the list object that agendaAdapter holds, so
                // notifyDataSetChanged sees the new rows.
                agendaList.clear();
                agendaList.addAll(mGetAgendaListResponse.agenda_list);
                agendaAdapter.notifyDataSetChanged();

                // Every group is expanded after each load, so all agenda items show without
                // tapping.
                for(int i=0; i<agendaAdapter.getGroupCount(); i++) {
                    listView.getRefreshableView().expandGroup(i);
                }

                // With an empty agenda, pull to refresh is turned off until a scroll event finds
                // the list at its top. The scroll listener then switches it on or off as the list
                // moves.
                if(agendaList.size() == 0) {
                    listView.setPullToRefreshEnabled(false);
                    listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            // canScrollVertically(-1) is true when content lies above the visible
                            // part, so pulling is blocked until the list is back at the top.
                            if (view.canScrollVertically(-1)) {
                                listView.setPullToRefreshEnabled(false);
                            } else {
                                listView.setPullToRefreshEnabled(true);
                            }
                        }
                    });
                } else {
                    // A non-empty result switches pulling on. A scroll listener installed by an
                    // earlier empty result stays attached.
                    listView.setPullToRefreshEnabled(true);
                }
                // The refresh indicator is ended on success, error and session timeout alike, so a
                // pull never stays spinning.
                listView.onRefreshComplete();
            }

            @Override
            public void onError(String systemMessage, String message, int errorCode) {
                listView.onRefreshComplete();
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int errorCode) {
                listView.onRefreshComplete();
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Asks whether the member is registered for this event and stores the answer used by the
     * registration button.
     */
    private void getCheckEventRegistration() {
        OneConferenceAPIService.getCheckEventRegistration(getActivity(), new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(OneConferenceResponse response, String rawJSON) {
                GetCheckEventRegistrationResponse mResponse = (GetCheckEventRegistrationResponse)response;
                // Stored for the button's click handler, which is why the button is enabled only
                // after this line.
                status = mResponse.status;
                registrationTV.setEnabled(true);
                // The button is shown only when the server reports is_form. Otherwise it is
                // removed from the layout.
                if(status.is_form) {
                    registrationTV.setVisibility(View.VISIBLE);
                }
                else {
                    registrationTV.setVisibility(View.GONE);
                }
                // Copies is_shown_before from the saved status before saving, so the server
                // response does not reset that locally kept flag.
                RegistrationStatus oldStatus = SPManager.loadRegistrationStatus(getActivity());
                status.is_shown_before = oldStatus.is_shown_before;
                SPManager.saveRegistrationStatus(getActivity(), status);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String displayMessage, int errorCode) {
                showLoginExpired();
            }

            @Override
            public void onError(String systemMessage, String displayMessage, int errorCode) {
                // On an error or session timeout, status stays null and the button stays disabled.
                alert(displayMessage);
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }
}
