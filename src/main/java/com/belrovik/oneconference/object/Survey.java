/*
 * Serializable list of SurveyItem entries with an is_submit flag.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;
import java.util.ArrayList;

public class Survey implements Serializable{

    public ArrayList<SurveyItem> survey_list;
    public boolean is_submit;
}
