/*
 * Drives the protocol window end to end. setUp starts the applet through PromosTestHost, sends a
 * window frame and then an openWindow frame on the main connection, and takes the next connection
 * the applet opens as the protocol connection. Records sent with record travel over that
 * connection. The tests poll the two panels' counters, paint each panel into an off-screen image
 * and check the colour of each line band, dispatch synthetic mouse and window events on the event
 * thread, and read what the applet sends back. tearDown closes the server socket and disposes
 * every window, so each test starts from a fresh applet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The protocol window opened from the main connection, against its own protocol connection. */
public class PromosProtWindowTest
{
    PromosTestHost host;
    /**
     * The second connection the applet opens, after the openWindow frame; the tests send their
     * records and read their replies over it, not over the main one.
     */
    PromosTestHost.Conn prot;
    PromosProtWindow win;

    @Before
    public void setUp() throws Exception
    {
        host = new PromosTestHost();
        PromosTestHost.Conn main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        main.openWindow(7, 0, 9, "Protokoll", "");
        // next blocks up to 10 s for the connection the openWindow frame made the applet open, and
        // fails the test if none comes.
        prot = host.next();
        assertEquals("GET /PROMOS/PROTOK#1;0 HTTP/1.4.1.20 sun", prot.request);
        win = host.applet.protWin;
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    void record(int type, int id, int status, String text) throws Exception
    {
        // The body is one status byte, then the text with a two-byte length; the text holds
        // '|'-separated fields, and the header shows the last field of the latest record, e.g.
        // "Protokoll Anlage" from the third record below.
        prot.send(type, id, PromosTestHost.body().b(status).lstr(text));
    }

    /** True when a pixel of the colour lies in the band of the line (from x on). */
    static boolean drawn(BufferedImage img, int line, int lh, int x0, java.awt.Color c)
    {
        for (int y = line * lh; y < (line + 1) * lh; y++)
            for (int x = x0; x < x0 + 200; x++)
                if (img.getRGB(x, y) == c.getRGB())
                    return true;
        return false;
    }

    @Test
    public void recordsFillBothListsAndTheTitleAndAreDrawnInTheirColours() throws Exception
    {
        record(36, 1, 5, "Kommt|Pumpe 1 Stoerung|Protokoll");
        record(36, 2, 2, "Geht|Pumpe 2 Stoerung|Protokoll");
        record(37, 3, 7, "Sel|Auswahl 1|Protokoll Anlage");
        // Records are handled off the test thread, so the counters are polled; type 36 records go
        // to the protocol list and type 37 records to the selection list.
        assertTrue(PromosTestHost.waitFor(() -> win.ProtPanelProt.countAl == 2 && win.ProtPanelSel.countAl == 1));
        assertEquals(2, win.ProtPanelProt.vectAl.size());
        assertEquals(1, win.ProtPanelSel.vectAl.size());
        assertEquals("Protokoll Anlage", win.ProtHdrProt.getText());

        PromosProtWinPanel[] panels = {win.ProtPanelProt, win.ProtPanelSel};
        int[][] status = {{5, 2}, {7}};
        for (int p = 0; p < 2; p++) {
            PromosProtWinPanel panel = panels[p];
            BufferedImage img = new BufferedImage(1000, 200, BufferedImage.TYPE_INT_RGB);
            // update runs on the event thread with the image's graphics, so the panel paints into
            // the off-screen image.
            EventQueue.invokeAndWait(() -> panel.update(img.getGraphics()));
            int lh = panel.getLineHeight();
            for (int i = 0; i < status[p].length; i++) {
                // The line colour is taken from PromosProt.colors by status modulo 4: statuses 5
                // and 7 give indices 1 and 3, and status 2 gives index 2.
                java.awt.Color c = PromosProt.colors[status[p][i] % 4];
                // Both the status column, searched from x 0, and the text column, searched from x
                // 150, must show the line's colour.
                assertTrue("status of line " + i, drawn(img, i, lh, 0, c));
                assertTrue("text of line " + i, drawn(img, i, lh, 150, c));
            }
        }
        assertEquals("Auswahl 1", ((PromosProt) win.ProtPanelSel.vectAl.elementAt(0)).getText());

        // more lines than the view holds: the list can be scrolled to the last
        for (int i = 3; i <= 42; i++)
            record(36, 100 + i, 1, "Kommt|Zeile " + i + "|Protokoll");
        int lh = win.ProtPanelProt.getLineHeight();
        // The two earlier lines plus the forty new ones make 42, and the panel grows to exactly 42
        // line heights.
        assertTrue(PromosTestHost.waitFor(() -> win.ProtPanelProt.getHeight() == 42 * lh));
    }

    @Test
    public void doubleClickOnASelectionLineSendsItsId() throws Exception
    {
        record(36, 21, 1, "Kommt|Protokollzeile|Protokoll");
        record(37, 11, 1, "Sel|Auswahl 1|Protokoll");
        record(37, 12, 2, "Sel|Auswahl 2|Protokoll");
        assertTrue(PromosTestHost.waitFor(() -> win.ProtPanelProt.countAl == 1 && win.ProtPanelSel.countAl == 2));
        // Drains the event queue, so the panels have taken the new lines before the events below
        // are dispatched.
        PromosTestHost.sync();
        PromosProtWinPanel prt = win.ProtPanelProt, sel = win.ProtPanelSel;
        // Two pixels into the second line of the selection list, which holds the record with id
        // 12.
        int y = sel.getLineHeight() + 2;
        EventQueue.invokeAndWait(() -> {
            // a double click on the protocol list and a single click send nothing
            prt.dispatchEvent(new MouseEvent(prt, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 2, 2, false));
            sel.dispatchEvent(new MouseEvent(sel, MouseEvent.MOUSE_CLICKED, 0, 0, 20, 2, 1, false));
            sel.dispatchEvent(new MouseEvent(sel, MouseEvent.MOUSE_CLICKED, 0, 0, 20, y, 2, false));
        });
        // Only one message is read, so if either earlier click had sent something, it would arrive
        // first and fail the type or id check.
        PromosTestHost.Msg m = prot.read();
        assertEquals(m.toString(), PromosThread.TYPE_EVE_MOUSE, m.type);
        assertEquals(m.toString(), 12, m.id);
    }

    @Test
    public void closingTheWindowClosesTheConnectionAndClearsProtWin() throws Exception
    {
        // Dispatched on the event thread as the window system would; the close message has to
        // reach the connection before the applet shuts it.
        EventQueue.invokeAndWait(() -> win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING)));
        assertEquals(PromosThread.TYPE_EVE_CLOSE, prot.read().type);
        // Drains whatever is still in transit, then reports that the stream ended.
        assertTrue(prot.closedByApplet());
        assertFalse(win.isVisible());
        assertNull(host.applet.protWin);
    }
}
