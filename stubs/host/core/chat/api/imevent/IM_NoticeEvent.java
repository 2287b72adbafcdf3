// Stand-in for the host app's chat notice event: a message arrived from record.talkerId.
package core.chat.api.imevent;

public class IM_NoticeEvent {

    public Record record;

    public static class Record {
        public String talkerId;
    }
}
