/*
 * getGroupCount rebuilds agendaGroupList from agendaList on every call. getGroupView,
 * getChildrenCount and getChildView all read that rebuilt list, so they depend on getGroupCount
 * having run against the current data. Groups appear in the order their date first occurs, and
 * items keep their input order within each group. Child rows are coloured according to whether the
 * item has passed.
 */
package com.belrovik.oneconference.content.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.AgendaSpeaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups agenda items under their display date in an expandable list. Tapping a child passes that
 * item's id to filterFragment.chooseAgenda.
 */
public class TimeFilterAdapter extends BaseExpandableListAdapter{

    LayoutInflater mLayoutInflater;
    Context mContext;
    List<AgendaSpeaker> agendaList;
    /**
     * Null until getGroupCount first runs; after that it is replaced with a new list on each call.
     */
    List<AgendaGroup> agendaGroupList;

    TimeFilterFragment filterFragment;

    public TimeFilterAdapter(Context context,TimeFilterFragment filterFragment,List<AgendaSpeaker> list){
        this.agendaList = list;
        this.mContext = context;

        this.filterFragment = filterFragment;

        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getGroupCount() {
        // Grouping uses a linear search over existing groups. For example, items dated Day1, Day2,
        // Day1 produce two groups: Day1 with the first and third items, then Day2.
        agendaGroupList = new ArrayList<>();
        for (AgendaSpeaker agenda : agendaList) {

            // Items are grouped by their start time converted from sdfFull to sdfDateDisplay, so
            // items whose display dates match share a header.
            String dateStr = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,OneConferenceHelper.sdfDateDisplay, agenda.start_date_time);
            boolean hasAdded = false;
            for (AgendaGroup group : agendaGroupList) {
                if (group.dateStr.equals(dateStr)) {
                    group.agendaList.add(agenda);
                    hasAdded = true;
                    break;
                }
            }
            if (!hasAdded) {
                AgendaGroup newGroup = new AgendaGroup();
                newGroup.dateStr = dateStr;
                newGroup.agendaList = new ArrayList<>();
                newGroup.agendaList.add(agenda);
                agendaGroupList.add(newGroup);
            }
        }

        return agendaGroupList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null; the views read agendaGroupList directly instead.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.general_header, parent, false);
        }

        TextView headerText = (TextView)convertView.findViewById(R.id.general_header_text);
        ImageView arrow = (ImageView)convertView.findViewById(R.id.general_header_arrow);
        LinearLayout iconLayout = (LinearLayout)convertView.findViewById(R.id.general_header_icon_layout);

        AgendaGroup group = agendaGroupList.get(groupPosition);
        headerText.setText(group.dateStr);
        // The arrow's selected state follows the group's expanded state.
        arrow.setSelected(isExpanded);
        // The shared header layout's icon area is not used in this list.
        iconLayout.setVisibility(View.GONE);

        return convertView;
    }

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
        // Ids are plain positions, and hasStableIds reports false accordingly.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.agenda_list_child, parent, false);
        }

        TextView timeTV = (TextView)convertView.findViewById(R.id.agenda_list_child_time);
        TextView descTV = (TextView)convertView.findViewById(R.id.agenda_list_child_description);

        final AgendaSpeaker agenda = agendaGroupList.get(groupPosition).agendaList.get(childPosition);

        String start_time = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull, OneConferenceHelper.sdfTimeDisplay, agenda.start_date_time);
        String end_time = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull, OneConferenceHelper.sdfTimeDisplay, agenda.end_date_time);

        timeTV.setText(start_time+" - "+end_time);
        descTV.setText(agenda.title);

        // The listener is reset on every bind because convertView is recycled; this makes a tap
        // always report the agenda currently shown.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                filterFragment.chooseAgenda(agenda.id);
            }
        });

        // Both branches set both colours, so a recycled row never keeps the colours of a previous
        // item.
        if(agenda.passed){
            timeTV.setTextColor(mContext.getResources().getColor(R.color.medium_grey));
            descTV.setTextColor(mContext.getResources().getColor(R.color.medium_grey));
        }else{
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
        // Returning false leaves clicks to the row's own listener set in getChildView.
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * One date header and the agenda items that fall under it.
     */
    class AgendaGroup{
        String dateStr;
        List<AgendaSpeaker> agendaList;
    }
}
