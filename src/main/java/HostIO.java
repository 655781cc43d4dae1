import java.io.IOException;

import socket.TelnetIO;

/**
 * The HostIO class provides a simple input-output interface
 * for communication with a telnet session. Methods of the class
 * simply pretend that the computer running the telnet server is
 * reading from and writing to local input and output devices.
 */

class HostIO {
    static final boolean DEBUG = true;
    static final boolean LOCAL = false;
    
    static final char LF = (char) 10;
    static final char CR = (char) 13;
    static final char DC1 = (char) 17;
    
    private TelnetIO tio;
    private StringBuffer buf;
    private String line;
    private String term;  // line terminator found by most recent readln
    private boolean back;  // pushback readln
    
    /** Construct a new HostIO object to connect to a host.*/
    
    HostIO() {
        tio = new TelnetIO();
        buf = new StringBuffer();
        line = null;
        term = null;
        back = false;
    }
    
    /**
     * Connect to the specified host, picking up
     * the default (telnet) port.
     */

    void open(String hostname) throws IOException {
        tio.connect(hostname);
    }
    
    void close() throws IOException {
        tio.disconnect();
    }
    
    /**
     * <code>readln()</code> returns the next line of input from the host, without
     * its line terminator. Lines are terminated with <CR>, <LF>, <CR>&<LF> or <DC1>.
     */

    String readln() {
        // After pushBack(), the previous line is returned once more and no buffered input is
        // consumed. Clearing the flag limits this to a single repeat.
        if (back) {
            if (DEBUG)
                System.out.println("[again] " + line);
            
            back = false;
            return line;
        }
        
        // line also serves as the loop sentinel. The loop ends only when a terminator is found or
        // a receive fails.
        line = null;
        
        int len = buf.length();
        int pos = 0;
        String tmp;
        
        // Text after the terminator stays in buf for the next call, so one receive can yield
        // several lines. Example: with "ab\r\ncd" buffered, this returns "ab" with term "CRLF" and
        // keeps "cd".
        while (line == null) {
            if (pos < len)
                switch (buf.charAt(pos)) {
                    case LF:
                        tmp = new String(buf);
                        line = tmp.substring(0, pos);
                        term = "LF";
                        
                        if (pos + 1 < len)
                            buf = new StringBuffer(tmp.substring(pos + 1));
                        else
                            buf = new StringBuffer();
                        
                        break;
                    
                    case CR:
                        tmp = new String(buf);
                        line = tmp.substring(0, pos);
                        
                        // CR followed by LF is consumed as one terminator. A CR that is the last
                        // buffered character counts as "CR" alone, so an LF arriving in a later
                        // receive ends an empty line.
                        if (((pos + 1) < len) && (buf.charAt(pos + 1) == LF)) {
                            term = "CRLF";
                            pos++;  // accounts for 2-character terminator
                            
                        } else
                            term = "CR";
                        
                        if (pos + 1 < len)
                            buf = new StringBuffer(tmp.substring(pos + 1));
                        else
                            buf = new StringBuffer();
                        
                        break;
                    
                    case DC1:
                        tmp = new String(buf);
                        line = tmp.substring(0, pos);
                        term = "DC1";
                        
                        if (pos + 1 < len)
                            buf = new StringBuffer(tmp.substring(pos + 1));
                        else
                            buf = new StringBuffer();
                        
                        break;
                    
                    default:
                        ++pos;
                }
            else
                try {
                    // pos is kept, so characters already scanned are not scanned again after more
                    // input is appended.
                    buf.append(new String(tio.receive()));
                    len = buf.length();
                } catch (IOException e) {
                    if (DEBUG)
                        System.out.println("HostIO.readln: " + e);
                    
                    // A failed receive ends the loop with "???" instead of throwing. Callers
                    // receive it as an ordinary line.
                    line = "???";
                    term = "???";
                }
        }
        
        if (DEBUG)
            System.out.println(line);
        
        back = false;
        return line;
    }
    
    void pushBack() {
        back = true;
    }
    
    /** Returns the last input string read by this object.*/
    
    String getLine() {
        return line;
    }
    
    /**
     * Returns the String which terminated the last input line.
     * Possible values are "LF", "CR", "CRLF", "DC1", or "???" after a read error.
     */
    
    String getTerm() {
        return term;
    }

    /**
     * Writes a line to the computer running the telnet server. The
     * entire line should be contained in the String <code>x</code>,
     * but it need not be terminated with carriage return and line feed.
     */
    
    void writeln(String x) {
        try {
            if (DEBUG)
                System.out.println(x);  // local echo
            
            // CR LF is always appended. A null x is sent as "null". getBytes uses the platform
            // default charset.
            tio.send((x + CR + LF).getBytes());
        } catch (IOException e) {
            if (DEBUG)
                System.out.println("HostIO.writeln: " + e);
        }
    }
    
    /** Ignore the specified number of lines of input.*/
    
    void skipLines(int count) {
        for (int k = 0; k < count; k++)
            readln();
    }
    
    /**
     * Returns after a line equal to x has been read, or after a read error. Every line before it
     * is consumed.
     */
    void skipUntilEquals(String x) {
        while (!(readln().equals(x)) && !term.equals("???"));
    }
    
    void skipUntilStartsWith(String x) {
        while (!(readln().startsWith(x)) && !term.equals("???"));
    }
    
    void skipUntilEndsWith(String x) {
        while (!(readln().endsWith(x)) && !term.equals("???"));
    }
    
    /**
     * Ignore lines until the program running on the host emits the
     * specified prompt, or a read fails, then write the specified response.
     */
    
    void answerTo(String prompt, String answer) {
        // The prompt must match the whole line without its terminator.
        skipUntilEquals(prompt);
        writeln(answer);
    }
}
