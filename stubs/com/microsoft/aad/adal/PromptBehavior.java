/*
 * Stand-in for the sign-in service's library (com.microsoft.aad.adal). Only what the app calls.
 */
package com.microsoft.aad.adal;

public enum PromptBehavior {
    Always
}
