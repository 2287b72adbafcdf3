// Stand-in for the host app's chat conversation: the number of unread messages from one talker.
package core.chat.api.message;

public class SixinConversation {

    private final int unreadMsgCount;

    public SixinConversation(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }
}
