// Mini expo floor page: the floor's title, its floor plan and its rooms.
package com.belrovik.oneconference.content.miniExpo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.object.Floor;
import com.belrovik.oneconference.object.RoomDetail;

/**
 * Shows one floor, taken from the "floor" argument that MiniExpoFragment already fetched: title,
 * floor plan image and one row per room of floor.detail. Tapping a room opens its detail page as a
 * child fragment.
 */
public class MiniExpoFloorDetailFragment extends _AbstractOneConferenceParentFragment {

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * The floor, with its rooms, travels as a Serializable in the arguments bundle.
     */
    public static Fragment newInstance(Floor floor) {
        MiniExpoFloorDetailFragment f = new MiniExpoFloorDetailFragment();
        Bundle b = new Bundle();
        b.putSerializable("floor", floor);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mini_expo_floor_detail_fragment, null);

        GALogger.logScreenName(getActivity(), "Expo");

        TextView titleTV = (TextView) root.findViewById(R.id.mini_expo_floor_detail_title);
        TextView eventNameTV = (TextView) root.findViewById(R.id.mini_expo_floor_detail_title_eventName);
        ImageView floorPlanIV = (ImageView) root.findViewById(R.id.mini_expo_floor_detail_floor_plan);
        LinearLayout roomLayout = (LinearLayout) root.findViewById(R.id.mini_expo_floor_detail_rooms);

        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        Floor floor = (Floor) getArguments().getSerializable("floor");

        // Without a floor the views keep their layout defaults.
        if (floor != null) {
            titleTV.setText(floor.title);

            // A floor without a plan shows no empty image box.
            if (floor.floor_plan != null && !floor.floor_plan.isEmpty()) {
                UrlImageViewHelper.setUrlDrawable(floorPlanIV, floor.floor_plan);
            } else {
                floorPlanIV.setVisibility(View.GONE);
            }

            if (floor.detail != null) {
                for (final RoomDetail room : floor.detail) {
                    View row = inflater.inflate(R.layout.mini_expo_floor_detail_item, roomLayout, false);
                    ((TextView) row.findViewById(R.id.mini_expo_floor_detail_item_title)).setText(room.title);
                    ((TextView) row.findViewById(R.id.mini_expo_floor_detail_item_room)).setText(room.room);
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment mMiniExpoRoomDetailFragment = MiniExpoRoomDetailFragment.newInstance(room);
                            FragmentHelper.startChildFragment(getActivity(), mMiniExpoRoomDetailFragment);
                        }
                    });
                    roomLayout.addView(row);
                }
            }
        }

        return root;
    }

}
