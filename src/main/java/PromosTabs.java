import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

/**
 * The tabs of the alarm window, placed at x, y with an empty border around their panels.
 */
public class PromosTabs extends JTabbedPane
{
  public PromosTabs(int x, int y, int width, int height, int border)
  {
    setBounds(x, y, width, height);
    setBorder(BorderFactory.createEmptyBorder(border, border, border, border));
  }

  // the frame's layout gives the tabs their place; this is the size they ask for
  public void setNewSize(int width, int height)
  {
    setPreferredSize(new Dimension(width, height));
  }

  // height of the row of tab titles
  public int getTabHeight()
  {
    return getTabCount() > 0 ? getBoundsAt(0).height : 0;
  }
}
