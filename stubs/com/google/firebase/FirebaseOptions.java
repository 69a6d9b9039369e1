// Stand-in for com.google.firebase.FirebaseOptions (Firebase, not served at an android.support
// version): the project settings the app hands to FirebaseApp.
package com.google.firebase;

public final class FirebaseOptions {
    private final String applicationId;
    private final String gcmSenderId;
    private final String apiKey;
    private final String databaseUrl;

    private FirebaseOptions(Builder builder) {
        applicationId = builder.applicationId;
        gcmSenderId = builder.gcmSenderId;
        apiKey = builder.apiKey;
        databaseUrl = builder.databaseUrl;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public static final class Builder {
        private String applicationId;
        private String gcmSenderId;
        private String apiKey;
        private String databaseUrl;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        /**
         * build checks nothing, so an unset application id stays null; Firebase's build throws
         * IllegalStateException when the application id is empty or not set.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
