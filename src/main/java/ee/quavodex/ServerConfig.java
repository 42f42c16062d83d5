/*
 * Derives the two service base URLs by appending a path segment to baseUrl, so baseUrl must end
 * with a slash. All three values are fixed once, when the class loads.
 */
package ee.quavodex;

public final class ServerConfig {

    /**
     * The one base address of the app's servers (the stand-in server in stubs/ on this machine);
     * the system property quavodex.server points it elsewhere.
     */
    public static final String baseUrl = System.getProperty("quavodex.server", "http://127.0.0.1:8089/");
    public static final String markusUrl = baseUrl + "markus/";
    public static final String magentoUrl = baseUrl + "magento/";
}
