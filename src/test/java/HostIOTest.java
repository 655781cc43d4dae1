/*
 * Checks how HostIO splits received bytes into lines and names each line's terminator. The peer is
 * a plain loopback socket that the test accepts itself. Each test writes raw bytes, then reads
 * them back through readln and getTerm. sendLater delays part of the text by 300 ms so it arrives
 * in a later receive, which covers lines split across receives.
 */
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** HostIO's line rules, through the TelnetIO stand-in, against a socket of the test's own. */
public class HostIOTest {
    private ServerSocket server;
    private Socket peer;
    private OutputStream out;
    private HostIO io;

    @Before
    public void connect() throws IOException {
        // Backlog 1 lets the client's connect complete before accept is called.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("telnet.port", String.valueOf(server.getLocalPort()));
        io = new HostIO();
        io.open("localhost");
        peer = server.accept();
        out = peer.getOutputStream();
    }

    @After
    public void close() throws IOException {
        io.close();
        peer.close();
        server.close();
    }

    private void send(String text) throws IOException {
        out.write(text.getBytes());
        out.flush();
    }

    /** Sends text a moment from now, after the client has read what came before it. */
    private void sendLater(final String text) {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                    send(text);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }.start();
    }

    private void expect(String line, String term) {
        assertEquals(line, io.readln());
        assertEquals(term, io.getTerm());
    }

    @Test
    public void linesEndAtEachTerminatorAndMayShareOrSplitReceives() throws IOException {
        // One receive carries four complete lines and the start of a fifth. "par" and "tial" must
        // join into one line.
        send("a\rb\nc\r\nd" + HostIO.DC1 + "par");
        sendLater("tial\r\n");
        expect("a", "CR");
        expect("b", "LF");
        expect("c", "CRLF");
        expect("d", "DC1");
        expect("partial", "CRLF");
    }

    @Test
    public void crEndingOneReceiveAndLfStartingTheNextGiveAnEmptyLine() throws IOException {
        // A CR that ends a receive can't yet be told apart from CR LF, so the test expects a CR
        // line followed by an empty LF line.
        send("a\r");
        sendLater("\nb\r\n");
        expect("a", "CR");
        expect("", "LF");
        expect("b", "CRLF");
    }

    @Test
    public void pushBackReturnsTheSameLineOnceMore() throws IOException {
        send("one\r\ntwo\r\n");
        assertEquals("one", io.readln());
        io.pushBack();
        assertEquals("one", io.readln());
        assertEquals("two", io.readln());
    }

    @Test
    public void answerToSkipsToThePromptAndWritesTheAnswerWithCrLf() throws IOException {
        // Only the line "NAME?" ended by DC1 is the prompt. "NAME?x" and "NAME" must be skipped.
        send("NAME?x\r\nNAME\r\nNAME?" + HostIO.DC1);
        io.answerTo("NAME?", "Smith");
        assertEquals("DC1", io.getTerm());
        byte[] got = new byte[7];
        InputStream in = peer.getInputStream();
        // read may return fewer bytes than asked for, so the loop keeps reading until all 7 bytes
        // of "Smith\r\n" are in.
        for (int n = 0; n < got.length; )
            n += in.read(got, n, got.length - n);
        assertEquals("Smith\r\n", new String(got));
    }

    @Test(timeout = 5000)
    public void closedConnectionGivesQuestionMarksAndEndsTheWaitForAPrompt() throws IOException {
        // Once the peer closes, readln gives "???" with term "???", and answerTo returns instead
        // of waiting forever. The timeout catches a hang.
        peer.close();
        expect("???", "???");
        io.answerTo("NAME?", "Smith");
        assertEquals("???", io.getTerm());
    }
}
