import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.ImageObserver;

/**
 * Holds a rotated image and draws it into a back buffer at x, y; at its own size where w and h
 * are -1, else scaled to w x h.
 */
public class PromosRotateCanvas extends Component
{
    protected Image image;
    protected int x, y, w, h;
    protected ImageObserver observer;

    public PromosRotateCanvas(Image img, int xpos, int ypos, int wid, int hei, ImageObserver obs)
    {
        image = img;
        x = xpos;
        y = ypos;
        w = wid;
        h = hei;
        observer = obs;
        // The filtered image is produced in the background: wait for it, so the first paint shows it.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try { tracker.waitForID(0); }
        catch (InterruptedException ie) { }
    }

    public void myPaint(Graphics g)
    {
        if (w == -1 && h == -1)
            g.drawImage(image, x, y, observer);
        else
            g.drawImage(image, x, y, w, h, observer);
    }
}
