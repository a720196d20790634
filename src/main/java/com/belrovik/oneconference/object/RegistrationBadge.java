/*
 * Serializable badge text made of a name, a job title, a company and an office.
 */
package com.belrovik.oneconference.object;

import java.io.Serializable;

public class RegistrationBadge implements Serializable {

    public String name;
    public String job_title;
    public String company;
    public String office;
}
