import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

/**
* PromosThread: main class for the Applet-Thread that connects to the PROMOS server and read the bytes
*/
public class PromosThread extends Thread {
	/**
	* Name of the small HTM file: used to display red BOX in case of alarm on the Admin PC or Terminal
	*/
	public final String AlarmHTM  =  "ProAlarm.htm";
	/**
	 * Frame name that receives AlarmHTM when a TYPE_ALARMWIN frame arrives.
	 */
	public final String frameAlarmName = "ProFrm1";
	    
	/**
	* members for identifying the kind of shape or action
	*/ 
	public static final int  TYPE_WINDOW    = 0;    //0000 0000  a WINDOW  with tooltype and resize flag
	public static final int  TYPE_LINE      = 1;    //0000 0001  used to draw a LINE  
	public static final int  TYPE_RECTANGLE = 2;    //0000 0010  used to draw a RECTANGLE  
	public static final int  TYPE_ROUNDRECT = 3;    //0000 0011  used to draw a ROUNDED RECTANGLE  
	public static final int  TYPE_OVAL      = 4;    //0000 0100  used to draw a OVAL  
	public static final int  TYPE_POLYGON   = 5;    //0000 0101  used to draw a POLYGON  
 	public static final int  TYPE_TEXT      = 6;    //0000 0110  used to draw a free text    
	public static final int  TYPE_BUTTON    = 7;    //0000 0111  used to draw a BUTTON   
	public static final int  TYPE_IMAGE     = 8;    //0000 1000  used to draw a IMAGE   
	public static final int  TYPE_TOOLS  	     = 0xa;    // Type 0: tools  0000 1010
	public static final int  TYPE_DOCUMENT     = 0xb;    // Type 0: open  Document  0000 1011
	public static final int  TYPE_WINPARM      = 0xc;    // Type 0: new win parms  0000 1100
	public static final int  TYPE_CHKBOX  	     = 0xd;    // Type 0: check box  0000 1101
	public static final int  TYPE_RBUTTON      = 0xe;    // Type 0: radio button  0000 1110
	public static final int  TYPE_LINK         = 0xf;    // Type 0: link  0000 1111
	public static final int  TYPE_COMBOBOX     = 0x10;    // Type 0: combobox  0001 0000
	public static final int  TYPE_EDITBOX      = 0x11;    // Type 0: edit box  0001 0001

	/**
	 * Values from 0x20 up are commands rather than shapes placed in the window.
	 */
	public static final int  TYPE_ALARMWIN  = 0x20;   // cmd: show ALARMWIN with ProAlarm.htm  0010 0000	    
	public static final int  TYPE_ALARM     = 0x23;   // alarm record on the alarm window's connection  0010 0011
	public static final int  TYPE_CLEARALL  = 0x80;   // cmd: clear all   1000 0000	    
	public static final int  TYPE_DELETE    = 0x81;   // cmd: delete shape by ID 1000 0001	    
	public static final int  TYPE_GETVALUE  = 0x83;   // cmd: read value  1000 0011
	public static final int  TYPE_BACKGRND  = 0x84;   // cmd: set backgraund 
	public static final int  TYPE_CLOSEPROG = 0x85;   // cmd: close program
	public static final int  TYPE_NETCHECK  = 0x86;   // cmd: check client network connection
	public static final int  TYPE_TOOMANYUSER  = 0x87;   // cmd: too many users
			
	/**
	* Evnt chk type codes:
	*/
	public static final int  TYPE_EVE_MOUSE        =  1; 
	public static final int  TYPE_EVE_KEY          =  2; 
	public static final int  TYPE_EVE_LOGIN        =  3;
	public static final int  TYPE_EVE_NETCHK       =  4;
	public static final int  TYPE_EVE_CLOSE        =  5;
	public static final int  TYPE_EVE_START        =  6;
	public static final int  TYPE_EVE_WERTINP      =  7;
	public static final int  TYPE_EVE_TIMEWIN      =  8;
	public static final int  TYPE_EVE_ALMRESP      =  9;   // alarm window: acknowledge, load screen, closed
	public static final int  TYPE_EVE_ALMPRIO      =  10;  // alarm window: P1-P5, All, Filter Clear
	public static final int  TYPE_EVE_CHGPWDLG     =  11;
	public static final int  TYPE_EVE_LOGINCHG     =  12;
	public static final int  TYPE_EVE_ALMFILT      =  13;  // alarm window: Filter Set
	public static final int  TYPE_EVE_RESPSETFILT  =  14;
	public static final int  TYPE_EVE_EDITBOX      =  15;
	public static final int  TYPE_EVE_COMBOBOX     =  16;
	    
	/**
	* members for thread working objects
	*/ 
	// Socket to connect to server
	protected Socket socket;	    
	// Applet owning this thread
	protected PromosApplet applet;
	// Window: where to display the shape
	protected Container windowW;
	// Frame for Alarmwindow (if necessary) 
	protected Component frameT;                                          
	// name of application, that should be connected to from server
	protected String request;    
	// local instance of the parent thread ID
	protected int parentProThread; 
	// the number of the new window which will be created	
	protected int nWinCnt;
	// window where all shapes are displayed as member
	protected PromosWindowInterface window;
	// Input- and Output-stream to communicate with server 
	protected DataInputStream is;
	protected DataOutputStream os;
	/**
	 * Client id taken from the current frame header, or -1. It is echoed back in every reply
	 * header when versionPweb >= 14.
	 */
	int clid;
	
	// Constructor 
    public PromosThread(PromosApplet app, Socket sock, String req, Container comp, Component frame, int parentProThrd) {
        applet = app;
	socket = sock;
	request = req;
	windowW = comp;
	// The container must implement PromosWindowInterface, or this cast throws.
	window = (PromosWindowInterface)comp;
	frameT = frame;              
	parentProThread = parentProThrd;
    }

    // Helper to process the Shapes
    protected void processShape(PromosShape ps) throws java.io.IOException
    {
    	// The thread reference is set before readShape so the shape can reach it while reading.
    	ps.proThrd = this;
	if (!ps.readShape(is)) return;
	// A shape flagged bAlreadySet is not added to the window list a second time.
	if (!ps.bAlreadySet) window.updateList(ps);
    }

    /**
	* run: 
	* 1.) read the header information from server with 5 or 7 bytes, depending on versionPweb
	* 2.) evaluate whether first shape or new set of shapes, in last case start at 3. 
	* 3.) now read the single bytes in a small routine to evaluate the shape
	* 4.) collect Byte information based on framesize to come back to 1.  
	*/
	public void run() { 
    	try {
            is = new DataInputStream(socket.getInputStream());
            os = new DataOutputStream(socket.getOutputStream());
 
	    // Send request <applName><Thread-Id> for first socket connection: either used program name or null in case of named thread
	    int dmsid = applet.dmsid;
	    // Child threads (parentProThread != 0) always send dmsid 0.
	    if (parentProThread != 0) dmsid = 0;
	     
	    // For example, request "app", parent 0 and dmsid 7 give "GET /PROMOS/app#0;7 HTTP/"
	    // followed by versionApp and a blank line.
	    String s =  "GET /PROMOS/" + request + "#" + parentProThread  + ";"  + dmsid + " HTTP/" + applet.versionApp + "\r\n\r\n";
            os.write(s.getBytes());
	    os.flush();    
	  
	    System.out.println(s);
	    
	    // Evaluate first message, informing about Win, this is Windows-Title
	    boolean firstInfoLine = true;
	    
            while (true) {
	    	// Read next shape from Promos server
	    	int len    = 0;
	    	int id     = 0;
	    	int type   = 0;

	    	// Each frame header is len(2), id(2), type(1), plus clid(2) from versionPweb 14 on: 5
	    	// or 7 bytes.
	    	len    = is.readUnsignedShort();
            	id     = is.readUnsignedShort();
            	type   = is.readUnsignedByte();
            	clid = -1;
            	if (applet.versionPweb >= 14)
       		       clid = is.readUnsignedShort();
            		
            	int size;
       	    	byte[] buffer;  
            	switch (type) {
            	   case TYPE_CLEARALL:  // clear all from current Win  
			window.clearAll(); 
		   	break;
		    case TYPE_DELETE:  // delete shape from current Win
			window.removeShape(id);
		    	break;
   		    case TYPE_CLOSEPROG:  // No action in the applet
      			break;
      		    case TYPE_NETCHECK: // Send empty reply indicating application is alive
      			sendNetCheckResponce();
                    	break;
                    case TYPE_TOOMANYUSER:  // Encore nicht implemented
		       	System.out.println("=>Too many users");
		    	break;
      		    case TYPE_WINDOW:     
           	    	// Only the very first frame of the connection is taken as the init window. The
           	    	// flag is cleared after any frame, so every later TYPE_WINDOW starts a
           	    	// PromosWindow.
           	    	if (firstInfoLine) {
			    int x        		    = is.readShort(); 
			    int y 			    = is.readShort();
			    // The stream carries right and bottom edges. For example, x 10 and right 110 give
			    // width 100.
			    int width    		    = is.readUnsignedShort() - x;
			    int height        		    = is.readUnsignedShort() - y;
			    Color bcolor        	    = new Color(is.readInt()); 
			    window.setBackground(bcolor); 
			    int attribute    	    = is.readUnsignedByte();
			    // Both attribute bytes must be read to keep the stream aligned, and only the
			    // second is kept.
			    attribute    	    = is.readUnsignedByte();
			    
                   	    // Read Window text (used for Title of Applet and WinBox) and Application size
                   	    size = is.readUnsignedByte();
                   	    buffer = new byte[size];
                   	    is.readFully(buffer); 
                   	    String title = new String(buffer);
                   	    if (!applet.bMainTitleIn) {
                           	applet.mainTitle=title;
                           	applet.bMainTitleIn=true;  
                  	    }
                   
                   	    System.out.println("\n--->New INIT Win id = " + id + " type = " + type + " bcol = " + bcolor);
                   
                   	    // Read version of application data
                   	    size = is.readUnsignedByte();
                   	    byte[] buffer2 = new byte[size];
                   	    is.readFully(buffer2);
			    String vers = new String( buffer2);
                   	    System.out.println("               Title  = [" + title + "] version = [" + vers + "]");
                   
                   	    // Singal end of first info received: Evaluate it in window-object for setting up applet 
                   	    parentProThread = id;
                   	    window.initAppletWin(width, height, bcolor, title, vers);
                                      
            	    } else { 
               		System.out.println("\n--->New Win id=" + id + " type=" + type + ", parentP.Thrd=" + parentProThread);
                   	// Start new WINTHREAD
                   	new PromosWindow(applet, is, id, parentProThread, this);
            	    }
            	    break;
            	    
		    // alle anderen Types, die als Element im aktuellen Fenster dargestellt werden
            	    case TYPE_LINE:         
			processShape(new PromosLine(id, applet, windowW));
			break;    	
		    case TYPE_RECTANGLE:     
			processShape(new PromosRectangle(id, applet, windowW)); 
			break;
		    case TYPE_ROUNDRECT:
			processShape(new PromosRoundedRectangle(id, applet, windowW));
			break;
		    case TYPE_OVAL:
			processShape(new PromosOval(id, applet, windowW));
			break;
      		    case TYPE_POLYGON:
			processShape(new PromosPolygon(id, applet, windowW));
			break;
 		    case TYPE_TEXT:   
			processShape(new PromosText(id, applet, windowW));           		
			break;
		    case TYPE_BUTTON:   
			processShape(new PromosButton(id, applet, windowW));           		
			break;
            	    case TYPE_RBUTTON:  
			processShape(new PromosRadio(id, applet, windowW));           		
			break;
            	    case TYPE_CHKBOX: 
			processShape(new PromosChkbox(id, applet, windowW)); 
			break;
            	    case TYPE_EDITBOX: 
			processShape(new PromosEditbox(id, applet, windowW)); 
			break;
            	    case TYPE_COMBOBOX: 
			processShape(new PromosCombobox(id, applet, windowW)); 
			break;
                    case TYPE_IMAGE:      
                        // Need to create new object of imagecanvas first
            		PromosImgCanvas pi = new PromosImgCanvas(id, is, applet, windowW);
            		window.updateList(pi);
            		break;
            	    case TYPE_BACKGRND: // Background set command: the color is passed in the id field
            		// This frame has no body, so the id field itself is the RGB value passed to
            		// Color(int).
            		window.setBackground(new Color(id));
            		break;
            	    case TYPE_TOOLS:
            		processTools();
            		break;
            	    case TYPE_ALARMWIN:
        		// The size byte, priority and text are read only to consume the frame. The same
        		// fixed document is always shown.
        		size   		 = is.readUnsignedByte();
        		int priority     = is.readUnsignedShort();
        		size   		 = is.readUnsignedShort();
    			buffer = new byte[size];
    			is.readFully(buffer);
    			// Show Alarm HTML document in small window  
    			ShowDoc(frameAlarmName, AlarmHTM); 
                      break;
		    case TYPE_DOCUMENT:
		    case TYPE_LINK:
	 		// Read filename and framename
			size    = is.readUnsignedByte();   
            		buffer  = new byte[size];
            		is.readFully(buffer);
            		String filename = new String(buffer);
       	    		size    = is.readUnsignedByte();   
            		buffer  = new byte[size];
            		is.readFully(buffer);  
            		String framename = new String(buffer);
    	    		if (type == TYPE_DOCUMENT)
            		    ShowDoc(framename, filename);
            		else ShowLink(framename, filename);
	    		break;
	    	    case TYPE_WINPARM: // New screen in the same window: read and set the background color
            		Color bcol = new Color(is.readInt());
            		window.setBackground(bcol);  
            		System.out.println("\n--->New Screen, same Win: clear bckcolor = " + bcol);
			break;
	    	    default:
		    	// Frames of this connection's own kinds (alarm or protocol records)
		    	if (processFrame(type, id)) break;
		    	// Skip the rest of this frame
                    	System.out.println("default no type=" + type + ":: len=" + len + " id=" + id + " type=" + type + " NO clid" );
                    	// Unknown types are skipped by discarding len - 3 bytes so the next header
                    	// can be read.
                    	readOut(len);
	    }
	    firstInfoLine=false;
	    
       } // end of while...	    
      } catch(Exception e) {
            // Any exception, including end of stream, leaves the loop and tears down both the
            // window and the connection.
            e.printStackTrace();
	    window.cleanup(); 
	    cleanThread();
      }
    }

    // Reads a frame of a type that only this kind of connection knows; false for an unknown type
    protected boolean processFrame(int type, int id) throws IOException {
    	return false;
    }

    public void readOut(int len) {
    	try {
             // For example, len 10 discards 7 bytes; any len of 3 or less discards nothing.
             len -= 3;
	     while ( len > 0 && is.read() != -1) len--;
	} catch (Exception e) { }
    }  
    
    /**
    * cleanThread: close streams and sockets for reading information from server
    */
    public void cleanThread() { 
    	try {
            is.close();
            os.close();
	    // Streams are closed first, with short pauses, before the socket itself.
	    sleep(100);
	    socket.close();
	    sleep(100);
	} catch (Exception  e) { }
    }

    // *****************************************************
    // Standard send information back to server
    // 1.)   start with Surface event information back to server: 3 values + clid: [0,len1]  [1,len2] event-CLASS   [2,evtype] subclass
    // 2.) Depending on kind of event continue with media information
    // *****************************************************
    
    public void sendShort2Bytes(int len, int typ, int subtyp) { 
        try {
            os.writeShort(len);
            os.writeByte(typ);
            os.writeByte(subtyp);
        } catch (IOException  e) { e.printStackTrace(); }
    }
    
    public void sendLenTypSubtypId(int len, int typ, int subtyp, int id, boolean bflush) { 
        sendShort2Bytes(len, typ, subtyp);
	try {
            // The id and, from versionPweb 14 on, clid follow, giving 6 or 8 header bytes. Callers
            // pass the same len either way.
            os.writeShort(id);
            if (applet.versionPweb >= 14)
            	os.writeShort(clid);
            if (bflush)
                os.flush(); 
	} catch (IOException  e) { e.printStackTrace(); }
    }
    
    // send short info at APPLAL end: no connection any more
    public void sendCloseThread() throws IOException {
    	sendLenTypSubtypId(6, TYPE_EVE_CLOSE, 0, 0, true);
    }
  
    /**
    * ShowLink: Show Url in framexy, without regarding pathname.
    */
    protected void ShowLink(String frameNam, String NameHTM) {
    	try {  
       		System.out.println("ShowLink before URL NameHTM = " + NameHTM + ", frame=" + frameNam);
    		// NameHTM must be a complete URL here; a malformed one is caught as an IOException and
    		// nothing is shown.
    		URL url = new URL(NameHTM); 
       		System.out.println("ShowLink nach URL url = " + url + ", frame=" + frameNam);
            	AppletContext appCont = applet.getAppletContext();
       		System.out.println("ShowLink before url = " + url + ", frame=" + frameNam);
            	appCont.showDocument(url, frameNam);   
       		System.out.println("ShowLink after url = " + url + ", frame=" + frameNam);
       		    
    	} catch (IOException e) { e.printStackTrace(); }
    }
 
    /**
    * ShowDoc: Show a document of the application directory in framexy.
    */    
    protected void ShowDoc(String frameNam, String NameHTM)
    {
    	try {
            // Remove  <...>/lib/ from codebase path and write the htm in application directory
            String s = applet.getCodeBase().toString();
            // Cuts ".../app/lib/" back to ".../app/". A codebase without "lib/", or with it at
            // index 0 or 1, is used unchanged.
            int n = s.lastIndexOf("lib/"); 
            if (n > 1) s = s.substring(0, n);
            // Add a changing parameter to force the browser to newly read the htm 
            URL url = new URL(s + NameHTM + "?rand=" + System.currentTimeMillis());  
            AppletContext appCont = applet.getAppletContext();
            appCont.showDocument(url, frameNam);  
       	    System.out.println("ShowDocument url = " + url + ", frame=" + frameNam);
        } catch (IOException e) { e.printStackTrace(); } 
    }

    // *****************************************************
    // Network check request from server was received
    // ==> Send back the request to indicate that applet is still working
    // *****************************************************
    protected void sendNetCheckResponce() throws IOException {
       // The reply has no body.
       sendLenTypSubtypId(6, TYPE_EVE_NETCHK, 0, 0, true);
    }

    // GENERAL STRING SUB FUNCTIONS: DLG, USER-ID, PASSW, FIELD TYPE
    // ********************************************************************************
    protected void sendString(String s) { 
    try {
    	 // Writes one length byte, then the low 8 bits of each char. A length over 255 wraps in
    	 // the length byte.
    	 os.writeByte((byte)s.length()); 
  	 for (int i = 0; i < s.length(); i++)  os.writeByte((byte)s.charAt(i));  
    } catch (IOException e) { e.printStackTrace(); } 
    }

    // send chgdlg info back to server as answer to request
    protected void sendChgDlg(int id) {
     	sendLenTypSubtypId(6, TYPE_EVE_CHGPWDLG, 0, id, true);
    }

    // Send login info back to server as answer to request
    protected void sendLogin(String user, String passw, int id, byte AlarmAppletOwner) {
    	// The 2 covers the password's length byte and the owner byte. For example, user "ab" and
    	// password "xyz" give a header length of 5 + 6 + 1 + 2 = 14.
    	sendHdrString(2 + passw.length(), user, TYPE_EVE_LOGIN, 0, id, false);
    	sendString(passw);
    	try {
    	    os.writeByte(AlarmAppletOwner);
            os.flush(); 
        }  catch (IOException e) { e.printStackTrace(); }
    }
    
    // Send pw change info back to server as answer to request
    protected void sendLoginChg(String user, String passw, String newpw, int id, byte AlarmAppletOwner) {
    	// The 3 covers two length bytes and the owner byte.
    	sendHdrString(3 + passw.length() + newpw.length(), user, TYPE_EVE_LOGINCHG, 0, id, false);
    	sendString(passw);
    	sendString(newpw);
    	try {
    	    os.writeByte(AlarmAppletOwner);
            os.flush(); 
        } catch (IOException e) { e.printStackTrace(); } 
    }

     // Send common input value EINGABE back to server
     // HEADER: totlen, type, subtype, id and clid
     // followed by the string with a length byte in front
     protected void sendHdrString(int totLen, String eingabe, int type, int subtype, int id, boolean bflush) {  
	// Adds the 6-byte header and the string with its length byte. For example, "42" with totLen 0
	// gives 9.
	int nlen = totLen + 6 + 1 + eingabe.length();
        // The header is never flushed here, so the string and any caller data go out together.
        sendLenTypSubtypId(nlen, type, subtype, id, false);
        try {
    	    os.writeByte((byte)eingabe.length());
  	    for (int i = 0; i < eingabe.length(); i++)  os.writeByte((byte)eingabe.charAt(i)); 
  	    if (bflush)
     	        os.flush();
        } catch (IOException e) { e.printStackTrace(); }
     }
     
     // Send new value back to server for Wertinput for draw program
     protected void sendWertInp(String eingabe, int subtype, int id) 
     {  sendHdrString(0, eingabe, TYPE_EVE_WERTINP, subtype, id, true);  }
   
     // Send new value back to server for Setfilter
     protected void sendSetFilterInp(String eingabe, int subtype, int id) 
     {  sendHdrString(0, eingabe, TYPE_EVE_RESPSETFILT, subtype, id, true);  }
	
     // Send new value back to server for Timewindow
     protected void sendTimeWinInp(String eingabe, int subtype, int id) 
     {  sendHdrString(0, eingabe, TYPE_EVE_TIMEWIN, subtype, id, true);  }
     
     // Send new value back to server for startTime movement
     protected void sendStartTime(String eingabe, int subtype, int id) 
     {  sendHdrString(0, eingabe, TYPE_EVE_START, subtype, id, true);  }
      
     // Send new value back to server for Editbox
     protected void sendEditbox(String eingabe, int subtype, int id) 
     {  sendHdrString(0, eingabe, TYPE_EVE_EDITBOX, subtype, id, true);  }
	
     // Combobox has either ID of choice or "=xxx" string
     protected void sendCombobox(String eingabe, int subtype, int id) 
     {  sendHdrString(0, eingabe, TYPE_EVE_COMBOBOX, subtype, id, true);  }

     // ==================================
	// TOOLS PROCESSING, only BEEP SO FAR
     protected void oneBeep()
     {
	  Toolkit.getDefaultToolkit().beep();
     }

    // Tools command: 3 = beep
    protected void processTools()  throws IOException
    {
    	int cmd = is.readUnsignedByte();
    	// The command byte is always consumed; every value except 3 is ignored.
    	if (cmd == 3) oneBeep();  
    }

    // *************************************************
    // **** Standard event sending routines
    // *************************************************	
	
   /**
   * Two parameters for sendMouse:
   * id: ID of the clicked shape
   * subtype: kind of mouse event
   */
    public boolean sendMouse(int id, int subtype) 
    {
   	// No User input, Beep and end sending back
	if (applet.noUserInput) {
		oneBeep();
   		return false;
	}
	
	// The mouse header length field is 3, unlike the 6 used by other short replies.
	sendLenTypSubtypId(3, TYPE_EVE_MOUSE, subtype, id, true);
	
	return true;
    }

    // KEY-Event: sends the character, the modifiers
    // and the "raw" keycode as integer
    public void sendKey(int subtype, char ch, int modifiers, int keycode) 
    {
   	// No User input, Beep and end sending back
   	if (applet.noUserInput) { 
		oneBeep();
  	        return;
   	} 
   	
	   	// Bytes are 4 of header, char 2, clid 2, and two ints of 4 each, totalling 14 with clid.
	   	// No shape id is sent for keys.
	   	sendShort2Bytes(14, TYPE_EVE_KEY, subtype);
           	try {	
		    os.writeChar(ch);
                    if (applet.versionPweb >= 14)
                	os.writeShort(clid);
                    os.writeInt(modifiers);
                    os.writeInt(keycode);
		    os.flush(); 
             	} catch (IOException e) { e.printStackTrace(); }
    }
}
