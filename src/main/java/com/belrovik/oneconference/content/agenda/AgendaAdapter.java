/*
 * Shows agenda items in an expandable list, grouped into one header per display date with that
 * date's sessions as the children. getGroupCount rebuilds agendaGroupList from agendaList on every
 * call, and getGroupView, getChildrenCount, getChildView and the row click handler all read that
 * rebuilt list by position. The other methods therefore depend on getGroupCount having run first.
 * Tapping a session row opens its details fragment as a child fragment of the hosting activity.
 */
package com.belrovik.oneconference.content.agenda;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Agenda;

import java.util.ArrayList;
import java.util.List;

public class AgendaAdapter extends BaseExpandableListAdapter {

	/**
	 * Inflater is obtained once from the context and reused for every header and row.
	 */
	LayoutInflater mLayoutInflater;
	Context mContext;

	List<Agenda> agendaList;
	List<AgendaGroup> agendaGroupList;

	public AgendaAdapter(Context context, List<Agenda> agendaList) {
		this.agendaList = agendaList;
		mContext = context;

		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		// A fresh list is built on each call, so changes to agendaList appear after the list view
		// next asks for the group count.
		agendaGroupList = new ArrayList<AgendaGroup>();

		for (Agenda agenda : agendaList) {
			// The grouping key is the start time reformatted to a date string, so sessions on the
			// same day with different times share a group.
			String groupStr = OneConferenceHelper.convertDateTime(
					OneConferenceHelper.sdfFull,
					OneConferenceHelper.sdfDateDisplay, agenda.start_date_time);

			// Groups keep the order in which their dates first appear, and each group keeps the
			// input order. For example, agendas dated A, B, A give groups [A: first and third] and
			// [B: second].
			boolean isGroupAdded = false;
			for (AgendaGroup group : agendaGroupList) {
				if (group.dateStr.equals(groupStr)) {
					group.agendaList.add(agenda);
					isGroupAdded = true;
					break;
				}
			}
			if (!isGroupAdded) {
				AgendaGroup newGroup = new AgendaGroup();
				newGroup.dateStr = groupStr;
				newGroup.agendaList = new ArrayList<Agenda>();

				newGroup.agendaList.add(agenda);
				agendaGroupList.add(newGroup);
			}
		}

		return agendaGroupList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// A recycled header view is reused, so every field below is reset on each call.
		if (convertView == null)
			convertView = mLayoutInflater.inflate(R.layout.general_header,
					parent, false);

		TextView headerText = (TextView) convertView
				.findViewById(R.id.general_header_text);
		ImageView arrow = (ImageView) convertView
				.findViewById(R.id.general_header_arrow);
		LinearLayout iconLayout = (LinearLayout) convertView
				.findViewById(R.id.general_header_icon_layout);

		AgendaGroup group = agendaGroupList.get(groupPosition);
		headerText.setText(group.dateStr);

		// The arrow's selected state mirrors whether the group is expanded.
		arrow.setSelected(isExpanded);
		iconLayout.setVisibility(View.GONE);

		return convertView;
	}

	// ----- Children -----
	@Override
	public int getChildrenCount(int groupPosition) {
		return agendaGroupList.get(groupPosition).agendaList.size();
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
	public View getChildView(final int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.agenda_list_child, parent, false);
		}

		TextView timeTV = (TextView) convertView.findViewById(R.id.agenda_list_child_time);
		TextView descTV = (TextView) convertView.findViewById(R.id.agenda_list_child_description);

		final Agenda agenda = agendaGroupList.get(groupPosition).agendaList.get(childPosition);
		String startTimeStr = OneConferenceHelper.convertDateTime(
				OneConferenceHelper.sdfFull, OneConferenceHelper.sdfTimeDisplay,
				agenda.start_date_time);
		String endTimeStr = OneConferenceHelper.convertDateTime(
				OneConferenceHelper.sdfFull, OneConferenceHelper.sdfTimeDisplay,
				agenda.end_date_time);

		// Builds a time range such as "09:00 - 10:30", using sdfTimeDisplay for both ends.
		timeTV.setText(startTimeStr + " - " + endTimeStr);
		descTV.setText(agenda.title);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The context must be a FragmentActivity, otherwise this cast throws when a row is
				// tapped.
				FragmentActivity activity = (FragmentActivity) mContext;
				// The agenda is looked up again by position at click time, from whatever
				// agendaGroupList holds then.
				Fragment mAgendaDetailsFragment = AgendaDetailsFragment
						.newInstance(agendaGroupList.get(groupPosition).agendaList.get(childPosition).id);
				FragmentHelper.startChildFragment(activity, mAgendaDetailsFragment);
			}
		});

		// Both branches set both colours, because a recycled row would otherwise keep the previous
		// item's colours.
		if (agenda.passed) {
			timeTV.setTextColor(mContext.getResources().getColor(R.color.medium_grey));
			descTV.setTextColor(mContext.getResources().getColor(R.color.medium_grey));
		} else {
			timeTV.setTextColor(mContext.getResources().getColor(R.color.red));
			descTV.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows report themselves as not selectable, so taps are handled only by the listener set
		// on each row view.
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Holds one date header's display string and the agendas that fall on that date.
	 */
	class AgendaGroup {
		String dateStr;
		List<Agenda> agendaList;
	}
}
