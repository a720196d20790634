/*
 * Shows the points ranking page in a WebView, reusing the event screen layout with its points
 * section made visible. onCreate reads the title, and onCreateView inflates event_fragment_main
 * and caches the views. onViewCreated sets the truncated title, attaches listeners, switches the
 * layout to points mode and loads ranking.html. The page reloads each time the fragment is shown
 * again, and the event tab returns to the previous screen through a back press. Unlike
 * EventMainFragment, this fragment adds no JavaScript bridge.
 */
package com.belrovik.oneconference.content.event;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceFragment;
import com.belrovik.oneconference.helper.FragmentHelper;

public class EventPointsFragment extends _AbstractOneConferenceFragment {
    String title;
    WebView webView;

    Button btn_discover;
    LinearLayout btn_change_to_event, btn_change_to_points;
    ImageView navi_menu_button, navi_back_button;
    ImageView btn_scan_qr_code;
    TextView activityfeed_title_eventName;
    View showed_points, showed_event;

    /**
     * Called from EventMainFragment's points tab with the event title.
     */
    public static EventPointsFragment newInstance(String title) {
        EventPointsFragment fragment = new EventPointsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        args.putString("title", title);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.event_fragment_main, null);
        findView(root);
        return root;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title must be non-null. As in EventMainFragment, a title over 20 characters is cut to
        // its first 20 plus "...", so a 23-character title shows 20 characters and the ellipsis.
        if (title.length() > 20) {
            activityfeed_title_eventName.setText(title.substring(0,20) + "...");
        } else {
            activityfeed_title_eventName.setText(title);
        }
        setOnClickListener();
        // Must follow findView, since it changes the visibility of the cached views.
        initPointsFragmentView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                return true;
            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.loadUrl("file:///android_asset/ranking.html");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Refreshes the ranking whenever a hide/show transaction makes this fragment visible
            // again. The first display is loaded in onViewCreated, not here.
            webView.loadUrl("file:///android_asset/ranking.html");
        }
    }

    private void setOnClickListener() {
        navi_menu_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("test", "navi_menu_button");
                openMenu();
            }
        });
        navi_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("test", "navi_back_button");
                getActivity().onBackPressed();
            }
        });

        btn_discover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment mEventMapFragment = EventMapFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), mEventMapFragment);
            }
        });

        btn_change_to_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event tab goes back rather than opening a new EventMainFragment, because in
                // the code shown this screen is opened from EventMainFragment's points tab.
                getActivity().onBackPressed();
            }
        });
        btn_change_to_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


    }

    /**
     * Switches the shared layout into points mode: the points section is shown, while the Discover
     * button and the event section are set to GONE so they take no space.
     */
    private void initPointsFragmentView() {
        showed_points.setVisibility(View.VISIBLE);
        btn_discover.setVisibility(View.GONE);
        showed_event.setVisibility(View.GONE);
    }

    private void findView(ViewGroup vg) {
        webView = (WebView) vg.findViewById(R.id.event_webview);
        navi_menu_button = (ImageView) vg.findViewById(R.id.navi_menu_button);
        navi_back_button = (ImageView) vg.findViewById(R.id.navi_back_button);
        btn_scan_qr_code = (ImageView) vg.findViewById(R.id.btn_scan_qr_code);
        btn_discover = (Button) vg.findViewById(R.id.btn_discover);
        btn_change_to_event = (LinearLayout) vg.findViewById(R.id.btn_change_to_event);
        btn_change_to_points = (LinearLayout) vg.findViewById(R.id.btn_change_to_points);
        // Only this fragment looks up these two sections, while EventMainFragment leaves them at
        // the layout's own visibility.
        showed_points = vg.findViewById(R.id.showed_points);
        showed_event = vg.findViewById(R.id.showed_event);
        activityfeed_title_eventName = (TextView) vg.findViewById(R.id.activityfeed_title_eventName);
    }
}
