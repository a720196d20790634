/*
 * Serializable PDF entry with an id, a title and a pdf string, listed in Information.pdfs.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class PreEventInfo_pdfs implements Serializable {

    public String id;
    public String title;
    public String pdf;
}
