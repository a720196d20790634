/*
 * Shows a list of comments as rows, each with the author's photo, name, an optional event label, a
 * local posting time and HTML content. Tapping a row opens the author's member details. Rows whose
 * author id matches `id` show an edit icon that passes the comment and its position to the
 * PostAdapterListener. alphaItems switches on a highlight mode: every other row fades, and row
 * taps and edit icons stop working until the mode is reset with -1.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.content.member.MemberDetailsFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.view.HtmlTextView;
import com.belrovik.oneconference.object.Comment;

import java.util.List;

public class ActivityFeedCommentsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so the caller changes this list and then calls
     * notifyDataSetChanged.
     */
    List<Comment> commentList;
    /**
     * Member id compared with each comment's member_info.id to decide whether the edit icon is
     * shown.
     */
    String id;
    LayoutInflater inflater;
    FragmentActivity activity;
    /**
     * Position of the single highlighted row; -1 means no highlight, and every row is fully opaque
     * and clickable.
     */
    int highlightedPosition = -1;
    PostAdapterListener mPostAdapterListener;
    public ActivityFeedCommentsAdapter(FragmentActivity activity, String id,List<Comment> list, PostAdapterListener pl) {
        inflater = LayoutInflater.from(activity);
        commentList = list;
        this.activity = activity;
        mPostAdapterListener = pl;
        this.id = id;
    }

    @Override
    public int getCount() {
        return commentList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are, so each branch below sets visibility, listeners
        // and alpha on every bind; otherwise a row would keep the state of the comment it last
        // showed.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_comments_list_item, null);
        }

        final Comment comment = commentList.get(position);
        ImageView profilePic = (ImageView) convertView.findViewById(R.id.feed_comment_item_member_pic);
        TextView nameTV = (TextView) convertView.findViewById(R.id.feed_comment_item_member_name);
        TextView fromEventTV = (TextView) convertView.findViewById(R.id.feed_comment_item_from_event);
        TextView timeTV = (TextView) convertView.findViewById(R.id.feed_comment_item_time);
        HtmlTextView contentTV = (HtmlTextView) convertView.findViewById(R.id.feed_comment_item_content);
        ImageView iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);

        UrlImageViewHelper.setUrlDrawable(profilePic,
                comment.member_info.profile_image);

        nameTV.setText(comment.member_info.name);
        // The label appears only for a comment from an event other than the saved current one; a
        // comment from the current event, or with no event, hides it.
        if (comment.from_event != null && !SPManager.loadEventName(activity).equals(comment.from_event)) {
            fromEventTV.setText(comment.from_event);
            fromEventTV.setVisibility(View.VISIBLE);
        } else {
            fromEventTV.setVisibility(View.GONE);
        }

        // The time is converted in two steps: date_time is shifted to local time, still in the
        // sdfFull pattern, and then reformatted into the sdfFullDisplay pattern.
        String localDateTime = OneConferenceHelper.convertToLocalTime(OneConferenceHelper.sdfFull,activity.getBaseContext(),comment.date_time);

        String formattedTime = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,OneConferenceHelper.sdfFullDisplay, localDateTime);
        timeTV.setText(formattedTime);
        contentTV.setHtmlText(OneConferenceHelper.decodeUTF8String(comment.comment));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a row is highlighted, a tap on any row does nothing.
                if (highlightedPosition == -1) {
                    Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false, comment.member_info.id);
                    FragmentHelper.startChildFragment(activity, mMemberDetailsFragment);
                }
            }
        });

        if(id.equals(comment.member_info.id) && highlightedPosition == -1) {
            iv_edit.setVisibility(View.VISIBLE);
            // The listener captures this bind's comment and position, so a recycled view reports
            // the row it currently shows.
            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPostAdapterListener != null) {
                        mPostAdapterListener.onDownArrowPressed(comment, position);
                    }
                }
            });
        } else {
            iv_edit.setVisibility(View.GONE);
        }
        // Example: with highlightedPosition 2, row 2 stays at alpha 1 and every other row drops to
        // 0.3.
        if (highlightedPosition != -1 && position != highlightedPosition){
            convertView.setAlpha(0.3f);
        } else {
            convertView.setAlpha(1f);
        }
        return convertView;
    }

    /**
     * Pass a row index to highlight it, or -1 to clear; notifyDataSetChanged rebinds all rows so
     * alpha, clicks and edit icons update together.
     */
    public void alphaItems(int position) {
        highlightedPosition = position;
        notifyDataSetChanged();
    }
    public interface PostAdapterListener {
        void onDownArrowPressed(Comment comment, int position);
    }
}
