/*
 * Gives one QuickBaseResponse answer its own event class, held in a field named like the type.
 */
package plugin.main.event;

import plugin.main.bean.QuickBaseResponse;

public class FastNewQueryOrdersEvent {
    public QuickBaseResponse QuickBaseResponse;

    @Override
    public String toString() {
        return "FastNewQueryOrdersEvent{" + "QuickBaseResponse=" + QuickBaseResponse + '}';
    }
}
