import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Base of every screen shape. A shape is a Component so that it can observe images, but it is not
 * added to its container: the container keeps it in its shape list (PromosApplet.vectA or
 * PromosWindow.vectW) at the index of its id and draws it into its back buffer. The base draws
 * nothing and ignores the mouse; with id -1 it is the placeholder the lists are padded with.
 */
public class PromosShape extends Component
{
    public int id = -1;
    // 13 check box, 14 radio button, 16 combo box, 17 edit box: these own a Swing component
    public int idType = 0;
    public int x, y, width, height;
    public Color background;
    // background holds a colour read from the stream
    public boolean bColUsed = false;
    // an earlier shape with this id took the new values, so this one is not put into the list
    public boolean bAlreadySet = false;
    // a button with an action
    public boolean hasInit = false;

    protected PromosApplet applet;
    // the container the shape is shown in
    protected Container applWin;
    // the shape list of that container
    protected Vector vectObj;
    // the back buffer of that container
    protected Graphics dc;
    public PromosRotateCanvas rotCanvas = null;
    // the connection that reads the shape
    public PromosThread proThrd;

    public PromosShape(int ident, PromosApplet app, Container window)
    {
        this(app, window);
        id = ident;
    }

    public PromosShape(PromosApplet app, Container window)
    {
        applet = app;
        applWin = window;
        if (window instanceof PromosWindow)
        {
            vectObj = ((PromosWindow) window).vectW;
            dc = ((PromosWindow) window).dc;
        }
        else if (app != null)
        {
            vectObj = app.vectA;
            dc = app.dc;
        }
    }

    public boolean readShape(DataInputStream is) throws IOException
    {
        return true;
    }

    public void draw(Graphics g)
    {
    }

    public void mouse(PromosThread pt, int subtype, int px, int py)
    {
    }
}
