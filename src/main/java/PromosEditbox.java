/*
 * Turns an edit box shape read from the data stream into a text field on the applet window.
 * readShape decodes position, colours, frame width, a focus option and font. It reuses the text
 * field of the shape stored at the same index in vectObj or creates one, then sets its alignment.
 * The field stays parked off-screen at xHide/yHide, and a click inside the shape asks for focus.
 * focusGained moves the field on-screen and remembers its text, Enter stores and sends the text,
 * and Escape or any other loss of focus writes back the remembered text and parks the field.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.IOException;

import javax.swing.JTextField;

// ===============================================================
//     PromosEditbox
// ===============================================================
public class PromosEditbox extends PromosShapeText implements KeyListener, FocusListener
{ 
    protected Color foreground;
    protected int frawidthalf; //FIXME ignored?

    /**
     * The text field itself. Shapes re-read with the same id share it.
     */
    public JTextField editbox;
    
    // Position, an der das Feld versteckt wird, solange es keinen Focus hat
    protected int xHide = -500;
    protected int yHide = -500;

    // ===============================================================
    //     PromosEditbox
    // ===============================================================
    public PromosEditbox(int ident, PromosApplet app, Container window)
    {
        super(ident, app, window);
        applet = app;
        applWin = window;
        // readShape matches idType to find an earlier editbox in vectObj.
        idType = PromosThread.TYPE_EDITBOX;
    }

    // ===============================================================
    //     readShape
    // ===============================================================
    public boolean readShape(DataInputStream is) throws IOException
    {
        boolean bSizeOK = readXYCoord(is);
        foreground = new Color(is.readInt());
        background = new Color(is.readInt());
        bColUsed = true;
        textcolor = new Color(is.readInt());
        framewidth = is.readUnsignedByte();
        // Half the frame width, rounded down: 5 gives 2.
        frawidthalf = framewidth / 2;
        int txtopt = is.readUnsignedByte();
        // Bit 0 of the option byte asks the field to take focus after the update; the other bits
        // are not read.
        boolean bHasFocus = (txtopt & 1) > 0;
        readSetMyFontOpt(is);

        // The whole record is read before the size check, so the stream stays aligned even for a
        // rejected shape.
        if (!bSizeOK)
            return false;

        PromosShape ps;
        PromosEditbox pc;
        boolean bFound = false;

        // The stored shape is looked up and its field updated while vectObj's lock is held.
        synchronized (vectObj)
        {
            if (id >= 0 && id < vectObj.size())
            {
                ps = (PromosShape) vectObj.elementAt(id);
                if (ps.idType == PromosThread.TYPE_EDITBOX)
                {
                    pc = (PromosEditbox) ps;
                    // A stored shape is reused only when it has this id and an already created
                    // text field.
                    if (pc.id == id && pc.editbox != null)
                    {
                        bAlreadySet = true;
                        bFound = true;

                        editbox = pc.editbox;
                        // The shared field shows the newly received text straight away.
                        pc.editbox.setText(text);
                        pc.orientation = orientation;

                        // pc is the shape held in vectObj, so it takes the new colours, geometry,
                        // font, orientation and text that its paint and mouse read.
                        pc.foreground = foreground;
                        pc.background = background;
                        pc.textcolor = textcolor;
                        pc.framewidth = framewidth;

                        pc.x = x;
                        pc.y = y;
                        pc.width = width;
                        pc.height = height;
                        pc.fontstyle = fontstyle;
                        pc.fontsize = fontsize;
                        pc.fontname = fontname;
                        pc.text = text;

                        // The field stays parked off-screen, now with the new size.
                        editbox.setBounds(xHide, yHide, width, height);

                        applWin.repaint();
                        paint(dc);
                    }
                }
            }
            if (!bFound)
            {
                bAlreadySet = false;
                // A new field starts with the shape's text, and this shape handles its key and
                // focus events.
                editbox = new JTextField(text);
                editbox.setText(text);
                editbox.addKeyListener(this);
                editbox.addFocusListener(this);

                editbox.setBounds(xHide, yHide, width, height);
                // The field is added to the window while parked, so it can render and take focus.
                applWin.add(editbox);

                applWin.repaint();
                paint(dc);
            }
            // Orientation 0/1/2 maps to left/center/right; any other value keeps the
            // previous alignment of a reused field.
            if (orientation == 0)
                editbox.setHorizontalAlignment(JTextField.LEFT);
            else if (orientation == 1)
                editbox.setHorizontalAlignment(JTextField.CENTER);
            else if (orientation == 2)
                editbox.setHorizontalAlignment(JTextField.RIGHT);
            // Focus is requested last, so the focusGained it triggers places the field with its
            // final bounds and alignment.
            if (bHasFocus)
                editbox.requestFocus();
        }

        return true;
    }

    // ===============================================================
    //     paint
    // ===============================================================
    public void paint(Graphics g)
    {
        // Font and colours are applied before rendering, so a record that changed them shows at
        // the next paint.
        editbox.setFont(font);
        editbox.setForeground(textcolor);
        editbox.setBackground(background);

        Image imageX = editbox.createImage(width, height);
        // printAll renders the parked field into the off-screen image, which is then drawn at x, y
        // scaled to width by height.
        editbox.printAll(imageX.getGraphics());

        g.drawImage(imageX, x, y, width, height, this);

        // A frame in the foreground colour is drawn over the picture only when framewidth is above
        // zero.
        if (framewidth > 0)
            PromosGraphics.drawRect(g, x, y, width - 2, height - 2, framewidth, foreground);
    }

    // ===============================================================
    //     draw
    // ===============================================================
    public void draw(Graphics g)
    {
        paint(g);
    }

    // ===============================================================
    //     mouse
    // ===============================================================
    public void mouse(PromosThread pt, int subtype, int px, int py)
    {
        // The hit test includes both edges. Once focus arrives, focusGained moves the field
        // on-screen.
        if (px >= x && px <= x + width && py >= y && py <= y + height)
            editbox.requestFocus();
    }

    // ===============================================================
    //     keyPressed
    // ===============================================================
    public void keyPressed(KeyEvent ke)
    {
        int kev = ke.getKeyCode();
        // Escape: urspruenglichen Text wiederherstellen
        if (kev == KeyEvent.VK_ESCAPE)
        {
            // The remembered text is written back before focus leaves, so focusLost, which writes
            // text again, changes nothing further.
            editbox.setText(text);
            editbox.transferFocus();
        }
        // Enter: Text uebernehmen und senden
        else if (kev == KeyEvent.VK_ENTER)
        {
            // text is updated before focus leaves because focusLost writes text back into the
            // field and would otherwise undo the edit.
            text = editbox.getText();

            editbox.transferFocus();

            // The new text is sent with the shape id after the field has already been parked.
            proThrd.sendEditbox(text, 1, id);
        }
        
    }

    // ===============================================================
    //     keyReleased
    // ===============================================================
    public void keyReleased(KeyEvent ke)
    {
    }

    // ===============================================================
    //     keyTyped
    // ===============================================================
    public void keyTyped(KeyEvent ke)
    {
    }

    // ===============================================================
    //     isFocusable
    // ===============================================================
    public boolean isFocusable() { return true; }

    // ===============================================================
    //     focusGained
    // ===============================================================
    public void focusGained(FocusEvent e)
    {
        // On focus, the field moves onto the shape's rectangle. Its current text is remembered as
        // the value that Escape and focus loss restore.
        editbox.setBounds(x, y, width, height);
    text = editbox.getText();
    }

    // ===============================================================
    //     focusLost
    // ===============================================================
    public void focusLost(FocusEvent e)
    {
        // Without Enter, any edit is dropped: the remembered text is written back before the field
        // is parked.
        editbox.setText(text);
        editbox.setLocation(xHide, yHide);
    }

}
