/*
 * Response carrying a Leaderboard list plus last_update_time as a string beside the inherited
 * result.
 */
package com.belrovik.oneconference.object.apiresponse;

import com.belrovik.oneconference.object.Leaderboard;

import java.util.ArrayList;

public class GetLeaderboardResponse extends OneConferenceResponse {
    public ArrayList<Leaderboard> leaderboard;
    public String last_update_time;
}
