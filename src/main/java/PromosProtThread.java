import java.io.IOException;
import java.net.Socket;

/**
 * Connection of the protocol window. It reads the protocol and selection records into the
 * window's lists and sends the window's answers to the server.
 */
public class PromosProtThread extends PromosThread
{
    public PromosProtWindow protWinT;

    public PromosProtThread(PromosApplet app, Socket sock, String req, PromosWindow win)
    {
        super(app, sock, req, win, win, app.parentPid);
    }

    protected boolean processFrame(int type, int id) throws IOException
    {
        // PromosProt.TYPE_PROTOLIST and TYPE_PROTOSEL
        if (type != 36 && type != 37)
            return false;
        new PromosProt(applet, id, type).readShape(is);
        // the list's scroll range grows on its repaint, also for a line below the view
        (type == 36 ? applet.protWin.ProtPanelProt : applet.protWin.ProtPanelSel).repaint();
        return true;
    }

    public void sendCloseThreadA() throws IOException
    {
        sendCloseThread();
    }

    public boolean sendMouseA(int id, int subtype)
    {
        return sendMouse(id, subtype);
    }
}
