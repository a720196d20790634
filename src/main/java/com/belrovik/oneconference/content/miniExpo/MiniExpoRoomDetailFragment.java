/*
 * Shows the details of one room. The factory stores a RoomDetail as a serializable argument.
 * onCreateView binds the header views and, when a room was passed, fills them through
 * putRoomDetail. The event name in the header comes from saved preferences, not from the room.
 */
package com.belrovik.oneconference.content.miniExpo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.object.RoomDetail;

public class MiniExpoRoomDetailFragment extends _AbstractOneConferenceParentFragment {

    TextView eventNameTV, titleTV, room_detail_heading, room_detail_description;
    ImageView room_detail_image;

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * The room has to be Serializable to go into the Bundle; onCreateView reads it back under the
     * key "room".
     */
    public static Fragment newInstance(RoomDetail room) {
        MiniExpoRoomDetailFragment f = new MiniExpoRoomDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("room", room);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	/* Inflate your layout. */
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mini_expo_room_detail_fragment, null);

        titleTV = (TextView) root.findViewById(R.id.mini_expo_room_detail_title);
        eventNameTV = (TextView) root.findViewById(R.id.mini_expo_room_detail_title_eventName);
        room_detail_image = (ImageView) root.findViewById(R.id.mini_expo_room_detial_image);
        room_detail_heading = (TextView) root.findViewById(R.id.mini_expo_room_detail_heading);
        room_detail_description = (TextView) root.findViewById(R.id.mini_expo_room_detail_description);

        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        RoomDetail room = (RoomDetail) getArguments().getSerializable("room");

        // Without a room, the views keep the defaults from the layout.
        if (room != null) {
            putRoomDetail(room);
        }

        return root;
    }

    /**
     * Writes straight into the view fields, so it only works after onCreateView has assigned them.
     * The room title goes into both the header and the heading, and UrlImageViewHelper fetches the
     * image from the room's URL into the image view.
     */
    public void putRoomDetail(RoomDetail room) {
        titleTV.setText(room.title);
        room_detail_heading.setText(room.title);
        room_detail_description.setText(room.detail);
        UrlImageViewHelper.setUrlDrawable(room_detail_image, room.image);
    }

}
