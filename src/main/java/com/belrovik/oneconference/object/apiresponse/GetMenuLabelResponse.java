/*
 * Response carrying one MenuLabel in menu_label beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.MenuLabel;

public class GetMenuLabelResponse extends OneConferenceResponse {
    public MenuLabel menu_label;
}
