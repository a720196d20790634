/*
 * Shows an agenda item's speakers, Q&A entries and downloadable files as collapsible sections of
 * an expandable list, and forwards taps on entries to a listener. getGroupCount decides which
 * sections exist and caches their order in groupTypeList. getChildrenCount, getGroupView and
 * getChildView then map a group position back to its section through that cached list, so they
 * rely on the count having been taken first. Download entries are split by file_type into video,
 * photo and document rows, and each row passes the data it needs to the matching listener
 * callback.
 */
package com.belrovik.oneconference.content.agenda;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.view.HtmlTextView;
import com.belrovik.oneconference.helper.view.OneConferenceWebView;
import com.belrovik.oneconference.object.AgendaDetail;
import com.belrovik.oneconference.object.FAQ;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.PDF;
import com.belrovik.oneconference.object.Photo;
import com.belrovik.oneconference.object.Video;

import java.util.ArrayList;
import java.util.List;

public class AgendaDetailsExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Arbitrary distinct keys that tag each section in groupTypeList; only their difference
	 * matters.
	 */
	public static final int TYPE_SPEAKERS = 123;
	public static final int TYPE_QNA = 124;
	public static final int TYPE_DOWNLOAD = 125;

	/**
	 * May be null; every click handler checks it before calling, so taps are then ignored.
	 */
	AgendaDetailsAdapterListener mAgendaDetailsAdapterListener;
	Context mContext;
	AgendaDetail mAgendaDetails;
	private LayoutInflater mLayoutInflater;
	/**
	 * Section order by group position, rebuilt on each getGroupCount call; it is null until the
	 * first call.
	 */
	List<Integer> groupTypeList;

	public AgendaDetailsExpandableAdapter(Context context, AgendaDetail agendaDetail, AgendaDetailsAdapterListener agendaDetailsAdapterListener) {
		mContext = context;
		mAgendaDetails = agendaDetail;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAgendaDetailsAdapterListener = agendaDetailsAdapterListener;
	}

	@Override
	public int getGroupCount() {
		// Rebuilds the list of visible groups; only non-empty sections are shown
		groupTypeList = new ArrayList<Integer>();
		// Order is fixed as speakers, Q&A, downloads. For example, with no organizers, 2 FAQs and
		// 3 PDFs the list becomes [TYPE_QNA, TYPE_DOWNLOAD], so group 0 is Q&A and group 1 is
		// downloads.
		if (mAgendaDetails.organizer_list != null && mAgendaDetails.organizer_list.size() > 0) {
			groupTypeList.add(TYPE_SPEAKERS);
		}
		if (mAgendaDetails.faq_list != null && mAgendaDetails.faq_list.size() > 0) {
			groupTypeList.add(TYPE_QNA);
		}
		if (mAgendaDetails.pdf_list != null && mAgendaDetails.pdf_list.size() > 0) {
			groupTypeList.add(TYPE_DOWNLOAD);
		}
		return groupTypeList.size();
	}

	/**
	 * Child count is the size of the list behind the section; an unknown type gives 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		int returnCount = 0;
		switch (groupTypeList.get(groupPosition)) {
		case TYPE_SPEAKERS:
			returnCount = mAgendaDetails.organizer_list.size();
			break;
		case TYPE_DOWNLOAD:
			returnCount = mAgendaDetails.pdf_list.size();
			break;
		case TYPE_QNA:
			returnCount = mAgendaDetails.faq_list.size();
			break;
		default:
			break;
		}
		return returnCount;
	}

	/**
	 * Returns no group objects; the views read mAgendaDetails directly instead.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Ids are plain positions, and hasStableIds reports false because positions shift when
	 * sections appear or vanish.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		// Header rows share one layout, so a recycled header view can be refilled in place.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.general_header, parent, false);
		}
		TextView headerText = (TextView) convertView.findViewById(R.id.general_header_text);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.general_header_arrow);

		LinearLayout iconLayout = (LinearLayout) convertView.findViewById(R.id.general_header_icon_layout);
		ImageView icon = (ImageView) convertView.findViewById(R.id.general_header_icon);
		TextView iconText = (TextView) convertView.findViewById(R.id.general_header_icon_text);

		switch (groupTypeList.get(groupPosition)) {
		case TYPE_SPEAKERS:
			headerText.setText(mContext.getString(R.string.agendadetails_eventspeakers));
			iconLayout.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.details_icon_number_of_contact);
			// Concatenating with an empty string turns the int count into text, e.g. 3 organizers
			// shows "3".
			iconText.setText("" + mAgendaDetails.organizer_list.size());
			break;
		case TYPE_DOWNLOAD:
			headerText.setText(mContext.getString(R.string.agendadetails_download));
			iconLayout.setVisibility(View.VISIBLE);
			icon.setImageResource(R.drawable.details_icon_number_of_pdf);
			iconText.setText("" + mAgendaDetails.pdf_list.size());
			break;
		case TYPE_QNA:
			headerText.setText(mContext.getString(R.string.agendadetails_qna));
			// Q&A hides the count badge; because header views are recycled, the other cases must
			// set it back to VISIBLE.
			iconLayout.setVisibility(View.GONE);
			break;
		}

		// The arrow's selected state follows expansion, so the layout can draw open and closed
		// arrows.
		arrow.setSelected(isExpanded);

		return convertView;
	}

	/**
	 * Always inflates a new view and ignores convertView, since child rows use different layouts
	 * per section and file type.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		FAQ faq;
		PDF pdf;
		switch (groupTypeList.get(groupPosition)) {
		case TYPE_SPEAKERS:
			// Declared final so the click listener can pass this speaker on.
			final MemberInfo member = mAgendaDetails.organizer_list.get(childPosition);

			convertView = mLayoutInflater.inflate(R.layout.member_list_item, parent, false);

			ImageView profilePic = (ImageView) convertView.findViewById(R.id.member_item_pic);
			TextView nameTV = (TextView) convertView.findViewById(R.id.member_item_name);
			TextView descTV = (TextView) convertView.findViewById(R.id.member_item_description);

			// The speaker's image value goes to the loader unchanged, unlike file images below,
			// which go through APIService.getFileUrl.
			UrlImageViewHelper.setUrlDrawable(profilePic, member.image);

			nameTV.setText(member.name);
			descTV.setText(member.job_title);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mAgendaDetailsAdapterListener != null) {
						mAgendaDetailsAdapterListener.onSpeakerClick(childPosition, member);
					}
				}
			});
			break;
		case TYPE_DOWNLOAD:
			pdf = mAgendaDetails.pdf_list.get(childPosition);
			// The file_type match ignores case, so "Video" and "VIDEO" also take this branch.
			if ("video".equalsIgnoreCase(pdf.file_type)) {
				convertView = mLayoutInflater.inflate(R.layout.media_video_list_item, null);
				// Copies the matching fields into a Video so onVideoClick gets the type it
				// expects.
				final Video video = new Video();
				video.id = pdf.id;
				video.title = pdf.title;
				video.thumbnail = pdf.thumbnail;
				video.video = pdf.video;

				ImageView thumbnail = ((ImageView) convertView.findViewById(R.id.media_video_list_thumbnail));

				ImageView view = (ImageView) convertView.findViewById(R.id.media_video_list_play);
				HtmlTextView contentTV = ((HtmlTextView) convertView
						.findViewById(R.id.media_video_list_description));
				ImageView downloadIcon = (ImageView) convertView
						.findViewById(R.id.pdf_item_download);
				downloadIcon.setVisibility(View.VISIBLE);

				// The thumbnail path is turned into a full URL by APIService.getFileUrl before
				// loading.
				UrlImageViewHelper.setUrlDrawable(thumbnail,
						APIService.getFileUrl(mContext, video.thumbnail));
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mAgendaDetailsAdapterListener != null) {
							mAgendaDetailsAdapterListener.onVideoClick(childPosition, video);
						}
					}
				});
				contentTV.setText(video.title);

			} else if ("photo".equalsIgnoreCase(pdf.file_type)) {
				// Final copy so the click handler can build the photo from it.
				final PDF photoPdf = pdf;
				convertView=mLayoutInflater.inflate(R.layout.pre_meeting_photo_list_item_detail,
						null);
				ImageView left_image = (ImageView) convertView.findViewById(R.id.preMeeting_photo_left);
				ImageView downloadIcon = (ImageView) convertView
						.findViewById(R.id.pdf_item_download);

				UrlImageViewHelper.setUrlDrawable(left_image, APIService.getFileUrl(mContext, pdf.image));	
				downloadIcon.setVisibility(View.VISIBLE);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAgendaDetailsAdapterListener != null) {
							// Builds a one-photo list on each tap, so the viewer opens at index 0
							// with this image only.
							ArrayList<Photo> photoList = new ArrayList<Photo>();
							Photo photo = new Photo();
							photo.image = photoPdf.image;
							photo.id=photoPdf.id;
							photo.title=photoPdf.title;
							photoList.add(photo);
							mAgendaDetailsAdapterListener.onPhotoClick(photoList, 0);
						}
					}
				});
			}else{
				// Any file_type other than video or photo is shown as a document row.
				final PDF oPDF = pdf;
				convertView = mLayoutInflater.inflate(R.layout.media_pdf_list_item, parent, false);
				ImageView imageicon = (ImageView) convertView.findViewById(R.id.media_file_icon);	
				TextView fileNameTV = (TextView) convertView.findViewById(R.id.pdf_item_name);
				TextView sizeTV = (TextView) convertView.findViewById(R.id.pdf_item_size);
				ImageView view = (ImageView) convertView.findViewById(R.id.pdf_item_download);
				fileNameTV.setText(pdf.title);
				sizeTV.setText(pdf.file_size);
				// Only doc, ppt and xls get their own icon; any other type keeps the icon set in
				// the layout.
				if("doc".equalsIgnoreCase(pdf.file_type)){
					imageicon.setImageResource(R.drawable.premeeting_material_icon_doc);
				}else if("ppt".equalsIgnoreCase(pdf.file_type)){
					imageicon.setImageResource(R.drawable.premeeting_material_icon_ppt);
				}else if("xls".equalsIgnoreCase(pdf.file_type)){
					imageicon.setImageResource(R.drawable.premeeting_material_icon_xls);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAgendaDetailsAdapterListener != null) {
							mAgendaDetailsAdapterListener.onPDFClick(childPosition, oPDF);
						}
					}
				});
			}
			
			break;
		case TYPE_QNA:
			// This item is read by the click handler below as well as used to fill the row.
			faq = mAgendaDetails.faq_list.get(childPosition);
			convertView = mLayoutInflater.inflate(R.layout.faq_list_item, parent, false);

			final OneConferenceWebView answerTV = (OneConferenceWebView) convertView.findViewById(R.id.faq_item_answer);
			TextView questionTV = (TextView) convertView.findViewById(R.id.faq_item_question);

			questionTV.setText(faq.question);
			// The answer is loaded as HTML into a web view, while the question is set as plain
			// text.
			answerTV.loadLocalHtml(faq.answer);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAgendaDetailsAdapterListener != null) {
						mAgendaDetailsAdapterListener.onQNAClick(childPosition, faq);
					}
				}
			});
			break;
		}

		return convertView;
	}

	/**
	 * Children report not selectable; taps reach the listener through the click handlers set on
	 * each row view instead.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Callbacks for taps on rows; position is the child index within its section.
	 */
	public interface AgendaDetailsAdapterListener {
		public void onSpeakerClick(int position, MemberInfo member);

		public void onPDFClick(int position, PDF pdf);

		public void onVideoClick(int position, Video video);

		public void onQNAClick(int position, FAQ faq);

		/**
		 * Receives the photos to show and the index of the one tapped; this adapter always sends a
		 * one-item list and 0.
		 */
		public void onPhotoClick(ArrayList<Photo> photoList, int indexOfCurrentPhoto);
	}
}
