/*
 * Builds one server-described window from a binary record on a DataInputStream and acts on its
 * type. It can open a screen panel with its own server thread, show a blocking popup or message
 * box, or start the alarm or protocol thread on a fresh socket. For screens, the panel keeps a
 * Vector of PromosShape objects indexed by shape id and paints them into an offscreen image. Mouse
 * and key events are passed to those shapes and to the window's PromosThread. The applet's shared
 * vectWin list tracks the open screen dialogs, and every change to it is made while synchronized
 * on that list.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class PromosWindow extends Panel
   implements MouseListener, KeyListener, PromosWindowInterface
{
    protected PromosThread threadW;
	/**
	 * Position read from the stream; PlaceFrameOnscreen also overwrites it when it centres a
	 * dialog.
	 */
	protected int x, y;
	protected int width;
	protected int height;
	protected int idObj, winType, winSubtype;
	protected boolean winBeep, winModal, winCloseBut, winTitleBar;
	protected byte  winAlarm;
	protected String title, reqParm;
	
	protected PromosApplet applet;
	public PromosPopupDlg frame;
	protected Frame appletFrame;      // the original frame (main window)
	protected Color bcolor;
    /**
     * Shapes indexed by their id; unused slots hold placeholder shapes whose id is -1, which paint
     * skips.
     */
    protected Vector vectW = new Vector();
    /**
     * Offscreen buffer and its Graphics; both stay null until newScreen creates them, so paint
     * draws nothing for other window types.
     */
    protected Image img;
    protected Graphics dc;

	PromosWindow(PromosApplet            app,
			     DataInputStream         is,
			     int id, int parentProT, PromosThread thrdW)
		throws IOException
	{
		// A null layout means child components are placed by their own coordinates.
		super(null);
		// Slot 0 starts as a placeholder so the list is never empty.
		vectW.addElement(new PromosShape(-1, app, this));

        dc = null;
        applet = app;
        idObj = id;
        threadW = thrdW;

	    x = is.readShort();
	    y = is.readShort();
        // The stream gives right and bottom coordinates, so size is derived: x=10 and a right edge
        // of 410 give width 400.
        width  = is.readUnsignedShort() - x;
    	height = is.readUnsignedShort() - y;
		bcolor = new Color(is.readInt());
		setBackground(bcolor);
	    // One option byte carries flags: 0xC1 gives beep and modal set, no close button or title
	    // bar, and winAlarm 1.
	    int opt = is.readUnsignedByte();
	    winBeep	    = (opt & 0x80) > 0;
	    winModal    = (opt & 0x40) > 0;
	    winCloseBut = (opt & 0x20) > 0;
	    winTitleBar = (opt & 0x10) > 0;
	    winAlarm    = (byte)(opt & 0x01);

	    // The high nibble is the subtype and the low nibble is the type: 0x31 gives winSubtype 3
	    // and winType 1.
	    winType	    = is.readUnsignedByte();
	    winSubtype  = winType >> 4;
	    winType     = winType & 0x0f;

	    // Title and parameter are each a length byte (0 to 255) followed by that many bytes,
	    // decoded with the default charset.
	    int size = is.readUnsignedByte();
	    byte buffer[] = new byte [size];
	    is.readFully(buffer);
	    title = new String (buffer);

	    size   = is.readUnsignedByte();
	    byte buffer2[] = new byte [size];
	    is.readFully(buffer2);
	    reqParm = new String (buffer2);

 	    System.out.println("\nNEW WINDOW (PromosWindow)=[" + title +
					 	    "], idObj=" + idObj + ", winType=" + winType +
						    ", winSubtype=" + winSubtype);
	    System.out.println("           : Parm/File = '" + reqParm + "', " +
					 	                    "parentId=" + parentProT);
	    System.out.println("           : x=" + x + ", y=" + y +
  	       					                ", wid=" + width + ", hei=" + height);

		appletFrame = null;
		Component parent;
		// Walks up from the applet to the nearest Frame to own the dialogs; without one a new Frame
		// is used as owner.
		for (parent = applet.getParent(); parent != null; parent = parent.getParent())
		{
		    if (parent instanceof Frame)
		       break;
		}
		if (parent instanceof Frame)
		    appletFrame = (Frame)parent;
		else
			appletFrame = new Frame();

	   	if (winBeep)
		    Toolkit.getDefaultToolkit().beep();

	    // Type 0 opens a screen, the PromosPopupDlg constants open input dialogs, and 2 shows a
	    // message box. Types 8 and 9 each open a second connection to applet.sHst and applet.port.
	    // There they create a thread and its window, link them, record parentProT on the applet,
	    // and start the thread. Other values only log and beep.
	    switch (winType)
	    {
	    	case 0: newScreen(parentProT);
	    		break;
	    	case PromosPopupDlg.DLG_LOGIN: 
	    	case PromosPopupDlg.DLG_STARTTIME: 
	    	case PromosPopupDlg.DLG_WERTINP: 
	    	case PromosPopupDlg.DLG_TIMEWIN: 
	    	case PromosPopupDlg.DLG_CHGPWDLG: 
	    	case PromosPopupDlg.DLG_FILSETDLG: PopupDialog(winType, winSubtype);
	    		break;
	    	case 2: WinMessageBox(title, reqParm);
	    		break;
	    	case 8: 
               {
                 applet.parentAid = parentProT;
                 Socket sockA = new Socket(applet.sHst, applet.port);
                 applet.threadA = new PromosAlarmThread(applet, sockA, "ALARM", this);
                 applet.alarmWin = new PromosAlarmWindow(applet, applet.threadA, 0, 0);
                 applet.threadA.alarmWinT = applet.alarmWin;
                 applet.threadA.start();
               }
	    		break;
	    	case 9: 
               {
                 applet.parentPid = parentProT;
                 Socket sockP = new Socket(applet.sHst, applet.port);
                 applet.threadP = new PromosProtThread(applet, sockP, "PROTOK", this);
                 applet.protWin = new PromosProtWindow(applet, applet.threadP, 0, 0);
                 applet.threadP.protWinT = applet.protWin;
                 applet.threadP.start();
               }
	    		break;
	    	default:
	    		break;
	    }
	}

	/**
	 * When the title matches the applet's main title and screens are open, focus returns to the
	 * applet and no dialog is made.
	 */
	void newScreen(int parentProThrd) throws IOException
	{
	   PromosPopupDlg pw = null;
	   boolean found = false;
	   System.out.println("    chk if main win = [" + applet.mainTitle + "], this win = [" + title + "]");
	   if (title.equals(applet.mainTitle))
	   {
  		  if (applet.threadM.nWinCnt != 0)
  		  {
	   	     System.out.println("             jump back to main win = [" + title + "]");
	   	     applet.requestFocus();
	   	     applet.invalidate();
	   	     applet.update(applet.dc);
	   	     return;
	   	  }
	   	  System.out.println("             still in main win->load previous screen = [" + title + "]");
	   }
	   // An open dialog with the same title is taken out of vectWin and torn down below, so each
	   // title has at most one live screen.
	   synchronized (applet.vectWin)
	   {
          for (Enumeration e = applet.vectWin.elements(); e.hasMoreElements(); )
          {
	          pw = (PromosPopupDlg)e.nextElement();
	          if (title.equals(pw.getTitle()))
	          {
                 applet.vectWin.removeElement(pw);
	             found = true;
		         break;
	          }
	       }
       }
		
	   if (found)
	   {
          // Clearing windowW before closeThreadFrame detaches the thread from the old panel, which
          // is then emptied and disposed.
          pw.parwinD.threadW.windowW = null;
	      applet.closeThreadFrame(pw.parwinD.threadW); // for the screen, clean up thread first
		  pw.parwinD.clearAll();
		  pw.setVisible(false);
		  pw.dispose();
	      System.out.println("   init oldScreen/socket [" + title + "]");
	   }
	   else
	      System.out.println("   crea newScreen/socket [" + title + "]");
	   
	   frame = new PromosPopupDlg(this, appletFrame, title, false);
	   frame.setLocation(x, y);
	   frame.setResizable(false);
	   
	   frame.add(this);
	   // The dialog is shown and packed before createImage, because createImage needs a
	   // displayable component and returns null otherwise.
	   frame.setVisible(true);
	   frame.pack();
	
       img = createImage(width, height);
       dc = img.getGraphics();
	   URL url = applet.getCodeBase();
	   // The host is clientIP when it is non-empty, else the codebase host.
	   String sHst = applet.clientIP;
	   if (sHst == null)
	       sHst = "";
	   if (sHst.equals(""))
	       sHst = url.getHost();
	
	   Socket sock = new Socket(sHst, applet.port);
	   try {
	      threadW = new PromosThread(applet, sock, reqParm, this, this.frame, parentProThrd);
	      threadW.start();
	      // The 500 ms pause gives the new thread time to start. Listeners and list registration
	      // come after it.
	      Thread.sleep(500);
       }
       catch (Exception e)
       {
          System.out.println("             FOUND! Exception e!!!");
       }
	   addMouseListener(this);
	   addKeyListener(this);
	   synchronized (applet.vectWin)
	   {
          applet.vectWin.addElement(frame);
          // nWinCnt mirrors the vectWin size; newScreen reads it to decide whether a main-title
          // request only refocuses the applet.
          applet.threadM.nWinCnt = applet.vectWin.size();
	   }
	   frame.addWindowListener(new WindowAdapter() {
	       // Closing the dialog undoes newScreen's registration, then stops the thread and empties
	       // the panel, as the replace path above does.
	       public void windowClosing(WindowEvent we) {
	          synchronized (applet.vectWin)
	          {
                applet.vectWin.removeElement(frame);
                applet.threadM.nWinCnt = applet.vectWin.size();
	          }
              threadW.windowW = null;
	          applet.closeThreadFrame(threadW); // for the screen, clean up thread first
	   	      clearAll();
	          frame.setVisible(false);
	          frame.dispose();
	       }
	   });
	}
	
   void PopupDialog(int typ, int subtyp) throws IOException
   {
     PromosPopupDlg framed = new PromosPopupDlg(typ, subtyp, this, applet, appletFrame, title, winModal, winAlarm, reqParm, idObj);
     PlaceFrameOnscreen(framed);
     // pDlg and noUserInput are set only while the dialog is showing, and are reset to null and
     // false afterwards.
     applet.pDlg = framed;  
     applet.noUserInput = true;
     framed.setVisible(true);     // wait
     applet.noUserInput = false;
     applet.pDlg = null;  
   }
   
   void WinMessageBox(String titlem, String sParm) throws IOException
   {
      // Unlike PopupDialog, the previous noUserInput and pDlg are saved and restored, so a message
      // box over another dialog leaves the outer state intact.
      boolean binpsav = applet.noUserInput;
      applet.noUserInput = true;
      PromosMsgBox framed = new PromosMsgBox(applet, appletFrame, titlem, sParm, null, true);
      PlaceFrameOnscreen(framed);
      Dialog pdlgsav = applet.pDlg;
      applet.pDlg = framed;  
      framed.setVisible(true);     // wait
      applet.noUserInput = binpsav;
      applet.pDlg = pdlgsav;  
      try
      {
         framed.setVisible(false);
	     framed.dispose();
	   }
	   catch (Exception e)
	   {
		  e.printStackTrace();
	   }
   }

   /**
    * Pads vectW with placeholders until index id exists: size 3 and id 5 add three placeholders at
    * 3, 4 and 5.
    */
   public void checkList(int id)
   {
  	   int size = vectW.size();
  	   if (id >= size)
  	   {
  	   	  for (int k=size; k <= id; k++)
  	   	     vectW.addElement(new PromosShape(-1, applet, this));
	   }
   }

   /**
    * Replaces the shape at its own id slot, growing the list first if needed, then repaints.
    */
   public void updateList(PromosShape ps)
   {
  	   checkList(ps.id);
  	   synchronized (vectW)
  	   {
  	       vectW.setElementAt(ps, ps.id);
  	   }
  	   repaint();
   }
   
   /**
    * Only title and vers reach the status line; w, h and bc are not used.
    */
   public void initAppletWin(int w, int h, Color bc, String title, String vers)
   {
  	   applet.showStatus("(name=" + title + ") (ver.app=" +
					     applet.versionApp + ") (GE + PWEB=" + vers + ")");
   }

   /**
    * The slot keeps its object but gets id -1, so paint skips it. Any AWT child component the
    * shape added (rotCanvas, checkbox, radio button, edit box, combo box) is removed from the
    * panel. The shape's idType chooses the cast.
    */
   public void removeShape(int id)
   {
  	   checkList(id);
  	   synchronized (vectW)
  	   {
  	      PromosShape ps = (PromosShape)vectW.elementAt(id);
  	      ps.id = -1;
          if (ps.rotCanvas != null)
          {
  	         remove(ps.rotCanvas);
          }
  	      if (ps.idType == PromosThread.TYPE_CHKBOX)
  	      {
  	      	 PromosChkbox pc = (PromosChkbox)ps;
  	         remove(pc.chkbox);
  	      }
  	      else if (ps.idType == PromosThread.TYPE_RBUTTON)
  	      {
  	      	 PromosRadio pc = (PromosRadio)ps;
  	         remove(pc.radiobut);
  	      }
  	      else if (ps.idType == PromosThread.TYPE_EDITBOX)
  	      {
  	      	 PromosEditbox pc = (PromosEditbox)ps;
  	         remove(pc.editbox);
  	      }
  	      else if (ps.idType == PromosThread.TYPE_COMBOBOX)
  	      {
  	      	 PromosCombobox pc = (PromosCombobox)ps;
  	         remove(pc.combobox);
  	      }
  	      ps.rotCanvas = null;
	   }
  	   repaint();
   }
   
   /**
    * Resets the list to a single placeholder and removes all child components, matching the state
    * after construction.
    */
   public void clearAll()
   {
       System.out.println("PromosWindow clearAll, removing obj from Win.List");
  	   synchronized (vectW)
  	   {
  	       vectW.removeAllElements();
  	       vectW.addElement(new PromosShape(-1, applet, this));
	   }
  	   removeAll();
  	   repaint();
   }
   
   /**
    * frame is only assigned in newScreen, so for other window types the exception is caught and
    * printed.
    */
   public void cleanup()
   {
	   try {
		   frame.setVisible(false);
	       frame.dispose();
	   }
	   catch (Exception e)
	   {
		  e.printStackTrace();
	   }
   }

   /**
    * Calls paint directly without the default clear, since paint fills the background itself in
    * the offscreen image.
    */
   public void update(Graphics g)
   {
  	   paint(g);
   }
   
   public void paint(Graphics g)
   {
  	   // Shapes are drawn in list order into the buffer, so higher ids paint over lower ones. The
  	   // finished image is then copied in one step.
  	   if (dc != null)
  	   {  		   
		  dc.setColor(getBackground());
		  dc.fillRect(0, 0, width, height);

		  synchronized (vectW)
		  {
	          for (Enumeration e = vectW.elements(); e.hasMoreElements(); ) 
	          {
	      	      PromosShape ps = (PromosShape)e.nextElement();
	      	
	      	      if (ps.id > -1)
	                 ps.draw(dc);
	          }
	       }
	    
	       g.drawImage(img, 0, 0, this);
  	   }
   }
   
   public Dimension getPreferredSize()
   {
	   // pack uses this size to fit the dialog around the window area.
	   return new Dimension(width,height);
   }
   
   public Dimension getMinimumSize()
   {
	   return new Dimension(width, height);
   }

   /**
    * Sets the dialog position from the window's x and y, taken relative to an origin. For alarm
    * windows the origin is x,y itself; otherwise it is the screen location of the main thread's
    * frame, or of the applet when there is no main thread.
    */
   public void PlaceFrameOnscreen(Dialog frame)
   {
      Dimension dimdlg = frame.getPreferredSize();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();  //tam onscreen
      Component parent = applet;
      Point pt = new Point(0,0);
      if (winAlarm == 1)
      {
      	 pt.x = x;
      	 pt.y = y;
      }
      else
      {
         if (applet.threadM == null)
            parent = applet;
	     else
            parent = applet.threadM.frameT;
         pt = parent.getLocationOnScreen();
      }
      // At 0,0 the dialog is centred in the window size (alarm) or the parent's preferred size.
      // The result is stored back in x and y, so later calls reuse it.
      if (x == 0 && y == 0)
      {
         Dimension scrnSize = new Dimension(0,0);
      	 if (winAlarm == 1)
      	 {
      	    scrnSize.width  = width;
      	    scrnSize.height = height;
      	 }
      	 else
             scrnSize = parent.getPreferredSize();   // tam Applet window
         x = (scrnSize.width  - dimdlg.width) / 2;
         y = (scrnSize.height - dimdlg.height)/ 2;
      }
      int xleft = x + pt.x;
      int ytop  = y + pt.y;
      if (xleft < 0) xleft = 0;
	  if (ytop  < 0) ytop  = 0;

	  // Overflow past the screen edge moves the dialog back: screen width 1024, xleft 900 and
	  // dialog width 200 give xoff -76 and xleft 824.
	  int xoff = screenSize.width - (xleft + dimdlg.width);
	  int yoff = screenSize.height - (ytop + dimdlg.height);
	  if (xoff < 0) xleft = xleft + xoff;
	  if (yoff < 0) ytop  = ytop  + yoff;

	  frame.setLocation(xleft, ytop);
   }

   public void mouseEntered(MouseEvent e) { }
   public void mouseExited(MouseEvent e)  { }
   public void mouseClicked(MouseEvent e) { }
   /**
    * Every shape gets the press, even placeholders, from the highest index down, with code 0;
    * release uses code 1.
    */
   public void mousePressed(MouseEvent evt) 
   {
       synchronized (vectW)
       {
	       int size = vectW.size();
	       for (int k=size-1; k >= 0; k--)
	       {
       	      PromosShape ps = (PromosShape)vectW.elementAt(k);
	          ps.mouse(threadW, 0, evt.getX(), evt.getY());
	       }
      	}
   }  
   public void mouseReleased(MouseEvent evt) 
   {
       synchronized (vectW)
       {
	       int size = vectW.size();
	       for (int k=size-1; k >= 0; k--)
	       { 
       	      PromosShape ps = (PromosShape)vectW.elementAt(k); 
	          ps.mouse(threadW, 1, evt.getX(), evt.getY());
       	   }
       	}
   }
   /**
    * Key events go straight to the window's thread with codes 0 for pressed, 1 for released and 2
    * for typed.
    */
   public void keyPressed(KeyEvent e)
   {
	   threadW.sendKey(0, e.getKeyChar(), e.getModifiers(), e.getKeyCode());
   }
   public void keyReleased(KeyEvent e)
   {
	   threadW.sendKey(1, e.getKeyChar(), e.getModifiers(), e.getKeyCode());
   }
   public void keyTyped(KeyEvent e)
   {
	   threadW.sendKey(2, e.getKeyChar(), e.getModifiers(), e.getKeyCode());
   }
}
