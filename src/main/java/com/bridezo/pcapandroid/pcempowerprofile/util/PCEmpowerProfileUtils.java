/*
 * Opens PCProfileActivity from the given context. The Bundle added is empty, so the intent carries
 * no extras.
 */
package com.bridezo.pcapandroid.pcempowerprofile.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridezo.pcapandroid.pcempowerprofile.PCProfileActivity;

public class PCEmpowerProfileUtils {

    public static void launchProfile(Context context) {
        Intent i = new Intent(context, PCProfileActivity.class);
        Bundle args = new Bundle();
        i.putExtras(args);
        context.startActivity(i);
    }

}
