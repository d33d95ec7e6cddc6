/*
 * A non-modal calendar dialog for one month, laid out as a seven-column grid: weekday labels,
 * blank cells up to the first day, then one button per day. CalPanel keeps its own copy of the
 * month shown. The arrow buttons move that copy by one month and rebuild the grid. The day buttons
 * report to the listener passed in, not to the panel.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Calendar of the start-time and filter dialogs: one month, with buttons to the month before and
 * after. Its day buttons carry the day number as action command and report to the dialog that
 * opened it, which fills its date fields and closes the calendar.
 */
public class PromosCalDlg extends Dialog
{
    public CalPanel calPanel;

    public PromosCalDlg(String title, Frame owner, PromosPopupDlg dlg, int x, int y)
    {
        // Owned by the dialog that opens it: a modal dialog does not block the windows it owns.
        super(dlg, title, false);
        // The calling dialog becomes the listener of every day button, so that dialog must
        // implement ActionListener. The panel itself handles only the two arrow buttons.
        calPanel = new CalPanel(dlg);
        add(calPanel);
        // The grid starts at the current month. setCalendar also packs the dialog, so it has its
        // size before it is placed and shown.
        calPanel.setCalendar(Calendar.getInstance());
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                setVisible(false);
            }
        });
        setLocation(x, y);
        setVisible(true);
    }

    public class CalPanel extends Panel implements ActionListener
    {
        /**
         * The month shown; only its month and year shape the grid, the day of month is ignored.
         */
        protected Calendar cal;
        protected Label month;
        protected Button butPrev, butNext;
        protected Panel days;
        protected ActionListener dayListener;

        public CalPanel(ActionListener listener)
        {
            super(new BorderLayout());
            dayListener = listener;
            butPrev = new Button("<");
            butNext = new Button(">");
            butPrev.addActionListener(this);
            butNext.addActionListener(this);
            month = new Label("", Label.CENTER);
            Panel top = new Panel(new BorderLayout());
            top.add(butPrev, BorderLayout.WEST);
            top.add(month, BorderLayout.CENTER);
            top.add(butNext, BorderLayout.EAST);
            add(top, BorderLayout.NORTH);
            days = new Panel(new GridLayout(0, 7));
            add(days, BorderLayout.CENTER);
        }

        public void setCalendar(Calendar c)
        {
            // Cloning keeps the panel's month apart from the caller's Calendar, so later changes
            // on either side do not leak across.
            cal = (Calendar) c.clone();
            month.setText(getMonth() + " / " + getYear());
            days.removeAll();
            String[] names = new DateFormatSymbols().getShortWeekdays();
            int firstDay = cal.getFirstDayOfWeek();
            // getShortWeekdays is indexed 1 to 7 from Sunday. With firstDay 2 (Monday), i 0 gives
            // index 2 (Monday) and i 6 gives (1+6)%7+1 = 1 (Sunday).
            for (int i = 0; i < 7; i++)
                days.add(new Label(names[(firstDay - 1 + i) % 7 + 1], Label.CENTER));
            Calendar first = (Calendar) cal.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            // Blank cells before day 1: if the first falls on a Wednesday (4) and weeks start
            // Monday (2), (4-2+7)%7 = 2 blanks.
            int skip = (first.get(Calendar.DAY_OF_WEEK) - firstDay + 7) % 7;
            for (int i = 0; i < skip; i++)
                days.add(new Label(""));
            for (int d = 1; d <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); d++)
            {
                Button b = new Button(String.valueOf(d));
                b.addActionListener(dayListener);
                days.add(b);
            }
            // This is the outer dialog's pack, resizing it to the new grid, whose row count varies
            // with the month.
            pack();
        }

        public int getMonth()
        {
            // Calendar.MONTH is zero-based, so January yields 1.
            return cal.get(Calendar.MONTH) + 1;
        }

        public int getYear()
        {
            return cal.get(Calendar.YEAR);
        }

        public void actionPerformed(ActionEvent e)
        {
            // add carries into the year, so December plus one gives January of the next year.
            cal.add(Calendar.MONTH, e.getSource() == butPrev ? -1 : 1);
            setCalendar(cal);
        }
    }
}
