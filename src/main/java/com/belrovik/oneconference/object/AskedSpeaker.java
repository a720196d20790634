/*
 * Plain holder pairing a speaker's integer id with the speaker's name.
 */
package com.belrovik.oneconference.object;

public class AskedSpeaker {

    public int speaker_id;
    public String speaker_name;
}
