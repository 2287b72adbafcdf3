// Stand-in for the host app's WaterDrop: the small unread-count badge.
package core.chat.views.drop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class WaterDrop extends TextView {

    public WaterDrop(Context context) {
        this(context, null);
    }

    public WaterDrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
