/*
 * Shows an untitled dialog listing contact entries, each with an icon, label and value. Tapping an
 * entry dispatches on its HandlingMethod to IntentHelper: it dials, composes an email, opens
 * another app by package name, or opens a web address. Both constructors go through setup, and the
 * single-entry constructor first wraps its arguments in a one-element list. The adapter keeps the
 * caller's list by reference and reads it by position each time a row is drawn. The back key
 * cannot close the dialog; only the footer cancel view dismisses it.
 */
package com.belrovik.oneconference.content.member;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDialog extends Dialog{

	/**
	 * The value chooses both the row layout (email versus the rest) and the action run when the
	 * row is tapped.
	 */
	public enum HandlingMethod{
		HANDLING_PHONE,
		HANDLING_EMAIL,
		HANDLING_WECHAT,
		HANDLING_WHATSAPP,
		HANDLING_QQ,
		HANDLING_FACETIME,
		HANDLING_FACEBOOK,
		HANDLING_LINKEDIN,
	}
	
	/**
	 * key is shown as the row label and iconRes is a drawable id. value is both displayed and
	 * handed to the action, for example as a number to dial, an email address or a web address.
	 */
	public static class ContactItem{
		public HandlingMethod handlingType;
		public int iconRes;
		public String key,value;
	}
	
	public ContactDialog(Context context,List<ContactItem> contactList, String headerText) {
		super(context);
		setup(contactList,headerText);
	}

	/**
	 * Builds a one-item list from the separate arguments so that the same setup path serves a
	 * single contact.
	 */
	public ContactDialog(Context context, String key, String value, HandlingMethod handlingMehtod, int iconRes, String headerText) {
		super(context);
		List<ContactItem> mContactList = new ArrayList<ContactItem>();
		ContactItem item = new ContactItem();
		item.handlingType = handlingMehtod;
		item.key = key;
		item.value = value;
		item.iconRes = iconRes;
		mContactList.add(item);
		setup(mContactList, headerText);
	}
	
	public void setup(List<ContactItem> contactList, String headerText){
		// Android only accepts window features before content is added, so this must come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.organizer_details_dialog);
		// With cancel disabled, back presses and outside touches leave the dialog open, and the
		// cancel view's listener below is what closes it.
		this.setCancelable(false);
		
		// The title, list and cancel ids must all exist in organizer_details_dialog, or the calls
		// on them throw a NullPointerException.
		TextView title = (TextView) findViewById(R.id.contact_dialog_title);
		
		ListView listView = (ListView) findViewById(R.id.contact_dialog_listview);
		TextView cancel = (TextView) findViewById(R.id.contact_dialog_cancel);
		
		title.setText(headerText);
		
		// The adapter holds this same list instance, so later changes to it show only once the
		// list redraws.
		listView.setAdapter(new ContactAdapter(getContext(),contactList));
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				ContactDialog.this.dismiss();
				
			}
		});
	}
	
	private class ContactAdapter extends BaseAdapter{

		List<ContactItem> mContactList;
		
		public ContactAdapter(Context context, List<ContactItem> contactList){
			mContactList = contactList;
		}
		
		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; getView and its click listener read
			// mContactList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// Email rows and the other rows use different layouts, so a row is only reused for its own kind.
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Email maps to type 1 and every other method to 0, which keeps the value inside the
			// two types declared above. For example, a list of [PHONE, EMAIL] yields types 0 and
			// 1.
			return mContactList.get(position).handlingType == HandlingMethod.HANDLING_EMAIL ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView always has the layout for this row's view type, so inflation
			// is needed only when none is supplied.
			if(convertView == null) {
				switch(mContactList.get(position).handlingType){
				case HANDLING_PHONE:
				case HANDLING_WECHAT:
				case HANDLING_WHATSAPP:
				case HANDLING_QQ:
				case HANDLING_FACETIME:
				case HANDLING_FACEBOOK:
				case HANDLING_LINKEDIN:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.organizer_details_dialog_item, null);
					break;
				case HANDLING_EMAIL:
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.member_detail_dialog_email, null);
					break;
				}
			}
			
			// Both item layouts must define these three ids, because the code dereferences them
			// without checking.
			ImageView icon = (ImageView) convertView.findViewById(R.id.contact_dialog_item_icon);
			TextView name = (TextView) convertView.findViewById(R.id.contact_dialog_item_name);
			TextView value = (TextView) convertView.findViewById(R.id.contact_dialog_item_value);
			
			// The item is final so the listener built for this binding acts on it. Rebinding a
			// recycled row replaces the listener, so a tap always follows the row's current
			// contact.
			final ContactItem contact = mContactList.get(position);
			
			value.setText(contact.value);
			name.setText(contact.key);
			icon.setImageResource(contact.iconRes);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch(contact.handlingType){
					case HANDLING_PHONE:
						IntentHelper.openTel(getContext(), contact.value);
						break;
					case HANDLING_WECHAT:
						IntentHelper.openExternalApp(getContext(), "com.tencent.mm", getContext().getString(R.string.wechat));
						break;
					case HANDLING_WHATSAPP:
						IntentHelper.openExternalApp(getContext(), "com.whatsapp",getContext().getString(R.string.whatsapp));
						break;
					case HANDLING_QQ:
						IntentHelper.openExternalApp(getContext(), "com.tencent.mobileqq",getContext().getString(R.string.qq));
						break;
					// This case launches nothing; it shows a non-cancelable alert whose only OK
					// button closes the alert.
					case HANDLING_FACETIME:
						AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
						builder.setCancelable(false);
						builder.setMessage(getContext().getString(R.string.facetime_not_installed))
						.setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
						break;
					// LinkedIn and Facebook entries both treat value as a web address and open it
					// externally.
					case HANDLING_LINKEDIN:
						IntentHelper.toExternalWeb(getContext(), contact.value);
						break;
					case HANDLING_EMAIL:
						IntentHelper.openEmail(getContext(), contact.value);
						break;
					case HANDLING_FACEBOOK:
						IntentHelper.toExternalWeb(getContext(), contact.value);
						break;
					}
					
				}
			});
			return convertView;
		}
	}
}
