/*
 * Lets the user write a new activity-feed post or edit an existing one, with @member and #hashtag
 * mentions and at most one photo or video attached. onCreateView reads the arguments and wires the
 * views; when a post is passed in, prefillField turns its stored HTML back into styled, editable
 * text. While the user types, TagEditText reports tag input to PostTagListener, which filters the
 * member and tag lists loaded from the cache and the API. Media arrives from the gallery, the
 * camera or video capture through onActivityResult and is held in mediaPathToUpload, which
 * updateUploadLayout and the submit button both read. On submit, addPost or editPost turns the
 * mention spans into HTML tags, sends the post, and closes or switches the screen on success.
 */
package com.belrovik.oneconference.content.activityfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualevex.fgelv.lib.FileUtil;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.content.member.MemberAdapter;
import com.belrovik.oneconference.helper.BitmapHelper;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.ExifUtil;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.IntentHelper;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.helper.view.TagEditText;
import com.belrovik.oneconference.helper.view.TagEditText.TagMode;
import com.belrovik.oneconference.object.MemberInfo;
import com.belrovik.oneconference.object.Post;
import com.belrovik.oneconference.object.Tag;
import com.belrovik.oneconference.object.apiresponse.GetMemberListResponse;
import com.belrovik.oneconference.object.apiresponse.GetTagListResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;
import com.belrovik.oneconference.object.event.AgendaDetailNewPostEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ActivityFeedNewPostFragment extends _AbstractOneConferenceParentFragment
{
	View fragmentRoot;

	TextView submitButton;
	TagEditText contentET;
	LinearLayout uploadButton;
	LinearLayout nonContentLayout;

	ListView memberListView;
	ListView hashTagListView;

	MemberAdapter memberAdapter;
	HashTagChoiceAdapter hashTagAdapter;

	List<Tag> originalHashTagList;
	List<Tag> showingHashTagList;
	List<MemberInfo> originalMemberList;
	List<MemberInfo> showingMemberList;

	LinearLayout uploadLayout;
	ImageView uploadImageView;
	TextView uploadSize;
	ImageView uploadRemove;
	ImageView uploadImageViewPlay;

	/**
	 * Hashtag name from the arguments; addPost appends it as an extra hashtag to every new post
	 * when it is non-empty.
	 */
	String autoTag;
	/**
	 * Post being edited, or null when a new post is written; this choice decides between addPost
	 * and editPost and turns on the prefill.
	 */
	Post post;

	/**
	 * The one attachment: a local file path for newly chosen media, or the post's own image or
	 * video value when editing; null means no media. Its suffix (.mp4 versus .jpg/.jpeg/.png)
	 * decides whether it is treated as a video or an image.
	 */
	String mediaPathToUpload;
    /**
     * Target file handed to the camera app; it is kept in a field because onActivityResult needs
     * it after the capture returns.
     */
    File mediaFile;
	
	/**
	 * When true, a successful new post sends an AgendaDetailNewPostEvent and closes this screen.
	 */
	boolean fromAgendaDetail;

	/**
	 * Caller marker; when it equals "MediaFragment", a successful new post switches to a fresh
	 * ActivityFeedFragment instead of just closing. It is never null, because getString with a
	 * default returns "" when the key is missing.
	 */
	String from;

	/**
	 * Request codes that onActivityResult uses to tell gallery picks, photo captures and video
	 * captures apart.
	 */
	public final static  int PICK_IMAGE = 2366;
	public final static  int TAKE_PIC = 2367;
	public final static  int TAKE_VIDEO = 2368;

	/**
	 * Existing server media names sent with editPost; both start as "" and are only set in the
	 * submit handler.
	 */
	String image_name = "";
	String video_name = "";

	/**
	 * Built by prefillField: maps each mentioned member's display name (without '@') to the anchor
	 * text between "m_id=" and ">@". editPost looks up member spans here first.
	 */
	public HashMap<String, String> memberIdList = new HashMap<String, String>();


	@Override
	protected int getSectionForUpdateUI()
	{
		return Constants.SECTION_ACTIVITY_FEED;
	}

	@Override
	protected boolean isDetailPage()
	{
		return true;
	}

	/**
	 * Each factory stores its values in the argument bundle, which onCreateView reads back; keys a
	 * factory leaves out come back as null, false or "".
	 */
	public static Fragment newInstance(String autoTag)
	{
		ActivityFeedNewPostFragment f = new ActivityFeedNewPostFragment();
		Bundle b = new Bundle();
		b.putString("autoTag", autoTag);
		f.setArguments(b);
		return f;
	}

	public static Fragment newInstance(String autoTag,boolean fromAgendaDetail)
	{
		ActivityFeedNewPostFragment f = new ActivityFeedNewPostFragment();
		Bundle b = new Bundle();
		b.putString("autoTag", autoTag);
		b.putBoolean("fromAgendaDetail", fromAgendaDetail);
		f.setArguments(b);
		return f;
	}
	public static Fragment newInstance(String autoTag,String from)
	{
		ActivityFeedNewPostFragment f = new ActivityFeedNewPostFragment();
		Bundle b = new Bundle();
		b.putString("autoTag", autoTag);
		b.putString("from", from);
		f.setArguments(b);
		return f;
	}

	/**
	 * Edit-mode factory; Post must be Serializable to pass through the Bundle.
	 */
	public static Fragment newInstance(String autoTag, Post post)
	{
		ActivityFeedNewPostFragment f = new ActivityFeedNewPostFragment();
		Bundle b = new Bundle();
		b.putString("autoTag", autoTag);
		b.putSerializable("post", post);
		f.setArguments(b);
		return f;
	}


	//=================================================
    // Fragment Life Cycle
    //=================================================
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        //================================
		// Setup Layout
		//================================
		fragmentRoot = inflater.inflate(R.layout.feed_post_new_post_fragment, null);
		
		//================================
		// Setup Data
		//================================
		autoTag = getArguments().getString("autoTag");
		// Null unless the edit-mode factory was used.
		post = (Post) getArguments().getSerializable("post");
		// Defaults to false when the key was never stored.
		fromAgendaDetail = getArguments().getBoolean("fromAgendaDetail");
		//================================
		// Setup UI
		//================================
		
		from =getArguments().getString("from","");
		
		
		
		submitButton = (TextView)fragmentRoot.findViewById(R.id.feed_newpost_submit);

		contentET = (TagEditText)fragmentRoot.findViewById(R.id.feed_newpost_content);
		uploadButton = (LinearLayout)fragmentRoot.findViewById(R.id.feed_newpost_upload);

		
		nonContentLayout = (LinearLayout)fragmentRoot.findViewById(R.id.feed_newpost_noncontent_layout);
		memberListView = (ListView)fragmentRoot.findViewById(R.id.feed_newpost_member_choice_listview);
		hashTagListView = (ListView)fragmentRoot.findViewById(R.id.feed_newpost_tag_choice_listview);


		uploadLayout = (LinearLayout)fragmentRoot.findViewById(R.id.feed_newpost_upload_layout);
		uploadImageView = (ImageView)fragmentRoot.findViewById(R.id.feed_newpost_upload_media);
		uploadSize = (TextView)fragmentRoot.findViewById(R.id.feed_newpost_upload_media_size);
		uploadRemove = (ImageView)fragmentRoot.findViewById(R.id.feed_newpost_upload_media_remove);
		uploadImageViewPlay = (ImageView)fragmentRoot.findViewById(R.id.feed_newpost_upload_media_play);
		
		TextView eventNameTV = (TextView) fragmentRoot.findViewById(R.id.feed_newpost_actionbar_eventName);

		eventNameTV.setText(SPManager.loadEventName(getActivity()));
		
		//================================
		// Setup Content
		//================================
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					// An empty post with no media is ignored. The dimmed button from
					// setSubmitButtonAlpha is only a visual hint; this check is what actually
					// blocks the send.
					if(contentET.getText().toString().length() > 0 || mediaPathToUpload != null)
					{
						hideKeyboard();
						
						
						if(post == null){
							addPost("", contentET.getText(), mediaPathToUpload);
							
						}else{
							
							// The attached media is still the post's existing server file, so it
							// is not uploaded again. No path is sent (the shown media keeps its
							// own, for play and a retry) and the existing name is sent through
							// image_name or video_name, with the other one blanked.
							// After new media is chosen or media is removed, both names keep their
							// earlier values, which start as "".
							String mediaPath = mediaPathToUpload;
							if(post.image != null && post.image.equals(mediaPathToUpload)){
								mediaPath = null;
								image_name = post.image;
								video_name = "";
							}else if(post.video != null && post.video.equals(mediaPathToUpload)){
								mediaPath = null;
								video_name = post.video;
								image_name = "";
							}
							// An existing title is kept on edit; new posts always send an empty
							// title.
							if(post.title != null && !post.title.isEmpty()){
								editPost(post.title, contentET.getText(), mediaPath);
							}else{
								editPost("", contentET.getText(), mediaPath);
							}
							
						}
						
					}
			}
		});
		
		uploadButton.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View view) 
			{
				showMediaDialog();
			}
		});
		
		// Re-evaluates the submit button dimming on every text change.
		contentET.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

			@Override
			public void afterTextChanged(Editable editable)
			{
				setSubmitButtonAlpha();
			}
		});

		uploadImageViewPlay.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view) 
			{
				// Only .mp4 attachments can be played. The post's existing server video is opened
				// as a web URL, while freshly recorded or picked videos are opened as local files.
				if(IntentHelper.checkPermission(getActivity(), 19) &&
					mediaPathToUpload != null && mediaPathToUpload.endsWith(".mp4"))
				{
					if(post != null && mediaPathToUpload.equals(post.video))
					{
						IntentHelper.openVideoFromWeb(getActivity(), post.video);
					}
					else
					{
						IntentHelper.openVideoFromLocal(getActivity(), new File(mediaPathToUpload));
					}
				}
			}
		});
		
		uploadRemove.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View view) 
			{
				// Removing media only drops the reference; the file on disk is left alone.
				mediaPathToUpload = null;
				updateUploadLayout();
			}
		});
		
		// setupForTagChoice must run first because it builds the adapters and the lists that the
		// tag listener filters. prefillField runs last so that the media it restores goes through
		// updateUploadLayout again.
		setupForTagChoice();
		updateUploadLayout();
		setSubmitButtonAlpha();
		
		if(post!=null)
		{
			prefillField();
		}

		return fragmentRoot;
    }

	private void prefillField() {
		TextView actionbar_title = (TextView)fragmentRoot.findViewById(R.id.feed_newpost_actionbar_title);
		actionbar_title.setText(getString(R.string.activityfeed_addnewpost_edit_title));
				
		// The stored content is HTML holding anchor tags for mentions and "<br />" for line
		// breaks. It is decoded with decodeUTF8String, the counterpart of the encodeStringToUTF8
		// call in addPost and editPost.
		if(post.content !=null &&!post.content.isEmpty()){
			ArrayList<String>  tagList = new ArrayList<String>();
			memberIdList = new HashMap<String, String>();
			String afterReplaceContent = post.content;
			afterReplaceContent =OneConferenceHelper.decodeUTF8String(afterReplaceContent);
			
			Log.d("Pat","prefillField afterReplaceContent :"+ afterReplaceContent);
			
			
			// End of the last member anchor handled, so each "m_id=" search begins inside the
			// anchor of the current mention and not an earlier one.
			int lastAtTag =0;
			
			
			for(int i=0;i<afterReplaceContent.length();i++){
				
				if(afterReplaceContent.charAt(i)=='#'){
				
					// A hashtag counts only if '#' directly follows the '>' of an opening tag and
					// is not doubled. For example, in <a ...>#topic</a> the text "#topic" runs up
					// to the next "</a>".
					if (i>0 && i+1 < afterReplaceContent.length()&& afterReplaceContent.charAt(i-1)=='>'  && afterReplaceContent.charAt(i+1)!= '#') {
						int tagStartPosition = i;
						int tagEndPosition = afterReplaceContent.indexOf("</a>",tagStartPosition);
						if(tagStartPosition!=-1  && tagEndPosition!=-1 && tagStartPosition<tagEndPosition){
							tagList.add(afterReplaceContent.substring(tagStartPosition,tagEndPosition).trim());
						}
					}
				}
				
				if (afterReplaceContent.charAt(i)=='@') {
					
					// Same rule for member mentions. Here the member id is also pulled out of the
					// anchor that encloses the mention.
					if( i>0&& i+1 < afterReplaceContent.length() && afterReplaceContent.charAt(i-1)=='>' && afterReplaceContent.charAt(i+1)!= '@'){
						int tagStartPosition = i;
						int tagEndPosition = afterReplaceContent.indexOf("</a>",tagStartPosition);
						
						if (tagStartPosition!=-1  && tagEndPosition!=-1) {
							tagList.add(afterReplaceContent.substring(tagStartPosition, tagEndPosition).trim());
							
							// Worked trace: in <a href="x?m_id=12&staff_id=7">@Ann</a>, the start
							// moves past the 5 characters of "m_id=" and the end stops one
							// character before ">@", which drops the quote. The map then gets
							// "Ann" -> "12&staff_id=7".
							int mIDStartPosition  =  afterReplaceContent.indexOf("m_id=",lastAtTag);
							int mIDEndPosition  =  afterReplaceContent.indexOf(">@",mIDStartPosition);
							
							memberIdList.put(afterReplaceContent.substring(tagStartPosition+1, tagEndPosition).trim(), 
									afterReplaceContent.substring(mIDStartPosition+5, mIDEndPosition-1).trim());
							
							// Moving the start to the end of this mention makes the next mention's
							// "m_id=" search land in its own anchor.
							lastAtTag =  tagEndPosition;
						}
					}
					
				}
			}
			
			Log.d("Pat","prefillField tagList :"+ tagList.toString());
			Log.d("Pat","prefillField memberIdList : "+ memberIdList.toString());
			
		
			// The markup is reversed in this order: line breaks become newlines, then opening
			// anchors and closing tags are removed. Only the plain text and the tag words such as
			// "#topic" and "@Ann" remain.
			afterReplaceContent = afterReplaceContent.replaceAll("<br />", "\n");
						
			afterReplaceContent  = afterReplaceContent.replaceAll("<a[^>]*>","");
			
			afterReplaceContent  = afterReplaceContent.replaceAll("</a>","");
			int postion = 0;
			int span_begin = 0;
			
			
			// With no tags the plain text is shown as is; otherwise the text is rebuilt piece by
			// piece so that each tag can get its own span.
			if (tagList.size() <1) {
				contentET.setText(afterReplaceContent);	
				
			}else{
				
				// For each tag, the text between the previous tag and this one is appended, then
				// the tag itself. A span is attached, and postion moves past the tag.
				for (int i = 0; i<tagList.size(); i++) {
					
					int tagLength = tagList.get(i).length();
					int Tagstart;
					
					// Every tag is searched from the end of the previous one, so each copy gets its
					// own span and a tag whose text also occurs earlier (e.g. inside a longer tag)
					// is not found before it.
					if(Collections.frequency(tagList, tagList.get(i))>1){
						
						Tagstart = afterReplaceContent.indexOf(tagList.get(i), postion);
					}else{
						Tagstart = afterReplaceContent.indexOf(tagList.get(i), postion);
					}
					
					
					int Tagend = Tagstart + tagLength;
				
					contentET.append(afterReplaceContent.substring(postion,Tagstart)); 
					contentET.append(tagList.get(i));
					
					// The span URL is the tag without its first character, so "#topic" becomes
					// "topic" and "@Ann" becomes "Ann". editPost uses "Ann" as the memberIdList
					// key, and the hashtag builder uses "topic" directly.
					URLSpan span = new URLSpan(tagList.get(i).substring(1, tagList.get(i).length())) {
	                    @Override
	                    public void updateDrawState(TextPaint tp)
	                    {
	                        tp.setUnderlineText(false);
	                        tp.setColor(getActivity().getResources().getColor(R.color.red));
	                    }
	                };
	                
	                Editable editable = contentET.getText();
	                
	                int span_start;
	                
	                
	                
	                if(Collections.frequency(tagList, tagList.get(i))>1){
	                	
	                	span_start= contentET.getText().toString().indexOf(tagList.get(i),span_begin);
	                }else{
	                	span_start= contentET.getText().toString().indexOf(tagList.get(i),span_begin);
	                }
	                
	               int  span_end =  span_start+tagLength;
	                
	           
	               try {
	            	   editable.setSpan(span, span_start,span_end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	               }catch (Exception e) {
	            	   // tag not found in the text; leave it unstyled
	               }
	                
	               // The next span search starts after this span, so repeated tags each find their
	               // own occurrence in the EditText text.
	               span_begin = span_end;
					contentET.setText(editable);
					// postion indexes the stripped HTML text, while span_begin indexes the
					// EditText text.
					postion = Tagstart + tagList.get(i).length();
					// After the last tag, any text that follows it is appended; when the tag ends
					// the text, nothing is left to add.
					if (i==tagList.size()-1) {
						
						if(Tagend != afterReplaceContent.length()){
						
						contentET.append(afterReplaceContent.substring(postion, afterReplaceContent.length())); 
						}
					}
										
				}
				
			}
			
		
		}
	
		
		
		// The image check runs before the video check, so if a post has both, the video ends up as
		// the attachment that is shown and tracked.
		if(post.image!= null && !post.image.isEmpty()){
			
			mediaPathToUpload = post.image;
			updateUploadLayout();
			
		}
		if(post.video!= null && !post.video.isEmpty()){
			
			mediaPathToUpload = post.video;
			updateUploadLayout();
			
		}
	}
    //=================================================
    // UI
    //=================================================
	private void setSubmitButtonAlpha()
	{
		// Dims the button to 30% opacity while there is neither text nor media, and shows it fully
		// otherwise. It runs after text edits and after every updateUploadLayout.
		if(contentET.getText().toString().length() <= 0 && mediaPathToUpload == null)
			submitButton.setAlpha(0.3f);
		else
			submitButton.setAlpha(1.0f);
	}

	private void setupForTagChoice()
	{
		// PostTagListener switches the bottom area between the normal controls and the two
		// suggestion lists as the user types tags.
		contentET.setTagListener(new PostTagListener());
		fragmentRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int heightDiff = fragmentRoot.getRootView().getHeight() - fragmentRoot.getHeight();
				if (heightDiff > 100 && contentET.isFocused())
				{
					//open keyboard
				}
			}
		});
		
		// Member suggestions start from the cached member list, so mentions work before
		// getMemberList returns. The showing list stays empty until the first member search.
		originalMemberList = new ArrayList<MemberInfo>();
		List<MemberInfo> cacheMemberList = SPManager.loadGetMemberListResponse(getActivity());
		if(cacheMemberList != null)
		{
			originalMemberList.addAll(cacheMemberList);
		}
			
		showingMemberList = new ArrayList<MemberInfo>();
		// The adapter holds showingMemberList itself, so the local searches must clear and refill
		// that same list object instead of replacing it.
		memberAdapter = new MemberAdapter(getActivity(), showingMemberList, true, false, getMyMemberInfo().id);
		memberListView.setAdapter(memberAdapter);
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position indexes showingMemberList, the filtered list currently displayed.
				contentET.selectMemberTag(showingMemberList.get(position));
			}
		});
		
		// There is no tag cache, so hashtag suggestions stay empty until getHashTagList responds.
		originalHashTagList = new ArrayList<Tag>();
		showingHashTagList = new ArrayList<Tag>();
		hashTagAdapter = new HashTagChoiceAdapter(getActivity(), showingHashTagList);
		hashTagListView.setAdapter(hashTagAdapter);
		hashTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				contentET.selectHashTag(showingHashTagList.get(position).name);
			}
		});

		// Both requests run asynchronously. Their results only replace the source lists, so the
		// suggestions update at the next keystroke that triggers a search.
		getMemberList();
		getHashTagList();
		showTagChoice(TagMode.NORMAL_INPUT);
	}
	
	
	private void localSearchMember(String keyword)
	{
		// Rebuilds the visible member list from the full list, keeping the names that
		// OneConferenceHelper.matchString accepts for the typed keyword.
		showingMemberList.clear();
	
		if(originalMemberList != null)
		{
			for(MemberInfo member : originalMemberList)
			{
				boolean match = OneConferenceHelper.matchString(member.name, keyword);
				if(match)
					showingMemberList.add(member);
			}
		}
		memberAdapter.notifyDataSetChanged();
	}
	
	private void localSearchHashTag(String keyword)
	{
		showingHashTagList.clear();
		if(originalHashTagList != null)
		{
			for(Tag tag : originalHashTagList)
			{
				boolean match = OneConferenceHelper.matchString(tag.name, keyword);
				if(match)
					showingHashTagList.add(tag);
			}
		}
		hashTagAdapter.notifyDataSetChanged();
	}
	
	private void showTagChoice(TagMode tagMode)
	{
		// Exactly one of the three areas is visible in each mode: the normal controls, the member
		// list or the hashtag list.
		switch(tagMode)
		{
			case HASH_TAG:
				nonContentLayout.setVisibility(View.GONE);
				memberListView.setVisibility(View.GONE);
				hashTagListView.setVisibility(View.VISIBLE);
				break;
			case MEMBER_TAG:
				nonContentLayout.setVisibility(View.GONE);
				memberListView.setVisibility(View.VISIBLE);
				hashTagListView.setVisibility(View.GONE);
				break;
			case NORMAL_INPUT:
				nonContentLayout.setVisibility(View.VISIBLE);
				memberListView.setVisibility(View.GONE);
				hashTagListView.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Callback from TagEditText with the current tag mode and the text typed after the tag
	 * character. Any mode other than HASH_TAG or MEMBER_TAG returns to normal input.
	 */
	class PostTagListener implements TagEditText.TagListener
	{
		@Override
		public void triggerTagSelection(TagMode tagMode, String currentInput)
		{
			if(tagMode == TagMode.HASH_TAG)
			{
				showTagChoice(TagMode.HASH_TAG);
				localSearchHashTag(currentInput);
			}
			else if(tagMode == TagMode.MEMBER_TAG)
			{
				showTagChoice(TagMode.MEMBER_TAG);
				localSearchMember(currentInput);
			}
			else
			{
				showTagChoice(TagMode.NORMAL_INPUT);
			}
		}		
	}
	
    //=================================================
    // API
    //=================================================
	private void getMemberList()
	{
		OneConferenceAPIService.getMemberList(this, new APIService.VolleyCallback() 
		{
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) 
			{
				GetMemberListResponse mGetMemberListResponse = (GetMemberListResponse) response;
				originalMemberList.clear();
				// The list object is refilled in place rather than replaced. On error nothing
				// changes, and the cached members stay in use.
				originalMemberList.addAll(mGetMemberListResponse.member_list);
				SPManager.clearGetMemberListResponse(getActivity()); // clear cache after refresh once
			}
			@Override
			public void onError(String systemMessage, String message, int responseCode) {}
			@Override
			public void onRequestStart() {}
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int responseCode)
			{
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), null, null, null, null, null);
	}
	
	private void getHashTagList()
	{
		OneConferenceAPIService.getTagList(this, new APIService.VolleyCallback() 
		{
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) 
			{
				GetTagListResponse mGetTagListResponse = (GetTagListResponse) response;
				// The reference is replaced here. This works because localSearchHashTag reads
				// originalHashTagList afresh each time, while the adapter holds
				// showingHashTagList.
				originalHashTagList = mGetTagListResponse.tag_list;
			}
			@Override
			public void onError(String systemMessage, String message, int responseCode) {}
			@Override
			public void onRequestStart() {}
			@Override
			public void onSessionTimeOut(String systemMessage, String message, int responseCode)
			{
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID());
	}
	
	private void addPost(String title, Spannable contentSpannable, String mediaPath)
    {
        // Spans are sorted by start offset so the text between them is copied in order. end marks
        // where the previous span stopped, and it begins at 0.
        List<URLSpan> spanList = Arrays.asList(contentSpannable.getSpans(0, contentSpannable.length(), URLSpan.class));
        Collections.sort(spanList, new Comparator<URLSpan>()
        {
            @Override
            public int compare(URLSpan o1, URLSpan o2)
            {
                return contentSpannable.getSpanStart(o1) - contentSpannable.getSpanStart(o2);
            }
        });
        
        // Worked trace: "Hi @Ann #x" with spans at 3-7 and 8-10 gives "Hi " + member tag + " " +
        // hashtag tag + an empty tail.
        String htmlString = "";
        int end = 0;
        List<String> tagList = new ArrayList<String>();
        List<String> memberList = new ArrayList<String>();
        // Any exception in the span conversion is caught and printed, and whatever htmlString
        // holds at that point is what gets posted.
        try
        {
        for(URLSpan span : spanList)
        {
            int start = contentSpannable.getSpanStart(span);
            Log("end: "+end+" start: "+start);
            htmlString += contentSpannable.subSequence(end, start);

            end = contentSpannable.getSpanEnd(span);
            if(contentSpannable.charAt(start) == '@')
            {
                String memberName = contentSpannable.subSequence(start+1, end).toString();

                // Spans created while typing carry a URL of the form memberID&staffID, split at
                // the first '&'. For example, "12&7" gives member "12" and staff "7".
                int position = span.getURL().indexOf("&");
                String memberID = span.getURL().substring(0, position);
                String staffID = span.getURL().substring(position+1, span.getURL().length());
                htmlString += OneConferenceHelper.getMemberHtmlTag(getActivity(), memberID, staffID, memberName, true);
                Log("htmlString: "+htmlString);
                memberList.add(memberID);
            }
            else if(contentSpannable.charAt(start) == '#')
            {
                htmlString += OneConferenceHelper.getHashHtmlTag(getActivity(), span.getURL());
                Log("htmlString: "+htmlString);
                tagList.add(span.getURL());
            }
        }
        // Adds the text after the last span; with no spans end is still 0, so the whole text is
        // copied.
        if(end <= contentSpannable.length())
            htmlString += contentSpannable.subSequence(end, contentSpannable.length());
        
        Log("htmlString: "+htmlString);
        
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Newlines are converted only after the span conversion, matching prefillField, which
        // turns "<br />" back into "\n".
        htmlString = htmlString.replace("\n","<br />");

        // The automatic hashtag is added after a space and included in tagList, even if the user
        // already typed the same tag.
        if(autoTag!= null && autoTag.length() > 0)
        {
            htmlString += " "+OneConferenceHelper.getHashHtmlTag(getActivity(), autoTag);
            tagList.add(autoTag);
        }


		htmlString = OneConferenceHelper.encodeStringToUTF8(htmlString);
        
        OneConferenceAPIService.addPosts(this, new APIService.VolleyCallback()
		{
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson)
			{
				closeLoadingDialog();
				// On success the loading dialog closes before any navigation. There are three
				// outcomes: an event plus close for agenda detail, a section switch for
				// "MediaFragment", and a plain close otherwise. onError, onSessionTimeOut and this
				// path each close the dialog that onRequestStart opened.
				if(fromAgendaDetail){
					EventBus.getDefault().post(new AgendaDetailNewPostEvent(autoTag));
					FragmentHelper.closeTopFragment(getActivity());
				}else{
					
					if (from.equals("MediaFragment")) {
						
						Fragment mActivityFeedFragment = ActivityFeedFragment.newInstance(null,null);
						FragmentHelper.changeSection(getActivity(), mActivityFeedFragment);
					}else{
						
						FragmentHelper.closeTopFragment(getActivity());
						
					}
				}
				
			}

			@Override
			public void onError(String systemMessage, String message, int responseCode)
			{
				closeLoadingDialog();
				alert(message);
			}

			@Override
			public void onRequestStart()
			{
				showLoadingDialog();
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int responseCode)
			{
				closeLoadingDialog();
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(), title, htmlString, mediaPathToUpload, tagList, memberList);
    }

	/**
	 * Builds the HTML the same way as addPost, but resolves member spans through memberIdList
	 * first. Mentions restored by prefillField carry only the name as their URL, not the
	 * "id&staff" form.
	 */
	private void editPost(String title, Spannable contentSpannable, String mediaPath) {

		List<URLSpan> spanList = Arrays.asList(contentSpannable.getSpans(0, contentSpannable.length(), URLSpan.class));
		Collections.sort(spanList, new Comparator<URLSpan>()
		{
			@Override
			public int compare(URLSpan o1, URLSpan o2)
			{
				return contentSpannable.getSpanStart(o1) - contentSpannable.getSpanStart(o2);
			}
		});

		String htmlString = "";
		int end = 0;
		List<String> tagList = new ArrayList<String>();
		List<String> memberList = new ArrayList<String>();
		try
		{
			for(URLSpan span : spanList)
			{
				int start = contentSpannable.getSpanStart(span);
				Log("end: "+end+" start: "+start);
				htmlString += contentSpannable.subSequence(end, start);

				end = contentSpannable.getSpanEnd(span);
				if(contentSpannable.charAt(start) == '@')
				{
					String memberName = contentSpannable.subSequence(start+1, end).toString();


					if(memberIdList.containsKey(span.getURL())){


						String spanContent = memberIdList.get(span.getURL());

						// Worked trace: for "12&staff_id=7", the member id is "12". The staff id
						// starts 10 characters after the match, which skips "&staff_id" (9
						// characters) and the next one, giving "7".
						int  position = spanContent.indexOf("&staff_id");

						if(position > 0){
							String memberID = spanContent.substring(0, position);
							String staffID = spanContent.substring(position + 10, spanContent.length());
							htmlString += OneConferenceHelper.getMemberHtmlTag(getActivity(), memberID, staffID, memberName, true);

							memberList.add(memberID);
						}else{

							// With no staff part, the whole stored value is used as the member id
							// and no staff id is sent.
							htmlString += OneConferenceHelper.getMemberHtmlTag(getActivity(),  memberIdList.get(span.getURL()), null, memberName , true);

							memberList.add( memberIdList.get(span.getURL()));
						}

					}else{
						// Mentions added during this edit are not in the map, so they use the same
						// "memberID&staffID" split as addPost.
						int  position = span.getURL().indexOf("&");
						String memberID = span.getURL().substring(0, position);
						String staffID = span.getURL().substring(position+1, span.getURL().length());
						htmlString += OneConferenceHelper.getMemberHtmlTag(getActivity(), memberID, staffID, memberName, true);
						memberList.add(memberID);
					}

					Log("htmlString: "+htmlString);


				}
				else if(contentSpannable.charAt(start) == '#')
				{
					htmlString += OneConferenceHelper.getHashHtmlTag(getActivity(), span.getURL());
					Log("htmlString: "+htmlString);
					tagList.add(span.getURL());
				}
			}
			if(end <= contentSpannable.length())
				htmlString += contentSpannable.subSequence(end, contentSpannable.length());

			Log("htmlString: "+htmlString);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		htmlString = htmlString.replace("\n","<br />");

		htmlString = OneConferenceHelper.encodeStringToUTF8(htmlString);

		OneConferenceAPIService.UpdatePosts(this, new APIService.VolleyCallback()
		{
			@Override
			public void onResponse(OneConferenceResponse response, String resultJson)
			{
				closeLoadingDialog();

				FragmentHelper.closeTopFragment(getActivity());



			}

			@Override
			public void onError(String systemMessage, String message, int responseCode)
			{
				closeLoadingDialog();
				alert(message);
			}

			@Override
			public void onRequestStart()
			{
				showLoadingDialog();
			}

			@Override
			public void onSessionTimeOut(String systemMessage, String message, int responseCode)
			{
				closeLoadingDialog();
				showLoginExpired();
			}
		}, getSessionKey(), getMyMemberInfo().id, getEventID(),post.id,title, htmlString, mediaPath, tagList, memberList,image_name,video_name);
	}

	@NeedsPermission({android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void cameraClick() {
		// Photo capture runs only if some app can handle ACTION_IMAGE_CAPTURE; otherwise the tap
		// does nothing.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File mediaDir = new File(Constants.OneConferenceAlbumFolder);

			if (!mediaDir.exists()) {
				//noinspection ResultOfMethodCallIgnored
				mediaDir.mkdirs();
			}
			// The file name is the current time in whole seconds, so a value of 1234 gives
			// "1234.jpg". Two captures within the same second get the same name.
			Long tsLong = System.currentTimeMillis()/1000;
			String ts = tsLong.toString();
			String photoFileName = ts +".jpg";
			mediaFile =  FileUtil.getPhotoFileUri(getContext(), photoFileName);
			// The camera app receives a FileProvider content URI for mediaFile and writes the
			// photo there. onActivityResult then reads it back through mediaFile's absolute path.
			Uri fileProvider = FileProvider.getUriForFile(getContext(),"com.belrovik.oneconference.fileprovider", mediaFile);        // Continue only if the File was successfully created
			Log.i("asda","fileProvider:"+fileProvider.getPath());
			if (mediaFile != null) {

				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);

				startActivityForResult(takePictureIntent, TAKE_PIC);
			}
		}
	}

	@NeedsPermission({android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void galleryClick()
	{
		Intent mediaChooser = new Intent(Intent.ACTION_PICK);
		// The chooser is launched for the PICK_IMAGE request code. onActivityResult sorts the
		// returned file into video or image by its extension. An intent takes one MIME type, so
		// the accepted ones go in EXTRA_MIME_TYPES.
		mediaChooser.setType("*/*");
		mediaChooser.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/mp4", "image/jpeg", "image/png"});
		startActivityForResult(mediaChooser, PICK_IMAGE);
	}

	@NeedsPermission({android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})
	public void videoClick()
	{
		// Same flow as cameraClick, for ACTION_VIDEO_CAPTURE. The ".mp4" name makes
		// updateUploadLayout and the play button treat the result as a video.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File mediaDir = new File(Constants.OneConferenceFolder);

			if (!mediaDir.exists()) {
				//noinspection ResultOfMethodCallIgnored
				mediaDir.mkdirs();
			}
			Long tsLong = System.currentTimeMillis()/1000;
			String ts = tsLong.toString();
			String mp4FileName = ts +".mp4";
			mediaFile =  FileUtil.getPhotoFileUri(getContext(), mp4FileName);
			Uri fileProvider = FileProvider.getUriForFile(getContext(),"com.belrovik.oneconference.fileprovider", mediaFile);
			if (mediaFile != null) {
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
				startActivityForResult(takePictureIntent, TAKE_VIDEO);
			}
		}
	}

    /**
     * The positive, negative and neutral buttons start gallery pick, photo capture and video
     * capture; each goes through the permission dispatcher instead of calling the method directly.
     */
    public void showMediaDialog()
	{

		new AlertDialog.Builder(getActivity())
				.setPositiveButton(getString(R.string.activityfeed_addnewpost_gallery),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which)
							{
								ActivityFeedNewPostFragmentPermissionsDispatcher
										.galleryClickWithPermissionCheck
												(ActivityFeedNewPostFragment.this);
							}

						})
				.setNegativeButton(getString(R.string.activityfeed_addnewpost_camera_pic),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which)
							{

								ActivityFeedNewPostFragmentPermissionsDispatcher
										.cameraClickWithPermissionCheck
												(ActivityFeedNewPostFragment.this);
							}
						})
				.setNeutralButton(getString(R.string.activityfeed_addnewpost_camera_video),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which)
							{
								ActivityFeedNewPostFragmentPermissionsDispatcher
										.videoClickWithPermissionCheck
												(ActivityFeedNewPostFragment.this);
							}
						})
				.show();
	}

	/**
	 *    For choosing media permission
	 *
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets the dispatcher run the pending media action once the user
		// grants the permissions.
		ActivityFeedNewPostFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Camera results are accepted only with RESULT_OK. The photo is added to the media
		// scanner, then resized and rotated in place before being used as the attachment.
		if(requestCode == TAKE_PIC && resultCode == Activity.RESULT_OK)
		{
			// Take picture case
			if (mediaFile!=null) {
				String mediaPath = mediaFile.getAbsolutePath();
				Log("mediaPath: "+mediaPath);


				// add media to gallery
				OneConferenceHelper.scanFile(getActivity(), mediaFile);
				// resize
				if(mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith(".jpeg") || mediaPath.toLowerCase().endsWith(".png"))
					editBitmapForUpload(mediaPath, mediaPath);
				mediaPathToUpload = mediaPath;
			}
			// Runs even when mediaFile is null, so the layout always matches the current
			// mediaPathToUpload.
			updateUploadLayout();
		}
		else if(requestCode == TAKE_VIDEO && resultCode == Activity.RESULT_OK)
		{
			if (mediaFile!=null) {
				String mediaPath = mediaFile.getAbsolutePath();
				Log("mediaPath: "+mediaPath);
				mediaPathToUpload = mediaPath;
			}
			updateUploadLayout();
		}
		else if(requestCode == PICK_IMAGE && data !=null && data.getData() != null)
		{
			// The gallery branch does not check resultCode; it only needs a returned URI. The file
			// path is read from the first queried column, the media DATA column.
			Cursor cursor = null;
			try
			{
				// Gallery chosen case
				Uri uri = data.getData();
				cursor = getActivity().getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATA},
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String mediaPath = cursor.getString(0);
					cursor.close();
					Log("mediaPath: "+mediaPath);

					// The video check is case-sensitive (".mp4" only), while the image checks
					// lower-case the path first.
					if(mediaPath.endsWith(".mp4")) // is video
					{
						mediaPathToUpload = mediaPath;
					}
					else if(mediaPath.toLowerCase().endsWith(".jpg") || mediaPath.toLowerCase().endsWith(".jpeg") ||
							mediaPath.toLowerCase().endsWith(".png"))// is Image
					{
						File photoDir = new File(Constants.OneConferenceFolder);
						if (!photoDir.exists()) {
							//noinspection ResultOfMethodCallIgnored
							photoDir.mkdirs();
						}

						// Picked images are resized into one fixed temp.jpg, so the gallery
						// original is untouched and each new pick overwrites the previous temp
						// file. PNG files are also written as JPEG here.
						String destFile = photoDir.getPath() + "/temp.jpg";
						editBitmapForUpload(mediaPath, destFile);
						mediaPathToUpload = destFile;
					}
					else // not image or video
					{
						// A null path throws inside the try, which shows this same "not supported"
						// alert.
						alert(getString(R.string.file_not_supported));
					}
				}
			}
			catch(Exception e)
			{
				alert(getString(R.string.file_not_supported));
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
			updateUploadLayout();
		}
		// The superclass gets every result, including the request codes handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void editBitmapForUpload(String srcPath, String destPath)
	{
		// If the file cannot be decoded, nothing is written and the destination is left as it was.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if(bitmap != null)
		{
			// Passes 800 by 800 to BitmapHelper.getResizedBitmap. The EXIF rotation is read from
			// srcPath before the output stream opens, which matters when srcPath equals destPath:
			// opening the stream truncates that same file.
			bitmap = BitmapHelper.getResizedBitmap(bitmap, 800, 800);
			bitmap = ExifUtil.rotateBitmap(srcPath, bitmap);

			FileOutputStream out = null;
			try {
				// Written as JPEG at quality 100 whatever the source format. The stream close and
				// bitmap recycle sit in finally so they run even if compress throws.
				out = new FileOutputStream(destPath);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try {
					if (out != null)
						out.close();
					bitmap.recycle();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	private void updateUploadLayout()
	{		
		// The branch is chosen by the path suffix. .mp4 shows a video thumbnail and the play icon;
		// .jpg/.jpeg/.png shows an image preview; anything else, or null, hides the attachment
		// area.
		if(mediaPathToUpload != null)
		{
			if(mediaPathToUpload.endsWith(".mp4"))
			{
				uploadImageViewPlay.setVisibility(View.VISIBLE);
				uploadLayout.setVisibility(View.VISIBLE);
				File file = new File(mediaPathToUpload);
				uploadSize.setText(OneConferenceHelper.readableFileSize(file.length()));			
				
				// The post's existing server video has no local file. Its preview is loaded from
				// post.thumbnail, and the size label is hidden because File.length() returns 0 for
				// a path that does not exist.
				if(post != null && mediaPathToUpload.equals(post.video))
				{
					UrlImageViewHelper.setUrlDrawable(uploadImageView, post.thumbnail);
					uploadSize.setVisibility(View.GONE);
				}
				else
				{
					uploadImageView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(mediaPathToUpload, MediaStore.Images.Thumbnails.MINI_KIND));
					uploadSize.setVisibility(View.VISIBLE);
				}
				uploadRemove.setVisibility(View.VISIBLE);
			}
			else if(mediaPathToUpload.toLowerCase().endsWith(".jpg") || mediaPathToUpload.toLowerCase().endsWith(".jpeg") ||
					mediaPathToUpload.toLowerCase().endsWith(".png"))
			{
				uploadImageViewPlay.setVisibility(View.INVISIBLE);
				uploadLayout.setVisibility(View.VISIBLE);
				File file = new File(mediaPathToUpload);
				uploadSize.setText(OneConferenceHelper.readableFileSize(file.length()));			
								
				// The existing server image is loaded by URL, and its size is hidden for the same
				// reason. Local images get a 512 by 512 thumbnail decoded from the file.
				if(post != null && mediaPathToUpload.equals(post.image))
				{
					UrlImageViewHelper.setUrlDrawable(uploadImageView, mediaPathToUpload);
					uploadSize.setVisibility(View.GONE);
				}				
				else
				{
					uploadImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(mediaPathToUpload), 512, 512));
					uploadSize.setVisibility(View.VISIBLE);
				}				
				uploadRemove.setVisibility(View.VISIBLE);
			}
			else
			{
				// A path with an unknown suffix is treated like no media in the layout, but
				// mediaPathToUpload keeps its value.
				uploadImageViewPlay.setVisibility(View.INVISIBLE);
				uploadLayout.setVisibility(View.GONE);
				uploadButton.setVisibility(View.VISIBLE);
				uploadSize.setText("");
				uploadRemove.setVisibility(View.GONE);
			}
		}
		else
		{
			uploadImageViewPlay.setVisibility(View.INVISIBLE);
			uploadLayout.setVisibility(View.GONE);
			uploadButton.setVisibility(View.VISIBLE);
			uploadSize.setText("");
			uploadRemove.setVisibility(View.GONE);
		}
		// Runs last so that adding or removing media also updates the submit button's dimming.
		setSubmitButtonAlpha();
	}
}
