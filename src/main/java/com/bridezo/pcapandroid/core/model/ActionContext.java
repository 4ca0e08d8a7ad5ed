/*
 * Carries a navigation request: the target screen code, the source URI, its query parameters and
 * the path segments still to be handled, plus flags for public, web and back-stack handling.
 */
package com.bridezo.pcapandroid.core.model;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

public class ActionContext implements Serializable
{
    public static final String MESSAGE_ID = "messageId";
    public static final String MESSAGE_TEMPLATE = "messageTemplate";

    public Hashtable<String, String> queryParams;
    public NavigationCode navigationCode = NavigationCode.AppNavigationScreenNone;
    public Uri uri;
    public ArrayList<String> remainingPathComponentStack = new ArrayList<>();

    public boolean isPublic=false;
    public boolean isWeb=false;

    public boolean clearBackStack=true;

    /**
     * Copies each collection into a new one and rebuilds the URI through its builder, so the
     * copy's query map and path stack can change without touching this context; a null queryParams
     * or uri stays null in the copy.
     */
    public ActionContext copy() {
        ActionContext clone =new ActionContext();
        clone.navigationCode = navigationCode;
        if (queryParams!=null) {
            clone.queryParams=new Hashtable<>(queryParams);
        }
        if (uri!=null) {
            clone.uri=uri.buildUpon().build();
        }
        if (remainingPathComponentStack!=null) {
            clone.remainingPathComponentStack = new ArrayList<>();
            for (String pathComp : remainingPathComponentStack) {
                clone.remainingPathComponentStack.add(new String(pathComp));
            }
        }
        clone.isPublic=isPublic;
        clone.isWeb=isWeb;
        return clone;
    }
}
