/*
 * Each protocol record is drawn as one row of the font's line height, with its status at x 4, its
 * text at x 150, and the selected row shaded grey. The panel's preferred height is countAl rows,
 * and its ScrollPane scrolls it. Each paint redraws only the rows in view, found from the scroll
 * position, and changes on the vertical scroll bar trigger a repaint.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

/**
 * A list of protocol lines (PromosProt) inside a ScrollPane. topLine and botLine are the first and
 * last line in view; currLine is the selected line, -1 for none. In the selection list a double
 * click on a line sends its id.
 */
public class PromosProtWinPanel extends Panel implements MouseListener, AdjustmentListener
{
    PromosProtWindow windowP;
    ScrollPane pScroll;
    boolean bSelect;

    Vector vectAl = new Vector();
    /**
     * countAl sets the preferred height, while drawing and clicks go by vectAl.size().
     */
    int countAl = 0;
    int currLine = -1;
    int topLine = 0;
    int botLine = 0;

    public PromosProtWinPanel(PromosProtWindow window, ScrollPane parentScroll, boolean select)
    {
        windowP = window;
        pScroll = parentScroll;
        bSelect = select;
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setBackground(Color.white);
        pScroll.add(this);
        pScroll.getVAdjustable().addAdjustmentListener(this);
        addMouseListener(this);
    }

    public int getLineHeight()
    {
        return getFontMetrics(getFont()).getHeight();
    }

    // lines in view, from the scroll position and the height of the view
    public void setView()
    {
        // Rows are found by dividing pixels by the line height. With lh 16, scroll y 100 and a
        // view 200 high, topLine is 6 and botLine is 6+12 = 18.
        int lh = getLineHeight();
        topLine = pScroll.getScrollPosition().y / lh;
        botLine = topLine + pScroll.getViewportSize().height / lh;
    }

    public Dimension getPreferredSize()
    {
        return new Dimension(1000, getLineHeight() * countAl);
    }

    public void update(Graphics g)
    {
        // a longer list needs a larger scroll range
        if (getHeight() < getPreferredSize().height)
        {
            // Laying the ScrollPane out again lets the panel take its larger preferred height, so
            // the scroll range covers the new lines.
            pScroll.invalidate();
            pScroll.validate();
        }
        setView();
        int lh = getLineHeight();
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        // Only the rows in view are cleared and redrawn. botLine is inclusive and may lie past the
        // last line, where the loop bound stops.
        g.clearRect(0, topLine * lh, getWidth(), (botLine - topLine + 1) * lh);
        for (int i = topLine; i <= botLine && i < vectAl.size(); i++)
        {
            PromosProt pp = (PromosProt) vectAl.elementAt(i);
            if (i == currLine)
            {
                g.setColor(Color.lightGray);
                g.fillRect(0, i * lh, getWidth(), lh);
            }
            g.setColor(pp.getColor());
            g.drawString(pp.getStatus(), 4, i * lh + fm.getAscent());
            g.drawString(pp.getText(), 150, i * lh + fm.getAscent());
        }
    }

    public void paint(Graphics g)
    {
        // A full repaint goes through update, so it draws the same rows in view.
        update(g);
    }

    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        repaint();
    }

    public void mousePressed(MouseEvent e)
    {
        // y is relative to the panel, which is moved inside the ScrollPane, so the index is the
        // absolute line. A click below the last line leaves the selection unchanged.
        int index = e.getY() / getLineHeight();
        if (index < vectAl.size())
        {
            currLine = index;
            repaint();
        }
    }

    public void mouseClicked(MouseEvent e)
    {
        int index = e.getY() / getLineHeight();
        // The first press of a double click has already selected the line. Only the selection list
        // sends, passing the record's id with subtype 0.
        if (bSelect && e.getClickCount() > 1 && index < vectAl.size())
            windowP.threadPr.sendMouseA(((PromosProt) vectAl.elementAt(index)).id, 0);
    }

    public void mouseReleased(MouseEvent e) { }
    public void mouseEntered(MouseEvent e) { }
    public void mouseExited(MouseEvent e) { }
}
