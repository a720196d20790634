/*
 * Response adding nothing, so only the inherited result is available.
 */
package com.belrovik.oneconference.object.apiresponse;

public class SetTokenResponse extends OneConferenceResponse {

}
