/*
 * Shows an expo's floors as a scrolling list. The factory stores a title and expo id in the
 * arguments, and onCreateView fills the header from them and from the saved event name, then
 * requests the expo detail. The response callback replaces the contents of the floor list that the
 * adapter also holds, then tells the adapter to redraw. Each row shows a floor's title, subtitle
 * and blurred background image, and tapping a row opens that floor's detail screen as a child
 * fragment.
 */
package com.belrovik.oneconference.content.miniExpo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Floor;
import com.belrovik.oneconference.object.apiresponse.GetExpoDetailResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class MiniExpoFragment extends _AbstractOneConferenceParentFragment {

    TextView titleTV;
    ListView FloorListView;
    MiniExpoFloorAdapter FloorAdapter;
    /**
     * Created once in onCreateView and handed to the adapter by reference, so getExpoDetail can
     * change it in place and the adapter sees the new floors after notifyDataSetChanged.
     */
    List<Floor> FloorList;

    @Override
    protected int getSectionForUpdateUI() {
        return 0;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /**
     * The arguments are read back under the keys "title" and "expo_id" in onCreateView; if the
     * expo id is null, no request is sent and the list stays empty.
     */
    public static Fragment newInstance(String title, String expo_id) {
        MiniExpoFragment f = new MiniExpoFragment();

        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("expo_id", expo_id);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	/* Inflate your layout. */
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.mini_expo_fragment, null);

        GALogger.logScreenName(getActivity(), "Expo");

        titleTV = (TextView) root.findViewById(R.id.mini_expo_title);

        // An absent or empty title leaves whatever text the layout gives the view.
        String title = getArguments().getString("title", null);
        if (title != null && !title.isEmpty()) {
            titleTV.setText(title);
        }

        // A title that wraps is left-aligned and allowed to take the full width
        titleTV.post(new Runnable() {
            // Posted so it runs after layout, when getLineCount reflects the real wrapping; before
            // layout the count is still 0 and the check would never pass.
            public void run() {
                if (titleTV.getLineCount() > 1) {
                    titleTV.setGravity(Gravity.LEFT);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleTV.getLayoutParams();
                    // An anchor of 0 clears the LEFT_OF rule, so the title is no longer stopped by
                    // a sibling view and can span the row.
                    params.addRule(RelativeLayout.LEFT_OF, 0);
                    titleTV.setLayoutParams(params);
                    titleTV.requestLayout();
                }
            }
        });

        TextView eventNameTV = (TextView) root.findViewById(R.id.mini_expo_title_eventName);
        eventNameTV.setText(SPManager.loadEventName(getActivity()));

    	/* Find the items and assign to the class variables. */
        FloorListView = (ListView) root.findViewById(R.id.mini_expo_floor_listView);

    	/* Inject the items. */
        this.FloorList = new ArrayList<Floor>();

        // Receives the same list instance, not a copy, which is what lets the response callback
        // update the rows.
        this.FloorAdapter = new MiniExpoFloorAdapter(getActivity(), FloorList);

        FloorListView.setAdapter(this.FloorAdapter);

        String expo_id = getArguments().getString("expo_id", null);
        if (expo_id != null) {
            getExpoDetail(expo_id);
        }

		/* Return statement. */
        return root;
    }

    /**
     * Sends the session key, member id and event id from the base fragment along with the expo id;
     * results arrive only through the callback below.
     */
    private void getExpoDetail(String expo_id) {
        OneConferenceAPIService.getExpoDetail(
                this,
                new APIService.VolleyCallback() {

                    @Override
                    public void onResponse(
                            OneConferenceResponse response,
                            String resultJson) {
                        // The cast assumes the service answers this request with a
                        // GetExpoDetailResponse.
                        GetExpoDetailResponse mGetExpoDetailResponse = (GetExpoDetailResponse) response;

                        // Clearing before adding replaces the list, so a repeated response shows
                        // each floor once instead of appending duplicates.
                        FloorList.clear();
                        FloorList.addAll(mGetExpoDetailResponse.expo.floor);
                        FloorAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(String systemMessage,
                                        String message, int code) {
                        // An error only shows the message, and any floors already in the list stay
                        // visible.
                        alert(message);
                    }

                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onSessionTimeOut(String systemMessage,
                                                 String message, int code) {
                        // An expired session goes to the login-expired prompt instead of a plain
                        // alert.
                        showLoginExpired();
                    }
                },
                getSessionKey(),
                getMyMemberInfo().id,
                getEventID(),
                expo_id);
    }

    /**
     * Declared as an inner class so getView can call the enclosing fragment's getActivity and
     * getResources.
     */
    public class MiniExpoFloorAdapter extends BaseAdapter {
        Context context;
        List<Floor> FloorList;

        public MiniExpoFloorAdapter(Context context, List<Floor> FloorList) {
            this.context = context;
            this.FloorList = FloorList;
        }

        @Override
        public int getCount() {
            return FloorList.size();
        }

        /**
         * Rows read floors from FloorList by position, so getItem returning null and every id
         * being 0 do not affect what is shown.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused as is, and every field below is set again so no data from
            // its old position remains.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.mini_expo_fragment_item, parent, false);
            }

            ImageView backgroundImage = (ImageView) convertView.findViewById(R.id.mini_expo_item_background);
            ImageView backgroundFilter = (ImageView) convertView.findViewById(R.id.mini_expo_item_background_filter);

            TextView title = (TextView) convertView.findViewById(R.id.mini_expo_item_title);

            TextView description = (TextView) convertView.findViewById(R.id.mini_expo_item_description);

            DisplayMetrics displaymetrics = new DisplayMetrics();

            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            // Read again on each bind; for example, a 1920 px screen gives rows 576 px high.
            int height = displaymetrics.heightPixels;

            // Each floor row takes 30% of the screen height
            convertView.getLayoutParams().height = (int) (height * 0.3);

            // Final so the click listener captures the floor for this binding.
            final Floor floor = FloorList.get(position);

            title.setText(floor.title);
            description.setText(floor.sub_title);

            UrlImageViewHelper.setUrlDrawable(backgroundImage,
                    floor.background,
                    new UrlImageViewCallback() {
                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap,
                                             String url, boolean loadedFromCache) {

                            // The downloaded bitmap is swapped for a blurred copy before it is
                            // displayed, so the row never keeps the sharp image once loading
                            // finishes.
                            Bitmap blurredBitmap = OneConferenceHelper.blurImage(loadedBitmap, getActivity(), 5.0F);

                            imageView.setImageDrawable(new BitmapDrawable(getResources(),blurredBitmap));
                        }
                    });

            // The listener is replaced on every bind, so a recycled row opens the floor now at its
            // position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment mMiniExpoFloorDetailFragment = MiniExpoFloorDetailFragment.newInstance(floor);

                    FragmentHelper.startChildFragment(
                            getActivity(),
                            mMiniExpoFloorDetailFragment);
                }
            });

            return convertView;
        }
    }

}
