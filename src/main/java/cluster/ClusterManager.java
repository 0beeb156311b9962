/*
 * Clusters stations on an AMap. The constructor posts a task that registers this object as the
 * map's listeners and builds the first clusters. Each settled camera move then calls
 * buildClusters, which removes the old cluster markers and adds new ones tagged with their
 * Cluster, so onMarkerClick can route taps to the event listener. Map changes run as tasks posted
 * to the main thread. onDestroy raises the destroyed flag, drops pending tasks and removes every
 * marker.
 */
package cluster;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.zalvolio.sitech.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups station items whose markers would lie within clusterSize pixels of each other into one
 * marker, rebuilt whenever the camera settles, and draws the phone's and the car's position. It
 * takes over the map's marker-click and camera-change listeners. May be created off the main
 * thread: all map work is posted to it.
 */
public class ClusterManager implements AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    private final AMap aMap;
    private final List<ClusterItem> items;
    private final int clusterSize;
    private final Context context;
    /**
     * Every map change goes through this handler, so callers on other threads never touch the map
     * directly.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Rebuilt from scratch on each buildClusters; each entry's marker is removed before the list
     * is cleared.
     */
    private final List<Cluster> clusters = new ArrayList<>();
    private volatile ClusterRenderListener renderListener;
    private volatile ClusterEventListener eventListener;
    private Marker locationMarker;
    private Marker carMarker;
    /**
     * Volatile so that posted tasks see a destroy requested from another thread and then do
     * nothing.
     */
    private volatile boolean destroyed;

    public ClusterManager(AMap aMap, List<ClusterItem> items, int clusterSize, Context context) {
        this.aMap = aMap;
        // A null items list becomes an empty one. The given list is stored, not copied, so later
        // changes to it appear at the next rebuild.
        this.items = items != null ? items : new ArrayList<>();
        this.clusterSize = clusterSize;
        this.context = context;
        // The listeners are attached only once a map exists and this object has not been
        // destroyed.
        mainHandler.post(() -> {
            if (destroyed || aMap == null) {
                return;
            }
            aMap.setOnCameraChangeListener(this);
            aMap.setOnMarkerClickListener(this);
            buildClusters();
        });
    }

    public void setClusterRenderListener(ClusterRenderListener listener) {
        renderListener = listener;
        // Rebuilds so that the current clusters pick up the new renderer's drawables.
        mainHandler.post(this::buildClusters);
    }

    public void setClusterEventListener(ClusterEventListener listener) {
        eventListener = listener;
    }

    public void setMyLocation(LatLng latLng) {
        // Each call removes the previous marker and adds a new one; a null position keeps the old
        // marker.
        mainHandler.post(() -> locationMarker = replaceMarker(locationMarker, latLng, R.drawable.map_icon_location));
    }

    public void setCarPosition(LatLng latLng) {
        mainHandler.post(() -> carMarker = replaceMarker(carMarker, latLng, R.drawable.map_icon_car));
    }

    /**
     * Linear scan: a null code matches nothing, and several items may share one code.
     */
    public List<ClusterItem> getItemsByStationCode(String stationCode) {
        List<ClusterItem> found = new ArrayList<>();
        for (ClusterItem item : items) {
            if (item != null && stationCode != null && stationCode.equals(item.getStationCode())) {
                found.add(item);
            }
        }
        return found;
    }

    public void onDestroy() {
        destroyed = true;
        // Drops posted tasks that have not run yet, so a queued build cannot add markers after
        // teardown.
        mainHandler.removeCallbacksAndMessages(null);
        removeClusterMarkers();
        if (locationMarker != null) {
            locationMarker.remove();
        }
        if (carMarker != null) {
            carMarker.remove();
        }
    }

    /**
     * Returns the new marker. If destroyed, without a map or without a position, it returns the
     * old marker untouched.
     */
    private Marker replaceMarker(Marker old, LatLng latLng, int iconRes) {
        if (destroyed || aMap == null || latLng == null) {
            return old;
        }
        if (old != null) {
            old.remove();
        }
        return aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(), iconRes))));
    }

    private void removeClusterMarkers() {
        for (Cluster cluster : clusters) {
            if (cluster.marker != null) {
                cluster.marker.remove();
            }
        }
        clusters.clear();
    }

    /**
     * Greedy grouping: an item joins the first cluster whose centre is nearer than the map
     * distance clusterSize pixels cover at the current zoom.
     */
    private void buildClusters() {
        if (destroyed || aMap == null) {
            return;
        }
        removeClusterMarkers();
        // getScalePerPixel gives metres per pixel at the current zoom; for example, 2 m/px with a
        // clusterSize of 50 gives 100 m.
        float distance = aMap.getScalePerPixel() * clusterSize;
        for (ClusterItem item : items) {
            if (item == null || item.getPosition() == null) {
                continue;
            }
            Cluster target = null;
            for (Cluster cluster : clusters) {
                // Distance is measured to the cluster's fixed centre, which is its first item, so
                // the order of items decides the grouping. Example with a 100 m limit: A, then B
                // 80 m away, then C 80 m beyond B. B joins A, but C is 160 m from A, so the result
                // is {A, B} and {C}.
                if (AMapUtils.calculateLineDistance(item.getPosition(), cluster.getCenter()) < distance) {
                    target = cluster;
                    break;
                }
            }
            if (target == null) {
                // A new cluster is centred on the item that opened it.
                target = new Cluster(item.getPosition());
                clusters.add(target);
            }
            target.add(item);
        }
        for (Cluster cluster : clusters) {
            cluster.marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(cluster.getCenter()).icon(iconOf(cluster)));
            if (cluster.marker != null) {
                // This tag is read back by onMarkerClick to find the cluster behind a tapped
                // marker.
                cluster.marker.setObject(cluster);
            }
        }
    }

    /**
     * The renderer's drawable as background, with the item count on it for a group.
     */
    private BitmapDescriptor iconOf(Cluster cluster) {
        int count = cluster.getClusterItems().size();
        ClusterRenderListener listener = renderListener;
        // The volatile renderer is read once into a local, so one call uses a single renderer
        // throughout.
        Drawable background = listener != null ? listener.getClusterDrawable(count, cluster, clusterSize) : null;
        if (background == null) {
            return BitmapDescriptorFactory.defaultMarker();
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        // A single item shows the background alone; a group shows its count, for example "3".
        if (count > 1) {
            view.setText(String.valueOf(count));
        }
        view.setBackground(background);
        // Renders the text view into a bitmap descriptor for the marker.
        return BitmapDescriptorFactory.fromView(view);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        ClusterEventListener listener = eventListener;
        if (listener == null || marker == null) {
            // Returning true here and below marks every tap as handled, including this early exit.
            return true;
        }
        // The car and location markers are checked first; only cluster markers carry a Cluster
        // tag.
        if (marker.equals(carMarker)) {
            listener.onCarMarkerClick(marker);
        } else if (marker.equals(locationMarker)) {
            listener.onMyLocationMarkerClick(marker);
        } else if (marker.getObject() instanceof Cluster) {
            Cluster cluster = (Cluster) marker.getObject();
            listener.onClusterClick(marker, cluster.getClusterItems(), cluster);
        }
        return true;
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // The clusters are rebuilt before the listener is told, so the listener sees the new
        // clusters.
        buildClusters();
        if (eventListener != null) {
            eventListener.onZoomChanged(cameraPosition);
        }
    }
}
