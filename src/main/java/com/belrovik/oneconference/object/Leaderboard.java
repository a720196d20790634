/*
 * Serializable leaderboard row with a member id, name and profile image, and rank and point as
 * ints.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class Leaderboard implements Serializable{

    public String id;
    public String name;
    public String profile_image;
    public int rank;
    public int point;
}
