package happy.env;

/**
 * The one switch that points every server address written in the code at another machine.
 * Each address the code names goes through {@link #get(String)} with its written value as the
 * default. When the system property "live.server" is set, as "host" or "host:port" (for example
 * "127.0.0.1:8080"), a URL ("scheme://host[:port]") becomes "http://" + that value and a bare host
 * or IP becomes the host part of it; unset or empty, the written value is returned unchanged.
 */
public final class ServerAddress {
    public static final String PROPERTY = "live.server";

    private ServerAddress() {
    }

    public static String get(String given) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return given;
        }
        if (given.contains("://")) {
            return "http://" + server;
        }
        int colon = server.lastIndexOf(':');
        return colon > 0 && server.indexOf(':') == colon ? server.substring(0, colon) : server;
    }
}
