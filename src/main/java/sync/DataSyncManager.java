package sync;

/**
 * Single holder that FaceScaningActivity hands the synced face data to.
 */
public class DataSyncManager {

    private static final DataSyncManager INSTANCE = new DataSyncManager();

    private DataSyncManager() {
    }

    public static DataSyncManager getInstance() {
        return INSTANCE;
    }
}
