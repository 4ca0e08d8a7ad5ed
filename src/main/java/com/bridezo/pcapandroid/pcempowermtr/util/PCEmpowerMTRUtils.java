/*
 * Starts the My Total Retirement screen inside PCEmpowerActivity. The funnel attributes are
 * fetched first when the profile manager has none, and then the launch happens. The navigation
 * delegate travels as a Serializable extra, and the fragment to host is named by a class-name
 * string.
 */
package com.bridezo.pcapandroid.pcempowermtr.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.bridezo.pcapandroid.core.manager.BaseProfileManager;
import com.bridezo.pcapandroid.core.model.FunnelAttributes;
import com.bridezo.pcapandroid.core.model.PCError;
import com.bridezo.pcapandroid.core.ui.PCEmpowerActivity;
import com.bridezo.pcapandroid.pcempowermtr.ui.PCEmpowerMTRNavigationDelegate;

import java.util.List;

public class PCEmpowerMTRUtils {

    public static void launchMTR(final Context context) {
        // Delegates with a null navigation delegate, so the Bundle built in showMTRFlow holds null
        // under the delegate key.
        launchMTR(context, null);
    }

    /**
     * Launches the MTR flow, loading the funnel attributes first if they are not available yet.
     */
    public static void launchMTR(@NonNull final Context context,
                                 @NonNull final PCEmpowerMTRNavigationDelegate empowerNavigationDelegate) {
        BaseProfileManager profileManager = BaseProfileManager.getInstance();
        // The launch waits for the query only when no attributes are cached yet. Both the success
        // and the error callback call showMTRFlow, so a failed query still opens the flow. The
        // loaded attributes are not passed on from here.
        if (profileManager.getFunnelAttributes() == null) {
            profileManager.queryFunnelAttributes(new BaseProfileManager.GetFunnelAttributesListener() {
                @Override
                public void onGetFunnelAttributesComplete(FunnelAttributes funnelAttributes) {
                    showMTRFlow(context, empowerNavigationDelegate);
                }

                @Override
                public void onGetFunnelAttributesError(int errorCode, String message, List<PCError> errorList) {
                    showMTRFlow(context, empowerNavigationDelegate);
                }
            });
        } else {
            showMTRFlow(context, empowerNavigationDelegate);
        }
    }

    public static void showMTRFlow(@NonNull final Context context,
                                   @NonNull final PCEmpowerMTRNavigationDelegate empowerNavigationDelegate) {
        Intent i = new Intent(context, PCEmpowerActivity.class);
        Bundle args = new Bundle();
        // The key is the interface's simple name, "PCEmpowerMTRNavigationDelegate".
        args.putSerializable(PCEmpowerMTRNavigationDelegate.class.getSimpleName(), empowerNavigationDelegate);
        // The fragment is named by a string rather than a class reference, so moving or renaming
        // that class is not caught at compile time.
        args.putString("bridezo.extra.FRAGMENT_CLASS_NAME",
                "com.bridezo.pcapandroid.pcempowermtr.ui.main.PCMyTotalRetirementFragment");
        i.putExtras(args);
        context.startActivity(i);
    }

}
