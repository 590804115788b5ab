/*
 * Callback that is told the int position of a clicked tab.
 */
package com.norvobex.Interface;

public interface TabClickCallback {
    public void tabClicked(int pos);
}
