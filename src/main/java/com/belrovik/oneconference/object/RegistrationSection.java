/*
 * Parcelable form section holding an id, a title and a list of RegistrationQuestion, written with
 * writeList and rebuilt with readList.
 */
package com.belrovik.oneconference.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class RegistrationSection implements Parcelable{

    public String section_id;
    public String title;
    public ArrayList<RegistrationQuestion> question;

    public RegistrationSection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.section_id);
        dest.writeString(this.title);
        // writeList stores each question through Parcel's generic value writing;
        // RegistrationQuestion is Serializable, so each one goes as a serialized object. The write
        // order must match the constructor's read order.
        dest.writeList(this.question);
    }

    protected RegistrationSection(Parcel in) {
        this.section_id = in.readString();
        this.title = in.readString();
        // This is always a fresh list, so question is non-null after unparceling; the class loader
        // lets readList resolve RegistrationQuestion.
        this.question = new ArrayList<RegistrationQuestion>();
        in.readList(this.question, RegistrationQuestion.class.getClassLoader());
    }

    public static final Parcelable.Creator<RegistrationSection> CREATOR = new Parcelable.Creator<RegistrationSection>() {
        @Override
        public RegistrationSection createFromParcel(Parcel source) {
            return new RegistrationSection(source);
        }

        @Override
        public RegistrationSection[] newArray(int size) {
            return new RegistrationSection[size];
        }
    };
}
