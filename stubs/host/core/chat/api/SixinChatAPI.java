// Stand-in for the host app's chat API: counts unread messages per talker from IM_NoticeEvent and keeps the contacts.
package core.chat.api;

import java.util.HashMap;
import java.util.Map;

import core.chat.api.imevent.IM_NoticeEvent;
import core.chat.api.message.SixinContact;
import core.chat.api.message.SixinConversation;
import de.greenrobot.event.EventBus;

public class SixinChatAPI {

    private static SixinChatAPI instance;

    private final Map<String, Integer> unread = new HashMap<String, Integer>();
    private final Map<String, SixinContact> contacts = new HashMap<String, SixinContact>();

    private SixinChatAPI() {
    }

    public static synchronized SixinChatAPI getInstance() {
        if (instance == null) {
            reset();
        }
        return instance;
    }

    public static synchronized void reset() {
        EventBus bus = EventBus.getDefault();
        if (instance != null && bus.isRegistered(instance)) {
            bus.unregister(instance);
        }
        instance = new SixinChatAPI();
        bus.register(instance, 100);
    }

    public synchronized SixinConversation getConversation(String talkerId) {
        Integer count = unread.get(talkerId);
        return new SixinConversation(count == null ? 0 : count);
    }

    public synchronized SixinContact getSixinContact(String id) {
        SixinContact contact = contacts.get(id);
        if (contact == null) {
            contact = new SixinContact();
            contacts.put(id, contact);
        }
        return contact;
    }

    public synchronized void onEvent(IM_NoticeEvent e) {
        if (e.record == null || e.record.talkerId == null) {
            return;
        }
        Integer count = unread.get(e.record.talkerId);
        unread.put(e.record.talkerId, count == null ? 1 : count + 1);
    }
}
