/*
 * Four string fields holding two versions and two links; unlike most holders here it is not
 * Serializable.
 */
package com.belrovik.oneconference.object;

public class AppsVersion {

    public String hard_version;
    public String soft_version;
    public String link;
    public String link2;
}
