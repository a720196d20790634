/*
 * Renders activity feed posts as list rows in two forms. Regular posts show the author header, the
 * share source, the times, an image or video, the title, HTML content, the likes line, and like
 * and comment buttons. Special posts show only the app icon, a fixed name and content. Row taps go
 * to a PostAdapterListener, an image tap opens the photo gallery, and the play button opens the
 * video. Binding the last row calls onLoadedLast with that post's ID. Because rows are recycled,
 * each branch re-sets the visibility of the views the other branch hides.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.content.media.MediaPhotoGalleryFragment;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.view.HtmlTextView;
import com.belrovik.oneconference.object.LikeMember;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Post;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivityFeedPostAdapter extends BaseAdapter {

    Context mContext;
    Activity activity;
    LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy, so changes the host makes to it show on the next
     * redraw.
     */
    List<Post> postList;
    /**
     * These values tell convertString which tag builder replaces a matched marker.
     */
    public static final int TYPE_ASK_QUESTION = 0;
    public static final int TYPE_REGISTER =    1;

    public interface PostAdapterListener{
        public void onMemberPressed(Post post);

        public void onLikePressed(int position, Post post);

        public void onCommentPressed(int position, Post post);

        /**
         * Called each time the last row is bound, so it can fire more than once with the same ID
         * when that row is redrawn.
         */
        public void onLoadedLast(String lastPostID);

        public void onDownArrowPressed(Post post);
    }

    PostAdapterListener mPostAdapterListener;

    /**
     * The activity is used only for the permission check before a video plays; the context serves
     * inflation, strings and stored preferences.
     */
    public ActivityFeedPostAdapter(Activity activity , Context context, List<Post> list,
                                   PostAdapterListener listener){
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        postList = list;
        mContext = context;
        mPostAdapterListener = listener;
    }


    @Override
    public int getCount() {
        return postList.size();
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

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.feed_post_list_item,
                    null);
        }

        // Final so the click listeners below capture this row's post rather than whatever the row
        // shows later.
        final Post post = postList.get(position);

        final LinearLayout memberLayout = (LinearLayout) convertView.findViewById(R.id.post_item_member_member);
        ImageView profilePic = (ImageView) convertView.findViewById(R.id.post_item_member_pic);
        TextView nameTV = (TextView) convertView.findViewById(R.id.post_item_member_name);
        final TextView shareFromTV = (TextView)convertView.findViewById(R.id.post_item_member_shareFrom);
        final TextView timeTV = (TextView) convertView.findViewById(R.id.post_item_time);
        final ImageView image = (ImageView)convertView.findViewById(R.id.post_item_image);
        final ImageView play = (ImageView)convertView.findViewById(R.id.post_item_play);
        final TextView titleTV = (TextView)convertView.findViewById(R.id.post_item_title);
        final HtmlTextView contentTV = (HtmlTextView)convertView.findViewById(R.id.post_item_content);
        final LinearLayout likePplLayout = (LinearLayout)convertView.findViewById(R.id.post_item_likeppl_layout);
        HtmlTextView likePplTV = (HtmlTextView) convertView.findViewById(R.id.post_item_likeppl);
        final RelativeLayout likeLayout = (RelativeLayout)convertView.findViewById(R.id.post_item_like_layout);
        final ImageView likeIcon = (ImageView)convertView.findViewById(R.id.post_item_like_icon);
        final RelativeLayout commentLayout = (RelativeLayout)convertView.findViewById(R.id.post_item_comment_layout);
        final TextView commentTV = (TextView)convertView.findViewById(R.id.post_item_comment);
        final RelativeLayout imageLayout = (RelativeLayout)convertView.findViewById(R.id.post_item_image_layout);
        TextView timeAgoTV = (TextView)convertView.findViewById(R.id.post_item_member_time);
        TextView timeAgoTV_hidden = (TextView)convertView.findViewById(R.id.post_item_member_time_hidden);
        ImageView down_arrow = (ImageView)convertView.findViewById(R.id.post_item_down_arrow);
        final LinearLayout hiddenTimeSection = (LinearLayout)convertView.findViewById(R.id.post_item_hidden_time_section);
        // A recycled row may still show the share-from label of the post it showed before.
        shareFromTV.setVisibility(View.GONE);
        // Both start hidden, and the regular branch shows them only for posts shared from another
        // event.
        hiddenTimeSection.setVisibility(View.GONE);

        // Re-shows the sections that the special-post branch hides, since this recycled row may
        // last have shown a special post.
        if (!post.isSpecialPost) {
            likePplLayout.setVisibility(View.VISIBLE);
            imageLayout.setVisibility(View.VISIBLE);
            titleTV.setVisibility(View.VISIBLE);

            RelativeLayout time_section = (RelativeLayout)convertView.findViewById(R.id.post_item_time_Section);
            time_section.setVisibility(View.VISIBLE);
            LinearLayout likeAndComment_section = (LinearLayout)convertView.findViewById(R.id.post_item_like_comment_layout);
            likeAndComment_section.setVisibility(View.VISIBLE);

            // Loaded on every bind and used to decide the down arrow and the "You" entry in the
            // likes line.
            MemberInfo mMmeberInfo = SPManager.loadMyMemberInfo(convertView.getContext());

            //down arrow only shown on my own posts
            if (post.member_info.id.equals(mMmeberInfo.id)){
                down_arrow.setVisibility(View.VISIBLE);
            }else{
                down_arrow.setVisibility(View.GONE);
            }
            //header profile
            UrlImageViewHelper.setUrlDrawable(profilePic, post.member_info.profile_image);
            nameTV.setText(post.member_info.name);
            // A null or empty event name keeps both views hidden from the reset above; only a name
            // that differs from the stored event shows the share label.
            if (post.event_name != null && !post.event_name.isEmpty()){
                if (post.event_name.equals(SPManager.loadEventName(mContext))){
                    shareFromTV.setVisibility(View.GONE);
                    hiddenTimeSection.setVisibility(View.GONE);
                }else{
                    // INVISIBLE rather than GONE keeps the hidden time section's space in the
                    // layout while the share label is shown.
                    hiddenTimeSection.setVisibility(View.INVISIBLE);
                    shareFromTV.setVisibility(View.VISIBLE);
                    shareFromTV.setText(post.event_name);
                }
            }

            //time stamp
            String localDateTime = OneConferenceHelper.convertToLocalTime( OneConferenceHelper.sdfFull,
                    mContext, post.date_time);
            String formattedTime = OneConferenceHelper.convertDateTime(OneConferenceHelper.sdfFull,
                    OneConferenceHelper.sdfFullDisplay, localDateTime);
            timeTV.setText(formattedTime);

            int minsFromNow = OneConferenceHelper.minsFromNow(OneConferenceHelper.sdfFull,localDateTime);
            // Integer division picks the largest whole unit: 150 minutes gives 2 hours and 0 days,
            // so the hours text shows; 1500 minutes gives 25 hours and 1 day. Zero or negative
            // minutes show the just-now text.
            int hoursFromNow = minsFromNow / 60;
            int dayFromNow = hoursFromNow / 24;
            if (dayFromNow > 0){
                timeAgoTV.setText(String.format(mContext.getString(R.string.activityfeed_timeago_days),String.valueOf(dayFromNow)));
            }else if (hoursFromNow > 0){
                timeAgoTV.setText(String.format(mContext.getString(R.string.activityfeed_timeago_hours),String.valueOf(hoursFromNow)));
            }else if (minsFromNow > 0){
                timeAgoTV.setText(String.format(mContext.getString(R.string.activityfeed_timeago_mins),String.valueOf(minsFromNow)));
            }else{
                timeAgoTV.setText(mContext.getString(R.string.activityfeed_timeago_justnow));
            }

            // The hidden copy mirrors the visible relative time.
            timeAgoTV_hidden.setText(timeAgoTV.getText());

            memberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPostAdapterListener != null)
                        mPostAdapterListener.onMemberPressed(post);
                }
            });

            down_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPostAdapterListener != null)
                        mPostAdapterListener.onDownArrowPressed(post);
                }
            });

            //image & video
            if (post.image != null && post.image.length() > 0){
                play.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.VISIBLE);
                UrlImageViewHelper.setUrlDrawable(image, post.image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment mMediaPhotoGalleryFragment = MediaPhotoGalleryFragment.newInstance(post.image_source, post.title, post.content);
                        // The cast requires the adapter's context to be a FragmentActivity.
                        FragmentHelper.startChildFragment((FragmentActivity) mContext, mMediaPhotoGalleryFragment);
                    }
                });
            }else if (post.video != null && post.video.length() > 0){
                play.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.VISIBLE);
                UrlImageViewHelper.setUrlDrawable(image, post.thumbnail);
                // Setting a listener here replaces the gallery listener that a recycled image row
                // would otherwise keep.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }else{
                play.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
            }

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video opens only when IntentHelper.checkPermission passes for the
                    // activity.
                    if (IntentHelper.checkPermission(activity, 21)){
                        IntentHelper.openVideoFromWeb(mContext, post.video);
                    }
                }
            });

            if (post.title != null && post.title.length() > 0){
                titleTV.setText(post.title);
                titleTV.setVisibility(View.VISIBLE);
            }else{
                titleTV.setVisibility(View.GONE);
            }

            if (post.content != null && post.content.length() > 0){
                contentTV.setHtmlText(OneConferenceHelper.decodeUTF8String(post.content));
                contentTV.setVisibility(View.VISIBLE);
            }else{
                contentTV.setVisibility(View.GONE);
            }

            // The likes line is hidden only when no named likers are listed and no other likes are
            // counted.
            if (post.like_member_list.isEmpty() && post.other_like_num == 0){
                likePplLayout.setVisibility(View.GONE);
            }else{
                likePplLayout.setVisibility(View.VISIBLE);
                String likePplHtml = "";

                //if I am on the list, put me as first.
                for (int i = 0; i < post.like_member_list.size() ; i++) {
                    if (post.like_member_list.get(i).id.equals(mMmeberInfo.id)) {
                        post.like_member_list.get(i).name = "You";
                        LikeMember MemberToMove = post.like_member_list.get(i);
                        post.like_member_list.remove(i);
                        post.like_member_list.add(0, MemberToMove);
                    }
                }

                // Each tag is followed by " , ", so two likers build "A , B , ".
                for (LikeMember likeMember : post.like_member_list){
                    likePplHtml += OneConferenceHelper.getMemberHtmlTag(mContext,likeMember.id,likeMember.staff_id,likeMember.name,false) + " , " ;
                }

                if (post.other_like_num > 0){
                    // With other likers, the last comma becomes "&" before the others tag, giving
                    // "A , B & others"; without them, the last comma is dropped, giving "A , B ".
                    // Then " liked this." is added.
                    likePplHtml = OneConferenceHelper.replaceLast(likePplHtml, ",", "&");
                    likePplHtml += OneConferenceHelper.getOtherLikeHtmlTag(mContext,post.other_like_num,post.id);
                }else{
                    likePplHtml = OneConferenceHelper.replaceLast(likePplHtml, ",", "");
                }

                likePplHtml += " liked this.";
                likePplTV.setHtmlText(likePplHtml);
            }

            if (post.is_like){
                // The selected state switches the like icon between its liked and unliked looks.
                likeIcon.setSelected(true);
            }else{
                likeIcon.setSelected(false);
            }

            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPostAdapterListener != null)
                        mPostAdapterListener.onLikePressed(position,post);
                }
            });

            commentTV.setText(""+post.comment_num);
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPostAdapterListener != null)
                        mPostAdapterListener.onCommentPressed(position,post);
                }
            });

        //special post type
        }else{
        /*------------format special post------------*/
            profilePic.setImageResource(R.drawable.app_icon);
            // Special posts show the app icon and a fixed name instead of an author.
            nameTV.setText(R.string.activityfeed_specail_post_name);

            //content
            if (post.content != null && post.content.length() > 0){
                String decodeContent = OneConferenceHelper.decodeUTF8String(post.content);

                // Line breaks are turned into HTML breaks so they survive HTML rendering.
                decodeContent = decodeContent.replace("\r\n", "<br />");
                // Only posts flagged jump_to_question have their [[ ]] and {{ }} markers turned
                // into tags.
                if (post.jump_to_question){
                    contentTV.setHtmlText(ConvertToUrlScheme(decodeContent));
                }else {
                    contentTV.setHtmlText(decodeContent);
                }

                contentTV.setVisibility(View.VISIBLE);
            }else{
                contentTV.setVisibility(View.GONE);
            }

            likePplLayout.setVisibility(View.GONE);

            down_arrow.setVisibility(View.GONE);
            imageLayout.setVisibility(View.GONE);
            titleTV.setVisibility(View.GONE);

            RelativeLayout time_section = (RelativeLayout)convertView.findViewById(R.id.post_item_time_Section);
            time_section.setVisibility(View.GONE);
            LinearLayout likeAndComment_section = (LinearLayout)convertView.findViewById(R.id.post_item_like_comment_layout);
            likeAndComment_section.setVisibility(View.GONE);

            // Clears the member tap so a recycled row does not keep opening the previous post's
            // author.
            memberLayout.setOnClickListener(null);
        }

        //check if the last item showing up
        if (position == getCount() - 1){
            // This lets the host load more posts once the end of the list is drawn.
            mPostAdapterListener.onLoadedLast(post.id);

        }


        return convertView;
    }

    //convert words wrapped in [[ ]] or {{ }} to the corresponding html tag.
    public String ConvertToUrlScheme(String content){
        String result = "";

        // Ask-question markers are replaced first, and the register pass then runs on that result.
        // Non-greedy matching makes "[[a]] or [[b]]" two matches, a and b, rather than one.
        Pattern p = Pattern.compile("\\[\\[(.+?)\\]\\]");
        result = convertString(content, p, "[[", "]]", TYPE_ASK_QUESTION);

        Pattern p2 = Pattern.compile("\\{\\{(.+?)\\}\\}");
        result = convertString(result, p2, "{{", "}}", TYPE_REGISTER);

        return result;
    }


    private String convertString(String content, Pattern p, String startStr, String endStr, int resultType){
        // The matcher walks the original text while replacements go into a new string.
        // String.replace changes every copy of a marker on its first match, so a repeated marker
        // later finds nothing left to replace.
        Matcher m = p.matcher(content);

        while(m.find()) {
            String targetString = startStr + m.group(1) + endStr;
            if (resultType == TYPE_ASK_QUESTION){
                content = content.replace(targetString, OneConferenceHelper.getAskQuestionHtmlTag(mContext, m.group(1)));
            }else{
                content = content.replace(targetString, OneConferenceHelper.getRegisterHtmlTag(mContext, m.group(1)));
            }

        }

        return content;
    }
}
