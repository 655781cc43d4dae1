/*
 * Runs the customers client against a HostStub on a free loopback port. Before each test, two
 * customers are added over connections of their own, and then the test opens its own connection
 * and reads the list into a MasterSet the way Main does. The tests press EntryDialog's and
 * ListPanel's buttons. They then check both the MasterSet's rows and a fresh listing from the
 * host, so every change must reach the host and not just the table. The port goes through the
 * telnet.port system property, so it is set again before each connection that must reach a
 * different server.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The customers list, through the program's own classes as Main joins them, against HostStub. */
public class CustomersTest {
    private ServerSocket stub;
    private HostIO host;
    private MasterSet master;
    private JFrame frame;

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port. The property must be set before any HostIO
        // opens, because TelnetIO reads it at connect time.
        stub = new HostStub().start(0);
        System.setProperty("telnet.port", String.valueOf(stub.getLocalPort()));
        // The stub keeps its entries in one map shared by all connections, in the order they were
        // added, so the list reads 100 then 200.
        add("100", "Ann Smith", "1 High St", "Leeds", "555-1234");
        add("200", "Bob Jones", "2 Low Rd", "York", "555-9876");
        host = new HostIO();
        host.open("localhost");
        master = Main.customers(host);
        master.fetchList();
        frame = new JFrame();
    }

    @After
    public void stop() throws IOException {
        // Closing the stub's server socket ends its accept loop.
        frame.dispose();
        host.close();
        stub.close();
    }

    /** Adds an entry over a connection of its own. */
    private static void add(String... tuple) throws IOException {
        HostIO other = new HostIO();
        other.open("localhost");
        // A null result means the host took the entry. Any failure line would fail the setup here.
        assertEquals(null, Main.customers(other).addEntry(tuple));
        other.close();
    }

    /** The table's rows, as "number,name,city;" each. */
    private static String rows(MasterSet set) {
        // Each row is columns 0 to 2, and column 2 ends the row with ';'. For example, the first
        // entry gives "100,Ann Smith,Leeds;".
        StringBuilder text = new StringBuilder();
        for (int row = 0; row < set.getRowCount(); row++)
            for (int col = 0; col < set.getColumnCount(); col++)
                text.append(set.getValueAt(row, col)).append(col == 2 ? ";" : ",");
        return text.toString();
    }

    /** The list as a new connection reads it from the host. */
    private static String listed() throws IOException {
        // This reads the host's own state over a fresh connection, not the MasterSet under test.
        HostIO other = new HostIO();
        other.open("localhost");
        MasterSet set = Main.customers(other);
        set.fetchList();
        other.close();
        return rows(set);
    }

    /** A host of the test's own that asks for a command, sends the text and drops the line. */
    private static MasterSet droppingHost(final String text) throws IOException {
        // This server asks for one command, answers it with the given text and then closes. It
        // shows what a connection that drops mid-reply does.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    socket.getOutputStream().write(("COMMAND?" + HostIO.DC1).getBytes());
                    new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    socket.getOutputStream().write(text.getBytes());
                    socket.close();
                    server.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
        // This points the next connect at this server. The @Before method sets the stub's port
        // again for the next test.
        System.setProperty("telnet.port", String.valueOf(server.getLocalPort()));
        HostIO other = new HostIO();
        other.open("localhost");
        return Main.customers(other);
    }

    /**
     * Depth-first in component order, so the text fields come back in the dialog's grid order,
     * matching the field index k.
     */
    private static <T> List<T> find(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c))
                found.add(type.cast(c));
            if (c instanceof Container)
                found.addAll(find((Container) c, type));
        }
        return found;
    }

    private static void click(Container root, String text) {
        // The first button with this text is clicked. doClick runs its listeners before returning,
        // so assertions can follow at once.
        for (JButton button : find(root, JButton.class))
            if (button.getText().equals(text)) {
                button.doClick();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void startListsTheHostsCustomers() {
        ListPanel panel = new ListPanel(frame, master);
        JTable table = find(panel, JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        assertEquals("100,Ann Smith,Leeds;200,Bob Jones,York;", rows(master));
    }

    @Test
    public void addThroughTheDialog() throws IOException {
        // The dialog is not modal, because setVisible(true) on a modal dialog would block the
        // test.
        EntryDialog dialog = new EntryDialog(frame, false, master, true);
        dialog.setVisible(true);
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        String[] tuple = {"300", "Cy Brown", "3 Mill Ln", "Hull", "555-0000"};
        for (int k = 0; k < tuple.length; k++)
            fields.get(k).setText(tuple[k]);
        click(dialog.getContentPane(), "OK");
        // OK hides the dialog only when the host returned no failure message.
        assertFalse(dialog.isVisible());
        String expected = "100,Ann Smith,Leeds;200,Bob Jones,York;300,Cy Brown,Hull;";
        assertEquals(expected, rows(master));
        assertEquals(expected, listed());
    }

    @Test
    public void viewAndModifyThroughTheDialog() throws IOException {
        EntryDialog dialog = new EntryDialog(frame, false, master, false);
        // Row 1 is Bob Jones's place in the table, which the update needs to refresh that row.
        dialog.fetchData(1, "200");
        dialog.setVisible(true);
        List<JTextField> fields = find(dialog.getContentPane(), JTextField.class);
        String[] shown = new String[fields.size()];
        for (int k = 0; k < shown.length; k++)
            shown[k] = fields.get(k).getText();
        assertArrayEquals(new String[] {"200", "Bob Jones", "2 Low Rd", "York", "555-9876"}, shown);
        // In view mode the key field is read-only.
        assertFalse(fields.get(0).isEditable());
        // Index 3 is City among Number, Name, Street, City, Phone.
        fields.get(3).setText("Hull");
        click(dialog.getContentPane(), "OK");
        assertFalse(dialog.isVisible());
        assertEquals("100,Ann Smith,Leeds;200,Bob Jones,Hull;", rows(master));
        // Reading the entry back from the host shows the change reached the host's file, not just
        // the table.
        assertEquals("Hull", master.fetchData("200")[3]);
    }

    @Test
    public void deleteTheSelectedRowsThroughTheListPanel() throws IOException {
        // A third entry is added after setup, so fetchList runs again to bring 300 into the table.
        add("300", "Cy Brown", "3 Mill Ln", "Hull", "555-0000");
        master.fetchList();
        ListPanel panel = new ListPanel(frame, master);
        JTable table = find(panel, JTable.class).get(0);
        // Rows 0 and 2 hold 100 and 300, so only 200 should remain.
        table.setRowSelectionInterval(0, 0);
        table.addRowSelectionInterval(2, 2);
        click(panel, "Delete");
        assertEquals("200,Bob Jones,York;", rows(master));
        assertEquals("200,Bob Jones,York;", listed());
    }

    @Test
    public void hostFailuresAreReturnedAndLeaveTheTableAsItWas() throws IOException {
        // Each message is the stub's failure line. A failed delete of 999 must not remove row 0.
        String before = rows(master);
        assertEquals("ADD FAILED: number 100 is already on file",
            master.addEntry(new String[] {"100", "X", "", "", ""}));
        assertEquals("ADD FAILED: the number is empty",
            master.addEntry(new String[] {"", "X", "", "", ""}));
        assertEquals("CHANGE FAILED: number 999 is not on file",
            master.updateEntry(0, new String[] {"999", "X", "", "", ""}));
        assertEquals("DELETE FAILED: number 999 is not on file", master.deleteEntry(0, "999"));
        assertEquals(before, rows(master));
        assertEquals(before, listed());
    }

    @Test(timeout = 10000)
    public void aDroppedConnectionEndsTheListAndFailsTheAdd() throws IOException {
        // The header and one entry arrive, but the empty line that ends the list never does. The
        // closed connection has to end the read with one row, and the timeout catches a hang.
        MasterSet list = droppingHost("NUMBER NAME\r\n100    Ann Smith\r\n");
        list.fetchList();
        assertEquals(1, list.getRowCount());
        MasterSet added = droppingHost("");
        // With nothing sent before the close, the add gets back "???" and no row is added.
        assertEquals("???", added.addEntry(new String[] {"300", "Cy Brown", "", "", ""}));
        assertEquals(0, added.getRowCount());
    }
}
