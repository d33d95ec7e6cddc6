/*
 * Opens each dialog with a window frame on the main connection and works it like a user. Private
 * fields of PromosPopupDlg are read by name through reflection, text is set and buttons are
 * pressed on the event thread, and the answer is read from the main connection. After an answer,
 * sent checks that the dialog closed and pDlg was cleared; a refused input instead leaves the
 * dialog open with pDlg still pointing at it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dialogs a server opens with a later window frame (login, start time, value input, time
 * window, password change, filter, message box), used as a user does, and what they send back.
 */
public class PromosDialogsTest
{
    PromosTestHost host;
    PromosTestHost.Conn main;
    PromosPopupDlg dlg;

    @Before
    public void setUp() throws Exception
    {
        host = new PromosTestHost();
        main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    interface Edt { void run() throws Exception; }

    /**
     * invokeAndWait rethrows what the block throws, wrapped in InvocationTargetException, so a
     * failing step fails the test. Checked exceptions are first wrapped in RuntimeException
     * because a Runnable cannot throw them.
     */
    static void edt(Edt r) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            try { r.run(); } catch (Exception e) { throw new RuntimeException(e); }
        });
    }

    /** Opens a dialog with a window frame (type byte: subtype high nibble, type low) and waits for it. */
    PromosPopupDlg open(int id, int opt, int type, String param) throws Exception
    {
        // The type byte comes back in the answer: 0x35 and 0x27 are answered with subtypes 3 and
        // 2, their high nibbles, and 0x01 with subtype 0.
        main.openWindow(id, opt, type, "Dialog", param);
        // Waits for a showing PromosPopupDlg; dlg is then what f and the other helpers read from.
        assertTrue(PromosTestHost.waitFor(() -> host.applet.pDlg instanceof PromosPopupDlg && host.applet.pDlg.isShowing()));
        return dlg = (PromosPopupDlg) host.applet.pDlg;
    }

    @SuppressWarnings("unchecked")
    <T> T f(String name) throws Exception
    {
        // Private fields are reached by name. The cast to T is unchecked, so a wrong type fails
        // only where the caller uses the value.
        Field fd = PromosPopupDlg.class.getDeclaredField(name);
        fd.setAccessible(true);
        return (T) fd.get(dlg);
    }

    void set(String name, String text) throws Exception
    {
        TextField t = f(name);
        edt(() -> t.setText(text));
    }

    String text(String name) throws Exception
    {
        return this.<TextField>f(name).getText();
    }

    static void click(Component c) throws Exception
    {
        // Dispatched to the button as a press would be; only Buttons can be passed.
        edt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, ((Button) c).getActionCommand())));
    }

    void ok() throws Exception
    {
        click(f("buttonOK"));
    }

    /** The next message: its type, subtype and id; the dialog then is closed. */
    PromosTestHost.Msg sent(int type, int subtype, int id) throws Exception
    {
        PromosTestHost.Msg m = main.read();
        assertEquals(type, m.type);
        assertEquals(subtype, m.subtype);
        assertEquals(id, m.id);
        // A local copy for the lambda, since the next open replaces dlg.
        PromosPopupDlg d = dlg;
        // Sending closes the dialog: pDlg is cleared and the window no longer shows.
        assertTrue(PromosTestHost.waitFor(() -> host.applet.pDlg == null && !d.isShowing()));
        return m;
    }

    static PromosMsgBox shownBox()
    {
        // Message boxes are separate windows, so they are looked up among all windows; null if
        // none is showing.
        for (Window w : Window.getWindows())
            if (w instanceof PromosMsgBox && w.isShowing())
                return (PromosMsgBox) w;
        return null;
    }

    static String label(Container c)
    {
        for (Component k : c.getComponents()) {
            // Searches depth first and returns the first label's text, trimmed, or null when there
            // is no label.
            String s = k instanceof Label ? ((Label) k).getText().trim() : k instanceof Container ? label((Container) k) : null;
            if (s != null)
                return s;
        }
        return null;
    }

    /** Opens the calendar with a click on the date choice. */
    PromosCalDlg openCalendar(String choice) throws Exception
    {
        Choice c = f(choice);
        // The click goes straight to the dialog's mouseClicked, with the choice as its source.
        edt(() -> dlg.mouseClicked(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
        PromosCalDlg cal = f("calDlg");
        assertTrue(cal.isShowing());
        return cal;
    }

    /** Turns the calendar to the next month and picks the day there. */
    static void pickDayNextMonth(PromosCalDlg cal, String day) throws Exception
    {
        // Days 28 and 7 exist in every month, so the pick works whatever month the calendar shows.
        click(cal.calPanel.butNext);
        for (Component b : cal.calPanel.days.getComponents())
            if (b instanceof Button && ((Button) b).getLabel().equals(day))
                click(b);
        // Picking a day closes the calendar.
        assertTrue(PromosTestHost.waitFor(() -> !cal.isShowing()));
    }

    @Test
    public void loginSendsEncodedUserAndPasswordAndItsThirdButtonAsksForAPasswordChange() throws Exception
    {
        String param = "OK|Abbruch|Benutzer|Passwort|Anlage|Nord|Passwort aendern";
        open(0x21, 0x41, 0x01, param);
        set("textInU", "operator");
        set("textInP", "geheim");
        ok();
        PromosTestHost.Msg m = sent(3, 0, 0x21);
        // encoded: two bytes a character, the random one at the end included
        assertEquals(18, m.str.length());
        assertEquals(14, m.str2.length());
        assertFalse(m.str.contains("operator") || m.str2.contains("geheim"));
        // With option 0x41, the answer's owner field is 1.
        assertEquals(1, m.owner);

        // A new dialog is needed, since the first one closed when it sent its answer.
        open(0x22, 0x40, 0x01, param);
        click(f("buttonChgPassw"));
        sent(11, 0, 0x22);
    }

    @Test
    public void startTimeChecksTheDateStepsTheHourTakesACalendarDayAndSendsTheTime() throws Exception
    {
        // The last parameter is the start time as hhmmssTTMMJJJJ: 08:30:00 on 15.01.2024.
        open(0x31, 0x40, 0x03, "OK|Abbruch|hh|mm|ss|TT|MM|JJJJ|.|:|Kalender|08300015012024");
        assertEquals("08", text("txthh"));
        // 31.2. is refused: nothing is sent and the dialog stays
        set("txtTT", "31");
        set("txtMM", "2");
        ok();
        PromosTestHost.sync();
        assertTrue(dlg.isShowing());
        assertSame(dlg, host.applet.pDlg);
        // The refused day is replaced in the field.
        assertNotEquals("31", text("txtTT"));

        // the scrollbar steps the focused field: up from 8 to 9 h, and springs back to the middle
        TextField hh = f("txthh");
        Scrollbar bar = f("scrollbar");
        edt(() -> {
            dlg.focusGained(new FocusEvent(hh, FocusEvent.FOCUS_GAINED));
            // Set to 499 as one step down from 500 would be; that step raises the focused field by
            // one.
            bar.setValue(499);
            bar.dispatchEvent(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.UNIT_DECREMENT, 499));
        });
        assertEquals("9", text("txthh"));
        assertEquals(500, bar.getValue());

        PromosCalDlg cal = openCalendar("choiCalDef");
        pickDayNextMonth(cal, "28");
        // Read after the pick, so the expected month and year are the ones the calendar turned to.
        int month = cal.calPanel.getMonth(), year = cal.calPanel.getYear();
        assertEquals("28", text("txtTT"));
        assertEquals(String.valueOf(month), text("txtMM"));
        assertEquals(String.valueOf(year), text("txtYY"));

        ok();
        // The answer is hhmmssTTMMJJJJ: the stepped hour 09, then 30 and 00 from the start value,
        // day 28, the month padded to two digits, then the year.
        assertEquals(String.format("09300028%02d%d", month, year), sent(6, 0, 0x31).str);
    }

    @Test
    public void valueInputTakesTheDefaultOnItsButtonAndSendsTheTypedValue() throws Exception
    {
        open(0x41, 0x40, 0x04, "OK|Abbruch|Sollwert|Lizenz frei|0 .. 100|42|50");
        // The sixth parameter is the value shown and the seventh the default that butCalDef puts
        // in; that button sends nothing.
        assertEquals("42", text("textVal"));
        click(f("butCalDef"));
        assertEquals("50", text("textVal"));
        assertTrue(dlg.isShowing());
        set("textVal", "73");
        ok();
        assertEquals("73", sent(7, 0, 0x41).str);
    }

    @Test
    public void timeWindowPresetSetsTheMinutesAndOkSendsThem() throws Exception
    {
        open(0x51, 0x40, 0x35, "OK|Abbruch|720|Minuten|Stunde|Stunden|Tag|Tage");
        Choice presets = f("choiCalDef");
        // 720 minutes matches the 12-hour preset, which is selected and named with the hour word
        // from the parameter.
        assertEquals("12 Stunden", presets.getSelectedItem());
        edt(() -> {
            // select fires no item event, so one is dispatched by hand; item 1 stands for 120
            // minutes.
            presets.select(1);
            presets.dispatchEvent(new ItemEvent(presets, ItemEvent.ITEM_STATE_CHANGED, presets.getSelectedItem(), ItemEvent.SELECTED));
        });
        assertEquals("120", text("txtmm"));
        ok();
        // The answer carries the minutes, with subtype 3 from the type byte 0x35.
        assertEquals("120", sent(8, 3, 0x51).str);

        // minutes that are no preset stand in the field and are sent
        open(0x52, 0x40, 0x35, "OK|Abbruch|90|Minuten|Stunde|Stunden|Tag|Tage");
        assertEquals("90", text("txtmm"));
        ok();
        assertEquals("90", sent(8, 3, 0x52).str);
    }

    /** Presses OK expecting a message box: its text, after it was closed with its button. */
    String okShowsMessage() throws Exception
    {
        Button b = f("buttonOK");
        // the box is modal and opened on the event thread, so OK is pressed from a later event
        EventQueue.invokeLater(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, "OK")));
        assertTrue(PromosTestHost.waitFor(() -> shownBox() != null));
        PromosMsgBox box = shownBox();
        // While the box shows, pDlg points at it; after its button closes it, pDlg returns to the
        // dialog, which stays open.
        assertSame(box, host.applet.pDlg);
        String s = label(box);
        click(box.buttonOK);
        assertTrue(PromosTestHost.waitFor(() -> !box.isShowing() && host.applet.pDlg == dlg));
        assertTrue(dlg.isShowing());
        return s;
    }

    @Test
    public void passwordChangeReportsEachInputErrorAndSendsValidInput() throws Exception
    {
        open(0x61, 0x40, 0x06, "OK|Abbruch|Name|Passwort|Neues Passwort|Passwoerter verschieden|Kein Name|Kein Passwort");
        set("textInU", "op");
        set("textInP", "alt");
        set("textInNewP1", "neu1");
        set("textInNewP2", "neu2");
        // neu1 and neu2 differ, so the mismatch text is shown. Each error leaves the dialog open
        // for the next try.
        assertEquals("Passwoerter verschieden", okShowsMessage());
        set("textInNewP2", "neu1");
        set("textInU", "");
        assertEquals("Kein Name", okShowsMessage());
        set("textInU", "op");
        set("textInP", "");
        assertEquals("Kein Passwort", okShowsMessage());

        set("textInP", "alt");
        ok();
        PromosTestHost.Msg m = sent(12, 0, 0x61);
        // Same encoding as the login: op (2 characters) gives 6, alt (3) gives 8 and neu1 (4)
        // gives 10.
        assertEquals(6, m.str.length());
        assertEquals(8, m.str2.length());
        assertEquals(10, m.str3.length());
        assertFalse(m.str3.contains("neu1"));
    }

    void check(String name) throws Exception
    {
        Checkbox c = f(name);
        edt(() -> {
            // setState fires no item event, so one is dispatched to reach the dialog's listener,
            // which enables the part's field.
            c.setState(true);
            c.dispatchEvent(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), ItemEvent.SELECTED));
        });
    }

    @Test
    public void filterSendsTheActiveParts() throws Exception
    {
        // The last two parameters are the start and end dates, 15.01.2024 and 14.01.2024.
        open(0x71, 0x40, 0x27, "OK|Abbruch|Zeitbereich|Aktiv|Start|Ende|DMS-Namen|Name|Text|Prio|Alarmgruppe|Gruppe"
                + "|Zeilen|Anzahl|TT|MM|JJJJ|.|15012024|14012024");
        assertFalse(this.<TextField>f("textFilLin").isEnabled());
        check("ckbZeit");
        check("ckbDMS");
        check("ckbPrio");
        check("ckbLin");
        assertTrue(this.<TextField>f("textFilLin").isEnabled());
        set("textFilDMS", "KES*");
        set("textFilLin", "50");
        Choice prio = f("choiPrioDef");
        // Priority is sent as the index of the chosen item, 2.
        edt(() -> prio.select(2));

        // the calendar of the end date opens at that date
        PromosCalDlg cal = openCalendar("choiCalDefY");
        // 1/2024 shows that the calendar starts at the end date's month; the next month is
        // February, so day 7 gives 07022024.
        assertEquals("1/2024", cal.calPanel.getMonth() + "/" + cal.calPanel.getYear());
        pickDayNextMonth(cal, "7");
        assertEquals("7", text("txtTTy"));
        assertEquals("2", text("txtMMy"));
        assertEquals("2024", text("txtYYy"));
        // The start date stays as given.
        assertEquals("15", text("txtTT"));

        ok();
        assertEquals("1|15012024|07022024|1|KES*|0||1|2|0||1|50", sent(14, 2, 0x71).str);
    }

    @Test
    public void messageBoxShowsItsTextAndHoldsTheReaderUntilItsButtonClosesIt() throws Exception
    {
        // Type 0x02 opens a message box with the given title and the parameter as its text.
        main.openWindow(0x81, 0x40, 0x02, "Hinweis", "Anlage gestoppt");
        assertTrue(PromosTestHost.waitFor(() -> shownBox() != null));
        PromosMsgBox box = shownBox();
        assertSame(box, host.applet.pDlg);
        assertEquals("Hinweis", box.getTitle());
        assertEquals("Anlage gestoppt", label(box));

        // A net check sent while the box is open gets no answer within 500 ms, since frames are
        // not processed until the box closes.
        main.send(0x86, 0, null);
        main.sock.setSoTimeout(500);
        try {
            main.read();
            fail("a frame was processed while the box was open");
        } catch (SocketTimeoutException e) { }
        // The longer timeout again, for the reads that follow.
        main.sock.setSoTimeout(10000);

        click(box.buttonOK);
        // The held net check is answered once the box is closed.
        assertEquals(4, main.read().type);
        assertFalse(box.isShowing());
        assertEquals(null, host.applet.pDlg);
    }
}
