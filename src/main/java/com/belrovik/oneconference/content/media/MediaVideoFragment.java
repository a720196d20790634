/*
 * Lists conference videos in an expandable list grouped by local date; the headers float and every
 * group stays open. The isEvent argument from newInstance decides both which API call fills the
 * list and how each row's text is drawn: activity videos show decoded HTML content, and event
 * videos show their title. onCreateView creates an empty list shared with the adapter and then
 * starts the request. The response replaces the list contents in place, notifies the adapter and
 * expands every group. Each row's play button opens the video URL after a permission check.
 */
package com.belrovik.oneconference.content.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.HtmlTextView;
import com.belrovik.oneconference.object.Video;
import com.belrovik.oneconference.object.apiresponse.GetEventVideoResponse;
import com.belrovik.oneconference.object.apiresponse.GetVideoResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class MediaVideoFragment extends _AbstractMediaChildFragment {
    /**
     * Maps the isEvent argument to the event or activity video sub-section; the same value is
     * passed to the adapter to choose the row text.
     */
    @Override
    protected int getSection() {
        return (getArguments().getBoolean("isEvent")) ? SUB_SECTION_EVENT_VIDEO:SUB_SECTION_ACTIVITY_VIDEO;
    }

    /**
     * Marks the video list as a list screen rather than a details screen when the base class
     * reports to the parent.
     */
    @Override
    protected boolean isDetails() {
        return false;
    }


    /**
     * Stores isEvent as an argument so getSection and onCreateView can read it back later.
     */
    public static Fragment newInstance(boolean isEvent){
        MediaVideoFragment f = new MediaVideoFragment();
        Bundle b = new Bundle();
        b.putBoolean("isEvent", isEvent);
        f.setArguments(b);
        return f;
    }


    FloatingGroupExpandableListView listView;
    VideoAdapter adapter;
    /**
     * Created once in onCreateView and shared with the adapter, so loads must change its contents
     * rather than assign a new list.
     */
    List<Video> videoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.media_video_fragment, null);
        listView = (FloatingGroupExpandableListView) root.findViewById(R.id.media_video_listview);
        videoList = new ArrayList<>();
        adapter = new VideoAdapter(getActivity(), videoList, getSection());
        // FloatingGroupExpandableListView.setAdapter takes a WrapperExpandableListAdapter, so the
        // plain adapter is wrapped first.
        WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
        listView.setAdapter(wrapperAdapter);
        // The adapter consumes group clicks, so tapping a date header does not collapse its group.
        listView.setOnGroupClickListener(adapter);

        // Only one of the two requests runs per fragment, chosen by the same flag that getSection
        // uses.
        if(getArguments().getBoolean("isEvent")){
            getVideoEventList();
        }else
            getVideoActivityList();
        return root;
    }

    /**
     * Requests activity videos with the session key, member id and event id. Errors are shown as
     * an alert, and an expired session shows the login-expired prompt.
     */
    private void getVideoActivityList(){
        OneConferenceAPIService.getVideo(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetVideoResponse mGetVideoResponse = (GetVideoResponse) response;
                videoList.clear();
                // clear followed by addAll keeps the exact list object that the adapter reads
                // from.
                videoList.addAll(mGetVideoResponse.video_list);
                // Lets the list call getGroupCount again, which regroups the newly loaded videos.
                adapter.notifyDataSetChanged();
                // Expands every date group after each load, because header clicks are consumed and
                // could not open them.
                for(int i=0; i< adapter.getGroupCount(); i++){
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Same flow as getVideoActivityList, but it calls the event video endpoint and reads
     * eventVideo_list from a GetEventVideoResponse.
     */
    private void getVideoEventList(){
        OneConferenceAPIService.getEventVideo(this, new APIService.VolleyCallback() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetEventVideoResponse mGetVideoResponse = (GetEventVideoResponse) response;
                videoList.clear();
                videoList.addAll(mGetVideoResponse.eventVideo_list);
                adapter.notifyDataSetChanged();
                for(int i=0; i< adapter.getGroupCount(); i++){
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Groups the videos by displayed date for the expandable list and also serves as its group
     * click listener.
     */
    public class VideoAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

        LayoutInflater inflater;
        List<Video> videoList;
        /**
         * Filled only inside getGroupCount. getChildrenCount, getGroupView and getChildView read
         * it, so they depend on the list having asked for the group count first.
         */
        List<VideoGroup> videoGroupList;
        /**
         * Sub-section id that selects the row text in getChildView.
         */
        int section;

        public VideoAdapter(Context context, List<Video> list,int section) {
            inflater = LayoutInflater.from(context);
            videoList = list;
            this.section=section;
        }

        // Rebuilds the date groups from the current video list
        @Override
        public int getGroupCount() {
            videoGroupList = new ArrayList<>();
            for (Video video : videoList) {
                // Each date_time is converted to local time and then reformatted with the day
                // name; videos whose formatted strings are equal share a group.
                String localDateTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfDate, getActivity(), video.date_time);
                String formattedDate = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate,OneConferenceHelper.sdfDateDisplay_withday,localDateTime);
                boolean isAdded = false;
                // Groups keep the order of their first video: dates A, B, A give two groups, with
                // A holding two videos and B one.
                for(VideoGroup group:videoGroupList){
                    if(group.dateStr.equals(formattedDate)){
                        group.videoList.add(video);
                        isAdded=true;
                        break;
                    }
                }
                if(!isAdded){
                    VideoGroup newGroup = new VideoGroup();
                    newGroup.dateStr = formattedDate;
                    newGroup.videoList = new ArrayList<>();
                    newGroup.videoList.add(video);
                    videoGroupList.add(newGroup);
                }
            }
            return videoGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Size of that date group as of the last regrouping in getGroupCount.
            return videoGroupList.get(groupPosition).videoList.size();
        }

        /**
         * Rows are bound straight from videoGroupList, so no group or child objects are exposed.
         */
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        /**
         * Ids are plain positions, which matches hasStableIds returning false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled header view when one is given; only its text is rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.media_list_header, parent, false);
            }

            TextView headerText = (TextView) convertView.findViewById(R.id.media_list_header_text);
            headerText.setText(videoGroupList.get(groupPosition).dateStr);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.media_video_list_item, null);
            }
            // Final so the play button's click handler captures the video of this particular
            // binding.
            final Video video = videoGroupList.get(groupPosition).videoList.get(childPosition);
            ImageView thumbnail = (ImageView) convertView.findViewById(R.id.media_video_list_thumbnail);
            ImageView playBtn = (ImageView) convertView.findViewById(R.id.media_video_list_play);
            HtmlTextView contentTV = (HtmlTextView) convertView.findViewById(R.id.media_video_list_description);
            UrlImageViewHelper.setUrlDrawable(thumbnail, video.thumbnail);
            // The listener is replaced on each bind, so a recycled row never plays the video it
            // showed before.
            playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The video URL opens only when IntentHelper.checkPermission returns true.
                    if(IntentHelper.checkPermission(getActivity(),22))
                        IntentHelper.openVideoFromWeb(getActivity(), video.video);
                }
            });

            // Activity videos show their content decoded by OneConferenceHelper.decodeUTF8String
            // and rendered as HTML; event videos show the plain title.
            switch (section){
                case SUB_SECTION_ACTIVITY_VIDEO:
                    contentTV.setHtmlText(OneConferenceHelper.decodeUTF8String(video.content));
                    break;
                case SUB_SECTION_EVENT_VIDEO:
                    contentTV.setText(video.title);
                    break;
            }

            return convertView;
        }

        /**
         * Rows are not selectable, so playback starts only from the play button.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * Returning true consumes the click, so a header tap neither expands nor collapses its
         * group.
         */
        @Override
        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
            return true;
        }

        /**
         * One date header: the formatted date string and the videos that share it, in list order.
         */
        class VideoGroup {
            String dateStr;
            List<Video> videoList;
        }

    }


}
