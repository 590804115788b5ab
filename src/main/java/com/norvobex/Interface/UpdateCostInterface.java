/*
 * Callback with a single no-argument updateCost notification.
 */
package com.norvobex.Interface;

public interface UpdateCostInterface {
    public void updateCost();
}
