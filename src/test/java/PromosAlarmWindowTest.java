/*
 * Drives the alarm window through PromosTestHost. setUp starts the applet on a main connection,
 * opens the alarm window from it, and keeps the connection that window opens as alarm. Records are
 * sent on that connection, and the window's answers are read back from it in order, so each test
 * must read messages in exactly the order the window writes them. GUI actions run on the event
 * thread with invokeAndWait, so they are done before the next read or assertion.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The alarm window opened from the main connection, against its own alarm connection. */
public class PromosAlarmWindowTest
{
    PromosTestHost host;
    PromosTestHost.Conn main, alarm;
    PromosAlarmWindow win;

    @Before
    public void setUp() throws Exception
    {
        host = new PromosTestHost();
        main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
        alarm = open(7);
        // The window's own connection opens with this request line, which names ALARM.
        assertEquals("GET /PROMOS/ALARM#1;0 HTTP/1.4.1.20 sun", alarm.request);
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    PromosTestHost.Conn open(int id) throws Exception
    {
        // Window type 8 with an empty parameter opens the alarm window. The window then opens its
        // own connection, which host.next hands back, and it is built asynchronously, hence the
        // wait.
        main.openWindow(id, 0, 8, "Alarme", "");
        PromosTestHost.Conn c = host.next();
        assertTrue(PromosTestHost.waitFor(() -> host.applet.alarmWin != null));
        win = host.applet.alarmWin;
        return c;
    }

    void record(int status, String text) throws Exception
    {
        // One TYPE_ALARM frame with subtype 1: a status byte and the '|'-separated text of the
        // row. Status 99 goes to the history table instead, as the first test shows.
        alarm.send(PromosThread.TYPE_ALARM, 1, PromosTestHost.body().b(status).lstr(text));
    }

    /** Rows with status 1, 3 and 2 whose DMS names are A, C and B. */
    void threeRows() throws Exception
    {
        record(1, "Alarm A|Kommt|1|A|Alarmtext|Zustand|Prio|Anlage");
        record(3, "Alarm C|Geht|2|C|Alarmtext|Zustand|Prio|Anlage");
        record(2, "Alarm B|Quit|3|B|Alarmtext|Zustand|Prio|Anlage");
        // Records are handled away from the test thread, so it waits until all three rows are in
        // the model.
        assertTrue(PromosTestHost.waitFor(() -> win.almModel.getRowCount() == 3));
        PromosTestHost.sync();
    }

    void ack(int code, String dms) throws Exception
    {
        // Each acknowledgement is one TYPE_EVE_ALMRESP message, with the code as its subtype and
        // the row's DMS name as its string.
        PromosTestHost.Msg m = alarm.read();
        assertEquals(m.toString(), PromosThread.TYPE_EVE_ALMRESP, m.type);
        assertEquals(m.toString(), code, m.subtype);
        assertEquals(m.toString(), dms, m.str);
    }

    static void press(Button b) throws Exception
    {
        EventQueue.invokeAndWait(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
    }

    void select(int from, int to) throws Exception
    {
        EventQueue.invokeAndWait(() -> win.AlmJTableAct.setRowSelectionInterval(from, to));
    }

    @Test
    public void recordsFillCurrentAndHistoryTablesInTheirColours() throws Exception
    {
        threeRows();
        record(0, "Alarm D|Neu|4|D|Alarmtext|Zustand|Prio|Anlage");
        record(99, "Alt 1|Historie");
        assertTrue(PromosTestHost.waitFor(() -> win.histModel.getRowCount() == 1));
        PromosTestHost.sync();
        // Column 1 shows the first field of the text and column 4 the fourth; each row's renderer
        // foreground is the PromosAlarm.colors entry for its status.
        String[] text = {"Alarm A", "Alarm C", "Alarm B"}, dms = {"A", "C", "B"};
        int[] status = {1, 3, 2};
        JTable t = win.AlmJTableAct;
        for (int r = 0; r < 3; r++) {
            assertEquals(text[r], win.almModel.getValueAt(r, 1));
            assertEquals(dms[r], win.almModel.getValueAt(r, 4));
            int row = r;
            java.awt.Color[] fg = new java.awt.Color[1];
            EventQueue.invokeAndWait(() -> fg[0] = t.prepareRenderer(t.getCellRenderer(row, 1), row, 1).getForeground());
            assertEquals(PromosAlarm.colors[status[r]], fg[0]);
        }
        // a row of another status after a coloured one has the table's colour
        java.awt.Color[] fg = new java.awt.Color[1];
        EventQueue.invokeAndWait(() -> fg[0] = t.prepareRenderer(t.getCellRenderer(3, 1), 3, 1).getForeground());
        assertEquals(t.getForeground(), fg[0]);
        // These headers match fields of the records sent above: Zustand and Anlage in the alarm
        // rows, Historie in the history record.
        assertEquals("Zustand", t.getColumnModel().getColumn(2).getHeaderValue());
        assertEquals("Anlage", t.getColumnModel().getColumn(4).getHeaderValue());
        assertEquals("Alt 1", win.histModel.getValueAt(0, 1));
        assertEquals("Historie", win.AlmJTableHist.getColumnModel().getColumn(1).getHeaderValue());
    }

    @Test
    public void doubleClickQAndQAllAcknowledgeSkippingStatus3() throws Exception
    {
        threeRows();
        JTable t = win.AlmJTableAct;
        // Rows 0, 2 and 1 hold A (status 1), B (status 2) and C (status 3). A double click
        // acknowledges the selected row unless its status is 3, so these clicks give A, then B.
        for (int r : new int[] {0, 2, 1}) {
            select(r, r);
            EventQueue.invokeAndWait(() -> t.dispatchEvent(
                    new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
        }
        // Rows 1 and 2 are C and B, so Q acknowledges only B. QA then acknowledges every row but
        // C, giving A and B.
        select(1, 2);
        press(win.hdrAct.buttonQ);
        press(win.hdrAct.buttonQA);
        press(win.hdrAct.butP1);
        for (String dms : new String[] {"A", "B", "B", "A", "B"})
            ack(1, dms);
        // Reading the priority message next proves that no further acknowledgement, such as one
        // for C, was written before it.
        assertEquals(PromosThread.TYPE_EVE_ALMPRIO, alarm.read().type);
    }

    @Test
    public void priorityAndFilterButtonsSendTheirCodesWithTheTable() throws Exception
    {
        for (PromosAlarmWinHeader h : new PromosAlarmWinHeader[] {win.hdrAct, win.hdrHist}) {
            // Pressed in this order, the seven buttons send subtypes 4 to 10: butP1 gives 4,
            // butAll 9 and butFilClr 10.
            Button[] prio = {h.butP1, h.butP2, h.butP3, h.butP4, h.butP5, h.butAll, h.butFilClr};
            for (Button b : prio)
                press(b);
            press(h.butFilSet);
            // The message id names the table: 1 for current alarms, 2 for the history.
            int table = h == win.hdrAct ? 1 : 2;
            for (int code = 4; code <= 10; code++) {
                PromosTestHost.Msg m = alarm.read();
                assertEquals(m.toString(), PromosThread.TYPE_EVE_ALMPRIO, m.type);
                assertEquals(m.toString(), code, m.subtype);
                assertEquals(m.toString(), table, m.id);
            }
            PromosTestHost.Msg m = alarm.read();
            // butFilSet then sends a filter request with subtype 0 for the same table.
            assertEquals(m.toString(), PromosThread.TYPE_EVE_ALMFILT, m.type);
            assertEquals(m.toString(), 0, m.subtype);
            assertEquals(m.toString(), table, m.id);
        }
    }

    @Test
    public void popupMenuQuitsSelectedQuitsAllAndLoadsTheScreen() throws Exception
    {
        threeRows();
        javax.swing.JPopupMenu menu = win.AlmJTableAct.getComponentPopupMenu();
        // Rows 0 and 1 are A and C. Item 0 acknowledges the selection without C, and item 1
        // acknowledges all rows but C (A, B). Item 2 on row 1 sends code 2 with C, so that request
        // is sent even for status 3.
        select(0, 1);
        EventQueue.invokeAndWait(() -> ((JMenuItem) menu.getComponent(0)).doClick(0));
        EventQueue.invokeAndWait(() -> ((JMenuItem) menu.getComponent(1)).doClick(0));
        select(1, 1);
        EventQueue.invokeAndWait(() -> ((JMenuItem) menu.getComponent(2)).doClick(0));
        ack(1, "A");
        ack(1, "A");
        ack(1, "B");
        ack(2, "C");
    }

    @Test
    public void movedAndResizedWindowSendsItsPlaceAndItsTabsFillIt() throws Exception
    {
        threeRows();
        select(0, 0);
        EventQueue.invokeAndWait(() -> win.setBounds(100, 120, 1100, 700));
        // Waits until win.x and win.width have taken the new bounds and the tabs have grown past
        // 1000 x 600.
        assertTrue(PromosTestHost.waitFor(() -> win.x == 100 && win.width != 1000 && win.tabs.getWidth() > 1000 && win.tabs.getHeight() > 600));
        PromosTestHost.sync();
        // the selection stays where the user left it, and the answer carries the window's size
        assertArrayEquals(new int[] {0}, win.AlmJTableAct.getSelectedRows());
        press(win.hdrAct.buttonQ);
        // The acknowledgement carries the window's bounds as x, y, w and h, the values set above.
        PromosTestHost.Msg m = alarm.read();
        assertEquals("A", m.str);
        assertEquals(100, m.x);
        assertEquals(120, m.y);
        assertEquals(1100, m.w);
        assertEquals(700, m.h);
    }

    @Test
    public void xAndClosingTheWindowReportCode0AndCloseTheConnection() throws Exception
    {
        PromosAlarmWindow first = win;
        // X answers with code 0 and a single space as the name, then a close message. The applet
        // then closes the alarm connection and clears alarmWin.
        press(win.hdrAct.buttonX);
        ack(0, " ");
        assertEquals(PromosThread.TYPE_EVE_CLOSE, alarm.read().type);
        assertTrue(alarm.closedByApplet());
        assertFalse(first.isVisible());
        assertNull(host.applet.alarmWin);

        // A second alarm window under a new id behaves the same when it gets a window-closing
        // event.
        alarm = open(8);
        PromosAlarmWindow second = win;
        EventQueue.invokeAndWait(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
        ack(0, " ");
        assertEquals(PromosThread.TYPE_EVE_CLOSE, alarm.read().type);
        assertTrue(alarm.closedByApplet());
        assertFalse(second.isVisible());
        assertNull(host.applet.alarmWin);
    }
}
