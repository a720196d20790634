// ValidateUtils: input checks for forms.
package com.belrovik.oneconference.helper;

import android.util.Patterns;

/**
 * Input format checks.
 */
public class ValidateUtils {

    /**
     * True when the text as given is an email address by the framework's EMAIL_ADDRESS pattern.
     */
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
