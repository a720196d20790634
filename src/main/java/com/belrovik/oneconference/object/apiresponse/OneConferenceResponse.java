/*
 * Serializable base holding one APIResult; subclasses inherit both the field and Serializable.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.APIResult;

import java.io.Serializable;

public class OneConferenceResponse implements Serializable {
    public APIResult result;
}
