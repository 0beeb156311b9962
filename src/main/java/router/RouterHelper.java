package router;

import android.app.Application;

/**
 * Entry point of page routing; holds the application that routes start from.
 */
public class RouterHelper {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
