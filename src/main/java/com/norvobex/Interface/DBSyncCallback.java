/*
 * Callback with one method for a completed sync and one for a failed sync.
 */
package com.norvobex.Interface;

public interface DBSyncCallback {
    public void syncCompleted();
    public void syncFailed();
}
