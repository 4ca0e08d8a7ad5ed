/*
 * Serializable data holder for a context prompt's view class, title, header, header icon, summary
 * and content button strings.
 */
package com.bridezo.pcapandroid.contextprompt;

import java.io.Serializable;
import java.util.List;

public class ContextPrompt implements Serializable {

    public String viewClass;
    public String title;
    public List<String> contentButtons;
    public String header;
    public String headerIcon;
    public String summary;
}
