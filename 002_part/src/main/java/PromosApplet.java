import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet that draws the screen shapes sent by the server into an offscreen image, and passes mouse
 * and key input back to the server over one socket.
 */
public class PromosApplet extends Applet implements MouseListener, KeyListener, FocusListener, PromosWindowInterface 
{
    public String versionApp = "1.4.1.20";
    int GE_Maj, GE_Min;                   //GE version (major/minor) which saved the displayed screen
    public int versionPweb = 14;
    public int versPwebMinor = 0;
    public int versPwebMajor = 130;
    public PromosAlarmWindow alarmWin;
    public int parentAid;
    public PromosAlarmThread threadA;
    public String sHst;
    public PromosProtWindow protWin;
    public int parentPid;
    public PromosProtThread threadP;
    private int height, width;
    public Vector vectA;                  //list of active shapes, initialised with an empty one
    public Image img;
    public Graphics dc;
    public Vector vectWin;
    public PromosThread threadM;
    public int dmsid;
    public int x, y; 
    public boolean noUserInput;
    public Dialog pDlg;
    public int port;
    public String clientIP;
    public String mainTitle;
    public boolean bMainTitleIn;
    
	public void init() 
	{
        bMainTitleIn = false;

        Dimension d = this.getSize();
        System.out.println("      PromosApplet init(): Dimension d = getSize(): height="+d.height+", width="+d.width);

        // The size comes from the HTML parameters, not from getSize(). It fixes the offscreen
        // image and getPreferredSize(), and a non-numeric value throws NumberFormatException.
        height = getParmHTM("height", "768");
        width = getParmHTM("width", "1024");
        x = 1;
        y = 1; 

        System.out.println("\n====> Promos Applet Vers. = ["+versionApp+"]\n");

        dmsid = getParmHTM("dmsid", "0");
        System.out.println("      PromosApplet init(): dmsid="+dmsid+", height="+height+", width="+width);

        // Every shape is drawn into this image first, then paint() copies it to the screen in one
        // step.
        img = createImage(width, height);
        dc = img.getGraphics();

        setBackground(Color.lightGray);
        addKeyListener(this);
        addMouseListener(this);
        addFocusListener(this);
	}

	public void start() 
	{
        bMainTitleIn = false;
        pDlg = null; 
        noUserInput = false; 
        // The applet needs focus for key events to reach the key handlers.
        requestFocus();
        
	    String sverHtm = getParameter("htmVersion");
	    System.out.println("\n====> ProMain.HTM version = ["+sverHtm+"] <====\n");
	    
	    try 
	    {
	        port = getParmHTM("port", "80");
            URL url = getCodeBase();
            clientIP = getParameter("clientIP");
            // Host lookup order is the clientIP parameter, then mstclIP, then the code base host
            // when both are missing or empty.
            if (clientIP == null) 
            {
                clientIP = getParameter("mstclIP");
                if (clientIP == null) {
                    clientIP = "";
                }
            }
            sHst = clientIP;
            if (sHst.equals("")) {
                sHst = url.getHost();
            }
            versionPweb = getParmHTM("versionWeb", "13");
            versPwebMajor = getParmHTM("versionMajor", "130");
            versPwebMinor = getParmHTM("versionMinor", "0");
            System.out.println("\n====> This version works best with Sun Java JRE Version 1.5 and above <====\n");
            System.out.println("  port="+port+", url="+url+", Host="+sHst);
            System.out.println("\n====> Promos Applet Vers.="+versionApp
               +", PwebVersMaj="+versPwebMajor+", PwebVersMin="+versPwebMinor+", PromosVers="+versionPweb);

            // Only the exact pair version 13, minor 0 warns and beeps. These are also the defaults
            // when the parameters are absent.
            if (versionPweb == 13 && versPwebMinor == 0)
            {
                System.out.println("\n\n============================================================================\n");
                System.out.println("\n====> CAUTION!!! Old version 13 (or old [<proj>\\www\\ProMain.htm] ??? <====\n");
                System.out.println("====> If Server is version 14 ---> pls update [<proj>\\www\\ProMain.htm] \n\n");
                System.out.println("\n============================================================================\n\n");

                Toolkit.getDefaultToolkit().beep();         
            }

            // If the connect fails, the catch below prints the error and skips creating the shape
            // list, the window list and the reader thread.
            Socket sock = new Socket(sHst, port);           // bei "The connection is refused" ==> check if PROMOS is running

            vectA = new Vector();
            // Index 0 is a placeholder with id -1. paint() skips it, and list indices stay equal
            // to shape ids.
            vectA.addElement(new PromosShape(-1, this, this));
            vectWin = new Vector();

            // PromosThread haengt sich in den Datenstrom zum Server und nimmt vom Server die verschiedensten Informationen
            // sei dies zum Ausfuehren von Befehlen beim Client oder Zuweisen von Variablenwerten an die Screenlabels
            threadM = new PromosThread(this, sock, "PROMOS", this, this, 0);		
            threadM.nWinCnt = 0;
            threadM.start();

            System.out.println("\nAvailable fonts in this JavaMachine:");
            String[] fontList = Toolkit.getDefaultToolkit().getFontList();
            for (int i=0;  i<fontList.length;  i++) {
                System.out.println("  '"+fontList[i]+"'");
            }
            System.out.println("");
            
            String ver = System.getProperty("java.version");
            String ven = System.getProperty("java.vendor");
            String text = "java.vendor="+ven+"\n";
            text += "java.version="+ver+"\n";

            text += "os.arch="+System.getProperty("os.arch")+", os.name="+System.getProperty("os.name")+", os.version="+System.getProperty("os.version")+"\n";
            text += "=================================\n";
            System.out.println(text);
            
            // This is a plain substring test, so any version text containing "1.1" or "1.2"
            // counts.
            boolean j = (ver.indexOf("1.1") >= 0) ? true : false;
            if (ver.indexOf("1.2") >= 0) j = true;

            if (j) 
            {
                // addMouseListener(null) does nothing on a 1.1 AWT. Any Throwable here marks the
                // check as failed.
                try 
                {   Point test = new Point();
                    addMouseListener(null);
                } 
                catch (Throwable t) 
                { 
                    t.printStackTrace(System.out);
                    j = false;
                }
            }

            if (!j) 
                text = "This browser does not support Java 1.1\n";
            else
                text = "This browser supports Java 1.1.";
            System.out.println(text);

            j = true;
            try {
                // java.awt.Cursor exists from Java 1.1 on, so a failed lookup means an older
                // runtime.
                Class.forName("java.awt.Cursor");
            } catch (Exception e) {
                j = false;
            }
            if (j == false) 
                text = "This browser does not support Java 1.1.x JDK\n";
            else
                text = "This browser supports Java 1.1.x JDK\n";
            System.out.println(text);

	    } catch (Exception ex) {
	        System.out.println ("Applet Exception\n =================\nex="+ex);
	        ex.printStackTrace();
	    }	    
	}
		
    /**
     * Protocol and alarm frames close first. A null thread only raises an exception, which the
     * close helpers swallow.
     */
    public void stop()
    {
        closePThreadFrame(threadP);     //stop or close all protocol and alarm frames
        closeAThreadFrame(threadA);
        cleanup();
        threadM.cleanThread();
    }

    public Dimension getPreferredSize() {
        return new Dimension(width, height);
    }

    /**
     * Returns the named HTML parameter as an int, or sDef when it is missing. An empty or
     * non-numeric value throws NumberFormatException.
     */
    public int getParmHTM(String ps, String sDef) 
    {   int i = 0; 
        String sret = this.getParameter(ps);
        if (sret == null) { 
            sret = sDef;
        }
        i = Integer.parseInt(sret);
        return i;
    }

    /**
     * Grows vectA with id -1 placeholders until index id exists. For example, size 3 and id 5 add
     * indices 3, 4 and 5. A smaller id leaves the list unchanged.
     */
    public void checkList(int id) {
        int size, k;
        size = vectA.size();
        if (id >= size) 
        {   //old shape index ==> add further ones up to actual shape index in vector
            for (k=size; k<=id; k++) 
            {   vectA.addElement(new PromosShape(-1, this, this));
            }
        }
    }

    // if new data received (TextField has no change) via 'ShapeUpdate'
    public void updateList(PromosShape ps) 
    {
        // Grow the list first so setElementAt gets a valid index instead of throwing
        // ArrayIndexOutOfBoundsException.
        checkList(ps.id);
        synchronized(vectA)
        {   //ps = referenced shape read from received byte Buffer
            // A shape is stored at its own id, replacing whatever was there.
            vectA.setElementAt(ps, ps.id);
        }
        repaint();
    }

    /**
     * Returns the next token trimmed, or "" once the tokenizer is empty.
     */
    public String nextTok(StringTokenizer st) {
        String s = "";
        try {   s = st.nextToken();     //nextToken() throws exception if no more tokens in st
        } catch (NoSuchElementException e1) {s = "";}
        s = s.trim();
        return s;
    }

    public void initAppletWin(int w, int h, Color bc, String title, String vers)
    {
        resize(w, h);
        setBackground(bc);
        // A leading space (pos 0) is not cut.
        int pos = vers.indexOf(' ');
        if (pos > 0) {
            vers = vers.substring(0, pos); //"2.1.19 WinCreate..." ==> "2.1.19"
        }
        StringTokenizer st = new StringTokenizer(vers, ".");
        // "2.1.19" gives tokens 2, 1, 19 and then nothing, so sMaj is "21" and sMin is "19". With
        // only "2.1", sMin is "" and parsing fails below.
        String sMaj = nextTok(st)+nextTok(st);     
        String sMin = nextTok(st)+nextTok(st);
        System.out.println("\nScreen Title=["+title+"], GE Vers.="+vers+", (widht, height)=("+w+", "+h+")");
        System.out.println("   GE Vers. which saved this Screen: Maj="+sMaj+" Min="+sMin);

        // GE_Maj is parsed first. If only the minor part fails, GE_Maj is already updated, GE_Min
        // keeps its old value and showStatus is skipped.
        try {
            GE_Maj = Integer.valueOf(sMaj).intValue();
            GE_Min = Integer.valueOf(sMin).intValue();
        } catch (NumberFormatException nfe) {
            System.out.println("==> ERR NumberFormatException="+nfe);
            System.out.println("GE Vers: Maj="+GE_Maj+" Min="+GE_Min);
            return;
        }
        this.showStatus("(name="+title+") (ver.app="+versionApp+") (ver.GE + PWEB="+vers+")");
    }

    /**
     * Marks the slot removed with id -1 so paint() skips it, and takes its Swing component off the
     * applet. The casts rely on idType matching the subclass: 13 check box, 14 radio, 16 combo
     * box, 17 edit box.
     */
    public void removeShape(int id) 
    {
        checkList(id);
        synchronized(vectA)
        {  
            PromosShape ps = (PromosShape) vectA.elementAt(id);
            ps.id = -1;
            if(ps.rotCanvas != null) {
                this.remove(ps.rotCanvas);
            }

            if(ps.idType == 13) 
            {   PromosChkbox pc = (PromosChkbox) ps;
                this.remove(pc.chkbox);
            }
            else if(ps.idType == 14) 
            {   PromosRadio pc = (PromosRadio) ps;
                this.remove(pc.radiobut);
            }
            else if(ps.idType == 17) 
            {   PromosEditbox pc = (PromosEditbox) ps;
                this.remove(pc.editbox);
            }
            else if(ps.idType == 16) 
            {   PromosCombobox pc = (PromosCombobox) ps;
                this.remove(pc.combobox);
            }
            ps.rotCanvas = null;
        }
        repaint();
    }

    /**
     * Leaves exactly one placeholder, the same state start() sets up, and removes every child
     * component.
     */
    public void clearAll() {
        System.out.println("PromosApplet clearAll, removing obj from Appl.List");
        synchronized(vectA) {
            vectA.removeAllElements(); 
            vectA.addElement(new PromosShape(-1, this, this));
        }
        removeAll();
        repaint();
    }

    /**
     * Hides and disposes every popup dialog before the shape list is cleared.
     */
    public void cleanup() 
    {
        synchronized(vectWin) 
        {
            Enumeration e = vectWin.elements(); 
            while (e.hasMoreElements()) 
            {
                PromosPopupDlg pw = (PromosPopupDlg) e.nextElement();
                pw.setVisible(false);
                pw.dispose();
            }
            vectWin.removeAllElements();

            // force creation of new Shape-Object
            vectA.addElement(new PromosShape(-1, this, this));
        }
        clearAll();
    }

    /**
     * The default AWT update() clears the component before paint(). Skipping that avoids flicker,
     * since paint() copies the whole offscreen image.
     */
    public void update(Graphics g) { 
        paint(g);
    }

	public void paint(Graphics g) 
	{
	    dc.setColor(getBackground());
	    dc.fillRect(0, 0, width - 1, height - 1);

        // benutze synchronized um sequentiellen Zugriff auf Objekte zu erzwingen
        // um schwere Zugangsfehler zu vermeiden
        synchronized(vectA)
        {
            Enumeration e = vectA.elements();
            PromosShape ps;
            while (e.hasMoreElements()) {
                ps = (PromosShape) e.nextElement();
                // Placeholders and removed shapes carry id -1 and are not drawn.
                if(ps.id > -1) {
                    ps.draw(dc);
                }
            }
        }
        g.drawImage(img, 0, 0, this);
    }

    /**
     * Sends the close request, waits 100 ms, then cleans up. Every exception is swallowed,
     * including the one from a null thread.
     */
    public void closeThreadFrame(PromosThread thread) {
        try
        {   thread.sendCloseThread();
            PromosThread.sleep(100);
            thread.cleanThread();
        } catch (Exception e) {}
    }                 
    /**
     * Same close, wait and clean pattern for the alarm thread.
     */
    public void closeAThreadFrame(PromosAlarmThread thread) {
        try
        {   thread.sendCloseThreadA();
            PromosAlarmThread.sleep(100);
        thread.cleanThread();
        } catch (Exception e) {}
    }
    /**
     * Same close, wait and clean pattern for the protocol thread.
     */
    public void closePThreadFrame(PromosProtThread thread) {
        try
        {   thread.sendCloseThreadA();
            PromosProtThread.sleep(100);
        thread.cleanThread();
        } catch (Exception e) {}
    }

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mouseClicked(MouseEvent e) {}

    /**
     * Shapes are visited from last to first, so shapes that paint() draws on top are asked first.
     * Every shape is called and tests the point against its own bounds. Subtype 0 means press.
     */
    public void mousePressed(MouseEvent evt) 
    {
        int k, size;
        PromosShape ps;
        requestFocus();

        size = vectA.size();
        synchronized(vectA) {
            for (k=size-1; k>=0; k--) 
            {   ps = (PromosShape) vectA.elementAt(k);
                ps.mouse(threadM, 0, evt.getX(), evt.getY());
            }
        }
    }

    /**
     * Subtype 1 means release, in the same order as mousePressed.
     */
    public void mouseReleased(MouseEvent evt) 
    {
        int k, size;
        PromosShape ps;
        size = vectA.size();
        synchronized(vectA)
        {   for (k=size-1; k>=0; k--) 
            {   ps = (PromosShape) vectA.elementAt(k);
                ps.mouse(threadM, 1, evt.getX(), evt.getY());
            }
        }
    }

    /**
     * Key events go to the server as type 0 pressed, 1 released and 2 typed. F11 is not sent; it
     * only moves the enclosing Frame to (0,0) and sizes it 1000 x 1000.
     */
    public void keyPressed(KeyEvent e) 
    {

        if (e.getKeyCode() == KeyEvent.VK_F11)
        { 
            Frame appletFrame = null;
            Component parent = this.getParent(); 
            while(parent != null  &&  !(parent instanceof Frame)) {
                parent = parent.getParent();
            }
            if(parent instanceof Frame) {
                appletFrame = (Frame)parent;
            }
            parent.setLocation(0, 0);    
            parent.setSize(1000, 1000);    
            return;
            
        } 
        else 
            threadM.sendKey(0, e.getKeyChar(), e.getModifiers(), e.getKeyCode());
    }

    public void keyReleased(KeyEvent e) {
        threadM.sendKey(1, e.getKeyChar(), e.getModifiers(), e.getKeyCode());
    }

    public void keyTyped(KeyEvent e) {
        threadM.sendKey(2, e.getKeyChar(), e.getModifiers(), e.getKeyCode());
    }

    /**
     * Lets the applet take keyboard focus so the key handlers receive events.
     */
    public boolean isFocusable() { 
        return true; 
    }

    /**
     * Brings an open dialog back in front whenever the applet regains focus.
     */
    public void focusGained(FocusEvent e) {
        if (pDlg != null) pDlg.toFront();
    }

    public void focusLost(FocusEvent e) { }

}
