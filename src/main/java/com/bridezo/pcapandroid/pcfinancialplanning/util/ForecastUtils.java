package com.bridezo.pcapandroid.pcfinancialplanning.util;

import com.bridezo.pcapandroid.pcfinancialplanning.manager.BaseForecastManager;
import com.bridezo.pcapandroid.pcfinancialplanning.manager.ForecastManager;

public class ForecastUtils {
    // Override for the default manager; null means the shared instance is used
    public static BaseForecastManager forecastManager = null;

    /**
     * Returns the override when it is set, otherwise the shared ForecastManager.
     */
    public static BaseForecastManager getForecastManager() {
        if (forecastManager != null) {
            return forecastManager;
        }
        return ForecastManager.getInstance();
    }
}
