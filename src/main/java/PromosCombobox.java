/*
 * Turns a combo box shape read from the data stream into a combo box component on the applet
 * window. readShape decodes position, colours, frame width, font and a '|'-separated item list. It
 * then either takes over the component of the shape already stored at the same index in vectObj or
 * builds and adds a new one. While inactive, the component is parked off-screen at xHide/yHide and
 * paint copies its rendering into the shape's rectangle. A click there moves it on-screen and asks
 * for focus; focusGained opens the popup and focusLost parks it again.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

// ===============================================================
//     PromosCombobox
// ===============================================================
public class PromosCombobox extends PromosShapeText implements FocusListener
{ 
    protected Color foreground; //FIXME ignored?

    /**
     * The component itself. A shape re-read with the same id takes over the one already created,
     * so several shape objects can refer to it.
     */
    public ProComboBox combobox;
    
    /**
     * Raised after each focus request in mouse. Whichever comes first, focusGained or the next
     * click inside the shape, opens the popup and lowers the flag again.
     */
    protected boolean bShPopup = false;
    // Position, an der die Combobox versteckt wird, solange sie nicht aktiv ist
    protected int xHide = -500;
    protected int yHide = -500;

    // ===============================================================
    //     PromosCombobox
    // ===============================================================
    public PromosCombobox(int ident, PromosApplet app, Container window)
    {
        super(ident, app, window);
        applet = app;
        applWin = window;
        // readShape compares the idType of the shape stored at this id with TYPE_COMBOBOX to
        // decide whether that shape's combo box can be reused.
        idType = PromosThread.TYPE_COMBOBOX;
    }

    // ===============================================================
    //     readShape
    // ===============================================================
    public boolean readShape(DataInputStream is) throws IOException
    {
        // Every field of the record is read before bSizeOK is checked, so the stream stays
        // positioned at the next record even when this shape is rejected.
        boolean bSizeOK = readXYCoord(is);
        foreground = new Color(is.readInt());
        background = new Color(is.readInt());
        bColUsed = true;
        textcolor = new Color(is.readInt());
        framewidth = is.readUnsignedByte();
        // One byte is read and dropped to keep the stream in step.
        is.readUnsignedByte();
        readSetMyFontOpt(is);

        // List-Eintraege, getrennt durch '|'
        int size = is.readUnsignedShort();
        // The length prefix is an unsigned short, so the item list holds at most 65535 bytes; a
        // length of 0 gives an empty list and no items.
        byte[] buffer = new byte[size];
        is.readFully(buffer);
        // The bytes are decoded with the platform default charset.
        String param = new String(buffer);

        if (!bSizeOK)
            return false;

        PromosShape ps;
        PromosCombobox pc;
        boolean bFound = false;

        // The lookup of the earlier shape and all component changes run while holding vectObj's
        // lock.
        synchronized (vectObj)
        {
            // An id outside the list means no earlier shape exists, and a new combo box is created
            // below.
            if (id >= 0 && id < vectObj.size())
            {
                ps = (PromosShape) vectObj.elementAt(id);
                if (ps.idType == PromosThread.TYPE_COMBOBOX)
                {
                    pc = (PromosCombobox) ps;
                    // Reuse needs the stored shape to carry this same id and an already created
                    // combo box.
                    if (pc.id == id && pc.combobox != null)
                    {
                        bAlreadySet = true;
                        bFound = true;

                        // vorhandene Combobox uebernehmen und List aktualisieren
                        combobox = pc.combobox;
                        // the changes below are the server's, not the user's choice
                        combobox.bActive = false;
                        // The item count is taken before the update. Positions below it are
                        // compared with the new list; positions at or past it are appended.
                        int ncnt = combobox.getItemCount();
                        StringTokenizer st = new StringTokenizer(param, "|");
                        st.countTokens();
                        // Focus is moved away before the items change, and the resulting focusLost
                        // parks the component off-screen.
                        if (combobox.hasFocus())
                            combobox.transferFocus();
                        // nextTok gives "" once tokens run out, which ends the loop. A token of
                        // only blanks also trims to "" and ends it early, so for "A|B| |C" only A
                        // and B are taken.
                        String s = nextTok(st);
                        int npos = 0;

                        // Example: with existing items A,B and the list "A|X|C", position 0
                        // matches and is kept, position 1 is replaced by X, and C is appended
                        // because 2 >= ncnt.
                        while (!s.equals(""))
                        {
                            // neue Eintraege anhaengen, abweichende an gleicher Position ersetzen
                            if (npos >= ncnt)
                                combobox.addItem(s);
                            else
                            {
                                String s2 = (String) combobox.getItemAt(npos);
                                if (!s2.equals(s))
                                {
                                    // Replacing is done as a remove followed by an insert at the
                                    // same index, so the other entries keep their positions.
                                    combobox.removeItemAt(npos);
                                    combobox.insertItemAt(s, npos);
                                }
                            }
                            s = nextTok(st);
                            npos++;
                        }
                        // The old selection is cleared before the entry equal to text is selected.
                        combobox.setSelectedIndex(-1);
                        combobox.setSelectedItem(text);

                        // pc is the shape held in vectObj, so it takes the new colours, geometry,
                        // font and text that its later paint and mouse calls read.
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

                        // The reused component stays parked off-screen, now with the new size,
                        // until a click activates it.
                        combobox.setBounds(xHide, yHide, width, height);
                        combobox.bActive = false;

                        applWin.repaint();
                        // The updated picture is drawn into dc at once rather than waiting for the
                        // repaint.
                        paint(dc);
                    } else
                        System.out.println(" ->combo not same: pc.id!=id:[" + pc.id + "!=" + id + "],pc.combobox=[" + pc.combobox + "]");
                } else
                    System.out.println(" ERR rdShape combo NO TYPE_COMBOBOX!!!: Text=[" + text + "],List=[" + param + "], ps.idType=" + ps.idType);
            } else
                System.out.println(" rdShape combo: Text=[" + text + "],List=[" + param + "], NOT fnd, not in vectObj -> crea new");

            if (!bFound)
            {
                bAlreadySet = false;
                combobox = new ProComboBox();
                // The new combo box is given the thread and this shape's id.
                combobox.proThrdCB = proThrd;
                combobox.idCB = id;
                combobox.bActive = false;
                // This shape receives the component's focus events, so its focusGained and
                // focusLost use its own rectangle.
                combobox.addFocusListener(this);
                StringTokenizer st = new StringTokenizer(param, "|");
                for (String s = nextTok(st); !s.equals(""); s = nextTok(st))
                    combobox.addItem(s);
                combobox.setSelectedItem(text);

                // The component starts off-screen. It is still added to the window so that it can
                // render and take focus.
                combobox.setBounds(xHide, yHide, width, height);
                applWin.add(combobox);

                applWin.repaint();
                paint(dc);
            }
        }

        return true;
    }

    // ===============================================================
    //     paint
    // ===============================================================
    public void paint(Graphics g)
    {
        // A picture is made only for a positive size; otherwise the problem is logged and nothing
        // is drawn.
        if (width > 0 && height > 0)
        {
            combobox.setFont(font);
            combobox.setForeground(textcolor);
            combobox.setBackground(background);

            Image imageX = combobox.createImage(width, height);
            // printAll renders the component into the off-screen image even while it sits at
            // xHide/yHide; the image is then drawn at the shape's x, y.
            combobox.printAll(imageX.getGraphics());
            
            g.drawImage(imageX, x, y, width, height, this);
        } else
            System.out.println("ERR paint combobox.createImage width=" + width + ", height=" + height);
    }

    // ===============================================================
    //     draw
    // ===============================================================
    public void draw(Graphics g)
    {
        paint(g);
    }

    // ===============================================================
    //     nextTok
    // ===============================================================
    public String nextTok(StringTokenizer st)
    {
        // Returns the next token trimmed, or "" once the tokenizer is exhausted, which callers
        // treat as the end of the list.
        String s = "";
        try { s = st.nextToken(); }
        catch (NoSuchElementException e1) { }
        s = s.trim();
        return s;
    }

    // ===============================================================
    //     mouse
    // ===============================================================
    public void mouse(PromosThread pt, int subtype, int px, int py)
    {
        // The hit test includes both edges: for x = 10 and width = 100, any px from 10 to 110
        // counts.
        if (px >= x && px <= x + width && py >= y && py <= y + height)
        {
            combobox.bActive = true;
            // Moving the component onto the shape's rectangle lets the user work with the real
            // combo box.
            combobox.setBounds(x, y, width, height);
            // A flag still raised by an earlier click, whose focus request brought no focusGained,
            // opens the popup here instead.
            if (bShPopup)
            {
                bShPopup = false;
                combobox.showPopup();
            }

       		combobox.requestFocus();
       		// The flag is raised after the request so that the focusGained which follows opens the
       		// popup.
       		bShPopup = true;
        }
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
        Object src = e.getSource();
        e.getComponent();
        src.toString();

        // nur reagieren, wenn die Combobox per Mausklick aktiviert wurde
        if (!combobox.bActive)
            return;
            
        // The active component is placed on the shape's rectangle before the popup opens.
        combobox.setBounds(x, y, width, height);

        if (bShPopup)
        {
            bShPopup = false;
            combobox.showPopup();
       }
    }

    // ===============================================================
    //     focusLost
    // ===============================================================
    public void focusLost(FocusEvent e)
    {
        // Clearing bActive stops a later focusGained that was not caused by a click from bringing
        // the component back. setLocation moves it but keeps its size.
        combobox.bActive = false;
        combobox.setLocation(xHide, yHide);
    }

}
