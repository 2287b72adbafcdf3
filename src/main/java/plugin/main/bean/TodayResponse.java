/*
 * Wraps one QuickBaseResponse body so it can be posted as a separate event type.
 */
package plugin.main.bean;

public class TodayResponse {
    public QuickBaseResponse quickBaseResponse;

    @Override
    public String toString() {
        return "TodayResponse{" + "quickBaseResponse=" + quickBaseResponse + '}';
    }
}
