// Hashtag picker rows for the post composer and the comment editor.
package com.belrovik.oneconference.content.activityfeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.object.Tag;

import java.util.List;

/**
 * One "#name" row per tag. Holds the caller's list by reference; the caller refills that list and
 * calls notifyDataSetChanged.
 */
public class HashTagChoiceAdapter extends BaseAdapter {

	LayoutInflater inflater;
	List<Tag> tagList;

	public HashTagChoiceAdapter(Context context, List<Tag> list) {
		this.inflater = LayoutInflater.from(context);
		this.tagList = list;
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.hashtag_choice_item, parent, false);
		}
		TextView nameTV = (TextView) convertView.findViewById(R.id.hashtag_choice_item_name);
		// Tag.name is stored without the hash, as TagEditText.selectHashTag expects it.
		nameTV.setText("#" + tagList.get(position).name);
		return convertView;
	}
}
