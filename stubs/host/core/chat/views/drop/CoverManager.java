// Stand-in for the host app's CoverManager: holds the drag-to-dismiss settings of the WaterDrop badges.
package core.chat.views.drop;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CoverManager {

    private static CoverManager instance;

    private WeakReference<Activity> activity;
    private int maxDragDistance;
    private int explosionTime;

    public static synchronized CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<Activity>(activity);
    }

    public void setMaxDragDistance(int distance) {
        maxDragDistance = distance;
    }

    public void setExplosionTime(int time) {
        explosionTime = time;
    }
}
