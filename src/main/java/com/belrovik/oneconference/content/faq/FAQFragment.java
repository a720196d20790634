/*
 * Shows the event's FAQ as a list of question and answer rows. onCreateView inflates the layout,
 * logs the screen view and shows the stored event name. It then builds an empty list and adapter,
 * and after that issues one API request. The response callback refills that same list and tells
 * the adapter to redraw. The fragment and its adapter share one List object, so initListView must
 * run before getFAQ: the callback clears and fills a list that must already exist. A session
 * timeout shows the login-expired prompt, and any other error shows the server's message.
 */
package com.belrovik.oneconference.content.faq;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;
import com.belrovik.oneconference.object.FAQ;
import com.belrovik.oneconference.object.apiresponse.GetFAQResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class FAQFragment extends _AbstractOneConferenceParentFragment {
	
	ListView listView;
	FAQAdapter adapter;
	List<FAQ> faqList;

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_FAQ;
	}

	/**
	 * An empty argument Bundle is attached, so the fragment carries no per-instance parameters.
	 */
	public static Fragment newInstance() {
		FAQFragment f = new FAQFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected boolean isDetailPage() {
		return false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.faq_fragment, null);
		
		GALogger.logScreenName(getActivity(), "FAQ");
		
		TextView eventNameTV = (TextView)root.findViewById(R.id.faq_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
		listView = (ListView)root.findViewById(R.id.faq_listview);

        // Runs before getFAQ because the response callback writes into the faqList and adapter
        // created here.
        initListView();
		getFAQ();
		return root;
	}

    private void initListView() {
        faqList = new ArrayList<FAQ>();
        adapter = new FAQAdapter(getActivity(), faqList);
        listView.setAdapter(adapter);
    }

    private void getFAQ() {
        // The session key, member id and event id come from the parent fragment and are passed
        // after the callback.
        OneConferenceAPIService.getFAQ(this, new APIService.VolleyCallback() {

            @Override
            public void onSessionTimeOut(String systemMessage, String message,
                    int code) {
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetFAQResponse mGetFAQResponse = (GetFAQResponse) response;

                // Clearing before adding replaces the rows rather than appending, so a repeated
                // response never duplicates entries.
                faqList.clear();
                faqList.addAll(mGetFAQResponse.faq_list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    public class FAQAdapter extends BaseAdapter {
        LayoutInflater inflater;
        /**
         * This is the same list instance the fragment fills, not a copy, which is why clear,
         * addAll and notifyDataSetChanged in the fragment are enough to update the rows.
         */
        List<FAQ> faqList;

        public FAQAdapter(Context context, List<FAQ> list) {
            inflater = LayoutInflater.from(context);
            faqList = list;
        }

        @Override
        public int getCount() {
            return faqList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and both fields are rebound below, so no
            // earlier question or answer stays visible.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.faq_list_item, null);
            }
            final FAQ faq = faqList.get(position);
            View v = convertView;
            TextView questionTV = (TextView)v.findViewById(R.id.faq_item_question);
            OneConferenceWebView answerWebView = (OneConferenceWebView)v.findViewById(R.id.faq_item_answer);

            questionTV.setText(faq.question);
            // The answer text is rendered through the custom web view rather than as plain text.
            answerWebView.loadLocalHtml(faq.answer);
            return v;
        }
    }
}
