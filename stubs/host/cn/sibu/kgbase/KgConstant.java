// Stand-in for the host app's KgConstant: the host's version code.
package cn.sibu.kgbase;

public class KgConstant {

    public static final int APP_VERSIONCODE = 1;
}
