// QR reader: takes a picture with the camera app and opens the profile of the member it holds.
package com.belrovik.oneconference.content.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.FragmentHelper;
import com.belrovik.oneconference.helper.SPManager;
import com.qualevex.fgelv.lib.FileUtil;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scan button: the camera app writes a picture into a FileProvider file, the QR code in it is
 * decoded with zxing, and a code of the current event opens MemberDetailsFragment for its mp_id.
 * No readable code, or another event's code, gives an alert.
 */
public class QRCodeScanFragment extends _AbstractOneConferenceParentFragment {

	public final static int TAKE_QR_PIC = 2368;

	/**
	 * One fixed file name, so nothing has to be kept while the camera app is open.
	 */
	static final String PHOTO_FILE_NAME = "qrcode_scan.jpg";

	@Override
	protected int getSectionForUpdateUI() {
		return Constants.SECTION_MEMBER_PROFILE;
	}

	@Override
	protected boolean isDetailPage() {
		return true;
	}

	/**
	 * Takes no arguments; the empty Bundle only makes getArguments() non-null.
	 */
	public static Fragment newInstance() {
		QRCodeScanFragment f = new QRCodeScanFragment();
		f.setArguments(new Bundle());
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.qrcode_scan_fragment, null);

		TextView eventNameTV = (TextView) root.findViewById(R.id.qrcode_scan_title_eventName);
		eventNameTV.setText(SPManager.loadEventName(getActivity()));

		root.findViewById(R.id.qrcode_scan_button).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});

		return root;
	}

	/**
	 * The same route as ActivityFeedNewPostFragment.cameraClick: the camera app's
	 * ACTION_IMAGE_CAPTURE into a FileProvider file. Nothing happens without a camera app.
	 */
	private void takePicture() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File photoFile = FileUtil.getPhotoFileUri(getContext(), PHOTO_FILE_NAME);
		if (photoFile != null && takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// An earlier picture must not be read again if the camera app writes nothing.
			photoFile.delete();
			Uri fileProvider = FileProvider.getUriForFile(getContext(), "com.belrovik.oneconference.fileprovider", photoFile);
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);
			startActivityForResult(takePictureIntent, TAKE_QR_PIC);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TAKE_QR_PIC && resultCode == Activity.RESULT_OK) {
			File photoFile = FileUtil.getPhotoFileUri(getContext(), PHOTO_FILE_NAME);
			String[] ids = readIds(photoFile == null ? null : decodeQRCode(photoFile.getAbsolutePath()));
			if (ids == null) {
				alert(getString(R.string.qrcode_scan_not_found));
			} else if (!ids[0].equals(getEventID())) {
				alert(getString(R.string.qrcode_scan_other_event));
			} else {
				Fragment mMemberDetailsFragment = MemberDetailsFragment.newInstance(false, ids[1]);
				FragmentHelper.startChildFragment(getActivity(), mMemberDetailsFragment);
			}
		}
	}

	/**
	 * Returns the text of the QR code in the picture at path, or null when there is none to read.
	 * Pictures are scaled down to at most 2048 px on the long side before decoding.
	 */
	static String decodeQRCode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
			return new QRCodeReader().decode(binaryBitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	/**
	 * Reads {event_id, mp_id} from the "event_id=<id>&mp_id=<id>" part. That part follows the
	 * vCard directly in a member's QR card (QRCodeShowFragment) and is the whole text of a badge
	 * (RegistrationBadgeFragment). Returns null when the text or either id is missing.
	 */
	static String[] readIds(String text) {
		int start = text == null ? -1 : text.lastIndexOf("event_id=");
		if (start < 0) {
			return null;
		}
		String eventID = "", memberID = "";
		for (String pair : text.substring(start).trim().split("&")) {
			if (pair.startsWith("event_id=")) {
				eventID = pair.substring("event_id=".length());
			} else if (pair.startsWith("mp_id=")) {
				memberID = pair.substring("mp_id=".length());
			}
		}
		if (eventID.isEmpty() || memberID.isEmpty()) {
			return null;
		}
		return new String[]{eventID, memberID};
	}
}
