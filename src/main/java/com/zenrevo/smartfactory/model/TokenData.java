/*
 * Mirrors a JSON object whose single "token" key holds an InnerTokenData, which in turn holds
 * token strings and an MUserInfo with name and id strings. Gson's @SerializedName on each field
 * fixes its JSON key, so renaming a Java field or changing Gson's field naming policy leaves the
 * wire names unchanged. Getters and setters only store and return references, and every value
 * absent from the input stays null.
 */
package com.zenrevo.smartfactory.model;

import com.google.gson.annotations.SerializedName;

public class TokenData {

    @SerializedName("token")
    private InnerTokenData token;

    /**
     * The accessor name differs from the field name; Gson reads and writes the field itself, so
     * the JSON key stays "token" whatever the accessors are called.
     */
    public InnerTokenData getInnerTokenData() {
        return token;
    }

    public void setInnerTokenData(InnerTokenData token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation, so a null token appears as the word null, giving {
        // "token" : "null}, and otherwise token's own toString output is inserted; InnerTokenData
        // does not override toString, so that output is Object's default.
        return " { \"token\" : \"" +token+  "}";
    }

    /**
     * Non-static inner class of TokenData; Java code creating one directly needs a TokenData
     * instance, as in data.new InnerTokenData().
     */
    public class InnerTokenData {
        @SerializedName("mInitialRequest")
        private String mInitialRequest;
        @SerializedName("mStatus")
        private String mStatus;

        public String getMStatus() {
            return mStatus;
        }

        public void setMStatus(String mStatus) {
            this.mStatus = mStatus;
        }

        public String getMTenantId() {
            return mTenantId;
        }

        public void setMTenantId(String mTenantId) {
            this.mTenantId = mTenantId;
        }

        @SerializedName("mTenantId")
        private String mTenantId;
        /**
         * Expiry is kept as a String exactly as received, so comparing it with a clock requires
         * parsing by the caller.
         */
        @SerializedName("mExpiresOn")
        private String mExpiresOn;
        @SerializedName("mAccessToken")
        private String mAccessToken;
        @SerializedName("mUserInfo")
        private MUserInfo mUserInfo;
        @SerializedName("mIsMultiResourceRefreshToken")
        private String mIsMultiResourceRefreshToken;

        public String getMExpiresOn() {
            return mExpiresOn;
        }

        public void setMExpiresOn(String mExpiresOn) {
            this.mExpiresOn = mExpiresOn;
        }

        public String getMAccessToken() {
            return mAccessToken;
        }

        public void setMAccessToken(String mAccessToken) {
            this.mAccessToken = mAccessToken;
        }

        public MUserInfo getMUserInfo() {
            return mUserInfo;
        }

        public void setMUserInfo(MUserInfo mUserInfo) {
            this.mUserInfo = mUserInfo;
        }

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

        @SerializedName("mRefreshToken")
        private String mRefreshToken;
        @SerializedName("mIdToken")
        private String mIdToken;

        public String getMIdToken() {
            return mIdToken;
        }

        public void setMIdToken(String mIdToken) {
            this.mIdToken = mIdToken;
        }



        /**
         * Nested two levels deep and non-static, so direct construction needs an InnerTokenData
         * instance; its four String fields start null until set or read from JSON.
         */
        public class MUserInfo {
            @SerializedName("mGivenName")
            private String mGivenName;
            @SerializedName("mDisplayableId")
            private String mDisplayableId;
            @SerializedName("mFamilyName")
            private String mFamilyName;
            @SerializedName("mUniqueId")
            private String mUniqueId;


            public String getMGivenName() {
                return mGivenName;
            }

            public void setMGivenName(String mGivenName) {
                this.mGivenName = mGivenName;
            }

            public String getMDisplayableId() {
                return mDisplayableId;
            }

            public void setMDisplayableId(String mDisplayableId) {
                this.mDisplayableId = mDisplayableId;
            }

            public String getMFamilyName() {
                return mFamilyName;
            }

            public void setMFamilyName(String mFamilyName) {
                this.mFamilyName = mFamilyName;
            }

            public String getMUniqueId() {
                return mUniqueId;
            }

            public void setMUniqueId(String mUniqueId) {
                this.mUniqueId = mUniqueId;
            }
        }
    }

}
