/*
 * Builds the button bar and message label above an alarm table and turns button clicks into
 * requests sent through the window's threadAl. The actAlm flag ties an instance to either the
 * active or the history table. It decides the table id sent with priority and filter requests and
 * which JTable initLabels renames. Layout goes through addc with one shared GridBagConstraints
 * whose insets change between calls. Column titles arrive as '|' separated lists from
 * PromosAlarm.readShape.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.JTable;

public class PromosAlarmWinHeader extends Panel implements ActionListener
{
  //Keys
  public final int T_ALMW_EV_CLOSE = 0;
  /**
   * Event codes passed as the first argument of the threadAl send calls.
   */
  public final int T_ALMW_EV_QUIT = 1;

  /**
   * Codes 4 through 8 belong to buttons P1 to P5, with 9 for All and 10 for Filter Clear.
   */
  public final int T_ALMW_EV_P1        = 4;
  public final int T_ALMW_EV_P2        = 5;
  public final int T_ALMW_EV_P3        = 6;
  public final int T_ALMW_EV_P4        = 7;
  public final int T_ALMW_EV_P5        = 8;
  public final int T_ALMW_EV_ALL       = 9;
  public final int T_ALMW_EV_FCLR      = 10;

  protected PromosAlarmWindow windowA;

  protected Button buttonX;
  protected Button buttonQ;
  protected Button buttonQA;
  
  protected Button butP1 ;
  protected Button butP2 ;
  protected Button butP3 ;
  protected Button butP4 ;
  protected Button butP5 ;
  protected Button butAll;
  protected Button butFilSet;
  protected Button butFilClr;

  protected Label  msgLabel;
  
  /**
   * True for the active alarm table, false for the history table.
   */
  protected boolean actAlm;

  public String HdCol1Almtxt;
  public String HdCol2Stat;
  public String HdCol3Prio;
  public String HdCol4DMS;

  /**
   * Shared by every addc call, so insets set before a call apply to that component.
   */
  private GridBagConstraints gbch;

  public PromosAlarmWinHeader(PromosAlarmWindow win, boolean actAlarme)
  {
    this.windowA = win;
    this.actAlm = actAlarme;

    setBackground(SystemColor.controlHighlight);

    this.buttonX = new Button(" X ");
    this.buttonQ = new Button(" Q ");
    this.buttonQA = new Button(" QAll ");

    this.butP1  = new Button("P1");
    this.butP2  = new Button("P2");
    this.butP3  = new Button("P3");
    this.butP4  = new Button("P4");
    this.butP5  = new Button("P5");
    this.butAll = new Button("All");

    this.butFilClr = new Button("Filter Clear");
    this.butFilSet = new Button("Filter Set");

    GridBagLayout gblh = new GridBagLayout();
    gbch = new GridBagConstraints();

    setLayout(gblh);

    gbch.ipadx = 0;
    gbch.ipady = 0;
    gbch.insets = new Insets(4,4,4,4);

    // Insets are toggled so that buttons within a group touch. A 4 pixel gap separates the groups:
    // Q and QAll, the two filter buttons, P1 to All, and X.
    gbch.insets.left = 0;
    gbch.insets.right = 0;
    addc(this.buttonQ, 0, 0, 1, 1);
    gbch.insets.right = 4;
    addc(this.buttonQA, 1, 0, 1, 1);

    gbch.insets.left = 4;
    gbch.insets.right = 0;
    addc(this.butFilSet, 2, 0, 1, 1);
    gbch.insets.left = 0;
    gbch.insets.right = 4;
    addc(this.butFilClr, 3, 0, 1, 1);

    gbch.insets.left = 4;
    gbch.insets.right = 0;
    addc(this.butP1, 4, 0, 1, 1);
    gbch.insets.left = 0;
    addc(this.butP2, 5, 0, 1, 1);
    addc(this.butP3, 6, 0, 1, 1);
    addc(this.butP4, 7, 0, 1, 1);
    addc(this.butP5, 8, 0, 1, 1);

    gbch.insets.right = 4;
    addc(this.butAll,9, 0, 1, 1);

    gbch.insets.left = 4;    
    addc(this.buttonX, 10, 0, 1, 1);

    // The blank text gives the label its initial preferred width, since an AWT Label is sized from
    // its text. The label spans 25 grid columns after the buttons in columns 0 to 10.
    String s = "                                                                  ";
    this.msgLabel = new Label(s);
    addc(this.msgLabel, 11, 0, 25, 1);

    this.buttonX.addActionListener(this);
    this.buttonQ.addActionListener(this);
    this.buttonQA.addActionListener(this);
    this.butP1.addActionListener(this);
    this.butP2.addActionListener(this);
    this.butP3.addActionListener(this);
    this.butP4.addActionListener(this);
    this.butP5.addActionListener(this);
    this.butAll.addActionListener(this);
    this.butFilClr.addActionListener(this);
    this.butFilSet.addActionListener(this);

    // Resetting the constraints here affects only components added later through addc.
    gbch.insets = new Insets(0,0,0,0);
    gbch.fill = gbch.HORIZONTAL;
    gbch.anchor = gbch.CENTER;
  }

  /**
   * Places c at grid cell (x, y), spanning w by h cells, with the current insets, fill and anchor
   * of gbch.
   */
  public void addc(Component c, int x, int y, int w, int h)
  {
    gbch.gridx = x;
    gbch.gridy = y;
    gbch.gridwidth = w;
    gbch.gridheight = h;
    add(c, gbch);
  }

  public void setMsgLabel(String title)
  {
    // Wraps the text in double quotes, so setMsgLabel("abc") shows "abc" with the quotes.
    String s = "\"";
    this.msgLabel.setText(s + title + s);
  }

  public void ChangeColHdrName(JTable table, int col_index, String col_name)
  {
    table.getColumnModel().getColumn(col_index).setHeaderValue(col_name);
  }
 
  /**
   * Sets the column titles from a '|' separated list.
   **/
  public void initLabels(String title)
  {
    // The first token titles column 1 of the chosen table. For the active table the next three
    // tokens title columns 2 to 4, so "Text|State|Prio|DMS" renames columns 1 to 4 in that order.
    // For the history table only column 1 is renamed.
    StringTokenizer st = new StringTokenizer(title, "|");
    String s = windowA.applet.nextTok(st);

    this.HdCol1Almtxt = s;

    if(this.actAlm)
    {
      ChangeColHdrName(windowA.AlmJTableAct, 1, this.HdCol1Almtxt);
    }

    s = windowA.applet.nextTok(st);

    if(this.actAlm)
    {
      this.HdCol2Stat = s;
      ChangeColHdrName(windowA.AlmJTableAct, 2, this.HdCol2Stat);

      s = windowA.applet.nextTok(st);
      this.HdCol3Prio = s;
      ChangeColHdrName(windowA.AlmJTableAct, 3, this.HdCol3Prio);

      s = windowA.applet.nextTok(st);
      this.HdCol4DMS = s;
      ChangeColHdrName(windowA.AlmJTableAct, 4, this.HdCol4DMS);
    }
    else
    {
      ChangeColHdrName(windowA.AlmJTableHist, 1, this.HdCol1Almtxt);
      System.out.println("initLabels Hist Alarm = [" + this.HdCol1Almtxt + "]");
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    // Every click first blanks the message label.
    setMsgLabel("      ");

    // Table id sent with priority and filter requests: 1 for the active table, 2 for history.
    int idTab;
    if (this.actAlm)
    {
      idTab = 1;
    }
    else
    {
      idTab = 2;
    }
     
    Object src = e.getSource();
    if (src == this.buttonX)
    {
        windowA.clearAll();
    }
    else if (src == this.buttonQ)
    {
      // Q and QAll act on the active table and almModel whichever table this header belongs to.
      // One quit request goes out per selected row, skipping rows whose numeric status is 3. Each
      // request carries the DMS name from column 4 and the window's position and size.
      int[] rows = windowA.AlmJTableAct.getSelectedRows();
     
      for(int i=0; i<rows.length; i++)
      {
        int nstat = windowA.almModel.getIStat(rows[i]);
        if (nstat != 3)
        {
          String dmsname = (String)windowA.almModel.getValueAt(rows[i], 4);
          System.out.println("buttonQ: idx = " + rows[i] + ", name=" + dmsname);
          windowA.threadAl.sendAlmResponce(T_ALMW_EV_QUIT, windowA.id, dmsname, windowA.x, windowA.y, windowA.width,windowA.height);
        }
      }
    }
    else if (src == this.buttonQA)
    {
      // Selecting every row first makes getSelectedRows return all row indices, so QAll sends a
      // quit for each row whose status is not 3.
      windowA.AlmJTableAct.selectAll();
      
      int[] rows = windowA.AlmJTableAct.getSelectedRows();
     
      for(int i=0; i<rows.length; i++)
      {
         int nstat = windowA.almModel.getIStat(i);
         if (nstat != 3)
         {
            String dmsname = (String)windowA.almModel.getValueAt(rows[i], 4);
            System.out.println("buttonQA: idx = " + rows[i] + ", name=" + dmsname);
             windowA.threadAl.sendAlmResponce(T_ALMW_EV_QUIT, windowA.id, dmsname, windowA.x, windowA.y, windowA.width,windowA.height);
         }
      }
    }
    else if (src == this.butP1)
    {
      // Each priority button sends its code with the table id, so P1 on the history header sends
      // (4, 2).
      windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_P1, idTab);
    }
    else if (src == this.butP2)
    {
      windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_P2, idTab);
    }
    else if (src == this.butP3)
    {
      windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_P3, idTab);
    }
    else if (src == this.butP4)
    {
      windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_P4, idTab);
    }
    else if (src == this.butP5)
    {
      windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_P5, idTab);
    }
    else if (src == this.butAll)
    {
      windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_ALL, idTab);
    }
    else if (src == this.butFilClr)
    {
       windowA.threadAl.sendAlmRespPrio(T_ALMW_EV_FCLR, idTab);
    }
    else if (src == this.butFilSet)
    {
       // Filter Set goes through sendAlmRespFil with a fixed first argument of 0.
       windowA.threadAl.sendAlmRespFil(0, idTab);
    }
  }
}
