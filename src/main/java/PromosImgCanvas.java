/*
 * Shows a picture shape whose image is loaded and waited for with a MediaTracker. The image comes
 * either from a file name or URL, sized by InitImg with clicks ignored, or from a stream record. A
 * stream record gives corner coordinates, a rotation and a path relative to the applet's document
 * base, and that shape reports clicks. For a rotation above zero, readImage draws the picture
 * off-screen, turns it with a PromosRotate filter and hands it to a PromosRotateCanvas, to which
 * paint delegates. paint draws a red box with a cross when loading failed, and mouse reports
 * clicks inside the shape to the thread.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;

// ===============================================================
//     PromosImgCanvas
// ===============================================================
public class PromosImgCanvas extends PromosShape
{
    protected PromosApplet applet;
    protected ImageObserver observer;
    /**
     * Rotation in degrees as read from the stream; 0 means none.
     */
    protected int rotation;

    /**
     * Rotation in radians once readImage has converted it; stays 0 when no rotation was given.
     */
    double angle = 0.0;
    /**
     * Degrees-to-radians factor, pi / 180.
     */
    double radiansPerDegree = 0.01745329251994329577;

    public Image imageOffscr = null;

    /**
     * Alignment codes accepted by InitImg and kept in alignment.
     */
    public static final int ORIGINAL = 1;
    public static final int CENTER = 2;
    public static final int FULL = 3;

    private MediaTracker tracker = null;
    public Image image = null;
    private String gsImageName;
    private int alignment = CENTER;
    /**
     * Only shapes read from a stream report clicks; InitImg switches this off.
     */
    private boolean bTrackMouse = true;
    // Fehlermeldung beim Zeichnen nur einmal ausgeben
    private boolean bDbgDisplErr = true;
    /**
     * Set when the stream record or the image could not be loaded, so paint draws the error box.
     */
    private boolean bImageErr = false;

    // ===============================================================
    //     InitImg
    // ===============================================================
    public void InitImg(int _alignment, PromosApplet app)
    {
        observer = app;
        applet = app;
        // trackImage has already waited for the image, so its size can be read here.
        width = image.getWidth(this);
        height = image.getHeight(this);
        // Centres the image in the component, clamped to 0. A 200-pixel-wide component with an
        // 80-pixel image gives x = 60; a narrower component gives 0.
        x = Math.max((getSize().width - image.getWidth(this)) / 2, 0);
        y = Math.max((getSize().height - image.getHeight(this)) / 2, 0);
        alignment = _alignment;
        bTrackMouse = false;
    }
    // ===============================================================
    //     PromosImgCanvas
    // ===============================================================
    public PromosImgCanvas(String imageName, int _alignment, PromosApplet app)
    {
    	super(app, app);
        // The image is loaded fully before InitImg reads its size.
        trackImage(getToolkit().getImage(imageName), imageName);
        InitImg(_alignment, app);
    }

    // ===============================================================
    //     PromosImgCanvas
    // ===============================================================
    public PromosImgCanvas(URL imageURL, int _alignment, PromosApplet app)
    {
    	super(app, app);
        // The URL's path serves as the name in error messages.
        trackImage(getToolkit().getImage(imageURL), imageURL.getPath());
        InitImg(_alignment, app);
    }

    // ===============================================================
    //     PromosImgCanvas
    // ===============================================================
    public PromosImgCanvas(int ident, DataInputStream is, PromosApplet app, Container window)
    {
        super(ident, app, window);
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
        // Shapes read from a stream report clicks through mouse.
        bTrackMouse = true;
    }

    // ===============================================================
    //     readImage
    // ===============================================================
    public void readImage(DataInputStream is) throws IOException
    {
    	// Left and top are signed shorts, while right and bottom are unsigned and are turned into
    	// a size: x = 10 and right = 110 give width = 100.
    	x = is.readShort();
    	y = is.readShort();
    	width = is.readUnsignedShort();
    	width -= x;
    	
    	height = is.readUnsignedShort();
    	height -= y;
        rotation = is.readUnsignedShort();

        // The path length is one unsigned byte, so paths hold at most 255 bytes, decoded with the
        // default charset.
        int size = is.readUnsignedByte();
        byte[] buf = new byte[size];
        int cnt = size;
        is.readFully(buf);
        String path = new String(buf);
        if (size != cnt)
            System.out.println("==> ERR icon: " + path + "   Size: " + size);

        // The path is resolved against the applet's document base, and trackImage blocks until
        // loading ends.
        image = applet.getImage(applet.getDocumentBase(), path);
		trackImage(image, path);
    	
		if (!bImageErr && rotation > 0)
		{
			// 90 and 270 degrees are swapped and every other angle is kept, then converted. For
			// example, 90 gives 270 times pi/180, about 4.712 radians.
			switch (rotation)
			{
				case 90:
					angle = 270;
					break;
				case 270:
					angle = 90;
					break;
				default:
					angle = rotation;
					break;
			}
			angle *= radiansPerDegree;
			
			// The rotated picture is built only for a non-zero width and height.
			if (width!=0 && height!=0)
				createRotatedImage(image);
			else
				System.out.println("==> ERR PaintCanvas readImage NULL dim!: width=" + width+", height=" + height+", rotation="+rotation);
			
			// paint draws rotated shapes through this canvas, which receives the rotated image and
			// the shape's rectangle.
			rotCanvas = new PromosRotateCanvas(imageOffscr, x, y, width, height, observer);
			applet.add(rotCanvas);
		}		
    }

    // ===============================================================
    //     trackImage
    // ===============================================================
    private void trackImage(Image _image, String sname)
    {
        gsImageName = sname;
        image = _image;

        // Each image gets a fresh tracker. waitForID blocks the caller until image 0 has loaded or
        // failed, and an interrupt is only logged.
        tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try { tracker.waitForID(0); }
        catch (InterruptedException ie)
        {
            System.err.println("Image loading interrupted: " + ie + ", name='" + sname + "'");
        }

        if (_image == null)
            bImageErr = true;
    }

    // ===============================================================
    //     paint
    // ===============================================================
    public void paint(Graphics g)
    {
        // statusAll(true) also starts loading any image not yet loading; the ERRORED bit marks a
        // failed load.
        if (!bImageErr && (tracker.statusAll(true) & MediaTracker.ERRORED) == 0)
        {
        	if (rotation>0)
        	{
 	    		rotCanvas.myPaint(g);
        	}
 	    	else
        		g.drawImage(image, x, y, width, height, observer);
        }
        else
        {
            if (bDbgDisplErr)
            {
                System.out.println("==> ERR Paint: MediaTracker Image: " + image + ", name='" + gsImageName + "'");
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
    public void mouse(PromosThread pt, int subtype, int px, int py)
    {
        // A click is sent with the shape id only when tracking is on and the point lies inside,
        // edges included.
        if (bTrackMouse && px >= x && px <= x + width && py >= y && py <= y + height)
            pt.sendMouse(id, subtype);
    }

    public Dimension getPreferredSize()
    {
        // The preferred size is the shape's size.
        return new Dimension(width, height);
    }
    
    private void createRotatedImage(Image image) 
    {
		// The picture is first scaled into a width by height off-screen image. The PromosRotate
		// filter then produces the turned image, which replaces it in imageOffscr.
		imageOffscr = applet.createImage(width, height);
		Graphics gr = imageOffscr.getGraphics();
		gr.drawImage(image, 0, 0, width, height, observer);
		gr.dispose();
		
		ImageFilter filter = new PromosRotate(angle);
		ImageProducer producer = new FilteredImageSource(imageOffscr.getSource(), filter);
		imageOffscr = applet.createImage(producer);
	}

}
