/*
 * Carries one wrapped QuickBaseResponse body as its own event type.
 */
package plugin.main.bean;

public class FastBaseMessageEvent {
    public QuickBaseResponse quickBaseResponse;

    @Override
    public String toString() {
        return "FastBaseMessageEvent{" + "quickBaseResponse=" + quickBaseResponse + '}';
    }
}
