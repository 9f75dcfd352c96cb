package net.jallanor.util.startup;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether the user agreed to the terms of service, in the app's own preferences file.
 */
public class PersonalizedManager {

    private static final String PREFERENCES_NAME = "personalized_manager";
    private static final String TERMS_OF_SERVICE_AGREE_KEY = "terms_of_service_agree_key";

    private SharedPreferences mPrefs;

    public PersonalizedManager(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isTermsOfServiceAgree() {
        return mPrefs.getBoolean(TERMS_OF_SERVICE_AGREE_KEY, false);
    }

    public void setTermsOfServiceAgree(boolean agree) {
        mPrefs.edit().putBoolean(TERMS_OF_SERVICE_AGREE_KEY, agree).commit();
    }
}
