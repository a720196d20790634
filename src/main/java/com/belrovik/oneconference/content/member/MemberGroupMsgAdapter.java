// Rows of the group messages list in a member's profile header.
package com.belrovik.oneconference.content.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.oneconference.R;

import java.util.List;

/**
 * One text row per message. Holds MemberDetailsFragment's list by reference; the fragment refills
 * it and calls notifyDataSetChanged.
 */
public class MemberGroupMsgAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<String> messageList;

	public MemberGroupMsgAdapter(Context context, List<String> list) {
		this.inflater = LayoutInflater.from(context);
		this.messageList = list;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.member_group_msg_item, parent, false);
		}
		TextView messageTV = (TextView) convertView.findViewById(R.id.member_group_msg_item_text);
		messageTV.setText(messageList.get(position));
		return convertView;
	}
}
