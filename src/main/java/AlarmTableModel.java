/*
 * Table model that backs a Swing JTable with a Vector of AlarmData rows. addAlarm appends rows,
 * and getValueAt maps each of the six columns to one AlarmData getter in the order of columnNames.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AlarmTableModel extends AbstractTableModel
{
  final String[] columnNames =
  {
    "Nr.",     
    "__Alarmtext", 
    "__Status", 
    "__Prio",
    "__DMS-Name",
    "_IStatus"
  };

  final Class[] columnClasses =
  {
    String.class,  //id     
    String.class,  //text 
    String.class,  //status
    String.class,  //priority
    String.class,  //DMSname
    Integer.class  //Istatus
  };

  final Vector data = new Vector();      

  public void addAlarm(AlarmData alm)
  {
    data.addElement(alm);
    // Listeners learn of the new last row before the renumbering; ids then run 1..n, so the third
    // alarm added gets id 3 whatever id it was built with.
    fireTableRowsInserted(data.size()-1, data.size()-1);
    // renumber all rows so that ids stay consecutive
    for(int i=0; i<data.size(); i++)
    {
      AlarmData pa = (AlarmData)data.elementAt(i);
      pa.id = i+1; 
    }

  }

  public int getColumnCount() 
  {
    return columnNames.length;
  }

  public int getRowCount() 
  {
    return data.size();
  }
  
  public String getColumnName(int col) 
  {
    return columnNames[col];
  }
  
   public Class getColumnClass(int c) 
  {
    return columnClasses[c];
  }

  /**
   * Returns the raw numeric status of a row; the header's quit buttons use it to skip rows with
   * status 3.
   */
  public int getIStat(int row)
  {
    AlarmData alm = (AlarmData)data.elementAt(row);
    return alm.GetIStatus();
  }

  public Object getValueAt(int row, int col) 
  {
    AlarmData alm = (AlarmData)data.elementAt(row);
    if(col == 0) return alm.GetId();
    if(col == 1) return alm.GetText();
    if(col == 2) return alm.GetStatus();
    if(col == 3) return alm.GetPrio();    
    if(col == 4) return alm.GetDMS();    
    if(col == 5) return alm.GetIStatus();    
    // Any column index past 5 yields null.
    return null;
  }
}
