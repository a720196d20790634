/*
 * Shows the signed-in member's notifications in a pull-to-refresh list. onCreateView binds the
 * list view to an adapter that wraps the fragment's own notificationList, then fetches. The list
 * is fetched again on a pull and each time the fragment is unhidden. A successful fetch refills
 * that shared list in place and refreshes the adapter, then asks the server to mark everything
 * read, which sets MainActivity's badge count to zero. Each row's own click listener passes its
 * notification to onNotificationPress, which opens a single post for member-activity types.
 */
package com.belrovik.oneconference.content.member;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.MainActivity;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.activityfeed.ActivityFeedPostFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Notification;
import com.belrovik.oneconference.object.apiresponse.GetNotificationListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends _AbstractOneConferenceParentFragment {
	
	/**
	 * Reloads the list each time the fragment becomes visible again; hiding it starts no request.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			getNotificationList();
		}
	}
	
	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MYPROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		return false;
	}
	
	/**
	 * The pull-to-refresh list, its adapter and the backing list are all set in initListView and
	 * then used by every fetch callback.
	 */
	PullToRefreshListView listView;
	NotificationAdapter adapter;
	/**
	 * The adapter holds this same list instance, so fetches must change its contents rather than
	 * assign a new list, or the adapter would keep showing the old one.
	 */
	List<Notification> notificationList;

	/**
	 * An empty Bundle still gives later getArguments calls a non-null value.
	 */
	public static Fragment newInstance() {
		NotificationFragment f = new NotificationFragment();
		
        Bundle b = new Bundle();
        f.setArguments(b);
        
        return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.member_notification_fragment, null);
		
		GALogger.logScreenName(getActivity(), "Notification");
		
		listView = (PullToRefreshListView) root.findViewById(R.id.notification_listview);
		TextView eventNameTV = (TextView) root.findViewById(R.id.notification_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
		// initListView must run before the first fetch, because the response callback writes into
		// notificationList, adapter and listView.
		initListView();
		getNotificationList();
		
		return root;
	}
	
	/**
	 * Creates the backing list, wires it into the adapter and hooks a pull gesture to a fresh
	 * fetch.
	 */
	private void initListView(){
		notificationList = new ArrayList<Notification>();
		
		adapter = new NotificationAdapter(getActivity(), notificationList);
		listView.setAdapter(adapter);
		
		// Item presses are handled by each row's own click listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			}

		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getNotificationList();
			}
		});
	}
	
	/**
	 * Session key, member id and event id are read at call time, so each refresh uses the current
	 * session and event.
	 */
	private void getNotificationList(){
		OneConferenceAPIService.getNotificationList(NotificationFragment.this, new APIService.VolleyCallback(){

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson){
				// The cast relies on the list request always answering with a
				// GetNotificationListResponse.
				GetNotificationListResponse mGetNotificationListResponse = (GetNotificationListResponse) response;
				// Clearing first makes each response a full replacement: items the server no
				// longer returns disappear, and its order is kept as given.
				notificationList.clear();
				notificationList.addAll(mGetNotificationListResponse.notification_list);
				
				adapter.notifyDataSetChanged();
				// Marking everything read after every successful load means the badge resets
				// whenever this list is shown. The rows still show the read flags from this fetch,
				// so unread items keep full opacity until the next load.
				updateAllNotificationStatus();
				// Each callback branch except onRequestStart ends the refresh, so the spinner
				// never stays stuck after a pull.
				listView.onRefreshComplete();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				// On error the previous list stays on screen unchanged.
				alert(message);
				listView.onRefreshComplete();
			}

			@Override
			public void onRequestStart() {
				
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				listView.onRefreshComplete();
			
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}
	
	/**
	 * These values are compared with Notification.type both when drawing rows and on press; a type
	 * outside this set gets neither text nor a click action.
	 */
	public static final String KEY_GENERAL = "general";
	public static final String KEY_GENERAL_EVENT = "general_event";
	public static final String KEY_LIKE = "like";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_POST_MENTIONED = "post_mentioned";
	public static final String KEY_COMMENT_MENTIONED = "comment_mentioned";
	
	/**
	 * Sent after each successful list load; a success zeroes the unread count shown by
	 * MainActivity.
	 */
	private void updateAllNotificationStatus(){
		OneConferenceAPIService.updateAllNotificationStatus(NotificationFragment.this, new APIService.VolleyCallback(){

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson){
				((MainActivity)getActivity()).setNumNotification(0);
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				// On failure the badge keeps its previous count.
				alert(message);
			}

			@Override
			public void onRequestStart() {
				
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}
	
	/**
	 * The two general types open nothing. The four member-activity types all open the single post
	 * identified by relation_id.
	 */
	private void onNotificationPress(final Notification notification){
		// Types are tested with equals on notification.type, so a type matching none of the six
		// keys falls through and does nothing.
		if(notification.type.equals(KEY_GENERAL)){
			
		}else if(notification.type.equals(KEY_GENERAL_EVENT)){
			
		}else if(notification.type.equals(KEY_LIKE)){
			// The first argument is null, so the post is identified only by relation_id.
			Fragment mActivityFeedFragment = ActivityFeedPostFragment.newInstance(null, notification.relation_id);
			FragmentHelper.startChildFragment(getActivity(), mActivityFeedFragment);
		}else if(notification.type.equals(KEY_COMMENT)){
			Fragment mActivityFeedFragment = ActivityFeedPostFragment.newInstance(null, notification.relation_id);
			FragmentHelper.startChildFragment(getActivity(), mActivityFeedFragment);
		}else if(notification.type.equals(KEY_POST_MENTIONED)){
			Fragment mActivityFeedFragment = ActivityFeedPostFragment.newInstance(null, notification.relation_id);
			FragmentHelper.startChildFragment(getActivity(), mActivityFeedFragment);
		}else if(notification.type.equals(KEY_COMMENT_MENTIONED)){
			Fragment mActivityFeedFragment = ActivityFeedPostFragment.newInstance(null, notification.relation_id);
			FragmentHelper.startChildFragment(getActivity(), mActivityFeedFragment);
		}
	}
	
	/**
	 * Draws one row per entry in the shared list, looking entries up directly by position.
	 */
	public class NotificationAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Notification> notificationList;
		
        public NotificationAdapter(Context context, List<Notification> list) {
        	inflater=LayoutInflater.from(context);
        	notificationList = list;
        }

        @Override
        public int getCount() {
            // The row count tracks the shared list, so the notifyDataSetChanged call after a
            // refill is enough to redraw it.
            return notificationList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId are not used for binding; getView reads notificationList
            // itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows keep their old alpha and click listener, which is why both are set
            // again on every bind below.
            if( convertView == null ) {
                convertView = inflater.inflate(R.layout.member_notification_item, null);
            }
            
            final Notification notification = notificationList.get(position);
            
            ImageView image = (ImageView) convertView.findViewById(R.id.notification_item_pic);
            TextView titleTV = (TextView) convertView.findViewById(R.id.notification_item_title);
            TextView descTV = (TextView) convertView.findViewById(R.id.notification_item_description);
            TextView dateTV = (TextView) convertView.findViewById(R.id.notification_item_datetime);
            
            // Read notifications are dimmed to 40 % opacity; unread ones are reset to fully
            // opaque.
            if(notification.is_read){
            	convertView.setAlpha(0.4f);
            }else{
            	convertView.setAlpha(1f);
            }
            
            // The server timestamp is first shifted to local time in sdfFull form, and each branch
            // then reformats it to sdfFullDisplay.
            String localDateTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfFull,
          		  getActivity(),
          		  notification.date_time);
            
            // The two general types show a fixed title and the app icon. The four member types
            // show the sender's name and profile photo from member_info.
            if(notification.type.equals(KEY_GENERAL)){
            	
            	titleTV.setText(getString(R.string.notification_system_message));
            	descTV.setText(notification.message);
            	dateTV.setText(OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                		OneConferenceHelper.sdfFullDisplay,
                		localDateTime));
            	image.setImageResource(R.drawable.app_icon);
            	
            }else if(notification.type.equals(KEY_GENERAL_EVENT)){
            	String event_name = SPManager.loadEventName(getActivity());
            	
            	// Puts the stored event name into the event-message title template.
            	titleTV.setText(String.format(getString(R.string.notification_event_message), event_name));
                descTV.setText(notification.message);
                dateTV.setText(OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                		OneConferenceHelper.sdfFullDisplay,
                		localDateTime));
                image.setImageResource(R.drawable.app_icon);
                
            }else if(notification.type.equals(KEY_LIKE)){
            	
            	titleTV.setText(notification.member_info.name);
                descTV.setText(notification.message);
                dateTV.setText(OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                		OneConferenceHelper.sdfFullDisplay,
                		localDateTime));
                // The photo is loaded from the member's profile_image URL.
                UrlImageViewHelper.setUrlDrawable(image, notification.member_info.profile_image);
                
            }else if(notification.type.equals(KEY_COMMENT)){
            	
            	titleTV.setText(notification.member_info.name);
                descTV.setText(notification.message);
                dateTV.setText(OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                		OneConferenceHelper.sdfFullDisplay,
                		localDateTime));
                UrlImageViewHelper.setUrlDrawable(image, notification.member_info.profile_image);
                
            }else if(notification.type.equals(KEY_POST_MENTIONED)){
            	
            	titleTV.setText(notification.member_info.name);
                descTV.setText(notification.message);
                dateTV.setText(OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                		OneConferenceHelper.sdfFullDisplay,
                		localDateTime));
                UrlImageViewHelper.setUrlDrawable(image, notification.member_info.profile_image);
                
            }else if(notification.type.equals(KEY_COMMENT_MENTIONED)){
            	
            	titleTV.setText(notification.member_info.name);
                descTV.setText(notification.message);
                dateTV.setText(OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                		OneConferenceHelper.sdfFullDisplay,
                		localDateTime));
                UrlImageViewHelper.setUrlDrawable(image, notification.member_info.profile_image);
            }
            
            // A new listener is attached on each bind and captures this position's notification,
            // so a recycled row opens the notification it now shows.
            convertView.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					onNotificationPress(notification);
				}
            	
            });
            
            
            return convertView;
        }
    }


}
