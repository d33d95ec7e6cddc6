/*
 * Panel inside a ScrollPane that shows the PromosAlarm entries in vectAl, one text line each, and
 * tracks the selected line. Arrow keys and mouse presses move currLine, a double click sends a
 * quit request for the clicked alarm, and every key press is forwarded through threadAl.
 * setLineSize must run before sizing or vertical scrolling because LinHgt starts at 0. paint
 * delegates to update, which draws nothing.
 */
import java.awt.Adjustable;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

public class PromosAlarmWinPanel extends Panel implements MouseListener
{
  public final int T_ALMW_EV_CLOSE = 0;
  public final int T_ALMW_EV_QUIT = 1;

  PromosAlarmWinHeader hdr;

  PromosAlarmWindow windowA;

  Vector vectAl;

  int countAl;
  /**
   * -1 means no line is selected, and getCurrAlarm then returns null.
   */
  int currLine = -1;
  int topLine = 0;
  int botLine = 0;
  int LinHgt;

  int heightP;
  int widthP;

  ScrollPane pScroll;

  public PromosAlarmWinPanel(PromosAlarmWindow window, PromosAlarmWinHeader h, 
                             int count, ScrollPane parentScroll)
  {
    this.windowA = window;
    this.hdr = h;
    this.countAl = count;
    this.pScroll = parentScroll;

    // The width is fixed at 1000 pixels here and is also sent in double-click quit requests.
    this.widthP = 1000;
    
    Adjustable adjV = this.pScroll.getVAdjustable();
    adjV.addAdjustmentListener(new AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        adjustV(e);
      }
    });
    
    Adjustable adjH = this.pScroll.getHAdjustable();
    adjH.addAdjustmentListener(new AdjustmentListener()
    {
      public void adjustmentValueChanged(AdjustmentEvent e)
      {
        adjustH(e);
      }
    });
    
    this.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ke)
      {
        cursorUpDown(ke);
      }
    });
    
    this.vectAl = new Vector();
    addMouseListener(this);
  }

  public int setLineSize()
  {
    // getGraphics returns null until the panel is displayable, so this call must come after the
    // panel is shown.
    Graphics g = getGraphics();
    
    FontMetrics metrics = g.getFontMetrics();
    this.LinHgt = metrics.getHeight();
    // Set pScroll scroll increment
    Adjustable adj = this.pScroll.getVAdjustable();
    // One scroll step moves one text line vertically and 10 pixels horizontally.
    adj.setUnitIncrement(this.LinHgt);
    adj = this.pScroll.getHAdjustable();
    adj.setUnitIncrement(10);
    g.dispose();
    
    return this.LinHgt; 
  }

  public Dimension getPreferredSize()
  {
    // With a line height of 15 and 20 alarms the panel asks for 1000 by 300, and setSize applies
    // that size right away.
    this.heightP = this.LinHgt * countAl;
    Dimension dim = new Dimension(this.widthP, this.heightP);
    setSize(dim);
    return dim;
  }

  public Dimension getMinimumSize()
  {
    return getPreferredSize();
  }

  public void update(Graphics g)
  {
  }

  public void paint(Graphics g)
  {
    // call paint respectively invoke update()
    update(g);
  }

  public PromosAlarm getCurrAlarm()
  {
    if (this.currLine >= 0 && this.currLine < this.vectAl.size())
    {
      return (PromosAlarm) this.vectAl.elementAt(this.currLine);
    }
    return null;
  }

  /**
   * Moves the selected line on cursor up/down and forwards the key.
   **/
  public void cursorUpDown(KeyEvent ke)
  {
    boolean bpaint = false;

    if (ke.getKeyCode() == KeyEvent.VK_UP)
    {
      if (this.currLine > 0)
      {
        bpaint = true;
        this.currLine --;
      }
    }
    else if (ke.getKeyCode() == KeyEvent.VK_DOWN)
    {
      if (this.currLine < this.vectAl.size() - 1)
      {
        bpaint = true;
        this.currLine ++;
      }
    }
    else if (ke.getKeyCode() == KeyEvent.VK_ENTER)
     {
       // Enter is consumed here but still forwarded below.
       ke.consume();
    }

    if(bpaint)
    {
      Graphics g = getGraphics();
      
      Rectangle pRect = g.getClipBounds();
      g.clearRect(0,0,pRect.width, pRect.height);
      paint(g);
      g.dispose();
      repaint();
      ke.consume();
    }
    // Sent for every key press, including ones consumed above.
    this.windowA.threadAl.sendKeyA(0, ke.getKeyChar(), ke.getModifiers(), ke.getKeyCode());
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mousePressed(MouseEvent e)
  {
    Graphics g = getGraphics();
    int index = e.getY() / g.getFontMetrics().getHeight(); 
    
    if(index < this.vectAl.size())
    {
      this.currLine = index;
      repaint();
  
      Rectangle pRect = g.getClipBounds();
      g.clearRect(0,0,pRect.width, pRect.height);
      paint(g);
    }
    g.dispose();
  }

  public void mouseClicked(MouseEvent e)
  {
    Graphics g = getGraphics();

    if(e.getClickCount() > 1)
    {
      // The request carries the alarm's DMS name, the window position, the fixed panel width and
      // the window height.
      int index = e.getY() / g.getFontMetrics().getHeight(); 
      
      if(index < this.vectAl.size())
      {
        PromosAlarm pa = (PromosAlarm) this.vectAl.elementAt(index);
        this.windowA.threadAl.sendAlmResponce(T_ALMW_EV_QUIT,this.windowA.id,pa.getDMSname(),this.windowA.x,this.windowA.y,widthP,this.windowA.height);
      }
    }
    g.dispose();
  }

  public void adjustV(AdjustmentEvent e)
  {
    // Converts the scroll offset in pixels to the first visible line, e.g. 45 / 15 = 3.
    this.topLine = e.getValue() / this.LinHgt;
  }

  public void adjustH(AdjustmentEvent e)
  {
    Adjustable adj = this.pScroll.getHAdjustable();
    adj.getValue();
  }

}
