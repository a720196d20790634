/*
 * Lists the polls for the current event and member, fetched once when the view is created, and
 * when a row is tapped asks the parent survey fragment to open that poll. The adapter and the
 * fragment share one list object, so the fetch callback refills it in place and then notifies the
 * adapter.
 */
package com.belrovik.oneconference.content.survey;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.GALogger;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Polling;
import com.belrovik.oneconference.object.apiresponse.GetPollingListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.List;

public class SurveyPollingFragment extends _AbstractSurveyChildFragment {
	
	PollingAdapter adapter;
	ListView listView;
	
	/**
	 * Same instance the adapter reads; clear and addAll keep it shared, while assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	List<Polling> pollingList;

	@Override
	protected int getSection() {
		return SUB_SECTION_POLLING;
	}

	@Override
	protected boolean isDetails() {
		return false;
	}

	public static Fragment newInstance() {
		SurveyPollingFragment fragment = new SurveyPollingFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.survey_polling_fragment, null);
		
		GALogger.logScreenName(getActivity(), "Polling");
		
		listView = (ListView) root.findViewById(R.id.survey_polling_listview);
		
		pollingList = new ArrayList<Polling>();
		
		adapter = new PollingAdapter(getActivity(), pollingList);
		listView.setAdapter(adapter);
		// Reads the tapped poll from pollingList directly, because the adapter's getItem returns
		// null; the parent fragment must be a SurveyFragment or the cast fails.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((SurveyFragment) getParentFragment()).changeSubSection(
						getSection(), true, pollingList.get(position), null);
			}
		});
		
		// The list stays empty until this request's response arrives.
		getPollingList();
		
		return root;
	}
	
	private void getPollingList(){
		OneConferenceAPIService.getPollingList(this, new APIService.VolleyCallback() {
			@Override
			public void onResponse(OneConferenceResponse response,
					String resultJson) {
				GetPollingListResponse mGetPollingListResponse = (GetPollingListResponse) response;
				
				// Replaces rather than appends to the previous contents, so a repeated load does
				// not duplicate rows.
				pollingList.clear();
				pollingList.addAll(mGetPollingListResponse.polling_list);
				Log("pollingList.size(): " + pollingList.size());
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onSessionTimeOut(String systemMessage, String message,
					int code) {
				showLoginExpired();
			}
			
			@Override
			public void onRequestStart() {
			}
			
			// An error leaves the current list unchanged and only shows the message.
			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}
	
	/**
	 * Adapter over the shared poll list; each row shows the question and the poll's start and end
	 * times converted to local time.
	 */
	public class PollingAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<Polling> list;

		public PollingAdapter(Context context, List<Polling> list) {
			inflater = LayoutInflater.from(context);
			this.list = list;
		}

		@Override
		public int getCount() {
			Log("list.size(): " + list.size());
			return list.size();
		}

		/**
		 * Returns null and 0 for every position; the click handler reads pollingList instead.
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

			// Reuses a recycled row when one is given; the two text views are looked up again on
			// each call.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.survey_polling_list_item, null);
			}

			TextView timeTV = (TextView) convertView
					.findViewById(R.id.polling_list_item_time);
			TextView questionTV = (TextView) convertView
					.findViewById(R.id.polling_list_item_question);

			Polling polling = list.get(position);
			
			questionTV.setText(polling.question);
			
			// Same conversion as the details screen: shifted to local time in the full pattern,
			// then reformatted into the display pattern.
			String localStartTime = OneConferenceHelper
					.convertToLocalTime(OneConferenceHelper.sdfFull,
							getActivity(), polling.start_date_polling);
			String localEndTime = OneConferenceHelper.convertToLocalTime(
					OneConferenceHelper.sdfFull, getActivity(),
					polling.end_date_polling);
			String startTime = OneConferenceHelper.convertDateTime(
					OneConferenceHelper.sdfFull,
					OneConferenceHelper.sdfFullDisplay, localStartTime);
			String endTime = OneConferenceHelper.convertDateTime(
					OneConferenceHelper.sdfFull,
					OneConferenceHelper.sdfFullDisplay, localEndTime);
			timeTV.setText(startTime + " - " + endTime);
			
			return convertView;
		}
	}
}
