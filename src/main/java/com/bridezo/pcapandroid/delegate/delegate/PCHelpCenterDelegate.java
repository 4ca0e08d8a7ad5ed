/*
 * Delegate that opens a help center category by id; the context may be null.
 */
package com.bridezo.pcapandroid.delegate.delegate;

import android.content.Context;

import androidx.annotation.Nullable;

public interface PCHelpCenterDelegate extends PCBaseModuleDelegate {
    void loadHelpCenterCategory(@Nullable Context context, long categoryId);
}
