/*
 * Stand-in for the host program that keeps the customers master file, which can't be had here.
 * It answers MasterSet's dialogue over a plain TCP connection on this machine: prompts end with
 * DC1, every other line with CR LF, and the entries live in memory while it runs.
 * Usage: java -cp <classes or jar> HostStub [port]   (port 23 when none is given)
 */
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HostStub {
    static final String[] PROMPTS = {"NUMBER?", "NAME?", "STREET?", "CITY?", "PHONE?"};

    // The customers by number, in the order in which they were added, shared by all connections.
    private final Map<String, String[]> customers =
        Collections.synchronizedMap(new LinkedHashMap<String, String[]>());

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 23;
        System.out.println("HostStub listening on port " + new HostStub().start(port).getLocalPort());
    }

    /** Listens on the port on this machine and serves each connection on a thread of its own. */
    ServerSocket start(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    while (true)
                        new Connection(server.accept()).start();
                } catch (IOException e) {
                    // the server socket was closed
                }
            }
        }.start();
        return server;
    }

    private class Connection extends Thread {
        private final Socket socket;
        private BufferedReader in;
        private OutputStream out;

        Connection(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = socket.getOutputStream();
                while (true) {
                    String command = ask("COMMAND?");
                    if (command.equals("LIST"))
                        list();
                    else if (command.equals("SHOW"))
                        show();
                    else if (command.equals("ADD"))
                        add();
                    else if (command.equals("CHANGE"))
                        change();
                    else if (command.equals("DELETE"))
                        delete();
                }
            } catch (IOException e) {
                // the client has gone
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }

        /** Sends the prompt ended by DC1 and returns the line that answers it. */
        private String ask(String prompt) throws IOException {
            write(prompt + (char) 17);
            String answer = in.readLine();
            if (answer == null)
                throw new EOFException();
            return answer;
        }

        /** Sends a line; its CR LF goes in the same write. */
        private void say(String line) throws IOException {
            write(line + "\r\n");
        }

        private void write(String text) throws IOException {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        private void list() throws IOException {
            String format = "%-6.6s %-30.30s %-20.20s";
            say(String.format(format, "NUMBER", "NAME", "CITY"));
            List<String[]> entries;
            synchronized (customers) {
                entries = new ArrayList<String[]>(customers.values());
            }
            for (String[] entry : entries)
                say(String.format(format, entry[0], entry[1], entry[3]));
            say("");
        }

        private void show() throws IOException {
            String[] entry = customers.get(ask(PROMPTS[0]));
            say("");
            for (int k = 1; k < PROMPTS.length; k++)
                say(entry == null ? "" : entry[k]);
        }

        private void add() throws IOException {
            String[] entry = new String[PROMPTS.length];
            for (int k = 0; k < PROMPTS.length; k++)
                entry[k] = ask(PROMPTS[k]);
            say("");
            if (entry[0].isEmpty())
                say("ADD FAILED: the number is empty");
            else if (customers.putIfAbsent(entry[0], entry) != null)
                say("ADD FAILED: number " + entry[0] + " is already on file");
        }

        private void change() throws IOException {
            String[] entry = new String[PROMPTS.length];
            entry[0] = ask(PROMPTS[0]);
            say("");
            if (!customers.containsKey(entry[0])) {
                say("CHANGE FAILED: number " + entry[0] + " is not on file");
                return;
            }
            for (int k = 1; k < PROMPTS.length; k++)
                entry[k] = ask(PROMPTS[k]);
            say("");
            // replace keeps the entry's place in the list
            if (customers.replace(entry[0], entry) == null)
                say("CHANGE FAILED: number " + entry[0] + " is not on file");
        }

        private void delete() throws IOException {
            String number = ask(PROMPTS[0]);
            say("");
            if (customers.remove(number) == null)
                say("DELETE FAILED: number " + number + " is not on file");
        }
    }
}
