import java.awt.Color;

/**
 * What PromosThread calls on the window its shapes go to: the applet or a PromosWindow.
 */
public interface PromosWindowInterface
{
    public void updateList(PromosShape ps);

    public void removeShape(int id);

    public void clearAll();

    public void cleanup();

    public void setBackground(Color c);

    public void initAppletWin(int w, int h, Color bc, String title, String vers);
}
