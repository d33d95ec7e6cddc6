/**
 * Model of the alarm history table: the numbered rows with their text.
 */
public class HistTableModel extends AlarmTableModel
{
  public int getColumnCount()
  {
    return 2;
  }
}
