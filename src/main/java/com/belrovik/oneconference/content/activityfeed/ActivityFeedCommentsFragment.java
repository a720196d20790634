/*
 * Shows the comments of one activity-feed post and lets the user add a comment or edit one of the
 * listed comments, with @member and #hashtag tags. onCreateView wires the views, loads the
 * comments and, through setupForTagChoice, the member and tag lists used as suggestions. Typing a
 * tag trigger in either TagEditText reaches PostTagListener, which shows and filters the matching
 * suggestion list. addComment and editPosts turn a Spannable whose URLSpans mark tags into HTML
 * and send it. Editing starts in downArrowDialog, which parses a comment's HTML back into spans
 * and fills memberIdList for editPosts to read; cancelEdit returns to posting mode.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.EmojiMapUtil;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.TagEditText;
import com.belrovik.oneconference.object.Comment;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Tag;
import com.belrovik.oneconference.object.apiresponse.GetMemberListResponse;
import com.belrovik.oneconference.object.apiresponse.GetPostsCommentResponse;
import com.belrovik.oneconference.object.apiresponse.GetTagListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ActivityFeedCommentsFragment extends _AbstractOneConferenceParentFragment {

    /**
     * Box used in posting mode; its spans become the HTML sent by addComment.
     */
    TagEditText commentET;
    /**
     * Box used in edit mode; downArrowDialog fills it from an existing comment and the save button
     * sends it through editPosts.
     */
    TagEditText edit_commentET;
    TextView postButton;
    TextView saveButton;
    TextView tv_back;
    /**
     * Shared with the adapter; getCommentList clears and refills this same list, so it is never
     * reassigned.
     */
    List<Comment> commentList;
    ActivityFeedCommentsAdapter adapter;
    MemberAdapter memberAdapter;
    HashTagChoiceAdapter hashTagAdapter;
    ListView listView;
    /**
     * Read from the fragment arguments in onCreateView, so the fragment must be built through
     * newInstance.
     */
    String mPostID;
    ListView memberListView;
    ListView hashTagListView;
    /**
     * All members from the last getMemberList response; localSearchMember filters it into
     * showingMemberList.
     */
    List<MemberInfo> originalMemberList;
    List<MemberInfo> showingMemberList;
    LinearLayout ll_post;
    LinearLayout ll_save;
    RelativeLayout rl_menu;
    Boolean post = true;
    /**
     * Id of the comment being edited, set when edit mode starts and read by the save button.
     */
    String mCommentID;
    String staff_id;
    String source;

    /**
     * All tags from the last getTagList response; localSearchHashTag filters it into
     * showingHashTagList.
     */
    List<Tag> originalHashTagList;
    List<Tag> showingHashTagList;

    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_ACTIVITY_FEED;
    }

    @Override
    protected boolean isDetailPage() {
        return true;
    }

    /* Static constructor */
    public static Fragment newInstance(String postID) {
        ActivityFeedCommentsFragment fragment = new ActivityFeedCommentsFragment();

        Bundle bundle = new Bundle();
        bundle.putString("postID", postID);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.feed_comments_fragment, null);

        // getArguments() holds the bundle only when the fragment came from newInstance.
        mPostID = getArguments().getString("postID");

        tv_back = (TextView) root.findViewById(R.id.tv_back);
        ll_post = (LinearLayout) root.findViewById(R.id.ll_post);
        ll_save = (LinearLayout) root.findViewById(R.id.ll_save);
        listView = (ListView) root.findViewById(R.id.feed_comment_listview);
        commentET = (TagEditText) root.findViewById(R.id.feed_comment_edittext);
        edit_commentET = (TagEditText) root.findViewById(R.id.feed_comment_edit_edittext);
        postButton = (TextView) root.findViewById(R.id.feed_comment_post);
        saveButton = (TextView) root.findViewById(R.id.feed_comment_save);
        rl_menu = (RelativeLayout) root.findViewById(R.id.rl_menu);
        hashTagListView = (ListView) root.findViewById(R.id.feed_comment_tag_choice_listview);
        memberListView = (ListView) root.findViewById(R.id.feed_comment_member_choice_listview);

        TextView eventNameTV = (TextView) root.findViewById(R.id.activityfeed_comment_eventName);
        eventNameTV.setText(SPManager.loadEventName(getActivity()));

        // The back arrow is shown only in edit mode, so pressing it always leaves edit mode.
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEdit();
            }
        });

        // Both watchers call the same method, which updates both buttons at once.
        commentET.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPostButtonAlpha();
            }
        });

        edit_commentET.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setPostButtonAlpha();
            }
        });

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is dimmed rather than disabled when empty, so the length check here
                // is what stops an empty post.
                if (commentET.getText().toString().length() > 0) {
                    hideKeyboard();
                    // The Editable is passed as is, because addComment reads its URLSpans to build
                    // the tag HTML.
                    addComment(commentET.getText());
                }
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same empty check as the post button, for the edit box.
                if (edit_commentET.getText().toString().length() > 0) {
                    // editPosts builds the HTML from the box before returning, and only the
                    // request runs later, so cancelEdit clearing the box right after does not
                    // change what is sent. "0" is the flag value for saving text; item 1 of the
                    // dialog sends "1".
                    editPosts(mCommentID,edit_commentET.getText(),"0");
                    cancelEdit();
                }

            }
        });

        // Runs before the list is loaded so the tag listeners and suggestion adapters exist before
        // any input or response can use them.
        setupForTagChoice();

        // The list must exist before the adapter is built around it and before getCommentList
        // fills it.
        commentList = new ArrayList<>();
        adapter = new ActivityFeedCommentsAdapter(getActivity(), getMyMemberInfo().id, commentList, new ActivityFeedCommentsAdapter.PostAdapterListener() {
            @Override
            public void onDownArrowPressed(Comment comment, int position) {
                downArrowDialog(comment, position);
            }
        });
        listView.setAdapter(adapter);
        // Asynchronous; the list stays empty until the response arrives.
        getCommentList();

        // Sets the starting look of both buttons, since the watchers only fire on later text
        // changes.
        setPostButtonAlpha();

        return root;
    }

    /**
     * Sets each button's alpha from its own box: 1.0 when the box has text, 0.3 when it is empty.
     * The buttons stay clickable either way.
     */
    private void setPostButtonAlpha() {
        if (commentET.getText().toString().length() > 0) {
            postButton.setAlpha(1.0F);
        } else {
            postButton.setAlpha(0.3F);
        }
        if (edit_commentET.getText().toString().length() > 0) {
            saveButton.setAlpha(1.0F);
        } else {
            saveButton.setAlpha(0.3F);
        }
    }

    private void downArrowDialog(final Comment comment, final int position) {

        // The options come from a string array resource; only item 0 and item 1 are handled below.
        List<String> opitions = Arrays.asList(getResources().getStringArray(R.array.activityfeed_edit_comment_list_opition));
        final CharSequence[] list = opitions.toArray(new String[opitions.size()]);

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity());
        dialogBuilder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Item 0 switches to edit mode: the post row is hidden, the save row and back
                // arrow shown, and the comment's HTML is rebuilt into the edit box with one
                // URLSpan per tag.
                if(item ==0){
                    post = false;
                    ll_post.setVisibility(View.GONE);
                    ll_save.setVisibility(View.VISIBLE);
                    tv_back.setVisibility(View.VISIBLE);
                    rl_menu.setVisibility(View.INVISIBLE);

                    // mCommentID is what the save button later passes to editPosts.
                    staff_id = comment.member_info.staff_id;
                    mCommentID = comment.id;

                    ArrayList<String> tagList = new ArrayList<>();

                    /***
                     * temp holds the decoded comment HTML, where tags look like
                     *      <a href="m_id=MEMBER_ID&staff_id=STAFF_ID">@Member Name</a>
                     * and # or @ marks the start of each tag
                     */
                    String temp = comment.comment;
                    // Undoes the UTF-8 encoding that addComment and editPosts apply before
                    // sending.
                    temp = OneConferenceHelper.decodeUTF8String(temp);

                    // at_last is where the search for the next "m_id=" begins, so each member
                    // tag's id is looked for after the end of the previous member tag.
                    int hash_last = 0;
                    int at_last = 0;

                    /***
                     * loop #/@ in temp to find each # or @ tag
                     */
                    for (int i=0; i < temp.length();i++){

                        // The '#' tag runs from the '#' up to the next "</a>", trimmed. Only a
                        // '#' right after '>' opens a tag; a '#' in plain text is skipped. The
                        // hash_start < hash_end check also rejects a missing "</a>" (-1).
                        if (temp.charAt(i) == '#' && i > 0 && temp.charAt(i-1) == '>') {
                            int hash_start = i;
                            // The tag ends at the closing "</a>" after it; e.g. ">#news</a>" gives
                            // "#news".
                            int hash_end = temp.indexOf("</a>", hash_start);
                            if(hash_start < hash_end) {
                                tagList.add(temp.substring(hash_start, hash_end).trim());
                                hash_last = hash_end;
                            }
                        }
                        try {
                            // Only an '@' right after '>' opens a member tag; an '@' in plain
                            // text, such as an e-mail address, is skipped.
                            if (temp.charAt(i) == '@' && i > 0 && temp.charAt(i-1) == '>') {

                                int at_start = i;
                                // If no "</a>" follows, at_end is -1 and the substring below
                                // throws; the catch then skips this tag before it is added.
                                int at_end = temp.indexOf("</a>", at_start);
                                tagList.add(temp.substring(at_start, at_end).trim());

                                /***
                                 * save the member name with the text between "m_id=" and the
                                 * character before ">@" into memberIdList
                                 */
                                int valueStart = temp.indexOf( "m_id=",at_last);
                                int valueEnd = temp.indexOf( ">@",valueStart);

                                // Entries are only added, never removed, so names from earlier
                                // edits stay in the map.
                                memberIdList.put(temp.substring(at_start+1, at_end).trim(),temp.substring(valueStart+5 ,valueEnd-1).trim());
                                at_last = at_end;
                            }
                        }catch (Exception e){

                        }

                    }
                    Log.d("Tim","tagList :"+tagList.toString());
                    Log.d("Tim","memberIdList : "+memberIdList.toString());

                    // Turns the HTML back into plain text: "<br />" becomes a newline (the reverse
                    // of the send step), anchor tags are removed so only the tag text such as
                    // "@Speaker" or "#news" is left, and emoji codes are replaced.
                    temp = temp.replaceAll("<br />", "\n");
                    temp = temp.replaceAll("<a[^>]*>", "");
                    temp = temp.replaceAll("</a>", "");
                    // Tag positions are searched after this replacement, so they are found in the
                    // same text that goes into the box.
                    temp = EmojiMapUtil.replaceCheatSheetEmojis(temp);

                    /***
                     * rebuild the text in the edit box part by part:
                     * the plain text before each tag, then the tag itself covered by a URLSpan
                     */

                    int start = 0;
                    int span_begin = 0;
                    int span_start = 0;
                    int span_end = 0;

                    // With no tags the text goes in as is, with no spans.
                    if( tagList.size() < 1) {
                        edit_commentET.setText(temp);
                    }
                    else {
                        // Example: temp "Hi @Speaker see #news" with tags ["@Speaker", "#news"].
                        // Tag 0 is found at 3: "Hi " and "@Speaker" are appended and spanned
                        // 3..11, start becomes 11. Tag 1 is found at 16: " see " and "#news" are
                        // appended and spanned 16..21, start becomes 21, which equals the length,
                        // so nothing more is appended.
                        for (int i = 0; i < tagList.size(); i++) {

                            /***
                             * if the tag occurs more than once, search from the end of the previous tag
                             */
                            int contentLength = tagList.get(i).length();
                            int startString = 0;
                            int endString = 0;
                            // Every tag is searched for from the end of the previous tag, so each
                            // occurrence gets its own position, and a tag whose text also occurs
                            // earlier (e.g. inside a longer tag) is not found before it.
                            if (Collections.frequency(tagList, tagList.get(i)) > 1) {
                                startString = temp.indexOf(tagList.get(i), start);
                            } else {
                                startString = temp.indexOf(tagList.get(i), start);
                            }
                            endString = startString + contentLength;

                            // The box is filled by appending, so the result builds on what it
                            // already holds; cancelEdit and a successful edit both clear it.
                            edit_commentET.append(temp.substring(start, startString));
                            edit_commentET.append(tagList.get(i));

                            // The URL is the tag without its first character, e.g. "Speaker" for
                            // "@Speaker"; editPosts uses that as the key into memberIdList, and
                            // for a '#' tag as the tag name.
                            URLSpan span = new URLSpan(tagList.get(i).substring(1,tagList.get(i).length())) {
                                @Override
                                public void updateDrawState(TextPaint ds){
                                    ds.setUnderlineText(false);
                                    ds.setColor(getActivity().getResources().getColor(R.color.red));

                                }
                            };
                            Editable spannableStringBuilder = edit_commentET.getText();

                            // The span position is searched in the box's current text. span_begin
                            // keeps a tag from landing on an earlier occurrence of its text.
                            if(Collections.frequency(tagList, tagList.get(i)) > 1) {
                                span_start = edit_commentET.getText().toString().indexOf(tagList.get(i), span_begin);
                            }
                            else{
                                span_start = edit_commentET.getText().toString().indexOf(tagList.get(i), span_begin);
                            }
                            // The span covers exactly the tag text, so the box text is spanned
                            // from span_start to span_start plus the tag length.
                            span_end = span_start + contentLength;

                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the
                            // tag from being drawn into the span.
                            spannableStringBuilder.setSpan(span, span_start,span_end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span_begin = span_end;

                            edit_commentET.setText(spannableStringBuilder);
                            // The next tag is searched in temp from just after this one.
                            start = startString + tagList.get(i).length();

                            /***
                             * after the last tag, append the remaining text
                             */
                            if(i == tagList.size() - 1){
                                // Appends any text after the last tag; when the last tag ends the
                                // comment there is nothing to add.
                                if(endString != temp.length()){
                                    edit_commentET.append(temp.substring(start, temp.length()));
                                }
                            }
                        }
                    }
                    // Passes the edited row's position; cancelEdit passes -1 to the same method.
                    adapter.alphaItems(position);

                    edit_commentET.requestFocus();
                    // Puts the cursor at the end of the rebuilt text before the keyboard opens.
                    edit_commentET.setSelection(edit_commentET.getText().length());
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_commentET, InputMethodManager.SHOW_IMPLICIT);


                }else if(item ==1){
                    // Item 1 sends the comment id with no content and flag "1". With null content
                    // editPosts skips building HTML, so an empty string and empty tag lists are
                    // sent.
                    editPosts(comment.id,null,item+"");
                }
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();

    }

    /**
     * Returns the screen to posting mode: clears the edit box, shows the post row and menu again,
     * hides the save row and back arrow.
     */
    private void cancelEdit() {
        adapter.alphaItems(-1);
        hideKeyboard();
        post = true;
        edit_commentET.setText("");
        ll_post.setVisibility(View.VISIBLE);
        rl_menu.setVisibility(View.VISIBLE);
        ll_save.setVisibility(View.GONE);
        adapter.alphaItems(-1);
        tv_back.setVisibility(View.GONE);
    }

    /**
     * Builds the same HTML as addComment, except that member spans are first looked up in
     * memberIdList, because spans rebuilt by downArrowDialog carry the member name as URL instead
     * of an id pair. disable is sent unchanged; contentSpannable is null when item 1 of the dialog
     * was chosen.
     */
    private void editPosts(String id , Spannable contentSpannable, String disable) {

        String htmlString = "";
        List<String> tagList = new ArrayList<String>();
        List<String> memberList = new ArrayList<String>();

        if(contentSpannable != null) {

            List<URLSpan> spanList = Arrays.asList(contentSpannable.getSpans(0, contentSpannable.length(), URLSpan.class));
            // getSpans gives no order by position, so the spans are sorted by start to copy the
            // text between them in order.
            Collections.sort(spanList, new Comparator<URLSpan>() {
                @Override
                public int compare(URLSpan o1, URLSpan o2) {
                    return contentSpannable.getSpanStart(o1) - contentSpannable.getSpanStart(o2);
                }
            });

            try {
                int end = 0;
                for (URLSpan span : spanList) {
                    int start = contentSpannable.getSpanStart(span);
                    Log("end: " + end + " start: " + start);
                    // Copies the plain text between the previous span's end and this span's start.
                    htmlString = htmlString + contentSpannable.subSequence(end, start);
                    end = contentSpannable.getSpanEnd(span);

                    String temp;
                    if (contentSpannable.charAt(start) == '@') {
                        String member_name = contentSpannable.subSequence(start + 1, end).toString();
                        // Keys are the names recorded in downArrowDialog; a span added by choosing
                        // a member in the list has an id pair URL and misses the map.
                        if(memberIdList.containsKey(span.getURL())) {
                            temp = memberIdList.get(span.getURL());
                            // Example: value "12&staff_id=7" gives position 2, m_id "12" and,
                            // after skipping the 10 characters of "&staff_id=", staff_id "7".
                            int position = temp.indexOf("&staff_id");
                            if(position > 0){
                                String m_id = temp.substring(0, position);
                                String staff_id = temp.substring(position + 10, temp.length());

                                htmlString = htmlString + OneConferenceHelper.getMemberHtmlTag(getActivity(), m_id, staff_id, member_name, true);
                                memberList.add(m_id);
                            }else {
                                htmlString = htmlString + OneConferenceHelper.getMemberHtmlTag(getActivity(), memberIdList.get(span.getURL()), null, member_name, true);
                                memberList.add(memberIdList.get(span.getURL()));
                            }
                        }
                        else {
                            // Same split as addComment: member id before the first '&', staff id
                            // after it.
                            int position = span.getURL().indexOf("&");
                            String m_id = span.getURL().substring(0, position);
                            String staff_id = span.getURL().substring( position + 1, span.getURL().length());

                            htmlString = htmlString+ OneConferenceHelper.getMemberHtmlTag(getActivity(), m_id,staff_id, member_name, true);
                            memberList.add(m_id);
                        }
                        Log("htmlString: " + htmlString);
                }
                    else if (contentSpannable.charAt(start) == '#') {
                        // The span's URL is the tag name without '#', as set in downArrowDialog or
                        // by the tag choice list.
                        htmlString = htmlString + OneConferenceHelper.getHashHtmlTag(getActivity(), span.getURL());
                        Log("htmlString: " + htmlString);
                        tagList.add(span.getURL());
                    }
                }

                // Appends the text after the last span, or the whole text when there are no spans.
                if (end <= contentSpannable.length()) {
                    htmlString = htmlString + contentSpannable.subSequence(end, contentSpannable.length());
                }
                Log("htmlString: " + htmlString);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Nothing is sent when no text was built from non-null content.
            if(htmlString.length() == 0){
                return;
            }
            // Newlines become "<br />" before encoding, the reverse of what downArrowDialog does
            // when reading a comment back.
            htmlString = OneConferenceHelper.encodeStringToUTF8(htmlString.replace("\n", "<br />"));
        }
        OneConferenceAPIService.EditPostsComment(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                // Callback when api succeed
                closeLoadingDialog();
                // After a successful edit the box is cleared and both the comments and the tag
                // list are reloaded, since the edit may have added new tags.
                edit_commentET.setText("");
                getCommentList();
                getHashTagList();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                closeLoadingDialog();
                alert(message);
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onSessionTimeOut(String systemMessage,String message, int code) {
                closeLoadingDialog();
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), id, htmlString, tagList, memberList, disable);

    }

    /* =========================================================================
     * Tag Choices related function
     * ========================================================================= */
    private void setupForTagChoice() {

        commentET.setTagListener(new PostTagListener());
        edit_commentET.setTagListener(new PostTagListener());

        // Setup for choices list
        originalMemberList = new ArrayList<MemberInfo>();
        showingMemberList = new ArrayList<MemberInfo>();
        memberAdapter = new MemberAdapter(getActivity(),
                showingMemberList, true, false, getMyMemberInfo().id);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The post row is visible only outside edit mode, so this picks the box the user
                // is typing in.
                if(ll_post.getVisibility() == View.VISIBLE) {
                    commentET.selectMemberTag(showingMemberList.get(position));
                }else{
                    edit_commentET.selectMemberTag(showingMemberList.get(position));
                }
            }
        });

        originalHashTagList = new ArrayList<Tag>();
        showingHashTagList = new ArrayList<Tag>();
        hashTagAdapter = new HashTagChoiceAdapter(getActivity(),
                showingHashTagList);
        hashTagListView.setAdapter(hashTagAdapter);
        hashTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same box choice as for members; the box gets the tag's name.
                if (ll_post.getVisibility() == View.VISIBLE) {
                    commentET.selectHashTag(showingHashTagList.get(position).name);
                } else {
                    edit_commentET.selectHashTag(showingHashTagList.get(position).name);
                }
            }
        });

        getMemberList();
        getHashTagList();
        showTagChoice(TagEditText.TagMode.NORMAL_INPUT);
    }

    /**
     * Filters the full member list into the shown list by name with
     * OneConferenceHelper.matchString. The shown list is cleared and refilled in place, not
     * replaced, then the adapter is notified. With no members loaded the shown list ends empty.
     */
    private void localSearchMember(String keyword) {
        showingMemberList.clear();

        // The list can be null when a response had no member_list, since getMemberList stores that
        // field as is.
        if (originalMemberList != null) {
            for (MemberInfo member : originalMemberList) {
                if (OneConferenceHelper.matchString(member.name, keyword)) {
                    showingMemberList.add(member);
                }
            }
        }

        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Same filtering as localSearchMember, over tag names and the tag adapter.
     */
    private void localSearchHashTag(String keyword) {
        showingHashTagList.clear();

        if (originalHashTagList != null) {
            for (Tag tag : originalHashTagList) {
                if (OneConferenceHelper.matchString(tag.name, keyword)) {
                    showingHashTagList.add(tag);
                }
            }
        }

        hashTagAdapter.notifyDataSetChanged();
    }

    /**
     * At most one suggestion list is visible: members for MEMBER_TAG, tags for HASH_TAG, neither
     * for NORMAL_INPUT.
     */
    private void showTagChoice(TagEditText.TagMode tagMode) {
        switch (tagMode) {
            case HASH_TAG:
                memberListView.setVisibility(View.GONE);
                hashTagListView.setVisibility(View.VISIBLE);
                break;
            case MEMBER_TAG:
                memberListView.setVisibility(View.VISIBLE);
                hashTagListView.setVisibility(View.GONE);
                break;
            case NORMAL_INPUT:
                memberListView.setVisibility(View.GONE);
                hashTagListView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces originalMemberList with the response's list; errors are ignored, so the previous
     * list stays in use. The trailing nulls fill filter arguments that are not used here.
     */
    private void getMemberList() {
        OneConferenceAPIService.getMemberList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetMemberListResponse mGetMemberListResponse = (GetMemberListResponse) response;
                originalMemberList = mGetMemberListResponse.member_list;
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), null, null, null, null, null);
    }

    /**
     * Replaces originalHashTagList with the response's list. Called at setup and again after each
     * successful add or edit; errors leave the previous list in place.
     */
    private void getHashTagList() {
        OneConferenceAPIService.getTagList(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                GetTagListResponse mGetTagListResponse = (GetTagListResponse) response;
                originalHashTagList = mGetTagListResponse.tag_list;
            }

            @Override
            public void onError(String systemMessage, String message, int code) {

            }

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID());
    }

    /**
     * Maps a member's name, as it appears after '@' in an edited comment, to the text between
     * "m_id=" and the end of the href, e.g. "Speaker" to "12&staff_id=7". downArrowDialog fills
     * it; editPosts reads it.
     */
    public HashMap<String, String> memberIdList = new HashMap<String, String>();

    /* ========================================================================
     * Rest API
     * ======================================================================== */
    private void getCommentList() {
        OneConferenceAPIService.getPostsComment(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                // Callback when api succeed
                GetPostsCommentResponse mGetPostsCommentResponse = (GetPostsCommentResponse) response;

                commentList.clear();
                commentList.addAll(mGetPostsCommentResponse.comment_list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                alert(message);
            }

            @Override
            public void onSessionTimeOut(String systemMessage, String message, int code) {
                showLoginExpired();
            }

            @Override
            public void onRequestStart() {

            }

        }, getSessionKey(), getMyMemberInfo().id, getEventID(), mPostID);
    }

    /**
     * Turns the post box's text into HTML: plain text is copied, each '@' span becomes a member
     * tag built from the id pair in its URL and each '#' span becomes a hashtag tag; the member
     * ids and tag names also go in separate lists. Newlines become "<br />" and the result is
     * UTF-8 encoded before being sent for mPostID.
     */
    private void addComment(Spannable contentSpannable) {
        List<URLSpan> spanList = Arrays.asList(contentSpannable.getSpans(0, contentSpannable.length(), URLSpan.class));

        Collections.sort(spanList, new Comparator<URLSpan>() {
            @Override
            public int compare(URLSpan o1, URLSpan o2) {
                return contentSpannable.getSpanStart(o1) - contentSpannable.getSpanStart(o2);
            }
        });

        String htmlString = "";
        int end = 0;

        List<String> tagList = new ArrayList<String>();
        List<String> memberList = new ArrayList<String>();

        try {
            for (URLSpan span : spanList) {
                int start = contentSpannable.getSpanStart(span);
                Log("end: " + end + " start: " + start);
                htmlString = htmlString + contentSpannable.subSequence(end, start);

                end = contentSpannable.getSpanEnd(span);

                if (contentSpannable.charAt(start) == '@') {
                    String member_name = contentSpannable.subSequence(start + 1, end).toString();
                    // Example: URL "12&7" gives m_id "12" and staff_id "7".
                    int position = span.getURL().indexOf("&");
                    String m_id = span.getURL().substring(0,position);
                    String staff_id = span.getURL().substring(position + 1, span.getURL().length());

                    htmlString = htmlString + OneConferenceHelper.getMemberHtmlTag(getActivity(), m_id, staff_id, member_name, true);
                    Log("htmlString: " + htmlString);

                    memberList.add(m_id);
                } else if (contentSpannable.charAt(start) == '#') {
                    htmlString = htmlString + OneConferenceHelper.getHashHtmlTag(getActivity(), span.getURL());
                    Log("htmlString: " + htmlString);

                    tagList.add(span.getURL());
                }
            }

            // Appends the text after the last span, or all of it when there are no spans.
            if (end <= contentSpannable.length()) {
                htmlString = htmlString + contentSpannable.subSequence(end, contentSpannable.length());
            }
            Log("htmlString: " + htmlString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Nothing is sent when the built HTML is empty.
        if (htmlString.length() == 0) {
            return;
        }

        htmlString = OneConferenceHelper.encodeStringToUTF8(htmlString.replace("\n", "<br />"));
        OneConferenceAPIService.addPostsComment(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(OneConferenceResponse response, String resultJson) {
                // Callback when api succeed

                closeLoadingDialog();
                // On success the box is cleared and the comments and tag list are reloaded, since
                // the comment may have added new tags.
                commentET.setText("");
                getCommentList();
                getHashTagList();
            }

            @Override
            public void onError(String systemMessage, String message, int code) {
                closeLoadingDialog();
                alert(message);
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }

            @Override
            public void onSessionTimeOut(String systemMessage,String message, int code) {
                closeLoadingDialog();
                showLoginExpired();
            }
        }, getSessionKey(), getMyMemberInfo().id, getEventID(), mPostID, htmlString, tagList,memberList);
    }


    /**
     * Called by a TagEditText with the current tag mode and the text typed after the trigger; it
     * shows the matching suggestion list and filters it by that text, or hides both lists in
     * normal input. One instance is attached to each box, and both behave the same.
     */
    class PostTagListener implements TagEditText.TagListener {
        @Override
        public void triggerTagSelection(TagEditText.TagMode tagMode, String currentInput) {
            if (tagMode == TagEditText.TagMode.HASH_TAG) {
                showTagChoice(TagEditText.TagMode.HASH_TAG);
                localSearchHashTag(currentInput);
            } else if (tagMode == TagEditText.TagMode.MEMBER_TAG) {
                showTagChoice(TagEditText.TagMode.MEMBER_TAG);
                localSearchMember(currentInput);
            } else {
                showTagChoice(TagEditText.TagMode.NORMAL_INPUT);
            }
        }
    }
}
