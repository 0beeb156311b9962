package common;

import android.app.Application;

/**
 * Start-up hook of the common library, run once by XTBaseApplication.init.
 */
public class ServiceStarter {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
