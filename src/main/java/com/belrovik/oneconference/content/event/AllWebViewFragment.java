/*
 * Hosts a WebView that loads a caller-supplied URL and exposes a JavaScript bridge named
 * "androidClass" to the page. newInstance stores the URL and the optional push and question ids in
 * the arguments, and onCreate reads them back. onCreateView inflates the layout and finds the
 * WebView, and onViewCreated configures it and picks which bridge constructor to use. Through the
 * bridge the page reads the member id and question id, closes the screen, cancels a notification
 * once a question is answered, and stores or reads the event table number through SPManager.
 */
package com.belrovik.oneconference.content.event;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.belrovik.oneconference.MainActivity;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractFragment;
import com.belrovik.oneconference.helper.SPManager;

public class AllWebViewFragment extends _AbstractFragment {
    String url, question_id;
    /**
     * Holds -1 when the one-argument newInstance was used, because onCreate reads it with that
     * default.
     */
    int push_id;
    WebView wv;

    public static AllWebViewFragment newInstance(String url) {
        AllWebViewFragment fragment = new AllWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for a question tied to a notification: push_id is the notification id that
     * answeredQuestion later cancels.
     */
    public static AllWebViewFragment newInstance(String url, int push_id, String question_id) {
        AllWebViewFragment fragment = new AllWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("push_id", push_id);
        args.putString("question_id", question_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            // The -1 default marks "no notification", and answeredQuestion checks for that value
            // before cancelling.
            push_id = getArguments().getInt("push_id", -1);
            question_id = getArguments().getString("question_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.event_webview_fragment, container, false);
        findView(vg);
        return vg;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        final MyJavaScriptInterface jsInterface;
        // Only a non-null, non-empty question_id selects the four-argument bridge. For example,
        // newInstance(url) leaves question_id null, so the page gets the short bridge and
        // getQuestionId returns null.
        if (question_id != null && !question_id.equals("")) {
            // Both branches cast the host to MainActivity, so this fragment must be attached to
            // that activity.
            jsInterface = new MyJavaScriptInterface(getActivity(), ((MainActivity) getActivity()).getMyMemberInfo().id, push_id, question_id);
        } else {
            jsInterface = new MyJavaScriptInterface(getActivity(), ((MainActivity) getActivity()).getMyMemberInfo().id);
        }
        Log.d("MyApplication", ((MainActivity) getActivity()).getMyMemberInfo().id);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        // Lets scripts in pages loaded from file URLs make requests to any origin.
        wv.getSettings().setAllowUniversalAccessFromFileURLs(true);
        wv.setWebChromeClient(new WebChromeClient() {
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
        wv.loadUrl(url);
        wv.addJavascriptInterface(jsInterface, "androidClass");
    }

    private void findView(ViewGroup vg) {
        wv = (WebView) vg.findViewById(R.id.webview);
    }

    public class MyJavaScriptInterface {
        Context mContext;
        String id, question_id;
        int push_id;

        MyJavaScriptInterface(Context c, String id) {
            this.mContext = c;
            this.id = id;
        }

        MyJavaScriptInterface(Context c, String id, int push_id, String question_id) {
            this.mContext = c;
            this.id = id;
            this.push_id = push_id;
            this.question_id = question_id;
        }

        /**
         * Bridge methods are called on a WebView background thread, so the back navigation is
         * posted to the UI thread. mContext must be a MainActivity.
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

        @JavascriptInterface public String getQuestionId() { return question_id; }

        public void cancelNotification(Context ctx, int notifyId) {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
            nMgr.cancel(notifyId);
        }

        @JavascriptInterface public void answeredQuestion() {
            if (push_id != -1) {
                cancelNotification(mContext, push_id);
            }
        }

        @JavascriptInterface
        public void gotTable(String value) {
            // getActivity resolves to the enclosing fragment's method because this is a non-static
            // inner class. After saving, notification id 0 is cancelled and the stored value is
            // read back for the log.
            SPManager.saveEventTableNumber(getActivity(), value);
            cancelNotification(mContext, 0);
            Log.e("table Number", SPManager.getEventTableNumber(getActivity()));
        }

        @JavascriptInterface
        public String getTableFromNative() {
            return SPManager.getEventTableNumber(getActivity());
        }

    }
}
