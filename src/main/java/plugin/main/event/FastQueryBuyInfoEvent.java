/*
 * Wraps one QuickBaseResponse so this answer can be told apart from the other wrapped answers by
 * its class.
 */
package plugin.main.event;

import plugin.main.bean.QuickBaseResponse;

public class FastQueryBuyInfoEvent {
    public QuickBaseResponse QuickBaseResponse;

    @Override
    public String toString() {
        return "FastQueryBuyInfoEvent{" + "QuickBaseResponse=" + QuickBaseResponse + '}';
    }
}
