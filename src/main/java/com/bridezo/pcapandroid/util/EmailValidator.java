package com.bridezo.pcapandroid.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailValidator {

    public Matcher matcher;
    public Pattern pattern;

    /**
     * Local part: letters, digits and ._%+-. Each domain label starts with a lowercase letter or
     * digit, and the last label is 2 to 10 letters.
     */
    private static final String EMAIL_PATTERN =
            "^[A-Za-z0-9._%+-]+@(([0-9a-z][-\\w]*[0-9a-z]*\\.)+[A-Za-z]{2,10})$";

    public EmailValidator() {
        pattern = Pattern.compile(EMAIL_PATTERN);
    }

    /**
     * Validate an e-mail address with regular expression
     *
     * @param email e-mail address for validation
     * @return true valid address, false invalid address
     */
    public boolean validate(final String email) {

        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
