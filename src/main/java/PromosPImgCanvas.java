/*
 * A stand-alone AWT component that shows one picture without rotation. It keeps its own id and
 * rectangle and loads the image through a MediaTracker that blocks until loading ends. The image
 * is drawn scaled into that rectangle. The stream constructor reads corner coordinates and a path
 * relative to the applet's document base, and this shape reports clicks through a
 * PromosProtThread. The file-name and URL constructors size the shape from the image and ignore
 * clicks. A failed load is drawn as a red box with a cross and logged once.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

// ===============================================================
//     PromosPImgCanvas
// ===============================================================
public class PromosPImgCanvas extends Component
{
    protected PromosApplet applet;
    protected ImageObserver observer;
    /**
     * Shape data lives here because the class extends Component directly; the values come from the
     * stream or from InitImg.
     */
    protected int id, x, y, width, height;

    double angle = 0.0;
    double radiansPerDegree = 0.01745329251994329577;

    public Image imageOffscr = null;

    public static final int ORIGINAL = 1;
    public static final int CENTER = 2;
    public static final int FULL = 3;

    private MediaTracker tracker = null;
    public Image image = null;
    /**
     * Set when reading or loading fails, so paint draws the error box.
     */
    private boolean bImageErr = false;
    private int alignment = CENTER;
    /**
     * Clicks are reported only for pictures read from a stream.
     */
    private boolean bTrackMouse = true;
    // Fehlermeldung beim Zeichnen nur einmal ausgeben
    private boolean bDbgDisplErr = true;

    // ===============================================================
    //     InitImg
    // ===============================================================
    public void InitImg(int _alignment, PromosApplet app)
    {
        observer = app;
        applet = app;
        // The size is read after trackImage has waited. The picture is then centred and clamped to
        // 0: a 300-wide component and a 100-wide image give x = 100.
        width = image.getWidth(this);
        height = image.getHeight(this);
        x = Math.max((getSize().width - image.getWidth(this)) / 2, 0);
        y = Math.max((getSize().height - image.getHeight(this)) / 2, 0);
        alignment = _alignment;
        bTrackMouse = false;
    }
    // ===============================================================
    //     PromosPImgCanvas
    // ===============================================================
    public PromosPImgCanvas(String imageName, int _alignment, PromosApplet app)
    {
        // Loading completes before InitImg measures the image.
        trackImage(getToolkit().getImage(imageName));
        InitImg(_alignment, app);
    }

    // ===============================================================
    //     PromosPImgCanvas
    // ===============================================================
    public PromosPImgCanvas(URL imageURL, int _alignment, PromosApplet app)
    {
        trackImage(getToolkit().getImage(imageURL));
        InitImg(_alignment, app);
    }

    // ===============================================================
    //     PromosPImgCanvas
    // ===============================================================
    public PromosPImgCanvas(int ident, DataInputStream is, PromosApplet app)
    {
        // This id is what mouse sends back to the thread.
        id = ident;
        observer = app;
        applet = app;
        try
        {
            readImage(is);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            bImageErr = true; // no picture: paint draws the error image
        }
        // Pictures read from a stream report clicks.
        bTrackMouse = true;
    }

    // ===============================================================
    //     readImage
    // ===============================================================
    public void readImage(DataInputStream is) throws IOException
    {
        // x and y are signed, and right and bottom are unsigned; subtracting gives the size, so y
        // = 20 and bottom = 70 give height = 50.
        x = is.readShort();

        y = is.readShort();

        width = is.readUnsignedShort();
        width -= x;
    	
    	height = is.readUnsignedShort();
    	height -= y;
        
        // The value is read only to keep the stream aligned; this class draws the picture
        // unrotated.
        is.readUnsignedShort(); // rotation

        // One unsigned byte gives the path length, up to 255 bytes.
        int size = is.readUnsignedByte();
        byte[] buf = new byte[size];
        int cnt = size;
        is.readFully(buf);
        String path = new String(buf);
        if (size != cnt)
            System.out.println("==> ERR icon: " + path + "   Size: " + size);

        // The path is resolved against the document base, and trackImage waits for the image.
        image = applet.getImage(applet.getDocumentBase(), path);
        trackImage(image);
    }

    // ===============================================================
    //     trackImage
    // ===============================================================
    private void trackImage(Image _image)
    {
        image = _image;

        // waitForAll blocks until the single tracked image has loaded or failed; an interrupt is
        // logged and the wait ends.
        tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try
        {
            tracker.waitForAll();
        }
        catch (InterruptedException ie)
        {
            System.err.println("Image loading interrupted: " + ie);
        }

        if (_image == null)
            bImageErr = true;
    }

    // ===============================================================
    //     paint
    // ===============================================================
    public void paint(Graphics g)
    {
        // statusAll(true) starts any pending load, and a set ERRORED bit switches to the error
        // box.
        if (!bImageErr && (tracker.statusAll(true) & MediaTracker.ERRORED) == 0)
        {
            g.drawImage(image, x, y, width, height, observer);
        }
        else
        {
            if (bDbgDisplErr)
            {
                System.out.println("==> ERR image paint: " + image);
                bDbgDisplErr = false;
            }
            // Fehlerbild: rotes Rechteck mit Kreuz
            g.setColor(Color.red);
            g.fillRect(x, y, width, height);
            g.setColor(Color.black);
            g.drawLine(x, y, x + width, y + height);
            g.drawLine(x + width, y, x, y + height);
        }
    }

    // ===============================================================
    //     draw
    // ===============================================================
    public void draw(Graphics g)
    {
        paint(g);
    }

    // ===============================================================
    //     mouse
    // ===============================================================
    public void mouse(PromosProtThread pt, int subtype, int px, int py)
    {
        // A click inside the rectangle, edges included, is sent through sendMouseA with this id.
        if (bTrackMouse && px >= x && px <= x + width && py >= y && py <= y + height)
            pt.sendMouseA(id, subtype);
    }

    public Dimension getPreferredSize()
    {
        // Layout uses the picture's size.
        return new Dimension(width, height);
    }

}
