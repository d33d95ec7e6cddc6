import java.awt.Color;
import java.awt.Graphics;

/**
 * Drawing helpers shared by the shapes.
 */
public class PromosGraphics
{
    /**
     * Draws a frame framewidth pixels thick whose outer edge is the rectangle x, y, w, h.
     */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int framewidth, Color col)
    {
        g.setColor(col);
        for (int i = 0; i < framewidth; i++)
            g.drawRect(x + i, y + i, w - 2 * i, h - 2 * i);
    }
}
