package company.km.syncdji.android.help_classes;

/**
 * Server addresses. The remote-config server is a setting: the system property
 * "sync4dji.server.url" (runs and tests point it at their own server), by default this machine.
 */
public class URLs {
    public static final String SERVER_URL_PROPERTY = "sync4dji.server.url";
    private static final String DEFAULT_SERVER_URL = "http://localhost:8080";

    /**
     * Base address of the remote-config server, without a trailing slash.
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_URL_PROPERTY);
        if (StringHelper.isEmpty(url)) {
            url = DEFAULT_SERVER_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Base address of the remote assets; a relative asset path is appended to it.
     */
    public static String getResourcesUrl() {
        return getServerUrl() + "/resources/";
    }
}
