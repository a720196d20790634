/*
 * Response carrying a list of FAQ entries beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.FAQ;

import java.util.ArrayList;

public class GetFAQResponse extends OneConferenceResponse {
    public ArrayList<FAQ> faq_list;
}
