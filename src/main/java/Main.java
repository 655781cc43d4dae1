import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;

/**
 * Starts the client: connects to the host, reads the customers list and shows it in a window.
 * Usage: java [-Dtelnet.port=N] -jar <jar> [host]   (localhost when no host is given)
 */
public class Main {
    
    /** The customers master file that the host program keeps. */
    static MasterSet customers(HostIO host) {
        return new MasterSet(
            new String[] {"Number", "Name", "City"}, new int[] {6, 30, 20},
            new String[] {"Number", "Name", "Street", "City", "Phone"},
            new int[] {6, 30, 30, 20, 15},
            new String[] {"NUMBER?", "NAME?", "STREET?", "CITY?", "PHONE?"}, new int[] {0, 1, 3},
            host, "COMMAND?", "LIST", "SHOW", "ADD", "CHANGE", "DELETE");
    }
    
    public static void main(String[] args) throws IOException {
        final HostIO host = new HostIO();
        host.open(args.length > 0 ? args[0] : "localhost");
        MasterSet master = customers(host);
        master.fetchList();
        
        JFrame frame = new JFrame("Customers");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                try {
                    host.close();
                } catch (IOException e) {
                    System.out.println("Main: " + e);
                }
                System.exit(0);
            }
        });
        frame.getContentPane().add(new ListPanel(frame, master));
        frame.pack();
        frame.setVisible(true);
    }
}
