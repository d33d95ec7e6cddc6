/*
 * Reads alarm records from a binary stream and routes them into the applet's alarm window. History
 * records go to histModel and their title to hdrHist; other records go to almModel and their
 * titles to hdrAct. The fields keep the last parsed values, so a history record carries whatever
 * status, priority and DMS name this object already held.
 */
import java.awt.Color;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class PromosAlarm
{
  protected int id;
  protected PromosApplet applet;

  final static Color colors[] =
  {
     new Color(0x000000),  // black
   
     new Color(0xFF0000),  // red  
     new Color(0x0000FF),  // blue
    
     new Color(0x800000)   // maroon
  };
  protected String status;
  protected int istatus;
  protected String priority;
  protected String text;
  protected String DMSname;
  protected String statMsg;

  public PromosAlarm(PromosApplet app,int ident)
  {
    this.applet = app;
    this.id = ident;
  }

  public PromosAlarm(PromosApplet app, int ident,int time_t,int stat,int pri,String txt)
  {
    this.applet = app;
    this.id = ident;
    this.istatus = stat;
    this.priority = String.valueOf(pri);
    this.text = txt;

  }

  /**
   * Reads one alarm record (status byte, length-prefixed '|' separated text)
   * and adds it to the history table (status 99) or the active alarm table.
   **/
  public void readShape(DataInputStream is) throws IOException
  {
    this.istatus = is.readUnsignedByte();
    // The length prefix is an unsigned 16-bit value, so the text part holds at most 65535 bytes;
    // readFully blocks until every byte arrives or throws EOFException.
    int size = is.readUnsignedShort();
    byte[] buffer = new byte[size];
    is.readFully(buffer);
    // The bytes are decoded with the platform default charset.
    String textIn = new String(buffer);

    // Status 99 marks a history record, whose text holds only the alarm text and the title list.
    if(this.istatus == 99)
    {
        StringTokenizer st = new StringTokenizer(textIn, "|");
        this.text = applet.nextTok(st);
  
        this.statMsg = applet.nextTok(st);
  
        applet.alarmWin.hdrHist.initLabels(this.statMsg);
        // The status is reset to 0 before the row is built, so history rows never show 99.
        this.istatus = 0;
        // The id 1 has no lasting effect because addAlarm renumbers every row.
        applet.alarmWin.histModel.addAlarm(new AlarmData(1, this.text, this.status, this.priority, this.DMSname, this.istatus));
    }
    else
    {    
        StringTokenizer st = new StringTokenizer(textIn, "|");
        this.text = applet.nextTok(st);
    
        this.status = applet.nextTok(st);
    
        this.priority = applet.nextTok(st);
    
        this.DMSname = applet.nextTok(st);
    
        // The rest of the record holds the column titles, separated by '|' as initLabels reads them.
        this.statMsg = st.hasMoreTokens() ? st.nextToken("").substring(1) : "";
    
        applet.alarmWin.hdrAct.initLabels(this.statMsg);
    
        applet.alarmWin.almModel.addAlarm(new AlarmData(1, this.text, this.status, this.priority, this.DMSname, this.istatus));
    }
  }

  public String getStatus()
  {
    return  this.status;
  }

  public String getPriority()
  {
    // For a null priority this returns the string "null" rather than null.
    return String.valueOf(this.priority);
  }

  public String getText()
  {
    return this.text;
  }

  public String getDMSname()
  {
    return this.DMSname;
  }

  public String getMsg()
  {
    return this.statMsg;
  }
}
