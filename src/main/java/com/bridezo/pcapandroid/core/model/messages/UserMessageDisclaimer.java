/*
 * Carries a disclaimer's title, HTML body and link. getHtmlContent hands out the body only after
 * passing it through StringUtils.getPCHtmlContent, and isValid reports whether the fields needed
 * for a complete disclaimer are present.
 */
package com.bridezo.pcapandroid.core.model.messages;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.bridezo.pcapandroid.core.util.ModelUtils;
import com.bridezo.pcapandroid.core.util.StringUtils;

import java.io.Serializable;

public class UserMessageDisclaimer implements Serializable, Cloneable {

    //region Class Members
    public String title = null;
    public String htmlContent = null;
    public String link = null;
    //endregion

    //region Overrides

    @Override
    public Object clone() {
        UserMessageDisclaimer clone = new UserMessageDisclaimer();
        if (this.title != null) {
            clone.title = new String(this.title);
        }
        if (this.htmlContent != null) {
            clone.htmlContent = new String(this.htmlContent);
        }
        if (this.link != null) {
            clone.link = new String(this.link);
        }
        return clone;
    }

    @Override
    public boolean equals(@Nullable Object object) {
        return ModelUtils.isEqual(this, object);
    }

    //endregion

    //region Verify methods
    public String getHtmlContent() {
        return StringUtils.getPCHtmlContent(htmlContent);
    }

    public boolean isValid() {
        // Needs a non-empty title and at least one of link or body: a title plus a link passes
        // with no body, but a title alone, or a body with no title, fails.
        return !TextUtils.isEmpty(title) && (!TextUtils.isEmpty(link) || !TextUtils.isEmpty(htmlContent));
    }
    //endregion

}
