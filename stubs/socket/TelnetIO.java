/*
 * Stand-in for the telnet library's socket.TelnetIO class, which no registry serves. It holds
 * only the members that HostIO calls and hands the telnet work on to commons-net's TelnetClient.
 */
package socket;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.net.telnet.TelnetClient;

public class TelnetIO {
    private TelnetClient client;

    /** Connects to the telnet port, 23, or to the port that the property telnet.port names. */
    public void connect(String host) throws IOException {
        client = new TelnetClient();
        // Without the reader thread a read returns what arrived as it was sent.
        client.setReaderThread(false);
        client.connect(host, Integer.getInteger("telnet.port", 23));
    }

    public void disconnect() throws IOException {
        client.disconnect();
    }

    /** Blocks until the host sends something, and returns the bytes that arrived. */
    public byte[] receive() throws IOException {
        byte[] data = new byte[4096];
        int n = client.getInputStream().read(data);
        if (n < 0)
            throw new IOException("connection closed by host");
        return Arrays.copyOf(data, n);
    }

    public void send(byte[] data) throws IOException {
        client.getOutputStream().write(data);
        client.getOutputStream().flush();
    }
}
