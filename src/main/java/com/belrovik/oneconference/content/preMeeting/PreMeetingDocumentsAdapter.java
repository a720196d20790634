/*
 * Lists documents of one type, grouped under date headers, for an ExpandableListView.
 * getGroupCount rebuilds the groups from documentsList on each call, and getGroupView,
 * getChildrenCount and getChildView read those groups afterwards, so the list view must call
 * getGroupCount first. The type given at construction picks the icon for every row. A row tap goes
 * to the PreMeetingDocumentsListener with the document and its position inside its date group.
 */
package com.belrovik.oneconference.content.preMeeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Documents;

import java.util.ArrayList;
import java.util.List;

public class PreMeetingDocumentsAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupClickListener {

	/**
	 * Icon selectors for the type argument; any other value leaves the row's icon unchanged.
	 */
	public static final int TYPE_DOC = 127;
	public static final int TYPE_PPT = 126;
	public static final int TYPE_XLS = 128;

	Context mContext;
	LayoutInflater inflater;
	List<Documents> documentsList;
	List<DocumentsGroup> documentsGroupList;
	PreMeetingDocumentsListener mPreMeetingDocumentsListener;

	int type;

	public PreMeetingDocumentsAdapter(Context context, List<Documents> list, int type, PreMeetingDocumentsListener l) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.documentsList = list;
		this.type = type;
		this.mPreMeetingDocumentsListener = l;
	}

	// regroups the documents by display date on every call
	@Override
	public int getGroupCount() {
		// Documents are bucketed by formatted date in order of first appearance. For example,
		// dates A, B, A give two groups: A holds the first and third documents, and B holds the
		// second.
		documentsGroupList = new ArrayList<DocumentsGroup>();

		for (Documents d : documentsList) {
			String dateStr = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfDate,
					OneConferenceHelper.sdfDateDisplay_withday, d.date_time);
			boolean isAdded = false;
			for (DocumentsGroup e : documentsGroupList) {
				if (e.dateStr.equals(dateStr)) {
					e.documentsList.add(d);
					isAdded = true;
					break;
				}
			}
			if (!isAdded) {
				DocumentsGroup e = new DocumentsGroup();
				e.dateStr = dateStr;
				e.documentsList = new ArrayList<Documents>();
				e.documentsList.add(d);

				documentsGroupList.add(e);
			}
		}

		return documentsGroupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null; the views read documentsGroupList directly instead.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.media_list_header, parent, false);
		}

		TextView headerText = (TextView) convertView.findViewById(R.id.media_list_header_text);
		headerText.setText(documentsGroupList.get(groupPosition).dateStr);

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return documentsGroupList.get(groupPosition).documentsList.size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			// Inflating without a parent means the item's root layout parameters are not applied.
			convertView = inflater.inflate(R.layout.media_pdf_list_item, null);
		}

		final Documents document = documentsGroupList.get(groupPosition).documentsList.get(childPosition);

		TextView fileNameTV = (TextView) convertView.findViewById(R.id.pdf_item_name);
		TextView sizeTV = (TextView) convertView.findViewById(R.id.pdf_item_size);

		ImageView typeIV = (ImageView) convertView.findViewById(R.id.media_file_icon);

		fileNameTV.setText(document.title);
		sizeTV.setText(document.file_size);

		// When the type matches none of the three constants, a recycled row keeps whatever icon it
		// showed before.
		if (type == TYPE_DOC) {
			typeIV.setImageResource(R.drawable.premeeting_material_icon_doc);
		} else if (type == TYPE_PPT) {
			typeIV.setImageResource(R.drawable.premeeting_material_icon_ppt);
		} else if (type == TYPE_XLS) {
			typeIV.setImageResource(R.drawable.premeeting_material_icon_xls);
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPreMeetingDocumentsListener != null) {
					// childPosition counts within the date group, not across the whole list.
					mPreMeetingDocumentsListener.onDocumentsClick(childPosition, document);
				}
			}
		});

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	// consumes group clicks so groups don't toggle
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true only has an effect if this adapter is registered as the list's
		// OnGroupClickListener.
		return true;
	}

	class DocumentsGroup {
		String dateStr;
		List<Documents> documentsList;
	}

	public static interface PreMeetingDocumentsListener {
		public void onDocumentsClick(int childPosition, Documents documents);
	}
}
