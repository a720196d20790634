/*
 * Response carrying a list of PDF entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.PDF;

import java.util.ArrayList;

public class GetPDFResponse extends OneConferenceResponse {
    public ArrayList<PDF> pdf_list;
}
