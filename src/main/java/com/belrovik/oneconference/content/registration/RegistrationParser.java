/*
 * Does the reverse of the JSON builder. It reads each question's stored value and updates its
 * options in place, then calls the callback once when done. A type "2" value is JSON with "v" and
 * "text" and checks the one option whose answer_id equals "v". A type "3" value is a map of
 * checked answer ids. A type "7" value is compared with option ids. Any other type has its raw
 * value copied into user_answer. The master question is marked checked when its radio option is
 * the one chosen.
 */
package com.belrovik.oneconference.content.registration;

import android.text.TextUtils;

import com.belrovik.oneconference.object.RegistrationMasterQuestion;
import com.belrovik.oneconference.object.RegistrationQuestion;
import com.belrovik.oneconference.object.RegistrationSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class RegistrationParser {
	
	RegistrationMasterQuestion masterQuestion;
	/**
	 * The caller's list is kept, not copied, so every change made by parseSectionList is visible
	 * to the caller.
	 */
	ArrayList<RegistrationSection> sectionList;
	ParserCallBack callBack;
	
	/**
	 * Private, so an instance can only be made with all three arguments.
	 */
	private RegistrationParser() {
	}
	
	public RegistrationParser(ArrayList<RegistrationSection> sectionList, RegistrationMasterQuestion masterQuestion, ParserCallBack callBack) {
		this.sectionList = sectionList;
		this.masterQuestion = masterQuestion;
		this.callBack = callBack;
	}
	
	public void parseSectionList() {
		for (int i = 0; i < sectionList.size(); i++) {
			for (int j = 0; j < sectionList.get(i).question.size(); j++) {
				RegistrationQuestion mQuestion = sectionList.get(i).question.get(j);
				// A type "2" question with an empty value does not enter this branch. It reaches
				// the final else, which copies the empty value into user_answer and leaves its
				// options as they were.
				if (mQuestion.type.equals("2") && !TextUtils.isEmpty(mQuestion.value)) {
					try {
						JSONObject object = new JSONObject(mQuestion.value);
						
						for (int k = 0; k < mQuestion.option.size(); k++) {		
							// For example, {"v":"4","text":"x"} checks the option with answer_id
							// 4, gives it the text "x" and clears all the others. A value missing
							// either key clears every option.
							if (object.has("v") && object.has("text")) {
								if (mQuestion.option.get(k).answer_id.equals(object.getString("v"))) {
									sectionList.get(i).question.get(j).option.get(k).isChecked = true;
									sectionList.get(i).question.get(j).option.get(k).attached_text_answer = object.getString("text");
									
									if (masterQuestion != null && sectionList.get(i).section_id.equals(masterQuestion.section_id)
									&& sectionList.get(i).question.get(j).form_question_id.equals(masterQuestion.question_id)
									&& sectionList.get(i).question.get(j).option.get(k).answer_id.equals(masterQuestion.answer_id)) {
										// This only ever sets isChecked to true; nothing in this
										// parser resets it to false.
										masterQuestion.isChecked = true;
									}
								} else {
									sectionList.get(i).question.get(j).option.get(k).isChecked = false;	
									sectionList.get(i).question.get(j).option.get(k).attached_text_answer = "";
								}	
							} else {
								sectionList.get(i).question.get(j).option.get(k).isChecked = false;	
								sectionList.get(i).question.get(j).option.get(k).attached_text_answer = "";
							}
								
						}		
					} catch (Exception e) {
						// Malformed JSON fails in the JSONObject constructor, before the loop, so
						// the options of that question keep their earlier state.
						e.printStackTrace();
					}
				} else if (mQuestion.type.equals("3")) {
					List<String> checkBoxIdList = new ArrayList<>();
					List<String> checkBoxEditTextList = new ArrayList<>();
					// A type 3 value is JSON mapping each checked answer_id to its text, for example
					// {"12":"red","15":""} gives ids [12, 15] and texts [red, ""]. An empty or
					// malformed value is caught and leaves every option unchecked.
					try {
						JSONObject object = new JSONObject(mQuestion.value);
						Iterator<String> keys = object.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							checkBoxIdList.add(key);
							checkBoxEditTextList.add(object.getString(key));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					for (int k = 0; k < mQuestion.option.size(); k ++) {
						// Duplicate keys cannot occur in a JSONObject, so the first index found is
						// the only one.
						int index = checkBoxIdList.indexOf(mQuestion.option.get(k).answer_id);
						if (checkBoxIdList.contains(mQuestion.option.get(k).answer_id)) {
							sectionList.get(i).question.get(j).option.get(k).isChecked = true;	
							sectionList.get(i).question.get(j).option.get(k).attached_text_answer = checkBoxEditTextList.get(index);	
						} else {
							sectionList.get(i).question.get(j).option.get(k).isChecked = false;	
							sectionList.get(i).question.get(j).option.get(k).attached_text_answer = "";	
						}
					}	
				} else if (mQuestion.type.equals("7")) {
					for (int k = 0; k < mQuestion.option.size(); k ++) {
						// Type "7" compares option.id, not answer_id. A null value matches no
						// option, so every option ends up unchecked.
						if (sectionList.get(i).question.get(j).option.get(k).id.equals(mQuestion.value)) {
							sectionList.get(i).question.get(j).option.get(k).isChecked = true;	
						} else {
							sectionList.get(i).question.get(j).option.get(k).isChecked = false;	
						}
					}
				} else {
					sectionList.get(i).question.get(j).user_answer = sectionList.get(i).question.get(j).value;
				}
			}
		}	
		
		// The callback runs synchronously on the calling thread, after every section has been
		// processed; a null callback is skipped.
		if (callBack != null) {
			callBack.onFinish();
		}
	}
	
	interface ParserCallBack {
		public void onFinish();
	}

}
