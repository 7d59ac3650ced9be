/*
 * Stand-in for the sign-in service's library (com.microsoft.aad.adal): no sign-in service is
 * reachable here, so there is no prompt. acquireToken signs in the account named by the system
 * properties "adal.account" (e-mail) and "adal.name" (given and family name); every token is new.
 * A refresh with an empty refresh token gives a result without an access token.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.UUID;

public class AuthenticationContext {
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;
    private final String authority;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AuthenticationContext(Context context, String authority, boolean validateAuthority, Object tokenCacheStore) {
        this.authority = authority;
    }

    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             PromptBehavior prompt, final AuthenticationCallback<AuthenticationResult> callback) {
        final String account = System.getProperty("adal.account", "");
        if (account.isEmpty()) {
            deliverError(callback, new IllegalStateException("No account to sign in: set adal.account"));
            return;
        }
        String[] names = System.getProperty("adal.name", account).split(" ", 2);
        AuthenticationResult.UserInfo user = new AuthenticationResult.UserInfo();
        user.mDisplayableId = account;
        user.mGivenName = names[0];
        user.mFamilyName = names.length > 1 ? names[1] : "";
        user.mUniqueId = UUID.nameUUIDFromBytes(account.toLowerCase().getBytes()).toString();
        deliver(callback, newResult(newToken(), user));
    }

    public void acquireTokenByRefreshToken(String refreshToken, String clientId, String resource,
                                           final AuthenticationCallback<AuthenticationResult> callback) {
        if (refreshToken == null || refreshToken.isEmpty())
            deliver(callback, new AuthenticationResult(null, null, null, null, null));
        else
            deliver(callback, newResult(newToken(), null));
    }

    /** The interactive prompt would answer here; this stand-in has none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private AuthenticationResult newResult(String accessToken, AuthenticationResult.UserInfo user) {
        String tenant = authority.substring(authority.lastIndexOf('/') + 1);
        return new AuthenticationResult(accessToken, newToken(), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS).toString(), tenant, user);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private void deliver(final AuthenticationCallback<AuthenticationResult> callback, final AuthenticationResult result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private void deliverError(final AuthenticationCallback<AuthenticationResult> callback, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
            }
        });
    }
}
