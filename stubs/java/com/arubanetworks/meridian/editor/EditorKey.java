// Stand-in for the Aruba Meridian SDK's EditorKey (a device/indoor-location service, not served): a plain key object.
package com.arubanetworks.meridian.editor;

/**
 * Names a Meridian app or map. Nothing reads the ids here, since no location service is reached.
 */
public class EditorKey {

    private EditorKey() {
    }

    public static EditorKey forMap(String mapId, String appId) {
        return new EditorKey();
    }

    public static EditorKey forApp(String appId) {
        return new EditorKey();
    }
}
