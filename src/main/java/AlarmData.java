/*
 * Holds one alarm row as plain values read back through getters; AlarmTableModel keeps these
 * objects and overwrites id as rows are added, so id tracks the row position rather than the value
 * passed to the constructor.
 */
import java.awt.Color;

public class AlarmData
{
  protected int id;
  final static Color colors[] =
  {
     new Color(0x000000),  // black
   
     new Color(0xFF0000),  // red  
     new Color(0x0000FF),  // blue
    
     new Color(0x800000)   // maroon
  };

  protected String status;
  /**
   * Numeric status, kept apart from the status text; AlarmTableModel exposes it through getIStat.
   */
  protected int istatus;
  protected String priority;
  protected String text;
  protected String DMSname;
  protected String statMsg;
  
  public AlarmData(int id, String text, String status, String prio, String DMSname, int istatus)
  {
    this.id = id;
    this.text = text;
    this.status = status;
    this.priority = prio;
    this.DMSname = DMSname;
    this.istatus = istatus;
  }
 
  public int GetId() 
  {
    return this.id;
  }

  public String GetText()
  {
    return this.text;
  }

  public String GetStatus()
  {
    return this.status;
  }

  public String GetPrio()
  {
    return this.priority;
  }

  public String GetDMS()
  {
    return this.DMSname;
  }

  public int GetIStatus()
  {
    return istatus;
  }
}
