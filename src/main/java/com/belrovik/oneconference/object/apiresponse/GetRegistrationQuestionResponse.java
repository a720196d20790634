/*
 * Response carrying one RegistrationMasterQuestion in master_question and a list of
 * RegistrationSection entries in registration, beside the inherited result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationSection;

import java.util.ArrayList;

public class GetRegistrationQuestionResponse extends OneConferenceResponse {
    public RegistrationMasterQuestion master_question;
    public ArrayList<RegistrationSection> registration;
}
