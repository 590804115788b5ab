/*
 * Callback that receives either an email string or an Exception.
 */
package com.norvobex.Interface;

public interface EmailCallback {
    void email(String email);
    void emailEror(Exception e);
}
