/*
 * Puts the camera, gallery and video actions of the new-post fragment behind runtime permission
 * checks. Each WithPermissionCheck method runs the action at once when its permissions are held;
 * otherwise it asks for them with the action's request code. The fragment must forward its
 * permission result to onRequestPermissionsResult, which maps the code back to the action and runs
 * it only if the grant passes.
 */
package com.belrovik.oneconference.content.activityfeed;

import permissions.dispatcher.PermissionUtils;

final class ActivityFeedNewPostFragmentPermissionsDispatcher {
  /**
   * Each action has its own request code so the result can be mapped back to it, and the codes
   * must stay distinct.
   */
  private static final int REQUEST_CAMERACLICK = 0;

  private static final int REQUEST_GALLERYCLICK = 1;

  /**
   * Camera and video need both camera and storage access, while gallery needs storage only.
   */
  private static final String[] PERMISSION_CAMERACLICK = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final String[] PERMISSION_GALLERYCLICK = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

  private static final int REQUEST_VIDEOCLICK = 2;

  private static final String[] PERMISSION_VIDEOCLICK = new String[] {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private ActivityFeedNewPostFragmentPermissionsDispatcher() {
  }

  static void cameraClickWithPermissionCheck(ActivityFeedNewPostFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_CAMERACLICK)) {
      target.cameraClick();
    } else {
      target.requestPermissions(PERMISSION_CAMERACLICK, REQUEST_CAMERACLICK);
    }
  }

  static void galleryClickWithPermissionCheck(ActivityFeedNewPostFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_GALLERYCLICK)) {
      target.galleryClick();
    } else {
      target.requestPermissions(PERMISSION_GALLERYCLICK, REQUEST_GALLERYCLICK);
    }
  }

  static void videoClickWithPermissionCheck(ActivityFeedNewPostFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_VIDEOCLICK)) {
      target.videoClick();
    } else {
      target.requestPermissions(PERMISSION_VIDEOCLICK, REQUEST_VIDEOCLICK);
    }
  }

  /**
   * A denied request runs nothing, and unknown request codes are ignored.
   */
  static void onRequestPermissionsResult(ActivityFeedNewPostFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CAMERACLICK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.cameraClick();
      }
      break;
      case REQUEST_GALLERYCLICK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.galleryClick();
      }
      break;
      case REQUEST_VIDEOCLICK:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.videoClick();
      }
      break;
      default:
      break;
    }
  }
}
