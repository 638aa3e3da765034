package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * This server's identity.
 */
public final class ServerInfo {

    /** the host name, "localhost" when it cannot be found */
    public static String getServerId() {
        try {
            // The host name is looked up on every call, and nothing is cached here.
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
