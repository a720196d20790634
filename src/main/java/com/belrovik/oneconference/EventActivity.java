/*
 * Lists conference events, fetched from the API as current, past or upcoming through a spinner,
 * and turns a chosen event into the app's current event. eventClick stores the event's name,
 * public flag and time zone, checks registration, then opens MainActivity and finishes. Push
 * intents skip the list: they fetch the event detail and take the same path, forwarding their push
 * extras. The MemberInfo extra supplies the session key and member id for the event, registration,
 * token and logout requests. A local session timeout links onPause, which stores a future expiry,
 * to onResume, which compares it and forces logout.
 */
package com.belrovik.oneconference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.Version;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.ChoiceSpinner;
import com.belrovik.oneconference.object.Event;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.apiresponse.GetAppVersionResponse;
import com.belrovik.oneconference.object.apiresponse.GetCheckEventRegistrationResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventDetailResponse;
import com.belrovik.oneconference.object.apiresponse.GetEventListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventActivity extends _AbstractActivity {

    private static final String TAG = "EventActivity";
    ChoiceSpinner choiceSpinner;
    ListView eventListView;
    EventAdapter adapter;
    /**
     * The same list object is handed to EventAdapter, so getEventList must refill this instance in
     * place for the adapter to see new rows.
     */
    List<Event> eventList;
    TextView previousContentTV, previousTV;
    /**
     * Must arrive as the launching intent's MemberInfo extra: onCreate reads its id and
     * push_status at once through sendRegistrationToServer, and each request method reads its
     * sessionkey and id.
     */
    MemberInfo myMemberInfo;
    ImageView signout;
    TextView emptyTV;
    /**
     * Hours a paused session may stay away before it counts as expired; onPause turns it into
     * minutes, so 2 hours becomes 120 minutes added to the pause time.
     */
    int sessionExpiryHour;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // One hour is used until a successful version check in onResume replaces it with the
        // server's sessionExpiryHour, so an onPause before that response uses this default.
        sessionExpiryHour = 1;
        choiceSpinner = (ChoiceSpinner) findViewById(R.id.event_choice_spinner);
        eventListView = (ListView) findViewById(R.id.event_listview);
        signout = (ImageView) findViewById(R.id.event_signout);
        emptyTV = (TextView) findViewById(R.id.event_listview_empty);
        previousTV = (TextView) findViewById(R.id.event_previous);
        previousContentTV = (TextView) findViewById(R.id.event_previous_content);
        myMemberInfo = (MemberInfo) getIntent().getSerializableExtra("MemberInfo");

        // initListView runs before initSpinner so that eventList and the adapter exist before any
        // spinner choice loads events into them.
        initListView();
        initSpinner();
        // The push token is sent again on every creation of this screen, not only after login.
        sendRegistrationToServer();

        // A notification with an event ID skips the list: the event is set up as a tap on it
        // would, then MainActivity opens on the notifications.
        if(getIntent().getBooleanExtra("openNotification",false)&&getIntent().getStringExtra("eventID")!=null){
            getEventDetails(getIntent().getStringExtra("eventID"));
        }

        // A post push carries posts_id and posts_eventID, and the event is fetched by
        // posts_eventID; eventClick later forwards both extras to MainActivity. This check is
        // independent of the one above, so an intent carrying both sets of extras starts two
        // detail requests.
        if(getIntent().getStringExtra("posts_id")!=null){
            getEventDetails(getIntent().getStringExtra("posts_eventID"));
        }

        signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // The last chosen event's name is saved by eventClick; when the stored name is empty, both
        // the label and its value are hidden instead of showing a blank entry.
        if (!SPManager.loadEventName(EventActivity.this).isEmpty()) {
            previousContentTV.setText(SPManager.loadEventName(EventActivity.this));
        }
        else {
            previousTV.setVisibility(View.GONE);
            previousContentTV.setVisibility(View.GONE);
        }
    }

    /**
     * List positions 0, 1 and 2 map to the API types current, past and upcoming in
     * onChoiceSelected, so the order of these adds must match that switch.
     */
    private void initSpinner() {
        List<String> eventChoice = new ArrayList<>();
        eventChoice.add(getString(R.string.conference_event_current));
        eventChoice.add(getString(R.string.conference_event_past));
        eventChoice.add(getString(R.string.conference_event_upcoming));
        choiceSpinner.setContentList(eventChoice);
        choiceSpinner.setChoiceSpinnerController(
                new ChoiceSpinner.ChoiceSpinnerController() {
                    @Override
                    public String getChoiceString(Object object) {
                        return (String) object;
                    }

                    @Override
                    public String getChosenString(Object object) {
                        return (String) object;
                    }

                    @Override
                    public String getNothingChosenString() {
                        return null;
                    }

                    @Override
                    public void onChoiceSelected(int position, Object object) {
                        switch (position) {
                            case 0:
                                getEventList("current");
                                break;
                            case 1:
                                getEventList("past");
                                break;
                            case 2:
                                getEventList("upcoming");
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected() {
                    }

                    @Override
                    public void onEmptyListPressed() {
                    }
                });
        // The screen opens with the first entry, Current, selected.
        choiceSpinner.setChoice(0);
    }

    private void initListView() {
        eventList = new ArrayList<>();
        adapter = new EventAdapter(this, eventList);

        eventListView.setAdapter(adapter);
        eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes eventList directly, which lines up with the adapter
                // because both hold the same list.
                Event event = eventList.get(position);
                // false marks a normal tap, so MainActivity gets this event's id and title rather
                // than push extras.
                eventClick(event, false);
            }
        });
    }

    /**
     * Opens the fetched event as a push entry, so MainActivity gets the push extras (posts_id, or
     * eventID for the notifications).
     */
    private void getEventDetails(String event_id) {
        OneConferenceAPIService.getEventDetail(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetEventDetailResponse mGetEventDetailResponse = (GetEventDetailResponse) response;
                // The detail response is unwrapped into an Event and handled as a push tap. An
                // error shows the server message, and a timed-out session shows the expired
                // dialog.
                eventClick(mGetEventDetailResponse.event_info.getEvent(), true);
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
        }, myMemberInfo.sessionkey, myMemberInfo.id, event_id);
    }

    /**
     * Replaces the stored event context before the registration check: name, public flag and time
     * zone are cleared and saved again. The old registration status is cleared so that a failed
     * check leaves none stored. Only a successful check saves the new status, opens MainActivity
     * and finishes this screen; on error the user stays on the list with an alert.
     */
    private void eventClick(final Event event, boolean fromPush) {
        SPManager.clearEventName(this);
        SPManager.clearIsPublicEvent(this);
        SPManager.saveEventName(this, event.title);
        SPManager.saveIsPublicEvent(this, event.is_public);
        SPManager.clearEventTimeZone(this);
        SPManager.saveEventTimeZone(this, event.timezone);
        SPManager.clearRegistrationStatus(this);
        final boolean _fromPush = fromPush;
        OneConferenceAPIService.getCheckEventRegistration(this, new APIService.VolleyCallback(){
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetCheckEventRegistrationResponse mResponse = (GetCheckEventRegistrationResponse) response;
                SPManager.saveRegistrationStatus(EventActivity.this, mResponse.status);
                if(_fromPush){
                    Intent intent = new Intent(EventActivity.this, MainActivity.class);
                    intent.putExtra("MemberInfo", myMemberInfo);
                    // The default of true means a push entry without the openNotification extra,
                    // such as the posts_id case, still passes openNotification as true to
                    // MainActivity.
                    intent.putExtra("openNotification",getIntent().getBooleanExtra("openNotification",true));
                    intent.putExtra("posts_id", getIntent().getStringExtra("posts_id"));
                    intent.putExtra("posts_eventID", getIntent().getStringExtra("posts_eventID"));
                    // This is the eventID from the push intent, not event.id, so for a posts push
                    // that lacks it the extra is null.
                    intent.putExtra("eventID", getIntent().getStringExtra("eventID"));
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(EventActivity.this, MainActivity.class);
                    intent.putExtra("MemberInfo", myMemberInfo);
                    // A list tap passes only the chosen event's id and title.
                    intent.putExtra("eventID", event.id);
                    intent.putExtra("eventName", event.title);
                    startActivity(intent);
                }
                // Finishing on either path removes the event list from the back stack.
                finish();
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
        }, myMemberInfo.sessionkey, myMemberInfo.id, event.id);
    }

    /**
     * type is current, past or upcoming, as chosen in the spinner. Each response replaces the
     * whole list. An empty result hides the list and shows the empty message, using INVISIBLE so
     * the list keeps its layout space.
     */
    private void getEventList(String type) {
        OneConferenceAPIService.getEventList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetEventListResponse mGetEventListResponse = (GetEventListResponse) response;
                // The list is cleared and refilled rather than reassigned, because the adapter
                // keeps its own reference to this object and would otherwise go on showing the old
                // rows.
                eventList.clear();
                eventList.addAll(mGetEventListResponse.event_list);
                adapter.notifyDataSetChanged();
                if(eventList.size() == 0){
                    emptyTV.setVisibility(View.VISIBLE);
                    eventListView.setVisibility(View.INVISIBLE);
                }else{
                    emptyTV.setVisibility(View.INVISIBLE);
                    eventListView.setVisibility(View.VISIBLE);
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

            @Override
            public void onRequestStart() {

            }
        }, myMemberInfo.sessionkey, myMemberInfo.id, type);
    }

    /**
     * This dialog is used by every onSessionTimeOut callback and by the local expiry check in
     * onResume. Its only button logs out.
     */
    public void showLoginExpired(){
        AlertDialog.Builder builder = new AlertDialog.Builder(EventActivity.this);
        builder.setMessage(getString(R.string.token_expired))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                })
                .create()
                .show();
    }

    /**
     * The stored expiry is cleared before the request. Success, error and timed-out session are
     * handled alike: each drops the stored member info and opens LoginActivity without an update
     * check. As a result, logging out always completes on the device even when the server call
     * fails.
     */
    private void logout() {
        SPManager.clearTokenExpiryTime(this);
        OneConferenceAPIService.logout(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                closeLoadingDialog();
                SPManager.clearMyMemberInfo(EventActivity.this);
                Intent intent = new Intent(EventActivity.this, LoginActivity.class);
                intent.putExtra("needCheckUpdate", false);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                closeLoadingDialog();
                SPManager.clearMyMemberInfo(EventActivity.this);
                Intent intent = new Intent(EventActivity.this, LoginActivity.class);
                intent.putExtra("needCheckUpdate", false);
                startActivity(intent);
                finish();
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                closeLoadingDialog();
                SPManager.clearMyMemberInfo(EventActivity.this);
                Intent intent = new Intent(EventActivity.this, LoginActivity.class);
                intent.putExtra("needCheckUpdate", false);
                startActivity(intent);
                finish();
            }

            @Override
            public void onRequestStart() {
                // The loading dialog opens here and is closed by whichever of the three outcomes
                // arrives.
                showLoadingDialog();
            }
        }, myMemberInfo.sessionkey, myMemberInfo.id);
    }

    /**
     * Renders eventList rows with event_list_item, reusing the recycled view when one is given.
     * getItem and getItemId return placeholders, so the item click listener reads eventList by
     * position instead.
     */
    public class EventAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<Event> eventList;

        public EventAdapter(Context context, List<Event> eventList) {
            this.inflater = LayoutInflater.from(context);
            this.eventList = eventList;
        }

        @Override
        public int getCount() {
            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.event_list_item, null);
            }
            Event event = eventList.get(position);

            TextView nameTV = (TextView) view.findViewById(R.id.event_item_name);
            TextView locationTV = (TextView) view.findViewById(R.id.event_item_location);
            TextView dateTV = (TextView) view.findViewById(R.id.event_item_date);

            nameTV.setText(event.title);
            locationTV.setText(event.address);

            // Both dates are reparsed from the sdfDate pattern into sdfDateDisplay by the helper,
            // then joined as "start - end".
            String formattedStart = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay, event.start_date);
            String formattedEnd = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay, event.end_date);
            dateTV.setText(formattedStart + " - " + formattedEnd);
            return view;
        }
    }

    /**
     * A stored expiry of 0 skips the check. For example, pausing at time t with sessionExpiryHour
     * 1 stores t plus 60 minutes; resuming at t plus 65 minutes is after that, so the expired
     * dialog shows.
     */
    @Override
    public void onResume() {
        super.onResume();
        long expiryLong = SPManager.loadTokenExpiryTime(this);
        if(expiryLong!=0) {
            Calendar now = Calendar.getInstance();
            Calendar sessionExpiryTime = Calendar.getInstance();
            sessionExpiryTime.setTimeInMillis(expiryLong);
            Log.d("expiry", "onResume now: " + now.getTimeInMillis() + " expiry: " + sessionExpiryTime.getTimeInMillis());
            if (now.after(sessionExpiryTime)) {
                showLoginExpired();
            }
        }
        // Runs on every resume, and its response updates sessionExpiryHour, which the next onPause
        // uses.
        checkAppVersion();
    }


    /**
     * Each pause moves the expiry to now plus sessionExpiryHour, so only the time spent away
     * counts, never the total session length.
     */
    @Override
    public void onPause() {
        super.onPause();
        Calendar expiryTime = Calendar.getInstance();
        expiryTime.add(Calendar.MINUTE, sessionExpiryHour*60);
        SPManager.saveTokenExpiryTime(this, expiryTime.getTimeInMillis());
        Log.d("expiry", "onPause expiryTime: " + expiryTime.getTimeInMillis());
    }

    /**
     * Sent without member credentials. The hard version is checked first: if Version.haveUpdate
     * reports it, a non-cancelable dialog offers only the update button. The soft version is
     * checked only otherwise and adds a cancel button. Errors are ignored, and a timed-out session
     * shows the expired dialog.
     */
    private void checkAppVersion() {
        OneConferenceAPIService.getAppsVersion(EventActivity.this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                Log.d("version","mGetAppVersionResponse");
                final GetAppVersionResponse mGetAppVersionResponse = (GetAppVersionResponse) response;
                sessionExpiryHour = mGetAppVersionResponse.sessionExpiryHour;
                if(Version.haveUpdate(EventActivity.this, mGetAppVersionResponse.apps_version.hard_version)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(EventActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(String.format(getString(R.string.forceupdate_alert_force),mGetAppVersionResponse.apps_version.hard_version))
                            .setPositiveButton(getString(R.string.forceupdate_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Both store links from the response are passed, and
                                    // handlePlayStoreLink chooses between them.
                                    OneConferenceHelper.handlePlayStoreLink(EventActivity.this, mGetAppVersionResponse.apps_version.link, mGetAppVersionResponse.apps_version.link2);
                                }
                            })
                            .create()
                            .show();
                }else if(Version.haveUpdate(EventActivity.this, mGetAppVersionResponse.apps_version.soft_version)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(EventActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(String.format(getString(R.string.forceupdate_alert_notforce),mGetAppVersionResponse.apps_version.soft_version))
                            .setPositiveButton(getString(R.string.forceupdate_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    OneConferenceHelper.handlePlayStoreLink(EventActivity.this, mGetAppVersionResponse.apps_version.link, mGetAppVersionResponse.apps_version.link2);
                                }
                            })
                            .setNegativeButton(getString(R.string.forceupdate_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }

            }

            @Override
            public void onError(String systemMessage, String message, int code) {

            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {

            }
        });
    }

    private void sendRegistrationToServer() {
        Log.d(TAG, "myMemberInfo: " + myMemberInfo.id + "," + myMemberInfo.push_status);
        String gcm_token = FirebaseInstanceId.getInstance().getToken();
        // Fall back to the stored token when Firebase has none yet
        if (gcm_token == null || gcm_token.isEmpty()) gcm_token = SPManager.loadGCMToken(EventActivity.this);
        // When neither Firebase nor the stored value has a token, no request is sent.
        if(gcm_token != null && !gcm_token.isEmpty()) apiSetToken(gcm_token);
    }

    /**
     * Sends the token with the member id and push_status. All outcomes only log, so the user never
     * sees a failure here.
     */
    public void apiSetToken(final String token){
        OneConferenceAPIService.setToken(EventActivity.this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                Log.d(TAG, "onError: " + systemMessage);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                Log.d(TAG, "onSessionTimeOut: " + systemMessage);
            }

            @Override
            public void onRequestStart() {
                Log.d(TAG, "onRequestStart: onRequestStart");
            }
        }, myMemberInfo.sessionkey, token, myMemberInfo.id, myMemberInfo.push_status);
    }

}
