package cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Items close enough on screen to share one marker, placed at the first item's position.
 */
public class Cluster {
    private final LatLng center;
    private final List<ClusterItem> items = new ArrayList<>();
    Marker marker;

    Cluster(LatLng center) {
        this.center = center;
    }

    LatLng getCenter() {
        return center;
    }

    void add(ClusterItem item) {
        items.add(item);
    }

    public List<ClusterItem> getClusterItems() {
        return items;
    }
}
