/*
 * Shows the event information page, a bundled asset loaded into a WebView, under a header that
 * carries the event title, and wires the header and tab buttons to navigation. onCreate reads the
 * title from the arguments, and onCreateView inflates the layout and caches its views in findView.
 * onViewCreated then sets the title, attaches click listeners, configures the WebView and exposes
 * a JavaScript bridge named "androidClass". The Discover button opens EventMapFragment and the
 * points tab opens EventPointsFragment, both through FragmentHelper.startChildFragment. The bridge
 * gives the page the member id, a way to close the screen, and read and write access to the event
 * table number stored by SPManager.
 */
package com.belrovik.oneconference.content.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.MainActivity;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.SPManager;

public class EventMainFragment extends _AbstractOneConferenceFragment {

    String title;
    WebView webView;
    Button btn_discover;
    LinearLayout btn_change_to_event, btn_change_to_points;
    ImageView navi_menu_button, navi_back_button;
    ImageView btn_scan_qr_code;
    TextView activityfeed_title_eventName;
    public static EventMainFragment newInstance(String title) {
        EventMainFragment fragment = new EventMainFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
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
    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // title must be non-null here, so the fragment has to be created through newInstance.
        // Titles longer than 20 characters are cut: a 25-character title shows its first 20
        // characters followed by "...", while a 20-character title is shown whole.
        if (title.length() > 20) {
            activityfeed_title_eventName.setText(title.substring(0,20) + "...");
        } else {
            activityfeed_title_eventName.setText(title);
        }
        // findView must already have run, since the listeners are set on the cached views.
        setOnClickListener();
        // The host is cast to MainActivity to read the member id that the page later fetches
        // through getId.
        final MyJavaScriptInterface jsInterface = new MyJavaScriptInterface(getActivity(), ((MainActivity) getActivity()).getMyMemberInfo().id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This static switch applies to every WebView in the app process and lets desktop
            // browser tools inspect the page. The method exists only from KitKat onward, which is
            // why it is guarded.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId());
                // Returning true marks the console message as handled, so the log line above is
                // its only record.
                return true;
            }
        });
        // The page is a bundled asset, which is why file-URL access to other origins is enabled
        // above.
        webView.loadUrl("file:///android_asset/event_info.html");
        webView.addJavascriptInterface(jsInterface, "androidClass");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("eventMain", "onResume");
    }

    private void findView(ViewGroup vg) {
        webView = (WebView) vg.findViewById(R.id.event_webview);
        navi_menu_button = (ImageView) vg.findViewById(R.id.navi_menu_button);
        navi_back_button = (ImageView) vg.findViewById(R.id.navi_back_button);
        btn_scan_qr_code = (ImageView) vg.findViewById(R.id.btn_scan_qr_code);
        btn_discover = (Button) vg.findViewById(R.id.btn_discover);
        btn_change_to_event = (LinearLayout) vg.findViewById(R.id.btn_change_to_event);
        btn_change_to_points = (LinearLayout) vg.findViewById(R.id.btn_change_to_points);
        activityfeed_title_eventName = (TextView) vg.findViewById(R.id.activityfeed_title_eventName);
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
                // Discover opens the venue map screen through FragmentHelper.
                Fragment mEventMapFragment = EventMapFragment.newInstance();
                FragmentHelper.startChildFragment(getActivity(), mEventMapFragment);
            }
        });

        btn_change_to_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btn_change_to_points.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The points tab receives the full title, and EventPointsFragment truncates it the
                // same way.
                Fragment mEventPointFragment = EventPointsFragment.newInstance(title);
                FragmentHelper.startChildFragment(getActivity(), mEventPointFragment);
            }
        });
    }

    public class MyJavaScriptInterface {
        Context mContext;
        String id;
        MyJavaScriptInterface(Context c, String id) {
            this.mContext = c;
            this.id = id;
        }
        /**
         * Bridge calls arrive on a WebView background thread, so the back navigation is posted to
         * the UI thread. mContext must be the MainActivity host.
         */
        @JavascriptInterface
        public void closeWindow() {
            ((MainActivity) mContext).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((MainActivity) mContext).onBackPressed();
                }
            });

        }

        @JavascriptInterface public String getId() { return id; }

        @JavascriptInterface
        public void gotTable(String value) {
            // Unlike the bridge in AllWebViewFragment, this one stores the table number without
            // cancelling any notification. getActivity resolves to the enclosing fragment.
            SPManager.saveEventTableNumber(getActivity(), value);
            Log.e("table Number", SPManager.getEventTableNumber(getActivity()));
        }

        @JavascriptInterface
        public String getTableFromNative() {
            return SPManager.getEventTableNumber(getActivity());
        }

    }
}
