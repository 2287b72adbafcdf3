// Stand-in for the host app's chat contact: names and avatar of one chat user ("0" is the user).
package core.chat.api.message;

public class SixinContact {

    private String realName = "";
    private String userNick = "";
    private String displayName = "";
    private String touxiangUrl = "";

    public String getRealName() {
        return realName;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setTouxiangUrl(String touxiangUrl) {
        this.touxiangUrl = touxiangUrl;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
