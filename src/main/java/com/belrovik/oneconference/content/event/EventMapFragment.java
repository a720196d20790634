/*
 * Shows the venue map from the Meridian SDK and runs Meridian location tracking while the screen
 * is visible. onCreate builds a MeridianLocationManager around the listener field, and
 * onViewCreated places a MapFragment for Constants.mapKey into the map_content container. onStart
 * starts listening for location and onStop stops it. Each location update issues a fresh
 * current-location request, whose result callbacks do nothing.
 */
package com.belrovik.oneconference.content.event;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.arubanetworks.meridian.location.LocationRequest;
import com.arubanetworks.meridian.location.MeridianLocation;
import com.arubanetworks.meridian.location.MeridianLocationManager;
import com.arubanetworks.meridian.maps.MapFragment;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceFragment;
import com.belrovik.oneconference.helper.Constants;

public class EventMapFragment extends _AbstractOneConferenceFragment {
    String title;
    ImageView navi_back_button;
    private MeridianLocationManager locationHelper;
    private LocationRequest locationRequest;
    public static EventMapFragment newInstance() {
        EventMapFragment fragment = new EventMapFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
        // Field initialisers run before onCreate, so listener is already non-null here.
        // locationHelper must exist before onStart uses it.
        locationHelper = new MeridianLocationManager(getActivity(), Constants.appKey, listener);
    }

    private final MeridianLocationManager.LocationUpdateListener listener = new MeridianLocationManager.LocationUpdateListener() {

        @Override
        public void onLocationUpdate(MeridianLocation location) {
            // Each update replaces locationRequest with a new one-shot request, so only the latest
            // request stays referenced.
            locationRequest = LocationRequest.requestCurrentLocation(getActivity(), Constants.appKey, locationRequestListener);
        }

        @Override
        public void onLocationError(Throwable t) {
        }

        @Override
        public void onEnableGPSRequest() {
        }

        @Override
        public void onEnableWiFiRequest() {
        }

        @Override
        public void onEnableBluetoothRequest() {
        }
    };
    private LocationRequest.LocationRequestListener locationRequestListener = new LocationRequest.LocationRequestListener() {
        @Override
        public void onResult(MeridianLocation location) {

        }

        @Override
        public void onError(LocationRequest.ErrorType error) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.event_map_main, container, false);
        navi_back_button = (ImageView) vg.findViewById(R.id.navi_back_button);
        return vg;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navi_back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        new MapFragment();
        MapFragment newMapFragment = MapFragment.newInstance(Constants.mapKey);

        // Uses the activity's fragment manager, not the child manager, so the map replaces
        // whatever fragment currently sits in map_content.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.map_content, newMapFragment).commit();
    }

    @Override
    public void onStart() {
        // Register for location updates.
        locationHelper.startListeningForLocation();
        super.onStart();
    }

    @Override
    public void onStop() {
        // Stops the updates started in onStart, so location tracking ends whenever the screen is
        // no longer visible.
        locationHelper.stopListeningForLocation();
        super.onStop();
    }
}
