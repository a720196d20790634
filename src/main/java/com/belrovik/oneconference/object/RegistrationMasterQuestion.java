/*
 * Parcelable record of one chosen answer, holding section, question and answer ids plus a checked
 * flag. It is written to and read from a Parcel field by field.
 */
package com.belrovik.oneconference.object;

import android.os.Parcel;
import android.os.Parcelable;

public class RegistrationMasterQuestion implements Parcelable{

    public String section_id;
    public String question_id;
    public String answer_id;

    public boolean isChecked;

    public RegistrationMasterQuestion() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.section_id);
        dest.writeString(this.question_id);
        dest.writeString(this.answer_id);
        dest.writeByte(this.isChecked ? (byte) 1 : (byte) 0);
    }

    protected RegistrationMasterQuestion(Parcel in) {
        this.section_id = in.readString();
        this.question_id = in.readString();
        this.answer_id = in.readString();
        // Any non-zero byte reads back as true.
        this.isChecked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RegistrationMasterQuestion> CREATOR = new Parcelable.Creator<RegistrationMasterQuestion>() {
        @Override
        public RegistrationMasterQuestion createFromParcel(Parcel source) {
            return new RegistrationMasterQuestion(source);
        }

        @Override
        public RegistrationMasterQuestion[] newArray(int size) {
            return new RegistrationMasterQuestion[size];
        }
    };
}
