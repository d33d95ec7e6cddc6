/*
 * Builds a frame with the header label on top and the two scrolled lists stacked in a two-row
 * grid, then sets its icon and shows it at a fixed place and size. Closing the window runs
 * clearAll, which hides and disposes the frame, drops the references the applet and the thread
 * hold to it, and then closes the connection.
 */
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Protocol window: a header with the title the records carry, the protocol list and the selection
 * list. Closing it tells the server and closes its connection.
 */
public class PromosProtWindow extends Frame
{
    protected int id;
    protected PromosApplet applet;
    protected PromosProtThread threadPr;

    public ProtHeader ProtHdrProt;
    public PromosProtWinPanel ProtPanelProt;
    public PromosProtWinPanel ProtPanelSel;

    public PromosProtWindow(PromosApplet app, PromosProtThread thread, int idProt, int count)
    {
        super("Protokoll");
        applet = app;
        threadPr = thread;
        id = idProt;

        ProtHdrProt = new ProtHeader();
        ScrollPane scrollProt = new ScrollPane();
        ScrollPane scrollSel = new ScrollPane();
        // Each panel adds itself to its ScrollPane and listens to its vertical scroll bar. The
        // second one, with select true, is the list that sends double clicks.
        ProtPanelProt = new PromosProtWinPanel(this, scrollProt, false);
        ProtPanelSel = new PromosProtWinPanel(this, scrollSel, true);
        Panel lists = new Panel(new GridLayout(2, 1));
        lists.add(scrollProt);
        lists.add(scrollSel);
        add(ProtHdrProt, BorderLayout.NORTH);
        add(lists, BorderLayout.CENTER);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                clearAll();
            }
        });

        // the icon comes from <code base without lib/>img/, as for the alarm window
        try {
            String s = applet.getCodeBase().toString();
            int n = s.toLowerCase().lastIndexOf("lib/");
            // The search runs on the lower-cased text but cuts the original at the same index.
            // Without "lib/" after the first two characters, the whole code base is kept.
            if (n > 1) s = s.substring(0, n);
            setIconImage(new PromosPImgCanvas(new URL(s + "img/PromosAlarm.jpg"), 2, applet).image);
        } catch (MalformedURLException murle) {
            System.err.println("Error opening image: " + murle);
        }

        setBounds(60, 60, 800, 500);
        setVisible(true);
    }

    public void clearAll()
    {
        setVisible(false);
        dispose();
        // The references are dropped before the connection is closed. closePThreadFrame sends the
        // close request, waits 100 ms and cleans the thread, ignoring any exception.
        applet.protWin = null;
        threadPr.protWinT = null;
        applet.closePThreadFrame(threadPr);
    }

    public static class ProtHeader extends Label
    {
        public void initLabels(String title)
        {
            setText(title);
        }
    }
}
