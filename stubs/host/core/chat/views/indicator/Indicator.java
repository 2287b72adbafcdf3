// Stand-in for the host app's tab Indicator interface.
package core.chat.views.indicator;

import android.view.View;
import android.view.ViewGroup;

public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    /** Selects the tab without calling the listener. */
    void setCurrentItem(int item);

    int getCurrentItem();

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    abstract class IndicatorAdapter {
        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);
    }
}
