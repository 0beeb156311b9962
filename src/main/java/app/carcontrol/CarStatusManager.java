package app.carcontrol;

/**
 * Process-wide record of the car binding state and the page last shown, cleared on logout.
 */
public class CarStatusManager {

    /**
     * Screens that show car status and redraw it on a refresh.
     */
    public interface CarStatusListener {
        void onCarStatusRefresh();
    }

    private boolean bound = false;
    private String controlId = "";
    private String currentPage = "";

    private CarStatusManager() {
    }

    public static CarStatusManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final CarStatusManager INSTANCE = new CarStatusManager();
    }

    public synchronized void setBindState(boolean bound) {
        this.bound = bound;
    }

    public synchronized void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * Records the page now showing, by its simple class name.
     */
    public synchronized void track(String page) {
        this.currentPage = page;
    }

    public synchronized void reset() {
        bound = false;
        controlId = "";
        currentPage = "";
    }
}
