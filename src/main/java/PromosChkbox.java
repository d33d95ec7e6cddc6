/*
 * Reads a check box's geometry, colors, frame width and options from a binary stream, and backs it
 * with a Swing toggle button kept off-screen. Drawing renders that component into an image, paints
 * the image at the shape's position, then adds an optional frame. When a live check box already
 * occupies the same slot in vectObj, readShape updates that object and reuses its component
 * instead of adding a new one, so repeated reads do not pile up widgets in the window.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.JTextField;

public class PromosChkbox extends PromosShapeText 
{
    protected Color foreground; 
    protected int frawidthalf;
    protected JToggleButton chkbox;
    /**
     * The component sits at (-500,-500), outside the visible window; only the image made in paint
     * shows it at x, y.
     */
    protected int xHide = -500;
    protected int yHide = -500;
    protected boolean BoxValue;

    public PromosChkbox(int ident, PromosApplet app, Container window) {
        super(ident, app, window);
        applet = app;
        applWin = window;
        idType = PromosThread.TYPE_CHKBOX;
    }

    public boolean readShape(DataInputStream is) throws IOException
    {
        boolean bSizeOK = readXYCoord(is);
        // topleft, foreground, background, textcolor
        foreground = new Color(is.readInt());       // 2 TopLeft
        background = new Color(is.readInt());       // 3 BrushClr
        bColUsed = true;
        textcolor = new Color(is.readInt());        // 4 TextClr
        framewidth = is.readUnsignedByte();         //10 LineWidth
        frawidthalf = framewidth / 2;
        int txtopt = is.readUnsignedByte();         //11 ChkBox Options
        trans = (txtopt & 0x40) > 0; //       Backgr Color not used if trans
        BoxValue = (txtopt & 0x01) > 0;
        readSetMyFontOpt(is);
        // With a bad size the method returns false before any component is made or looked up.
        if (!bSizeOK) return false;

        boolean bFound = false;
        // The slot check, the reuse and the add all run while holding the vectObj lock.
        synchronized (vectObj)
        {
            if (id >= 0 && id < vectObj.size() )
            {
                PromosShape ps = (PromosShape) vectObj.elementAt(id);
                if (ps.idType == idType)   //existing check box or radio button shape
                {
                    PromosChkbox pc = (PromosChkbox) ps;
                    // A slot whose id no longer matches, or whose chkbox is null, is treated as
                    // absent, so a fresh box is made.
                    if (pc.id == id && pc.chkbox != null) // not a deleted one
                    {   bAlreadySet = true;
                        bFound = true;
                        // The new object shares the existing component, so the alignment settings
                        // below apply to the one already in the window.
                        chkbox = pc.chkbox;
                        pc.BoxValue = BoxValue;
                        pc.chkbox.setSelected(BoxValue);
                        pc.chkbox.setText(text);
                        pc.foreground = foreground;
                        pc.background = background;
                        pc.textcolor = textcolor;
                        pc.framewidth = framewidth;
                        pc.trans = trans;
                        pc.x = x;
                        pc.y = y;
                        pc.width = width;
                        pc.height = height;
                        pc.orientation = orientation;
                        pc.fontstyle = fontstyle;
                        pc.fontsize = fontsize;
                        pc.fontname = fontname;
                        pc.text = text;
                        chkbox.setBounds(xHide, yHide, width, height);
                        applWin.repaint();
                        paint(dc);
                    }
                }
            }
            if (!bFound) 
            {   bAlreadySet = false;
                chkbox = newBox(text);
                chkbox.setSelected(BoxValue);
                chkbox.setBounds(xHide, yHide, width, height);
                applWin.add(chkbox);
                applWin.repaint();
                paint(dc);          
            }
            // Orientation 0 to 8 maps to a three-by-three grid: the row sets vertical alignment
            // and the column horizontal; e.g. 5 gives CENTER vertically and RIGHT horizontally.
            switch (orientation) 
            {
                case 0: case 1: case 2: chkbox.setVerticalAlignment(JTextField.TOP); break;
                case 6: case 7: case 8: chkbox.setVerticalAlignment(JTextField.BOTTOM); break;
                default:                chkbox.setVerticalAlignment(JTextField.CENTER); break;
            }
            switch (orientation) 
            {
                case 0: case 3: case 6: chkbox.setHorizontalAlignment(JTextField.LEFT); break;
                case 2: case 5: case 8: chkbox.setHorizontalAlignment(JTextField.RIGHT); break;
                default:                chkbox.setHorizontalAlignment(JTextField.CENTER); break;
            }
        }
        return true;
    }

    /**
     * Factory for the backing component; subclasses can override it to supply another
     * JToggleButton.
     */
    protected JToggleButton newBox(String text)
    {
        return new JCheckBox(text);
    }

    public void paint(Graphics g) 
    {
        chkbox.setFont(font);
        chkbox.setForeground(textcolor);
        if (!trans) chkbox.setBackground(background);
        // The component is printed into an image of the shape's size rather than shown directly,
        // because it lives off-screen.
        Image imageX = chkbox.createImage(width, height);
        chkbox.printAll(imageX.getGraphics());
        g.drawImage(imageX, x, y, width, height, this);   
        if(framewidth > 0) PromosGraphics.drawRect(g, x, y, width-2, height-2, framewidth, foreground);
    }

    public void draw(Graphics g)
    {
        paint(g);
    }

    public void mouse(PromosThread pt, int subtype, int px, int py) 
    {       
        // Unlike a button, every click within the inclusive bounds is reported; there is no action
        // flag check.
        if(px >= x && px <= x+width && py >= y && py <= y+height)
            pt.sendMouse(id, subtype);
    }

}
