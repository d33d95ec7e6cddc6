/*
 * A dialog with a centred label and one button in a flow panel. The button and the window's close
 * box both end in close, which hides and disposes it.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Message box: the text and one button that closes it (the button's text, or "OK" when null).
 */
public class PromosMsgBox extends Dialog implements ActionListener
{
    protected PromosApplet applet;
    protected Button buttonOK;

    public PromosMsgBox(PromosApplet app, Frame parent, String title, String text, String butText, boolean modal)
    {
        super(parent, title, modal);
        applet = app;
        setLayout(new BorderLayout());
        add(new Label("  " + text + "  ", Label.CENTER), BorderLayout.CENTER);
        buttonOK = new Button(butText == null ? "OK" : butText);
        buttonOK.addActionListener(this);
        Panel pb = new Panel(new FlowLayout());
        pb.add(buttonOK);
        add(pb, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                close();
            }
        });
        // The constructor only sizes the dialog; the caller shows it, and for a modal box that
        // call blocks until it is closed.
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        close();
    }

    /**
     * Both ways of closing the box come through here; hiding first takes it off the screen before
     * dispose releases the window.
     */
    public void close()
    {
        setVisible(false);
        dispose();
    }
}
