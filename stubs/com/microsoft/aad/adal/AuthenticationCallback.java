/*
 * Stand-in for the sign-in service's library (com.microsoft.aad.adal), which this machine cannot
 * reach. Only what the app calls.
 */
package com.microsoft.aad.adal;

public interface AuthenticationCallback<T> {
    void onSuccess(T result);

    void onError(Exception exc);
}
