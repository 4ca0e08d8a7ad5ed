/*
 * Marker interface shared by the delegates stored in PCModuleDelegateManager's set.
 */
package com.bridezo.pcapandroid.delegate.delegate;

public interface PCBaseModuleDelegate {
}
