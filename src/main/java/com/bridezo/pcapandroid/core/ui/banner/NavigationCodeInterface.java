package com.bridezo.pcapandroid.core.ui.banner;

import com.bridezo.pcapandroid.core.model.NavigationCode;

/**
 * A screen that names its place in the app's navigation.
 */
public interface NavigationCodeInterface {

    NavigationCode navigationCodeForScreen();
}
