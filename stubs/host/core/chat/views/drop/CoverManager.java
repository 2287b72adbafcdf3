// Stand-in for the host app's CoverManager: takes the drag-to-dismiss settings of the WaterDrop badges.
package core.chat.views.drop;

import android.app.Activity;

public class CoverManager {

    private static CoverManager instance;

    public static synchronized CoverManager getInstance() {
        if (instance == null) {
            instance = new CoverManager();
        }
        return instance;
    }

    // The badges here are not dragged, so the drag settings are taken and not used.
    public void init(Activity activity) {
    }

    public void setMaxDragDistance(int distance) {
    }

    public void setExplosionTime(int time) {
    }
}
