/*
 * Connects to a server over a socket, hands the socket to a PromosThread, and paints the
 * PromosShape objects stored through updateList. Shapes sit in vectA at the index of their id;
 * gaps, and the first slot at start, hold placeholders with id -1 that paint skips. Drawing goes
 * to an offscreen image that is copied to the screen in one call. Mouse presses and releases are
 * offered to every shape, last index first, and key events go to the main thread. stop closes the
 * protocol and alarm threads, then the popup dialogs and shapes, before cleaning up the main
 * thread.
 */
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

public class PromosApplet extends Applet implements
		MouseListener, KeyListener, FocusListener, PromosWindowInterface {

	public String versionApp = "1.4.1.20 sun";

		int GE_Maj, GE_Min; //Ver. des GE, welches diesen Bild abgeschpeichert hat.

	   //Promos-Vers. spez Infos (werden aus ProMain.htm eingelesen)
	   public int versionPweb      = 14;
	   public int versPwebMinor    = 0;
	   public int versPwebMajor    = 130;

	   public PromosAlarmWindow	alarmWin;
	   public int parentAid;

	   public PromosAlarmThread		threadA;
	   public String sHst;
	   
	   public PromosProtWindow	protWin;
 	   public int parentPid;
      public PromosProtThread	   threadP;

	   /**
	    * Size of the offscreen buffer and of getPreferredSize, read in init; paint clears only
	    * this area.
	    */
	   private int height, width;
	   /**
	    * paint, mouse handling, updateList, removeShape and clearAll all lock this vector while
	    * using it.
	    */
	   public Vector vectA = new Vector();
	   public Image img;
	   public Graphics dc;
	   public Vector vectWin = new Vector();
	   public PromosThread threadM;
	   public int dmsid;
	   public int x, y;
	   public boolean noUserInput;
	   public Dialog pDlg;
	   public int port;
	   public String clientIP;
	   public String mainTitle;
	   public boolean bMainTitleIn;

	   public void init() {
			bMainTitleIn =  false;
			Dimension d = getSize();
			System.out.println("      PromosApplet init(): Dimension d = getSize(): height="+d.height+", width="+d.width);
			height = getParmHTM("height", "768");
			width = getParmHTM("width", "1024");
			x = 1;
			y = 1;

			// print Promos-Version
			System.out.println("\n====> Promos Applet Vers. = ["+versionApp+"]\n");

			dmsid = getParmHTM("dmsid", "0");
			System.out.println("      PromosApplet init(): dmsid="+dmsid+", height="+height+", width="+width);

			img = createImage(width, height);
			dc = img.getGraphics();

			setBackground(Color.lightGray);
			// Shapes place their Swing components themselves.
			setLayout(null);
			addKeyListener(this);
			addMouseListener(this);
			addFocusListener(this);
	   }

	   public void start() {
			bMainTitleIn =  false;
			pDlg = null;
			noUserInput = false;

			requestFocus();

		   String sRequest;
		   
		   String sverHtm = getParameter("htmVersion");
		   // endsWith is case-sensitive: only a version ending in upper-case SUN makes the main
		   // thread request PROMOSSUN instead of PROMOS.
		   boolean bSun   =  sverHtm.endsWith("SUN");
		   
			if(bSun) { sRequest = "PROMOSSUN";  System.out.println("\n====> ProSun.HTM version = ["+sverHtm+"] <====\n"); }
			else     { sRequest = "PROMOS";     System.out.println("\n====> ProMain.HTM version = ["+sverHtm+"] <====\n"); }

			try {
				port = getParmHTM("port", "80");

				URL url = getCodeBase();
				// clientIP is tried first, then mstclIP; if both are missing or the result is
				// empty, the socket goes to the host the applet was loaded from.
				clientIP = getParameter("clientIP");
				if(clientIP == null) {
					clientIP = getParameter("mstclIP");
					if(clientIP == null) {
						clientIP = "";
					}
				}
				sHst = clientIP;
				if(sHst.equals("")) {
					sHst = url.getHost();
				}

			   // These defaults differ from the field initialisers: without versionWeb and
			   // versionMinor the values become 13 and 0, which triggers the warning below.
			   versionPweb = getParmHTM("versionWeb",   "13");
			   versPwebMajor =getParmHTM("versionMajor","130");
			   versPwebMinor =getParmHTM("versionMinor","0");

				System.out.println("\n====> This version works best with Sun Java JRE Version 1.5 and above <====\n");

			    System.out.println("  port="+port+", url="+url+", Host="+sHst);
				System.out.println("\n====> Promos Applet Vers.="+versionApp+", PwebVersMaj="+versPwebMajor+", PwebVersMin="+versPwebMinor+", PromosVers="+versionPweb);

				if((versionPweb == 13) && (versPwebMinor == 0)) {
				   System.out.println("\n\n============================================================================\n");
				   System.out.println("\n====> CAUTION!!! Old version 13 (or old [<proj>\\www\\ProMain.htm] ??? <====\n");
				   System.out.println("====> If Server is version 14 ---> pls update [<proj>\\www\\ProMain.htm] \n\n");
				   System.out.println("\n============================================================================\n\n");

					Toolkit.getDefaultToolkit().beep();
				}
				
				// Any failure from here on, including a refused connection, only reaches the catch
				// at the end of start, which prints it.
				Socket sock = new Socket(sHst, port);

				vectA = new Vector();
				vectA.addElement(new PromosShape(-1, this, this));

				vectWin = new Vector();
				
				threadM = new PromosThread(this, sock, sRequest, 
					this, this, 0);
				threadM.nWinCnt = 0;
				threadM.start();

				// dump the available font list
				System.out.println("\nAvailable fonts in this JavaMachine:");
				String fontList[] =
					Toolkit.getDefaultToolkit().getFontList();
				for (int i=0;i<fontList.length; i++) {
					System.out.println("  '"+fontList[i]+"'");
				}
				System.out.println("");

				String text = "";
				String ver = System.getProperty("java.version");
				String ven = System.getProperty("java.vendor");
				text="java.vendor="+ven+"\n";
				text=text+"java.version="+ver+"\n";
				text=text+"os.arch="+System.getProperty("os.arch")
					+", os.name="+
					System.getProperty("os.name")+
					", os.version="+System.getProperty("os.version")+"\n";

				text=text+"=================================\n";
				System.out.println(text);

				boolean j=false;
				if(ver.indexOf("1.1")>=0)j=true;
				if(ver.indexOf("1.2")>=0)j=true;

				//is this really a Java 1.1+?
				if(j) {
					try {
						// addMouseListener ignores a null listener, so this probe registers
						// nothing; any Throwable from it marks the check as failed.
						new Point();
						addMouseListener(null);
					} catch(Throwable t) {
						t.printStackTrace(System.out);
						j=false;
					}
				}
				if(!j) {
					text = "This browser does not support Java 1.1\n";
				} else {
					text = "This browser supports Java 1.1.";
				}
				System.out.println(text);
				// j is reset so the Cursor check does not inherit the earlier result; this check
				// only tests whether java.awt.Cursor can be loaded.
				j = true;
				try {
					Class.forName("java.awt.Cursor");
				}catch(Exception e) {
					j=false;
				}
				if(!j) {
					text = "This browser does not support Java 1.1.x JDK\n";
				} else {
					text = "This browser supports Java 1.1.x JDK\n";
				}
				System.out.println(text);


			} catch (Exception ex) {
				System.out.println("Applet Exception\n =================\nex="+ex);
				ex.printStackTrace();
			}
	   }

	   /**
	    * Each close helper discards any exception, so a thread field that was never set is passed
	    * over without effect.
	    */
	   public void stop() {
		  closePThreadFrame(threadP);
		  closeAThreadFrame(threadA);
		  cleanup();
		  if (threadM != null) threadM.cleanThread(); // null when start could not connect
	   }

	   public Dimension getPreferredSize() {
			return new Dimension(width, height);
	   }

	   /**
	    * A missing parameter falls back to sDef; a present but non-numeric value makes
	    * Integer.parseInt throw NumberFormatException to the caller.
	    */
	   public int getParmHTM(String ps, String sDef) {
			String sret = getParameter(ps);
			if (sret == null) {
				sret = sDef;
			}
			return Integer.parseInt( sret );
	   }

	   /**
	    * Grows vectA with placeholders until index id exists: with size 3 and id 5 it appends
	    * slots 3, 4 and 5, giving size 6. Smaller ids leave it unchanged.
	    */
	   public void checkList(int id) {
			int size;
			size = vectA.size();
			if (id >= size) {
				for (int k = size; k<=id; k++) {
					vectA.addElement(new PromosShape(-1, this, this));
				}
			}
	   }

	   public void updateList(PromosShape ps) {
			checkList(ps.id);
			synchronized(vectA) {
				vectA.setElementAt(ps, ps.id);
			}
			repaint();
	   }

	   // Supply an empty string in case of problems
	   public String nextTok(StringTokenizer st) {
			String s = "";
			try {
				s = st.nextToken();
			} catch (NoSuchElementException nse) {
				s = "";
			}
			s = s.trim();
			return s;
	   }

	   public void initAppletWin(int w, int h, Color bc, String title, String vers) {
			resize(w,h);
			setBackground(bc);

			// cut off anything after the first space
			int pos = vers.indexOf(' ');
			if(pos > 0) {
				vers = vers.substring(0,pos);
			}

			StringTokenizer st = new StringTokenizer(vers, ".");
			String sMaj = nextTok(st)+nextTok(st);
			String sMin = nextTok(st)+nextTok(st);

			System.out.println("\nScreen Title=["+title+"], GE Vers.="+vers+", (widht, height)=("+w+", "+h+")");
			System.out.println("   GE Vers. which saved this Screen: Maj="+sMaj+" Min="+sMin);

			try {
				GE_Maj = Integer.valueOf(sMaj).intValue();
				GE_Min = Integer.valueOf(sMin).intValue();
			} catch ( NumberFormatException nfe ) {
				System.out.println("==> ERR NumberFormatException="+nfe);
				System.out.println("GE Vers: Maj="+GE_Maj+" Min="+GE_Min);
				return;
			}

			showStatus("(name="+title+") (ver.app="+versionApp +") (ver.GE + PWEB="+vers+")");
	   }

	   /**
	    * checkList runs first, so an id past the end adds placeholders instead of failing. The
	    * shape stays in vectA with id -1, which paint skips, while its rotCanvas and any input
	    * component are taken off the applet.
	    */
	   public void removeShape(int id) {
			checkList(id);
			synchronized(vectA) {
				PromosShape ps = (PromosShape) vectA.elementAt(id);
				ps.id = -1;
				if (ps.rotCanvas != null)
					remove(ps.rotCanvas);

				// Check boxes, radio buttons, edit and combo boxes own an AWT component that is added
				// to the applet and has to be removed here.
				if (ps.idType == PromosThread.TYPE_CHKBOX) {
					PromosChkbox pc = (PromosChkbox) ps;
					remove(pc.chkbox);
				} else if (ps.idType == PromosThread.TYPE_RBUTTON) {
					PromosRadio pc = (PromosRadio) ps;
					remove(pc.radiobut);
				} else if (ps.idType == PromosThread.TYPE_EDITBOX) {
					PromosEditbox pc = (PromosEditbox) ps;
					remove(pc.editbox);
				} else if (ps.idType == PromosThread.TYPE_COMBOBOX) {
					PromosCombobox pc = (PromosCombobox) ps;
					remove(pc.combobox);
				}

				ps.rotCanvas = null;
			}
			repaint();
	   }

	   /**
	    * removeAll takes every AWT child off the applet at once, and vectA is left with a single
	    * placeholder, as after start.
	    */
	   public void clearAll() {
			// selectively remove'em
			System.out.println("PromosApplet clearAll, removing obj from Appl.List");
			synchronized(vectA) {
				vectA.removeAllElements();
				vectA.addElement(new PromosShape(-1, this, this));
			}
			removeAll();
			repaint();
	   }

	   /**
	    * Every popup dialog is hidden and disposed under the vectWin lock before the list is
	    * emptied.
	    */
	   public void cleanup() {
			synchronized(vectWin) {
				Enumeration e = vectWin.elements();
				while (e.hasMoreElements()) {
					PromosPopupDlg pw = (PromosPopupDlg) e.nextElement();
					pw.setVisible(false);
					pw.dispose();
				}
				vectWin.removeAllElements();
				vectA.addElement(new PromosShape(-1, this, this));
			}
			clearAll();
	   }

	   /**
	    * update normally clears the component first; calling paint directly, which overwrites
	    * everything from the offscreen buffer, avoids that flicker.
	    */
	   public void update(Graphics g) {
			paint(g);
	   }

	   public void paint(Graphics g) {
			PromosShape ps;
			Enumeration e;
			dc.setColor(getBackground());
			dc.fillRect(0,0,width,height);

			synchronized (vectA) {
				e = vectA.elements();
				while (e.hasMoreElements()) {
					ps = (PromosShape) e.nextElement();
					// Entries are drawn in index order, so a shape with a higher id paints over
					// lower ones.
					if (ps.id>-1) {
						ps.draw(dc);
					}
				}
			}

			g.drawImage(img, 0, 0, this);
	   }

	   public void closeThreadFrame(PromosThread thread) {
			try {
				thread.sendCloseThread();
				// sleep is Thread's static method, so the calling thread, not the target, waits
				// 100 ms between the close request and cleanThread. Any exception, including one
				// from a null thread, is discarded.
				thread.sleep(100);
				thread.cleanThread();
			}catch(Exception ee) {
			}
	   }

	   public void closeAThreadFrame(PromosAlarmThread thread) {
			try {
				thread.sendCloseThreadA();
				thread.sleep(100);
				thread.cleanThread();
			}catch(Exception ee) {
			}
	   }
	   
	   public void closePThreadFrame(PromosProtThread thread) {
			try {
				thread.sendCloseThreadA();
				thread.sleep(100);
				thread.cleanThread();
			}catch(Exception ee) {
			}
	   }

	   // MouseListener
	   public void mouseEntered(MouseEvent e) {
	   }
	   public void mouseExited(MouseEvent e) {
	   }
	   public void mouseClicked(MouseEvent e) {
	   }

	   public void mousePressed(MouseEvent evt){
			int cmd = 0;
			PromosShape ps;

			requestFocus();

			synchronized(vectA) {
				int size = vectA.size();
				// Every shape, placeholders included, gets the event with cmd 0 for a press, from
				// the highest index down; mouseReleased does the same with cmd 1.
				for (int k = size-1; k>=0; k--) {
					ps = (PromosShape) vectA.elementAt(k);
					ps.mouse(threadM, cmd,
						evt.getX(), evt.getY());
				}
			}
	   }

	   public void mouseReleased(MouseEvent evt) {
			int cmd = 1;
			PromosShape ps;

			synchronized(vectA) {
				int size = vectA.size();
				for (int k = size-1; k>=0; k--) {
					ps = (PromosShape) vectA.elementAt(k);
					ps.mouse(threadM, cmd,
					evt.getX(), evt.getY());
				}
			}
	   }

	   // KeyListener
	   public void keyPressed(KeyEvent e) {
		   // F11 is handled locally and not sent on: the nearest enclosing Frame moves to 0,0 and
		   // takes a 1000x1000 size.
		   if(e.getKeyCode() == KeyEvent.VK_F11) {
				Component parent = this.getParent();
			   
				while ((parent != null) && !(parent instanceof Frame)) {
					parent = parent.getParent();
				}
				parent.setLocation(0, 0);
				parent.setSize(1000, 1000);
				return;
		   }
			// Key events reach the main thread tagged 0 for pressed, 1 for released and 2 for
			// typed; for keyTyped, AWT reports VK_UNDEFINED as the key code.
			threadM.sendKey(0,
			e.getKeyChar(),
			e.getModifiers(),
			e.getKeyCode());
	   }

	   public void keyReleased(KeyEvent e) {
			threadM.sendKey(1,
			e.getKeyChar(),
			e.getModifiers(),
			e.getKeyCode());
	   }

	   public void keyTyped(KeyEvent e) {
			threadM.sendKey(2,
			e.getKeyChar(),
			e.getModifiers(),
			e.getKeyCode());
	   }

		// FocusListener
		public boolean isFocusable() {
			return true;
		}

		public void focusGained(FocusEvent e){
			if (pDlg!=null)
				pDlg.toFront();
		}

		public void focusLost(FocusEvent e) {
		}
}
