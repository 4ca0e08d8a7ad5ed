/*
 * Base class for checkup sections, holding a main takeaway and a list of actions whose urls become
 * navigation Uris on demand.
 */
package com.bridezo.pcapandroid.pcinvestmentcheckup.model;

import android.net.Uri;
import android.text.TextUtils;

import com.bridezo.pcapandroid.util.UriUtils;

import java.io.Serializable;
import java.util.List;

public class InvestmentCheckupSection implements Serializable {
    public static class InvestmentCheckupAction implements Serializable {
        public String key;
        public String title;
        public String url;
        public String summary;

        /**
         * A null or empty url yields null, so callers must check the result; any other url goes
         * through UriUtils.buildNavigationUri on each call.
         */
        public Uri getUri() {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            return UriUtils.buildNavigationUri(url);
        }
    }

    public String mainTakeaway;

    public List<InvestmentCheckupAction> actions;
}
