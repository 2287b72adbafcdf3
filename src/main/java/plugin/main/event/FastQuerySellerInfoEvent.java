/*
 * Holds one QuickBaseResponse under a field named like its type, giving this answer a distinct
 * event class.
 */
package plugin.main.event;

import plugin.main.bean.QuickBaseResponse;

public class FastQuerySellerInfoEvent {
    public QuickBaseResponse QuickBaseResponse;

    @Override
    public String toString() {
        return "FastQuerySellerInfoEvent{" + "QuickBaseResponse=" + QuickBaseResponse + '}';
    }
}
