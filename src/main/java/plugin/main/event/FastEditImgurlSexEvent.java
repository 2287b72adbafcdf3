/*
 * Wraps one QuickBaseResponse in a field that carries the type's own name, so this answer gets its
 * own event class.
 */
package plugin.main.event;

import plugin.main.bean.QuickBaseResponse;

public class FastEditImgurlSexEvent {
    public QuickBaseResponse QuickBaseResponse;

    @Override
    public String toString() {
        return "FastEditImgurlSexEvent{" + "QuickBaseResponse=" + QuickBaseResponse + '}';
    }
}
