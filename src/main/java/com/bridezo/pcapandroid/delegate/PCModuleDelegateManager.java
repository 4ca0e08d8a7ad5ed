/*
 * Process-wide registry of module delegates: implementations are added to mDelegateSet, and
 * getDelegate returns one that is an instance of the requested type, or null. The single instance
 * is created on first use through the holder class.
 */
package com.bridezo.pcapandroid.delegate;

import com.bridezo.pcapandroid.delegate.delegate.PCBaseModuleDelegate;

import java.util.HashSet;
import java.util.Set;

public class PCModuleDelegateManager {

    /**
     * HashSet order is unspecified, so if two delegates match one type, either may be returned.
     */
    public Set<PCBaseModuleDelegate> mDelegateSet = new HashSet<>();

    public <T> T getDelegate(Class<T> classType) {
        for (PCBaseModuleDelegate delegate : mDelegateSet) {
            if (classType.isInstance(delegate)) {
                return (T) delegate;
            }
        }
        return null;
    }

    private PCModuleDelegateManager() {
    }

    public static class SingletonHolder {
        public static final PCModuleDelegateManager INSTANCE = new PCModuleDelegateManager();
    }

    public static final PCModuleDelegateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
