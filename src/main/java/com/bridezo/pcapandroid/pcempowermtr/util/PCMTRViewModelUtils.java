/*
 * Returns the static mtrManager when it is set, and otherwise PCMTRManager.getInstance() without
 * storing the result.
 */
package com.bridezo.pcapandroid.pcempowermtr.util;

import com.bridezo.pcapandroid.pcfinancialplanning.manager.PCMTRManager;

public class PCMTRViewModelUtils {

    public static PCMTRManager mtrManager;
    public static PCMTRManager getMTRManager() {
        if (mtrManager == null) {
            return PCMTRManager.getInstance();
        }
        return mtrManager;
    }

}
