/*
 * Mutable holder for token values, all kept as Strings, including mExpiresOn and
 * mIsMultiResourceRefreshToken, so callers parse any date or flag themselves. It carries the same
 * token fields as TokenData.InnerTokenData except tenant, user info and id token, and has no Gson
 * annotations.
 */
package com.zenrevo.smartfactory.model;

public class RefreshToken {

    private String mIsMultiResourceRefreshToken;
    private String mInitialRequest;
    private String mRefreshToken;

    public String getMStatus() {
        return mStatus;
    }

    public void setMStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Every field starts null and is set only through its own setter; nothing ties mStatus to the
     * other values.
     */
    private String mStatus;

    public String getMExpiresOn() {
        return mExpiresOn;
    }

    public void setMExpiresOn(String mExpiresOn) {
        this.mExpiresOn = mExpiresOn;
    }

    private String mExpiresOn;

    public String getMAccessToken() {
        return mAccessToken;
    }

    public void setMAccessToken(String mAccessToken) {
        this.mAccessToken = mAccessToken;
    }

    private String mAccessToken;

    public String getMIsMultiResourceRefreshToken() {
        return mIsMultiResourceRefreshToken;
    }

    public void setMIsMultiResourceRefreshToken(String mIsMultiResourceRefreshToken) {
        this.mIsMultiResourceRefreshToken = mIsMultiResourceRefreshToken;
    }

    public String getMInitialRequest() {
        return mInitialRequest;
    }

    public void setMInitialRequest(String mInitialRequest) {
        this.mInitialRequest = mInitialRequest;
    }

    public String getMRefreshToken() {
        return mRefreshToken;
    }

    public void setMRefreshToken(String mRefreshToken) {
        this.mRefreshToken = mRefreshToken;
    }


}
