/*
 * Lists event PDFs in an expandable list whose group headers stay floating. onCreateView wraps a
 * PDFAdapter around pdfList and starts getPDFList, which refills that same list in place, notifies
 * the adapter and expands every group. The adapter groups PDFs by their local display date each
 * time getGroupCount runs, and the other adapter methods index that result. Tapping a row
 * downloads and opens the PDF behind a loading dialog, and group taps are consumed so the expanded
 * groups stay open.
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
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.PDF;
import com.belrovik.oneconference.object.apiresponse.GetPDFResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Always reports the event PDF sub-section and never a details page.
 */
public class MediaPDFFragment extends _AbstractMediaChildFragment {
	@Override
	protected int getSection() {
		return SUB_SECTION_EVENT_PDF;
	}
	@Override
	protected boolean isDetails() {
		return false;
	}
	public static Fragment newInstance() {
		MediaPDFFragment f = new MediaPDFFragment();
		Bundle b = new Bundle();
		f.setArguments(b);
		return f;
	}

	FloatingGroupExpandableListView listView;
	/**
	 * The same list instance the adapter holds, so clearing and refilling it updates the adapter
	 * without rebuilding it.
	 */
	List<PDF> pdfList;
	PDFAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.media_pdf_fragment, null);

		listView = (FloatingGroupExpandableListView) root.findViewById(R.id.media_pdf_listview);
		pdfList = new ArrayList<PDF>();
		adapter = new PDFAdapter(getActivity(), pdfList);
		WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter);
		listView.setAdapter(wrapperAdapter);

		// onGroupClick returns true, which marks group taps as handled so groups are never
		// collapsed by a tap.
		listView.setOnGroupClickListener(adapter);
		// The request starts only after the adapter is attached, so the response can refresh it
		// right away.
		getPDFList();
		return root;
	}

	private void getPDFList() {
		OneConferenceAPIService.getPDF(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetPDFResponse mGetPDFResponse = (GetPDFResponse) response;
				pdfList.clear();
				pdfList.addAll(mGetPDFResponse.pdf_list);
				adapter.notifyDataSetChanged();
				// The loop condition calls getGroupCount on each pass, rebuilding the groups every
				// time. With three PDFs on two local dates, groups 0 and 1 are expanded.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				// pdfList is cleared only on success, so an error leaves the earlier entries
				// listed.
				alert(message);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}

	public class PDFAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

		List<PDF> pdfList;

		/**
		 * Rebuilt by every getGroupCount call. getChildrenCount, getGroupView and getChildView
		 * index it, so they rely on getGroupCount having run since pdfList last changed.
		 */
		List<PDFGroup> pdfGroupList;

		LayoutInflater inflater;

		public PDFAdapter(Context context, List<PDF> list) {
			inflater = LayoutInflater.from(context);
			pdfList = list;
		}

		class PDFGroup {
			String dateStr;
			List<PDF> pdfList;

		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		// Rebuilds the groups on each call, grouping PDFs by their local display date
		@Override
		public int getGroupCount() {
			pdfGroupList = new ArrayList<PDFAdapter.PDFGroup>();
			for (PDF pdf : pdfList) {
				// The server date_time is first turned into a local sdfDate string and then
				// reformatted with the day. That display string is the group key, so PDFs at
				// different times on the same local day share a group.
				String localDateTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfDate, getActivity(), pdf.date_time);
				String formattedDate = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate, OneConferenceHelper.sdfDateDisplay_withday,
						localDateTime);
				boolean isAdded = false;

				// Groups keep first-seen order and are not sorted; for dates A, B, A the result is
				// A holding the first and third PDF, then B holding the second.
				for (PDFGroup group : pdfGroupList) {
					if (group.dateStr.equals(formattedDate)) {
						group.pdfList.add(pdf);
						isAdded = true;
						break;
					}
				}

				if (!isAdded) {
					PDFGroup newGroup = new PDFGroup();
					newGroup.dateStr = formattedDate;
					newGroup.pdfList = new ArrayList<PDF>();
					newGroup.pdfList.add(pdf);
					pdfGroupList.add(newGroup);
				}
			}

			return pdfGroupList.size();
		}

		@Override
		public int getChildrenCount(int groupId) {
			return pdfGroupList.get(groupId).pdfList.size();
		}

		/**
		 * Both return null because the views read pdfGroupList directly.
		 */
		@Override
		public Object getGroup(int groupId) {
			return null;
		}

		@Override
		public Object getChild(int groupId, int childId) {
			return null;
		}

		@Override
		public long getGroupId(int groupId) {
			// Ids are just positions, which is why hasStableIds returns false.
			return groupId;
		}

		@Override
		public long getChildId(int groupId, final int childId) {
			return childId;
		}

		@Override
		public View getGroupView(int groupId, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.media_list_header, parent, false);
			}
			TextView headerText = (TextView) convertView.findViewById(R.id.media_list_header_text);
			headerText.setText(pdfGroupList.get(groupId).dateStr);

			return convertView;
		}

		@Override
		public View getChildView(final int groupId, final int childId, boolean isLastChild, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.media_pdf_list_item, null);
			}
			final PDF pdf = pdfGroupList.get(groupId).pdfList.get(childId);
			TextView fileNameTV = (TextView) convertView.findViewById(R.id.pdf_item_name);
			TextView sizeTV = (TextView) convertView.findViewById(R.id.pdf_item_size);
			ImageView view = (ImageView) convertView.findViewById(R.id.pdf_item_download);
			fileNameTV.setText(pdf.title);
			sizeTV.setText(pdf.file_size);
			// A new listener is set on every bind, so a recycled row always opens the PDF it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The download runs only when IntentHelper.checkPermission returns true;
					// otherwise the tap does nothing here.
					if (IntentHelper.checkPermission(getActivity(), 17)) {

						// The download URL is built from the PDF's file_name through
						// APIService.getFileUrl.
						IntentHelper.downloadAndOpenPDF(getActivity(), APIService.getFileUrl(parent.getContext(), pdf.file_name),
								new APIService.DownloadFileCallback() {

							@Override
							public void onStart() {
								showLoadingDialog();
							}

							@Override
							public void onError() {
								// The callbacks can arrive after the fragment is detached, where
								// getString would throw, so the dialog and alert are touched only
								// while it is added.
								if (isAdded()) {
									alert(getString(R.string.network_error));
									closeLoadingDialog();
								}
							}

							@Override
							public void onSuccess(File pdfFile) {
								if (isAdded()) {
									closeLoadingDialog();
								}
							}
						});
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupId, int childId) {
			// Rows are not selectable because taps go to each row's own click listener.
			return false;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

			return true;
		}
	}
}
