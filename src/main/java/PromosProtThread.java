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
        if (type != PromosProt.TYPE_PROTOLIST && type != PromosProt.TYPE_PROTOSEL)
            return false;
        new PromosProt(applet, id, type).readShape(is);
        // the list's scroll range grows on its repaint, also for a line below the view
        (type == PromosProt.TYPE_PROTOLIST ? applet.protWin.ProtPanelProt : applet.protWin.ProtPanelSel).repaint();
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
