/*
 * Shows the files of one pre-meeting category as an expandable list of photos, videos, and PDF,
 * PPT, DOC and XLS documents. onCreateView reads the title and category id from the arguments,
 * resets the six lists and starts six requests at once. Each callback refills its own list and
 * sets its key in progressMap: false when the request starts, and true on success, error or
 * session timeout. It then calls checkIsAllDone. Once every recorded key is true, initListAdapter
 * hands copies of the lists to PreMeetingDetailAdapter, expands every group and shows the empty
 * notice if all six lists are empty.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Documents;
import com.belrovik.oneconference.object.Photo;
import com.belrovik.oneconference.object.Video;
import com.belrovik.oneconference.object.apiresponse.GetPreMeetingDocResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreMeetingPhotoResponse;
import com.belrovik.oneconference.object.apiresponse.GetPreMeetingVideoResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreMeetingDetailFragment extends _AbstractOneConferenceParentFragment {
	/**
	 * Request ids used as progressMap keys; the last four also select the document type passed to
	 * getPreMeetingDocList.
	 */
	public static final int THREAD_GET_PHOTO_LIST = 1;
	public static final int THREAD_GET_VIDEO_LIST = 2;
	public static final int THREAD_GET_PDF_LIST = 3;
	public static final int THREAD_GET_PPT_LIST = 4;
	public static final int THREAD_GET_DOC_LIST = 5;
	public static final int THREAD_GET_XLS_LIST = 6;

	ExpandableListView listView;
	PreMeetingDetailAdapter adapter;

	TextView emptyListReminder;

	List<Photo> photoList;
	List<Video> videoList;
	List<Documents> pdfList;
	List<Documents> docList;
	List<Documents> pptList;
	List<Documents> xlsList;

	public String title;
	public String category_id;

	/**
	 * Maps each request id to its finished flag; a request has no entry until its onRequestStart
	 * or its first result has run.
	 */
	HashMap<Integer, Boolean> progressMap;

	TextView titleTV;
	TextView eventNameTV;

	/**
	 * onCreateView reads the arguments back under these same keys, so both sides must use matching
	 * names.
	 */
	public static Fragment newInstance(String title, String category_id) {
		PreMeetingDetailFragment f = new PreMeetingDetailFragment();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("category_id", category_id);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.pre_meeting_detail_fragment, null);

		listView = (ExpandableListView) root.findViewById(R.id.preMeeting_detail_listview);

		eventNameTV = (TextView) root.findViewById(R.id.preMeeting_detail_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

		emptyListReminder = (TextView) root.findViewById(R.id.preMeeting_detail_listview_empty);
		titleTV = (TextView) root.findViewById(R.id.preMeeting_detail_topbar_title);
		// parse argument and set to member var
		title = getArguments().getString("title");
		category_id = getArguments().getString("category_id");

		// A null or empty title keeps the text the layout sets.
		if (title != null && !title.isEmpty()) {
			titleTV.setText(title);
		}

		// The lists are created before the requests start because every callback clears and
		// refills them.
		photoList = new ArrayList<Photo>();
		videoList = new ArrayList<Video>();
		pdfList = new ArrayList<Documents>();
		docList = new ArrayList<Documents>();
		pptList = new ArrayList<Documents>();
		xlsList = new ArrayList<Documents>();
		progressMap = new HashMap<Integer, Boolean>();

		// The six requests run independently and their callbacks may arrive in any order;
		// progressMap decides when the list is built.
		getPreMeetingPhotoList();
		getPreMeetingVideoList();
		getPreMeetingDocList(THREAD_GET_PDF_LIST);
		getPreMeetingDocList(THREAD_GET_PPT_LIST);
		getPreMeetingDocList(THREAD_GET_DOC_LIST);
		getPreMeetingDocList(THREAD_GET_XLS_LIST);

		return root;
	}

	// builds the list only after every request has finished
	private void checkIsAllDone() {
		// Only keys already in the map are checked, so an empty map also goes straight to
		// initListAdapter. Whenever all recorded flags are true again, initListAdapter runs again
		// and replaces the adapter.
		for (Map.Entry<Integer, Boolean> entry : progressMap.entrySet()) {
			if (!entry.getValue())
				return;
		}
		initListAdapter();
	}

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_PRE_MEETING;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

	public void getPreMeetingPhotoList() {
		OneConferenceAPIService.getPreMeetingPhotoList(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetPreMeetingPhotoResponse mGetPreMeetingPhotoResponse = (GetPreMeetingPhotoResponse) response;
				// Clearing before addAll replaces any earlier result, so a repeated response does
				// not duplicate photos.
				photoList.clear();
				photoList.addAll(mGetPreMeetingPhotoResponse.meetingPhoto_list);

				progressMap.put(THREAD_GET_PHOTO_LIST, true);
				checkIsAllDone();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				// A failed request still counts as finished, so the other results are shown
				// without it.
				alert(message);
				progressMap.put(THREAD_GET_PHOTO_LIST, true);
				checkIsAllDone();
			}

			@Override
			public void onRequestStart() {
				// Registers the photo request as pending so that checkIsAllDone waits for it.
				progressMap.put(THREAD_GET_PHOTO_LIST, false);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
				progressMap.put(THREAD_GET_PHOTO_LIST, true);
				checkIsAllDone();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), category_id);
	}

	public void getPreMeetingVideoList() {
		OneConferenceAPIService.getPreMeetingVideoList(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetPreMeetingVideoResponse mGetPreMeetingVideoResponse = (GetPreMeetingVideoResponse) response;
				videoList.clear();
				videoList.addAll(mGetPreMeetingVideoResponse.meetingVideo_list);

				progressMap.put(THREAD_GET_VIDEO_LIST, true);
				checkIsAllDone();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
				progressMap.put(THREAD_GET_VIDEO_LIST, true);
				checkIsAllDone();
			}

			@Override
			public void onRequestStart() {
				progressMap.put(THREAD_GET_VIDEO_LIST, false);
				// The flag was just set to false, so this check returns at once.
				checkIsAllDone();
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				progressMap.put(THREAD_GET_VIDEO_LIST, true);
				checkIsAllDone();
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), category_id);
	}

	public void getPreMeetingDocList(final int type) {
		// Turns the request id into the type string sent with the request; an id outside the four
		// cases sends an empty string.
		String t = "";
		switch (type) {
		case THREAD_GET_PDF_LIST:
			t = "pdf";
			break;
		case THREAD_GET_PPT_LIST:
			t = "ppt";
			break;
		case THREAD_GET_DOC_LIST:
			t = "doc";
			break;
		case THREAD_GET_XLS_LIST:
			t = "xls";
			break;
		}

		final String request_type = t;

		OneConferenceAPIService.getPreMeetingDocList(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetPreMeetingDocResponse mGetPreMeetingDocResponse = (GetPreMeetingDocResponse) response;
				// Each branch marks its own flag and refills its own list; an unknown type changes
				// neither and only rechecks.
				switch (type) {
				case THREAD_GET_PDF_LIST:
					progressMap.put(THREAD_GET_PDF_LIST, true);
					pdfList.clear();
					pdfList.addAll(mGetPreMeetingDocResponse.meetingDoc_list);
					break;
				case THREAD_GET_PPT_LIST:
					progressMap.put(THREAD_GET_PPT_LIST, true);
					pptList.clear();
					pptList.addAll(mGetPreMeetingDocResponse.meetingDoc_list);
					break;
				case THREAD_GET_DOC_LIST:
					progressMap.put(THREAD_GET_DOC_LIST, true);
					docList.clear();
					docList.addAll(mGetPreMeetingDocResponse.meetingDoc_list);
					break;
				case THREAD_GET_XLS_LIST:
					progressMap.put(THREAD_GET_XLS_LIST, true);
					xlsList.clear();
					xlsList.addAll(mGetPreMeetingDocResponse.meetingDoc_list);
					break;
				}
				checkIsAllDone();
			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);

				// updateProgressMap marks this type as finished and runs checkIsAllDone.
				updateProgressMap(type, true);
			}

			@Override
			public void onRequestStart() {
				updateProgressMap(type, false);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
				updateProgressMap(type, true);
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), category_id, request_type);
	}

	/**
	 * Sets the flag for one document request and rechecks. Photo and video ids match no case and
	 * only trigger the check.
	 */
	private void updateProgressMap(int type, boolean status) {
		switch (type) {
		case THREAD_GET_PDF_LIST:
			progressMap.put(THREAD_GET_PDF_LIST, status);
			break;
		case THREAD_GET_PPT_LIST:
			progressMap.put(THREAD_GET_PPT_LIST, status);
			break;
		case THREAD_GET_DOC_LIST:
			progressMap.put(THREAD_GET_DOC_LIST, status);
			break;
		case THREAD_GET_XLS_LIST:
			progressMap.put(THREAD_GET_XLS_LIST, status);
			break;
		}
		checkIsAllDone();
	}

	private void initListAdapter() {
		// The adapter gets copies of the lists, so later refills by the callbacks do not change
		// what is shown until this method runs again.
		adapter = new PreMeetingDetailAdapter(getActivity(), new ArrayList<Photo>(photoList), new ArrayList<Video>(
				videoList), new ArrayList<Documents>(pdfList), new ArrayList<Documents>(pptList), new ArrayList<Documents>(
				docList), new ArrayList<Documents>(xlsList), new PreMeetingDetailAdapter.PreMeetingAdapterListener() {

			@Override
			public void onPhotoClick(int childPosition) {
				// The gallery receives its own copy of the photos and opens at the tapped
				// position.
				Fragment mMediaPhotoGalleryFragment = MediaPhotoGalleryFragment.newInstance(new ArrayList<Photo>(photoList),
						childPosition);
				FragmentHelper.startChildFragment(getActivity(), mMediaPhotoGalleryFragment);
			}

			@Override
			public void onVideoClick(int childPosition, final Video video) {
				if (IntentHelper.checkPermission(getActivity(), 23)) {
					IntentHelper.openVideoFromWeb(getActivity(), video.video);
				}
			}

			@Override
			public void onDocumentsClick(int childPosition, final Documents documents) {
				if (IntentHelper.checkPermission(getActivity(), 18)) {
					// The loading dialog covers the download. The error and success paths check
					// isAdded because getString and the dialog need the fragment to still be
					// attached when the download ends.
					IntentHelper.downloadAndOpenPDF(getActivity(), documents.file_name, new APIService.DownloadFileCallback() {

						@Override
						public void onStart() {
							showLoadingDialog();
						}

						@Override
						public void onError() {
							if (isAdded()) {
								alert(getString(R.string.network_error));
								closeLoadingDialog();
							}
						}

						@Override
						public void onSuccess(File file) {
							if (isAdded()) {
								closeLoadingDialog();
							}
						}
					});
				}
			}

		});
		listView.setAdapter(adapter);

		// Expands every group so that all files are visible without tapping the headers.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		// The notice is only made visible here and never hidden. For example, 0 photos, 0 videos
		// and no documents sum to 0 and show it.
		if (photoList.size() + videoList.size() + pdfList.size() + pptList.size() + docList.size() + xlsList.size() == 0) {
			emptyListReminder.setVisibility(View.VISIBLE);
		}

	}
}
