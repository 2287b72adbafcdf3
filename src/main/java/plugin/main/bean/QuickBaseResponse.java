/*
 * Holds every field that any of the shop's answers may set, all as strings, so one type can be
 * read from different calls with the fields a call doesn't send left null; toString lists them
 * all.
 */
package plugin.main.bean;

/**
 * The body the shop's API wraps its answers in (as "QuickBaseResponse" or "quickBaseResponse"); each
 * answer fills only its own fields.
 */
public class QuickBaseResponse {
    public String code;
    public String desc;
    public String imgUrl;
    public String nickName;
    public String sex;
    public String haveShopFlag;
    public String introduce;
    /**
     * The order counts and today's figures are kept as strings rather than numbers, so a caller
     * must parse them before doing arithmetic.
     */
    public String unpay;
    public String unshipped;
    public String unreceived;
    public String todayIncome;
    public String todayBuyers;
    public String todayVisitors;
    public String todayOrders;

    @Override
    public String toString() {
        return "QuickBaseResponse{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sex='" + sex + '\'' +
                ", haveShopFlag='" + haveShopFlag + '\'' +
                ", introduce='" + introduce + '\'' +
                ", unpay='" + unpay + '\'' +
                ", unshipped='" + unshipped + '\'' +
                ", unreceived='" + unreceived + '\'' +
                ", todayIncome='" + todayIncome + '\'' +
                ", todayBuyers='" + todayBuyers + '\'' +
                ", todayVisitors='" + todayVisitors + '\'' +
                ", todayOrders='" + todayOrders + '\'' +
                '}';
    }
}
