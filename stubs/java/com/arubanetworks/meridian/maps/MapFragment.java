// Stand-in for the Aruba Meridian SDK's MapFragment (a device/indoor-location service, not served): shows a plain placeholder view.
package com.arubanetworks.meridian.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.arubanetworks.meridian.editor.EditorKey;

/**
 * Venue map placeholder: a light grey area with the text "Venue map".
 */
public class MapFragment extends Fragment {

    public static MapFragment newInstance(EditorKey mapKey) {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("Venue map");
        placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        placeholder.setTextColor(Color.DKGRAY);
        placeholder.setBackgroundColor(Color.rgb(238, 238, 238));
        placeholder.setGravity(Gravity.CENTER);
        return placeholder;
    }
}
