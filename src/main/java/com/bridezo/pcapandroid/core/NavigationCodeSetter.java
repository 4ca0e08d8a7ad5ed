/*
 * Callback contract for passing the current NavigationCode to an implementing component.
 */
package com.bridezo.pcapandroid.core;

import com.bridezo.pcapandroid.core.model.NavigationCode;

public interface NavigationCodeSetter {
    void setCurrentNavigationCode(NavigationCode navigationCode);
}
