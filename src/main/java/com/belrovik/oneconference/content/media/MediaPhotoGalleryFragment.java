/*
 * Shows a swipeable gallery of photos and lets the user save the current photo to the device
 * album, or save it and then share it. Callers build the fragment through newInstance, which puts
 * the photo list and a starting index into the arguments. onCreateView reads them back, gives the
 * list to the inner pager adapter, and keeps a "position of total" title in step with the page.
 * The more button opens a choice dialog. The chosen item downloads the current image, writes it as
 * a JPEG, and then either shows an alert or opens a share chooser.
 */
package com.belrovik.oneconference.content.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.belrovik.oneconference.R;
import com.belrovik.oneconference._AbstractOneConferenceParentFragment;
import com.belrovik.oneconference.helper.Constants;
import com.belrovik.oneconference.helper.OneConferenceHelper;
import com.belrovik.oneconference.object.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class MediaPhotoGalleryFragment extends _AbstractOneConferenceParentFragment {
    /**
     * Built in onCreateView and holds the same list object as photoList, so both always see the
     * same photos.
     */
    PhotoGalleryAdapter adapter;

    /**
     * Section id handed to the base class; the gallery counts as part of the media library.
     */
    @Override
    protected int getSectionForUpdateUI() {
        return Constants.SECTION_MEDIA_LIBRARY;
    }

    /**
     * Marks the gallery as a detail page for the base class.
     */
    @Override
    protected boolean isDetailPage() {
        return true;
    }

    TextView titleTV;
    TextView moreTV;
    ViewPager viewPager;

    /**
     * Single-photo entry point that wraps the URL, title and content in a Photo with an empty id
     * and date. It opens that photo at index 0, so the title reads 1 of 1.
     */
    public static Fragment newInstance(String url, String title, String content) {
        Photo photo = new Photo();
        photo.date_time = "";
        photo.id = "";
        photo.image = url;
        photo.content = content;
        photo.title = title;

        ArrayList<Photo> photoList = new ArrayList<>();
        photoList.add(photo);
        return newInstance(photoList,0);
    }

    /**
     * Stores the list and starting index as fragment arguments so they are kept when the fragment
     * is recreated. The list goes in as a Serializable, so every Photo must be serializable for
     * the arguments to be saved.
     */
    public static Fragment newInstance(ArrayList<Photo> photoList, int startingIndex) {
        MediaPhotoGalleryFragment f = new MediaPhotoGalleryFragment();
        Bundle b = new Bundle();
        b.putSerializable("photoList", photoList);
        b.putInt("startingIndex", startingIndex);
        f.setArguments(b);
        return f;
    }


    /**
     * Read from the arguments in onCreateView; the share code indexes it by the pager's current
     * item.
     */
    List<Photo> photoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.media_photo_gallery_fragment, null);
        // Unchecked cast, which holds because newInstance stored an ArrayList under this key.
        photoList = (ArrayList<Photo>) getArguments().getSerializable("photoList");
        titleTV = (TextView) root.findViewById(R.id.media_photo_gallery_title);
        moreTV = (TextView) root.findViewById(R.id.media_photo_gallery_more);
        viewPager = (ViewPager) root.findViewById(R.id.media_photo_gallery_viewpager);
        adapter = new PhotoGalleryAdapter(getActivity(), photoList);
        viewPager.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so nearby photos are not
        // inflated and reloaded on every swipe.
        viewPager.setOffscreenPageLimit(3);

        // The page listener is attached only below, so the starting title is written by hand here
        // rather than through onPageSelected.
        viewPager.setCurrentItem(getArguments().getInt("startingIndex",0));
        // Position is shown 1-based: with startingIndex 2 and five photos, the format receives "3"
        // and "5".
        titleTV.setText(String.format(getString(R.string.media_gallery_index), "" + (getArguments().getInt("startingIndex",0) + 1), "" + photoList.size()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Same 1-based count as the initial title, refreshed on every page change.
                titleTV.setText(String.format(getString(R.string.media_gallery_index), "" + (position+1), "" + photoList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        moreTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMoreDialog();
            }
        });


        return root;
    }

    /**
     * Shows the save/share choices only when OneConferenceHelper.checkPermission returns true;
     * otherwise a tap on more does nothing.
     */
    private void clickMoreDialog() {
        if(OneConferenceHelper.checkPermission(getActivity()))
        {
            // The choices come from a string array resource, and only its first two positions are
            // acted on.
            List<String> operationList = Arrays.asList(getResources().getStringArray(R.array.media_gallery_more_opition));

            CharSequence[] cs = operationList.toArray(new String[operationList.size()]);
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            dialogBuilder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // Position 0 only saves the image; position 1 saves it and then opens the
                    // share chooser.
                    if (item == 0) {
                        shareImageAfterDownload(false);
                    } else if (item == 1) {
                        shareImageAfterDownload(true);
                    }
                }
            });
            AlertDialog alertDialogObject = dialogBuilder.create();
            alertDialogObject.show();
        }
    }

    /**
     * Loads the current page's image through UrlImageViewHelper and writes the bitmap to the album
     * folder in the callback. shareImage picks between a success alert and sharing the saved file.
     */
    private void shareImageAfterDownload(final boolean shareImage) {
        // The URL is read when the choice is made, so a swipe during the download does not change
        // which photo is saved.
        String url = photoList.get(viewPager.getCurrentItem()).image;
        UrlImageViewHelper.loadUrlDrawable(getActivity(), url, new UrlImageViewCallback()
                {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        File dir = new File(Constants.OneConferenceAlbumFolder);
                        // File.mkdir creates only the last folder level, so the album folder's
                        // parent must already exist.
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        // Naming the file after the current time in milliseconds gives each save a
                        // new file instead of overwriting an earlier one.
                        File mediaFile = new File(dir, System.currentTimeMillis() + ".jpg");
                        try {
                            mediaFile.createNewFile();
                            FileOutputStream fos = new FileOutputStream(mediaFile);
                            // Quality 100 asks for the highest JPEG quality. The stream is closed
                            // before scanFile is called, so the whole image is on disk by then.
                            loadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.close();
                            OneConferenceHelper.scanFile(getActivity(), mediaFile);

                            if (shareImage) {
                                shareImageViaIntent(mediaFile.getAbsolutePath());
                            } else {
                                alert(getString(R.string.media_gallery_download_success));
                            }
                        } catch (IOException e) {
                            // Nothing is shared; the user is told that the save failed.
                            e.printStackTrace();
                            alert(getString(R.string.media_gallery_download_fail));
                        }
                    }
                }
        );
    }

    /**
     * Builds an ACTION_SEND intent for the saved JPEG and shows the system chooser titled "Share
     * Image".
     */
    private void shareImageViaIntent(String path) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        File imageFileToShare = new File(path);

        Uri uri;
        // Below Android M a plain file Uri is used. From M on, the file goes through FileProvider,
        // whose authority here is the package name plus ".provider". getUriForFile throws if that
        // authority or the file's location does not match the app's declared provider paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            uri = Uri.fromFile(imageFileToShare);
        } else {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", imageFileToShare);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The generic image type lets any app that accepts images appear in the chooser.
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(shareIntent, "Share Image"));
    }


    /**
     * Makes one zoomable page per photo; each page's View is also the key object the pager tracks.
     */
    private class PhotoGalleryAdapter extends PagerAdapter {
        LayoutInflater inflater;
        List<Photo> photoList;

        public PhotoGalleryAdapter(Context context, List<Photo> list) {
            inflater = LayoutInflater.from(context);
            photoList = list;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Each page is inflated fresh and is removed again through destroyItem when the pager
            // drops it.
            Photo photo = photoList.get(position);
            View view = inflater.inflate(R.layout.media_photo_gallery_item, null);

            PhotoView photoView = (PhotoView) view.findViewById(R.id.media_photo_gallery_item_image);
            LinearLayout titleLayout = (LinearLayout) view.findViewById(R.id.media_photo_gallery_item_title_layout);
            TextView titleTV = (TextView) view.findViewById(R.id.media_photo_gallery_item_title);
            // The image loads by URL into the PhotoView, which provides pinch zoom.
            UrlImageViewHelper.setUrlDrawable(photoView, photo.image);

            // The title strip shows only for a non-null, non-empty title; an empty string hides it
            // just as null does.
            if (photo.title != null && photo.title.length() > 0) {
                titleTV.setText(photo.title);
                titleLayout.setVisibility(View.VISIBLE);
            } else {
                titleLayout.setVisibility(View.GONE);
            }

            // Each page fills the pager in both directions.
            collection.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        /**
         * Removes exactly the view that instantiateItem returned for that position.
         */
        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        /**
         * Works because instantiateItem returns the page view itself as the key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
