package cluster;

import android.graphics.drawable.Drawable;

public interface ClusterRenderListener {
    /**
     * The marker background of a cluster holding clusterNum items; radius is the cluster distance
     * in pixels.
     */
    Drawable getClusterDrawable(int clusterNum, Cluster cluster, float radius);
}
