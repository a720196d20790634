/*
 * Turns the answers held in RegistrationSection objects into a JSONArray of entries, each with
 * section_id, form_question_id, type and value. getAnswerJson first checks the master question. If
 * its answer option is checked, only that one question's entry is returned. Otherwise it returns
 * every section in normal mode, or a single section in edit mode. Radio and checkbox values are
 * JSON objects of the checked options, stored as strings, and label and file questions are left
 * out of the output.
 */
package com.belrovik.oneconference.content.registration;

import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationQuestion;
import com.belrovik.oneconference.object.RegistrationQuestionOption;
import com.belrovik.oneconference.object.RegistrationSection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationJsonBuilder {
	
	ArrayList<RegistrationSection> sectionList = new ArrayList<RegistrationSection>();
	RegistrationMasterQuestion masterQuestion;
	/**
	 * Filled as a side effect of isMasterQuestionChecked and read just after it in getAnswerJson,
	 * so that call has to come first.
	 */
	JSONArray masterQuestionJson = new JSONArray();
	int step;
	boolean isEditMode;
	
	public RegistrationJsonBuilder(int step, boolean isEditMode, ArrayList<RegistrationSection> sectionList, RegistrationMasterQuestion masterQuestion) {
		this.step = step;
		this.isEditMode = isEditMode;
		this.sectionList.clear();
		// The list is copied, but the section objects are shared, so later changes to isChecked on
		// the caller's side change what this builder produces.
		this.sectionList.addAll(sectionList);
		this.masterQuestion = masterQuestion;
	}
	
	public JSONArray getAnswerJson() {
		
		JSONArray mainObjectArray = new JSONArray();
				
		if (masterQuestion != null && isMasterQuestionChecked()) {
			// If the master option is checked but building its entry failed, masterQuestionJson is
			// empty, and the result is an empty array instead of the section answers.
			if (masterQuestionJson != null && masterQuestionJson.length() > 0) {
				mainObjectArray = masterQuestionJson;
			}
		} else {
			try {
				if (!isEditMode) {
					mainObjectArray = allSectionToJson();
				} else {
					// step is 1-based, so step 2 reads sectionList.get(1). An out-of-range step
					// throws, the exception is caught, and the result is an empty array.
					mainObjectArray = sectionToJson(sectionList.get(step - 1));
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		return mainObjectArray;		
	}
	
	/**
	 * Matches the section, then the question, then the option by id. It returns true at the first
	 * matching option that is checked. A matching option that is not checked lets the search go
	 * on, so in the end it returns false.
	 */
	private boolean isMasterQuestionChecked() {
		for (RegistrationSection section : sectionList) {
			if (section.section_id.equals(masterQuestion.section_id)) {
				for (RegistrationQuestion question : section.question) {
					if (question.form_question_id.equals(masterQuestion.question_id)) {
						for (RegistrationQuestionOption option : question.option) {
							if (option.answer_id.equals(masterQuestion.answer_id)) {
								if (option.isChecked) {
									masterQuestionJson = new JSONArray();
									JSONObject itemObject = new JSONObject();
									try {
										itemObject.put("section_id", masterQuestion.section_id);
										itemObject.put("form_question_id", question.form_question_id);
										itemObject.put("type", question.type);
										// A non-numeric type throws here. masterQuestionJson then
										// stays empty, yet the method still returns true.
										itemObject.put("value", optionListToJson(question.option, Integer.parseInt(question.type)).toString());
										masterQuestionJson.put(itemObject);									
									} catch (Exception e) {
										e.printStackTrace();
									}
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Flattens the per-section arrays into one array in section order. An exception keeps the
	 * entries collected so far.
	 */
	public JSONArray allSectionToJson() {
		JSONArray sectionArray = new JSONArray();
		try {
			for (RegistrationSection section : sectionList) {
				JSONArray tempArray = sectionToJson(section);
				for (int j = 0; j < tempArray.length(); j++) {
					JSONObject tempObject = tempArray.getJSONObject(j);
					sectionArray.put(tempObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sectionArray;
	}
	
	public JSONArray sectionToJson(RegistrationSection section) {
		JSONArray itemArray = new JSONArray();
		try {
			for (RegistrationQuestion question : section.question) {
				JSONObject itemObject = new JSONObject();
				itemObject.put("section_id", section.section_id);
				itemObject.put("form_question_id", question.form_question_id);
				itemObject.put("type", question.type);
				
				// 2 = radio, 3 = checkbox, 5 = file upload, 8 = separator
				switch (Integer.parseInt(question.type)) {
				case RegistrationQuestionBuilder.TYPE_RADIO:
				case RegistrationQuestionBuilder.TYPE_CHECKBOX:
					itemObject.put("value", optionListToJson(question.option, Integer.parseInt(question.type)).toString());
					break;
				case RegistrationQuestionBuilder.TYPE_FILE:
					// This keeps the part after the last "/", e.g. "a/b/c.jpg" gives "c.jpg"; no answer
					// gives "". Any exception in this loop, such as a non-numeric type, ends the
					// section and returns the entries built so far.
					itemObject.put("value", question.user_answer == null ? "" : question.user_answer.substring(question.user_answer.lastIndexOf("/") + 1));
					break;
				default:
					if (question.user_answer != null && !question.user_answer.isEmpty()) {
						itemObject.put("value", question.user_answer);
					} else {
						itemObject.put("value", "");
					}
					break;
				}
			
				// Label and file entries are still built but are not added to the returned array.
				if (Integer.parseInt(question.type) != RegistrationQuestionBuilder.TYPE_LABEL
						&& Integer.parseInt(question.type) != RegistrationQuestionBuilder.TYPE_FILE) {
					itemArray.put(itemObject);
				}
				
			}		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemArray;
	}
	
	/**
	 * For a radio question, each checked option overwrites "v" and "text", so the last checked
	 * option wins. For a checkbox question, each checked answer_id becomes a key; for example, 12
	 * checked with "red" and 15 checked with no text give {"12":"red","15":""}. Other types give
	 * an empty object.
	 */
	public JSONObject optionListToJson(List<RegistrationQuestionOption> optionList, int type) {
		JSONObject optionObject = new JSONObject();
		try {
			for (RegistrationQuestionOption option : optionList) {
				if (option.isChecked) {
						if (type == RegistrationQuestionBuilder.TYPE_RADIO) {
							optionObject.put("v", option.answer_id);
							if (option.attached_text_answer != null && !option.attached_text_answer.isEmpty()) {
								optionObject.put("text", option.attached_text_answer);
							} else {
								optionObject.put("text", "");
							}
						} else if (type == RegistrationQuestionBuilder.TYPE_CHECKBOX) {
							if (option.attached_text_answer != null && !option.attached_text_answer.isEmpty()) {
								optionObject.put(option.answer_id, option.attached_text_answer);
							} else {
								optionObject.put(option.answer_id, "");
							}
						}
					}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return optionObject;
	}

}
