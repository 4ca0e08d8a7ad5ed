/*
 * Tracks a refresh lifecycle as a set of DataStatus flags held in LiveData. Starting a refresh
 * replaces the set with REFRESHING alone. Marking data dirty while a refresh runs keeps REFRESHING
 * and adds NEEDS_REFRESH. Finishing either leaves NEEDS_REFRESH behind or replaces everything with
 * REFRESHED. The check methods treat a null value as having no flags, and the writers use
 * setValue, so they must run on the main thread.
 */
package com.bridezo.pcapandroid.core.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bridezo.pcapandroid.core.model.DataStatus;

import java.util.EnumSet;

public class DataStatusUtils {
    public static void makeDataStatusDirty(MutableLiveData<EnumSet<DataStatus>> status) {
        EnumSet<DataStatus> s = status.getValue();
        // REFRESHING is kept so observers still see the refresh in progress; when it ends,
        // makeDataStatusRefreshed finds NEEDS_REFRESH and leaves the data marked dirty.
        if (s != null && s.contains(DataStatus.REFRESHING)) {
            status.setValue(EnumSet.of(DataStatus.REFRESHING, DataStatus.NEEDS_REFRESH));
        } else {
            status.setValue(EnumSet.of(DataStatus.NEEDS_REFRESH));
        }
    }

    public static void makeDataStatusRefreshing(MutableLiveData<EnumSet<DataStatus>> status) {
        status.setValue(EnumSet.of(DataStatus.REFRESHING));
    }

    public static void makeDataStatusRefreshed(MutableLiveData<EnumSet<DataStatus>> status) {
        EnumSet<DataStatus> dataStatus = status.getValue();
        // If the data was marked dirty during the refresh, REFRESHING is removed from the current
        // set itself, without setValue, so NEEDS_REFRESH survives; otherwise the set becomes
        // REFRESHED alone.
        if (dataStatus != null && dataStatus.contains(DataStatus.NEEDS_REFRESH)) {
            dataStatus.remove(DataStatus.REFRESHING);
        } else {
            status.setValue(EnumSet.of(DataStatus.REFRESHED));
        }
    }

    public static boolean checkDataStatusNeedsRefresh(MutableLiveData<EnumSet<DataStatus>> status) {
        EnumSet<DataStatus> dataStatus = status.getValue();
        return dataStatus != null && dataStatus.contains(DataStatus.NEEDS_REFRESH);
    }

    public static boolean checkDataStatusRefreshing(MutableLiveData<EnumSet<DataStatus>> status) {
        EnumSet<DataStatus> dataStatus = status.getValue();
        return dataStatus != null && dataStatus.contains(DataStatus.REFRESHING);
    }

    // A missing status on either side counts as loading.
    public static boolean combinedDataStatusLoading(LiveData<EnumSet<DataStatus>> statusOne, LiveData<EnumSet<DataStatus>> statusTwo) {
        EnumSet<DataStatus> status1 = statusOne.getValue();
        EnumSet<DataStatus> status2 = statusTwo.getValue();
        return !(status1 != null && !status1.contains(DataStatus.REFRESHING) && status2 != null && !status2.contains(DataStatus.REFRESHING));
    }
}
