package app.config;

/**
 * Where the app's REST server is. The address is a setting, not part of the code: the system
 * property "app.base_url" or else the environment variable APP_BASE_URL, an absolute URL ending
 * in "/" (e.g. the stand-in server on this machine).
 */
public class AppConfig {
    public static String BASE_URL() {
        String url = System.getProperty("app.base_url", System.getenv("APP_BASE_URL"));
        return url == null || url.endsWith("/") ? url : url + "/";
    }
}
