/*
 * Gives both DBSyncCallback methods empty bodies, so a subclass overrides only what it needs.
 */
package com.norvobex.Interface;

public abstract class DBSyncCallbackAdapter implements DBSyncCallback{
    @Override
    public void syncCompleted() { }
    @Override
    public void syncFailed() { }
}
