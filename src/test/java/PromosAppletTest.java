/*
 * Starts the applet through PromosTestHost for each test and plays the server on its main
 * connection: frames go out with send, window and openWindow, and the applet's answers come back
 * with read. The applet reads frames in its own thread, so each effect on its shape list, windows
 * or colours is awaited with waitFor rather than checked at once. Most tests begin with a window
 * frame, which gives the main screen its size, colour and title before anything else arrives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The main applet as its host starts it, against a test server: start, screen commands, keys,
 * documents, screen windows and stop.
 */
public class PromosAppletTest
{
    PromosTestHost host;

    @Before
    public void setUp() throws Exception
    {
        host = new PromosTestHost();
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    /**
     * Body of a rectangle frame in the order PromosRectangle reads it: the box x, y, r, b; two
     * colour values, the second being the given colour; then four option bytes.
     */
    static PromosTestHost.Body rect(int x, int y, int r, int b, int colour) throws Exception
    {
        return PromosTestHost.body().s(x, y, r, b).i(0, colour).b(1, 2, 0, 0);
    }

    PromosShape shape(int id)
    {
        // Returns null while the list is still shorter than id, so waitFor conditions can poll
        // before the shape has arrived.
        return id < host.applet.vectA.size() ? (PromosShape) host.applet.vectA.elementAt(id) : null;
    }

    @Test
    public void startSendsRequestAndFirstWindowSetsSizeBackgroundAndTitle() throws Exception
    {
        PromosTestHost.Conn main = host.startApplet();
        // The main connection asks for PROMOS with #0;7, while the screen and alarm connections in
        // other tests ask with #1;0.
        assertEquals("GET /PROMOS/PROMOS#0;7 HTTP/1.4.1.20 sun", main.request);

        main.window(500, 350, 0x336699, "Hauptbild");
        assertTrue(PromosTestHost.waitFor(() -> "Hauptbild".equals(host.applet.mainTitle)));
        assertTrue(PromosTestHost.waitFor(() -> host.applet.getWidth() == 500 && host.applet.getHeight() == 350));
        assertEquals(new Color(0x336699), host.applet.getBackground());
    }

    @Test
    public void htmVersionEndingInSunRequestsPromosSun() throws Exception
    {
        host.params.put("htmVersion", "2.0SUN");
        assertEquals("GET /PROMOS/PROMOSSUN#0;7 HTTP/1.4.1.20 sun", host.startApplet().request);
    }

    @Test
    public void screenCommandsDeleteSetBackgroundAnswerNetCheckSkipUnknownAndClearAll() throws Exception
    {
        PromosTestHost.Conn main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        // Type 2 puts a shape at the list index given by the subtype, here 2.
        main.send(2, 2, rect(10, 10, 50, 50, 0xff0000));
        assertTrue(PromosTestHost.waitFor(() -> shape(2) instanceof PromosRectangle));

        // 0x81 deletes shape 2 by leaving a placeholder with id -1 at its index, so the index of
        // every other shape still equals its id.
        main.send(0x81, 2, null);
        assertTrue(PromosTestHost.waitFor(() -> shape(2).id == -1));

        // 0x84 takes the colour from the subtype, so 0x1234 becomes the background.
        main.send(0x84, 0x1234, null);
        assertTrue(PromosTestHost.waitFor(() -> host.applet.getBackground().equals(new Color(0x1234))));

        // 0x86 is answered at once with a message of type 4.
        main.send(0x86, 0, null);
        assertEquals(4, main.read().type);

        // an unknown frame is skipped and the next one is read in step
        main.send(0x50, 9, PromosTestHost.body().i(0x01020304).b(5));
        main.send(2, 3, rect(60, 10, 90, 50, 0x00ff00));
        assertTrue(PromosTestHost.waitFor(() -> shape(3) instanceof PromosRectangle));
        // x of 60 shows the rectangle's body was read from its first byte, so exactly the unknown
        // frame's five body bytes were skipped.
        assertEquals(60, shape(3).x);

        main.send(0x80, 0, null);
        // 0x80 clears the screen, leaving one entry in the list.
        assertTrue(PromosTestHost.waitFor(() -> host.applet.vectA.size() == 1));
    }

    @Test
    public void keysGoToTheServerAndF11MovesTheFrame() throws Exception
    {
        PromosTestHost.Conn main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        PromosTestHost.sync();
        EventQueue.invokeAndWait(() -> {
            // F11 is pressed first, but the first message read already carries 'a', so F11 sent
            // nothing ahead of it.
            host.applet.keyPressed(new KeyEvent(host.applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F11, KeyEvent.CHAR_UNDEFINED));
            host.applet.keyPressed(new KeyEvent(host.applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
            host.applet.keyTyped(new KeyEvent(host.applet, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'a'));
            host.applet.keyReleased(new KeyEvent(host.applet, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
        // Press, type and release of 'a' come back as type 2 with subtypes 0, 2 and 1.
        int[] subtypes = {0, 2, 1};
        for (int subtype : subtypes) {
            PromosTestHost.Msg m = main.read();
            assertEquals(2, m.type);
            assertEquals(subtype, m.subtype);
            assertEquals('a', m.ch);
        }
        // F11 moved the host frame to x 0 and widened it to 1000.
        assertTrue(PromosTestHost.waitFor(() -> host.frame.getWidth() == 1000 && host.frame.getX() == 0));
    }

    @Test
    public void documentsLinksAndAlarmNoticeShowTheirUrl() throws Exception
    {
        PromosTestHost.Conn main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        // Relative names are resolved against the test server the applet was started from.
        String base = "http://127.0.0.1:" + host.server.getLocalPort() + "/";
        // 0x0b shows a relative document with a rand query added, 0x0f shows an absolute link
        // unchanged with its target, and 0x20, an alarm notice, shows ProAlarm.htm in frame
        // ProFrm1.
        main.send(0x0b, 0, PromosTestHost.body().str("Help.htm").str("_blank"));
        main.send(0x0f, 0, PromosTestHost.body().str("http://127.0.0.1/x.htm").str("right"));
        main.send(0x20, 0, PromosTestHost.body().b(4).s(2).lstr("Alarm"));
        assertTrue(PromosTestHost.waitFor(() -> host.shown.size() == 3));
        assertTrue(host.shown.get(0), host.shown.get(0).matches(base + "Help\\.htm\\?rand=\\d+ _blank"));
        assertEquals("http://127.0.0.1/x.htm right", host.shown.get(1));
        assertTrue(host.shown.get(2), host.shown.get(2).matches(base + "ProAlarm\\.htm\\?rand=\\d+ ProFrm1"));
    }

    @Test
    public void screenWindowHasItsOwnConnectionAndClosingItClosesThat() throws Exception
    {
        PromosTestHost.Conn main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        // Window type 0 with a screen name opens a screen window, which asks for that screen on
        // its own connection.
        main.openWindow(5, 0, 0, "Bild 2", "SCREEN2");
        PromosTestHost.Conn screen = host.next();
        assertEquals("GET /PROMOS/SCREEN2#1;0 HTTP/1.4.1.20 sun", screen.request);
        assertTrue(PromosTestHost.waitFor(() -> host.applet.vectWin.size() == 1));
        PromosPopupDlg dlg = (PromosPopupDlg) host.applet.vectWin.elementAt(0);
        assertEquals("Bild 2", dlg.getTitle());

        screen.window(300, 200, 0xffffff, "Bild 2");
        screen.send(2, 1, rect(5, 5, 40, 40, 0x0000ff));
        assertTrue(PromosTestHost.waitFor(() -> dlg.parwinD.vectW.size() > 1
                && dlg.parwinD.vectW.elementAt(1) instanceof PromosRectangle));
        // The rectangle went into the window's list; the main list still holds only its first
        // entry.
        assertEquals(1, host.applet.vectA.size());

        // a new screen in the same window colours that window, not the main screen
        screen.send(PromosThread.TYPE_WINPARM, 0, PromosTestHost.body().i(0x303030));
        assertTrue(PromosTestHost.waitFor(() -> dlg.parwinD.getBackground().equals(new Color(0x303030))));
        assertEquals(new Color(0xc0c0c0), host.applet.getBackground());

        // the main title returns to the main screen and opens no window
        screen.openWindow(6, 0, 0, "Hauptbild", "PROMOS");
        PromosTestHost.sync();
        // The test server accepted no new connection.
        assertEquals(null, host.conns.poll());
        assertEquals(1, host.applet.vectWin.size());

        // Closing the dialog sends type 5 on its connection before the applet closes that
        // connection.
        EventQueue.invokeAndWait(() -> dlg.dispatchEvent(new WindowEvent(dlg, WindowEvent.WINDOW_CLOSING)));
        assertEquals(5, screen.read().type);
        assertTrue(screen.closedByApplet());
        assertFalse(dlg.isVisible());
        assertEquals(0, host.applet.vectWin.size());
    }

    @Test
    public void stopClosesAlarmProtocolAndEveryScreenAndTheMainConnection() throws Exception
    {
        PromosTestHost.Conn main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        main.openWindow(5, 0, 0, "Bild 2", "SCREEN2");
        PromosTestHost.Conn screen2 = host.next();
        main.openWindow(6, 0, 0, "Bild 3", "SCREEN3");
        PromosTestHost.Conn screen3 = host.next();
        main.openWindow(7, 0, 8, "Alarme", "");
        PromosTestHost.Conn alarm = host.next();
        main.openWindow(8, 0, 9, "Protokoll", "");
        PromosTestHost.Conn prot = host.next();
        assertTrue(PromosTestHost.waitFor(() -> host.applet.vectWin.size() == 2 && host.applet.protWin != null));
        PromosPopupDlg dlg2 = (PromosPopupDlg) host.applet.vectWin.elementAt(0);
        PromosPopupDlg dlg3 = (PromosPopupDlg) host.applet.vectWin.elementAt(1);

        // stop is called on the test thread; each read below waits for what it wrote.
        host.applet.stop();

        // The protocol and alarm connections each get type 5 before being closed; the main
        // connection is only checked for being closed, and the screen windows for being hidden.
        assertEquals(5, prot.read().type);
        assertTrue(prot.closedByApplet());
        assertEquals(5, alarm.read().type);
        assertTrue(alarm.closedByApplet());
        assertTrue(main.closedByApplet());
        assertFalse(dlg2.isVisible());
        assertFalse(dlg3.isVisible());
        assertTrue(host.applet.vectWin.isEmpty());
    }
}
