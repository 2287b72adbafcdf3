package plugin.main.bean;

import java.util.List;

/**
 * Customer-service answer: the service accounts a user can chat with.
 */
public class MyQuickBaseResponse {
    /**
     * ChatForServiceActivity takes code "0" as success and also needs data to be non-null before
     * it replaces its list. Any other answer leaves that list unchanged.
     */
    public String code;
    public String desc;
    public List<Customer> data;

    public static class Customer {
        /** The chat id of the service account. */
        public String id;
        public String name;

        @Override
        public String toString() {
            return "Customer{" + "id='" + id + '\'' + ", name='" + name + '\'' + '}';
        }
    }

    @Override
    public String toString() {
        return "MyQuickBaseResponse{" + "code='" + code + '\'' + ", desc='" + desc + '\'' + ", data=" + data + '}';
    }
}
