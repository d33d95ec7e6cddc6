import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Actions of the alarm window's popup menu: "Quit" acknowledges the selected alarms as Q does,
 * "Alle Alarme quitieren" all alarms as QAll does, "Bild laden" asks the server for the screen of
 * the selected alarm's DMS name.
 */
public class ActionAdapter implements ActionListener
{
  public final int T_ALMW_EV_LOAD = 2;

  protected PromosAlarmWindow windowA;

  public ActionAdapter(PromosAlarmWindow win)
  {
    windowA = win;
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    PromosAlarmWinHeader hdr = windowA.hdrAct;
    if (cmd.equals("Quit"))
    {
      hdr.actionPerformed(new ActionEvent(hdr.buttonQ, ActionEvent.ACTION_PERFORMED, cmd));
    }
    else if (cmd.equals("Alle Alarme quitieren"))
    {
      hdr.actionPerformed(new ActionEvent(hdr.buttonQA, ActionEvent.ACTION_PERFORMED, cmd));
    }
    else if (cmd.equals("Bild laden"))
    {
      int row = windowA.AlmJTableAct.getSelectedRow();
      if (row >= 0)
      {
        String dmsname = (String) windowA.almModel.getValueAt(row, 4);
        windowA.threadAl.sendAlmResponce(T_ALMW_EV_LOAD, windowA.id, dmsname, windowA.x, windowA.y, windowA.width, windowA.height);
      }
    }
  }
}
