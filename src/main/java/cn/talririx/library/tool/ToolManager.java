package cn.talririx.library.tool;

import android.app.Application;

/**
 * Entry of the common tool library: the application hands itself over once at start.
 */
public class ToolManager {
    private static final ToolManager INSTANCE = new ToolManager();
    private Application application;

    public static ToolManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }
}
