/*
 * Defines a helper class whose static init method performs no work.
 */
package uni.dcloud.uniplugin_shareinstall;

public class ShareInstallHelper {
    private static final String tag = "a";

    public static void init() {
    }
}
