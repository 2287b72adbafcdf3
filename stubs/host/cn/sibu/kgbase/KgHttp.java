// Stand-in for the host app's KgHttp: the API and web base addresses, from system properties (loopback by default).
package cn.sibu.kgbase;

public class KgHttp {

    public static String getKuaigouAPI() {
        return System.getProperty("kgbase.api", "http://127.0.0.1:8080/api/");
    }

    public static String getKuaigouWebAPI() {
        return System.getProperty("kgbase.web", "http://127.0.0.1:8080/web/");
    }
}
