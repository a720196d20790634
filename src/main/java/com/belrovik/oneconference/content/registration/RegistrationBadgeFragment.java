/*
 * Shows the signed-in member's conference badge. onCreateView binds the views, starts a web API
 * request whose callback fills in the text fields, and draws a QR code locally from the event ID
 * and member ID. An error with code -6, before the stored registration deadline, opens a modal
 * choice between starting a registration and leaving. Other errors show an alert. A session
 * timeout shows the login-expired prompt.
 */
package com.belrovik.oneconference.content.registration;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference.helper.SPManager;
import com.belrovik.oneconference.helper.network.APIService;
import com.belrovik.oneconference.helper.network.OneConferenceAPIService;
import com.belrovik.oneconference.object.RegistrationBadge;
import com.belrovik.oneconference.object.RegistrationStatus;
import com.belrovik.oneconference.object.apiresponse.GetRegistrationBadgeResponse;
import com.belrovik.oneconference.object.apiresponse.OneConferenceResponse;

import java.util.EnumMap;
import java.util.Map;

public class RegistrationBadgeFragment extends _AbstractRegistrationChildFragment {

	/**
	 * These are set in onCreateView and written later by the API callback, so they must be bound
	 * before getBadgeInfo runs.
	 */
	TextView name_tv, job_title_tv, company_tv, office_tv, event_name_tv;
	ImageView qrcode_iv;

	public static Fragment newInstance() {
		Fragment mFragment = new RegistrationBadgeFragment();
		// The bundle stays empty because this fragment reads no arguments.
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);

		return mFragment;
	}

	@Override
	protected int getSection() {
		// badge sub-section
		return SUB_SECTION_BADGE;
	}

	@Override
	protected boolean isDetails() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the layout params of the XML root are not resolved against the
		// container.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.registration_badge_fragment, null);
		
		name_tv = (TextView) root.findViewById(R.id.reg_badge_profile_name);
		job_title_tv = (TextView) root.findViewById(R.id.reg_badge_job_title);
		company_tv = (TextView) root.findViewById(R.id.reg_badge_company);
		office_tv = (TextView) root.findViewById(R.id.reg_badge_office);
		event_name_tv = (TextView) root.findViewById(R.id.reg_badge_event_name);
		qrcode_iv = (ImageView) root.findViewById(R.id.reg_badge_qrcode_image);
		
		// getBadgeInfo only starts the request, so the text views fill in later; createQRCode
		// fills the image right away on this thread.
		getBadgeInfo();
		createQRCode();

		return root;
	}

	private void getBadgeInfo() {
		OneConferenceAPIService.getWebRegistrationBadgeInfo(this, new APIService.VolleyCallback() {

			@Override
			public void onError(String systemMessage, String message, int code) {
				// The stored status matters only for the -6 branch, where the deadline flag
				// decides whether the dialog appears.
				final RegistrationStatus status = SPManager.loadRegistrationStatus(getActivity());
				// -6: no registration exists yet; offer to start a new one
				if(code == -6 && !status.is_deadline){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(message)
						   .setNegativeButton(getActivity().getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
		                   @Override
		                   public void onClick(DialogInterface dialog, int id) {
		                       // switch to the new-registration sub-section
		                       ((RegistrationFragment)getParentFragment()).changeSubSection(SUB_SECTION_SUMMARY);
		                       dialog.dismiss();
		                   }
		               	   })
		               	   .setPositiveButton(getActivity().getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	   dialog.dismiss();
			                	   // Any exception here, such as one from a null activity after
			                	   // the fragment detaches, is printed rather than thrown out of
			                	   // the click handler.
			                	   try {
									getActivity().onBackPressed();
								} catch (Exception e) {
									e.printStackTrace();
								}
			                   }
			               });
					// The dialog cannot be cancelled, so the user must press one of the two
					// buttons.
					builder.setCancelable(false).create().show();
				}else{
					// A -6 code after the deadline shows nothing at all.
					if(code != -6)
						alert(message);
				}
			}

			@Override
			public void onResponse(OneConferenceResponse response, String resultJson) {
				GetRegistrationBadgeResponse mGetRegistrationBadgeResponse = (GetRegistrationBadgeResponse) response;
				RegistrationBadge mBadge = mGetRegistrationBadgeResponse.badge_info;
				
				name_tv.setText(mBadge.name);
				// A null or empty optional field hides its row instead of leaving a blank line,
				// while the name is always set.
				if(mBadge.job_title != null && !mBadge.job_title.isEmpty())
					job_title_tv.setText(mBadge.job_title);
				else
					job_title_tv.setVisibility(View.GONE);
				
				if(mBadge.company != null && !mBadge.company.isEmpty())
					company_tv.setText(mBadge.company);
				else
					company_tv.setVisibility(View.GONE);
				
				if(mBadge.office != null && !mBadge.office.isEmpty())
					office_tv.setText(mBadge.office);
				else
					office_tv.setVisibility(View.GONE);
				
				// The event name comes from stored preferences, not from the badge response.
				event_name_tv.setText(SPManager.loadEventName(getActivity()));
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

	private void createQRCode(){
		int WIDTH = 512;
		int HEIGHT = 512;
		
		// The result has the form of a query string; for example, event 12 and member 345 give
		// event_id=12&mp_id=345.
		String QRCode_content = "event_id="+getEventID()+"&mp_id="+getMyMemberInfo().id;
		Log.d("Sam", "QRCode_content : " + QRCode_content);
		QRCodeWriter writer = new QRCodeWriter();
		try {
			Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			// A margin of 4 modules leaves a quiet zone inside the 512 by 512 output.
			hints.put(EncodeHintType.MARGIN, 4);
			BitMatrix bitMatrix = writer.encode(QRCode_content, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);
			// The size is read back from the matrix rather than reused, because the writer can
			// return a matrix larger than requested.
			int width = bitMatrix.getWidth();
			int height = bitMatrix.getHeight();
			// RGB_565 has no alpha and uses 2 bytes per pixel, so 512 by 512 takes 524,288 bytes.
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			int red = getResources().getColor(R.color.red);
			
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					// Set modules are drawn in the app's red and all other pixels in white, one
					// setPixel call per pixel.
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? red : Color.WHITE);
				}
			}
			qrcode_iv.setImageBitmap(bmp);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
	}
}
