package common;

import android.app.Application;

/**
 * Start-up task of the common library, run once by XTBaseApplication.init.
 */
public class AppStarter {

    private Application application;

    public void start(Application app) {
        application = app;
    }
}
