/*
 * Serializable consent record: an id, a title with body text, and a list of scopes, each with a
 * title and lines of body text.
 */
package com.bridezo.pcapandroid.core.model;

import java.io.Serializable;
import java.util.List;

public class Consent implements Serializable {

    public long consentId;
    public String title;
    public String titleBody;

    public List<Scope> scope;

    public static class Scope implements Serializable {

        public String title;
        public List<String> titleBody;
    }
}
