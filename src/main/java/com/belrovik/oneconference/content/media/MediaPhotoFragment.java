/*
 * Shows a photo grid for either the activity or the event, chosen by the "isEvent" argument set in
 * newInstance. onCreateView attaches a PhotoAdapter over photoList and calls one of two fetchers,
 * each of which refills that list in place and notifies the adapter. Tapping a cell opens the
 * gallery with the whole list and the tapped position.
 */
package com.belrovik.oneconference.content.media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.Photo;
import com.belrovik.oneconference.object.apiresponse.GetEventPhotoResponse;
import com.belrovik.oneconference.object.apiresponse.GetPhotoResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;

public class MediaPhotoFragment extends _AbstractMediaChildFragment {
	@Override
	protected int getSection() {
		// These match the codes MediaFragment.changeSubSection uses for the event and
		// activity photo fragments.
		return getArguments().getBoolean("isEvent") ? SUB_SECTION_EVENT_PHOTO : SUB_SECTION_ACTIVITY_PHOTO;
	}
	@Override
	protected boolean isDetails() {
		return false;
	}
	public static Fragment newInstance(boolean isEvent) {
		MediaPhotoFragment f = new MediaPhotoFragment();
		Bundle b = new Bundle();
		// This is the only argument, and both getSection and onCreateView read it.
		b.putBoolean("isEvent", isEvent);
		f.setArguments(b);
		return f;
	}

	GridView gridView;
	/**
	 * Shared with the adapter and handed to the gallery on tap, so grid positions and gallery
	 * indexes line up.
	 */
	ArrayList<Photo> photoList;
	PhotoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.media_photo_fragment, null);
		gridView = (GridView) root.findViewById(R.id.media_photo_gridview);
		photoList = new ArrayList<Photo>();
		adapter = new PhotoAdapter(getActivity(), photoList);
		gridView.setAdapter(adapter);
		// One request is made each time the view is created.
		if (getArguments().getBoolean("isEvent")) getPhotoEventList();
		else getPhotoActivityList();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Fragment mMediaPhotoGalleryFragment = MediaPhotoGalleryFragment.newInstance(photoList, position);
				FragmentHelper.startChildFragment(getActivity(), mMediaPhotoGalleryFragment);
			}
		});
		return root;
	}

	/**
	 * Both fetchers send the session key, member id and event id; they differ only in the API call
	 * and the response field copied.
	 */
	private void getPhotoActivityList() {
		OneConferenceAPIService.getPhoto(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetPhotoResponse mGetPhotoResponse = (GetPhotoResponse) response;
				photoList.clear();
				photoList.addAll(mGetPhotoResponse.photo_list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				// The grid keeps whatever photos it already showed, since the list is replaced
				// only on success.
				alert(message);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}

	private void getPhotoEventList() {
		OneConferenceAPIService.getEventPhoto(this, new APIService.VolleyCallback() {

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetEventPhotoResponse mGetEventPhotoResponse = (GetEventPhotoResponse) response;
				photoList.clear();
				// Event photos come from eventPhoto_list rather than photo_list.
				photoList.addAll(mGetEventPhotoResponse.eventPhoto_list);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onError(String systemMessage, String message, int code) {
				alert(message);
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int code) {
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}
}
