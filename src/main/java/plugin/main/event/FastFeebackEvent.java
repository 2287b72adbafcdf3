/*
 * Holds the feedback answer; FeedBackActivity treats code "0" as success and shows desc otherwise.
 */
package plugin.main.event;

public class FastFeebackEvent {
    public String code;
    public String desc;

    @Override
    public String toString() {
        return "FastFeebackEvent{" + "code='" + code + '\'' + ", desc='" + desc + '\'' + '}';
    }
}
