// Stand-in for the host app's ResultEvent: a plug-in's result (e.g. the login's), tagged with a key.
package cn.sibu.kgbase.event;

public class ResultEvent {

    public String key;
    public String code;

    public ResultEvent() {
    }

    public ResultEvent(String key, String code) {
        this.key = key;
        this.code = code;
    }

    @Override
    public String toString() {
        return "ResultEvent{key=" + key + ", code=" + code + "}";
    }
}
