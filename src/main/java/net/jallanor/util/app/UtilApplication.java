package net.jallanor.util.app;

import android.app.Application;

import net.jallanor.util.develop.Debug;

/**
 * Application base of the screen library. BaseScreen reports each screen name here; subclasses
 * send it to their analytics service.
 */
public class UtilApplication extends Application {

    public void sendAnalyticsScreen(String screenName) {
        Debug.Develop("sendAnalyticsScreen " + screenName);
    }
}
