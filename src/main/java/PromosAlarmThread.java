import java.io.IOException;
import java.net.Socket;

/**
 * Connection of the alarm window. It reads the alarm records (TYPE_ALARM frames) into the window's
 * tables and sends the window's answers to the server.
 */
public class PromosAlarmThread extends PromosThread
{
  public PromosAlarmWindow alarmWinT;

  public PromosAlarmThread(PromosApplet app, Socket sock, String req, PromosWindow win)
  {
    super(app, sock, req, win, win, app.parentAid);
  }

  protected boolean processFrame(int type, int id) throws IOException
  {
    if (type != TYPE_ALARM)
      return false;
    new PromosAlarm(applet, id).readShape(is);
    return true;
  }

  /**
   * code 0: window closed, 1: acknowledge (or load the screen of) the alarm, 2: load the screen
   * of dmsName; followed by the window's position and size.
   */
  public void sendAlmResponce(int code, int id, String dmsName, int x, int y, int width, int height)
  {
    sendHdrString(8, dmsName, TYPE_EVE_ALMRESP, code, id, false);
    try {
      os.writeShort(x);
      os.writeShort(y);
      os.writeShort(width);
      os.writeShort(height);
      os.flush();
    } catch (IOException e) { e.printStackTrace(); }
  }

  // P1-P5, All and Filter Clear of table 1 (current) or 2 (history)
  public void sendAlmRespPrio(int event, int table)
  {
    sendLenTypSubtypId(6, TYPE_EVE_ALMPRIO, event, table, true);
  }

  // Filter Set of table 1 (current) or 2 (history)
  public void sendAlmRespFil(int code, int table)
  {
    sendLenTypSubtypId(6, TYPE_EVE_ALMFILT, code, table, true);
  }

  public void sendKeyA(int subtype, char ch, int modifiers, int keycode)
  {
    sendKey(subtype, ch, modifiers, keycode);
  }

  public void sendCloseThreadA() throws IOException
  {
    sendCloseThread();
  }
}
