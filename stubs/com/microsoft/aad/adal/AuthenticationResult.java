/*
 * Stand-in for the sign-in service's library (com.microsoft.aad.adal). Field names are those the
 * app's TokenData and RefreshToken read back from this object's Gson form.
 */
package com.microsoft.aad.adal;

public class AuthenticationResult {
    private String mAccessToken;
    private String mRefreshToken;
    private String mExpiresOn;
    private String mTenantId;
    private String mIdToken;
    private String mStatus = "Succeeded";
    private String mInitialRequest = "true";
    private boolean mIsMultiResourceRefreshToken = true;
    private UserInfo mUserInfo;

    AuthenticationResult(String accessToken, String refreshToken, String expiresOn, String tenantId, UserInfo userInfo) {
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mExpiresOn = expiresOn;
        mTenantId = tenantId;
        mUserInfo = userInfo;
        mIdToken = userInfo == null ? null : userInfo.mUniqueId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    static class UserInfo {
        String mGivenName;
        String mFamilyName;
        String mDisplayableId;
        String mUniqueId;
    }
}
