package plugin.main.event;

public class CheckWalletEvent {
    /**
     * code and money are kept as strings; nothing here parses money.
     */
    public String code;
    public String money;
    /**
     * The caller's request type, copied back by MineHttp.check_walletmoney.
     */
    public String type;

    @Override
    public String toString() {
        return "CheckWalletEvent{" + "code='" + code + '\'' + ", money='" + money + '\'' + ", type='" + type + '\'' + '}';
    }
}
