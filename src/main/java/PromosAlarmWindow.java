/*
 * Shows alarms in a top-level AWT frame with two tabs, each a header panel above a Swing table:
 * current alarms from AlarmTableModel and past alarms from HistTableModel. Size and position start
 * from applet parameters. Once the frame is shown, moves update x and y and resizes recompute the
 * tab and panel sizes through the ComponentListener methods. A double click on a current alarm
 * with status 1 or 2 sends a quit event with that row's column 4 text through the alarm thread.
 * Closing the frame sends a close event, disposes it, empties both models and detaches the window
 * from the applet and the thread.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class PromosAlarmWindow extends Frame implements ComponentListener {
	/**
	 * Pixels kept free for the scroll area. It is part of tabOffH from the start, while
	 * SetNewTabSize also adds it to tabOffV and subtracts it once more from the panel width.
	 */
	public final int   VM_SCROL_OFF    = 4;
	/**
	 * Event codes passed first to sendAlmResponce: 0 from clearAll, 1 from a double click.
	 */
	public final int   T_ALMW_EV_CLOSE =  0;
	public final int   T_ALMW_EV_QUIT  =  1;

	protected   int					      id;
	/**
	 * Initialised from applet parameters, then overwritten by moves (x, y) and resizes (width,
	 * height); the current values go out with each quit event.
	 */
	protected   int                       x, y, width, height;
	/**
	 * Space taken off the frame size to get the tab area. With tabBorder 2, tabOffH is 2 + 2 + 4 =
	 * 8, so the default width of 1000 gives tabs 992 wide.
	 */
	protected   int                       tabOffH, tabOffV;

	protected   PromosTabs			      tabs;
	protected   Panel		              aktAlmTab;
	protected   Panel		              histAlmTab;

	protected   PromosAlarmWinHeader	  hdrAct;
	protected   PromosAlarmWinHeader	  hdrHist;

	protected   JScrollPane                 scrollActJ;
	protected   JScrollPane                 scrollHistJ;
	protected   PromosApplet			  applet;
	protected   PromosAlarmThread		  threadAl;

	protected   JTable                      AlmJTableAct;
	protected   AlarmTableModel             almModel;
	protected   JTable                      AlmJTableHist;
	protected   HistTableModel              histModel;

	protected   JTableHeader                actHdr;
	protected   JTableHeader                histHdr;

	protected   JPopupMenu   popupMenuA;

	private static String QUIT_CMD      = "Quit";
	private static String QUITALL_CMD   = "Alle Alarme quitieren";
	private static String LOAD_CMD   	= "Bild laden";

	public PromosAlarmWindow(PromosApplet app, PromosAlarmThread thread, int idAlm, int count) {
		super("ProMoS Alarme");

		width   = app.getParmHTM("almwidth",  "1000");
		height  = app.getParmHTM("almheight", "600");
		x       = app.getParmHTM("almx",      "20");
		y       = app.getParmHTM("almy",      "10");

		applet			= app;
		threadAl 		= thread;
		id = idAlm;

		hdrAct = new PromosAlarmWinHeader(this, true);
		hdrHist = new PromosAlarmWinHeader(this, false);

		int tabBorder = 2;
		tabOffH = tabBorder + tabBorder + VM_SCROL_OFF;
		tabOffV = hdrAct.getPreferredSize().height;

		tabs = new PromosTabs(2, 2, width-tabOffH, height-tabOffV, tabBorder);

		aktAlmTab = new Panel(new BorderLayout());
		histAlmTab = new Panel(new BorderLayout());

		aktAlmTab.setSize(width-tabOffH, height-tabOffV);
		histAlmTab.setSize(width-tabOffH, height-tabOffV);
		
		almModel = new AlarmTableModel();
		AlmJTableAct = new JTable(almModel){
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
				// Column 5 holds the integer status. Only values 1 to 3 pick a colour from
				// PromosAlarm.colors; any other value takes the table's foreground.
				int value = (int)getValueAt(rowIndex,5);
				if(value > 0 && value < 4) {
					c.setForeground(PromosAlarm.colors[value]);
				} else {
					// The foreground must be reset here because Swing reuses one renderer
					// component for many cells, so a colour set for one row would otherwise carry
					// over to the next.
					c.setForeground(getForeground());
				}
				return c;
			}
		};
		// Alarm Ack by dbl click
		AlmJTableAct.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {			
                	// The selected view row is used directly as the model row, which matches
                	// because no sorter is set on this table.
                	int row = AlmJTableAct.getSelectedRow();
                	int nstat = almModel.getIStat(row);
                	// if ack or image
                	if(nstat == 1 || nstat == 2) {
                		String dmsname =(String)almModel.getValueAt(row,4);
                		threadAl.sendAlmResponce(T_ALMW_EV_QUIT, id, dmsname, x, y, width, height);
                	}
                }
            }
        });
		
		//the popup menu
		popupMenuA = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem(QUIT_CMD);
		menuItem.addActionListener(new ActionAdapter(this));
		popupMenuA.add(menuItem);
		
		menuItem = new JMenuItem(QUITALL_CMD);
		menuItem.addActionListener(new ActionAdapter(this));
		popupMenuA.add(menuItem);
		
		menuItem = new JMenuItem(LOAD_CMD);
		menuItem.addActionListener(new ActionAdapter(this));
		popupMenuA.add(menuItem);
		AlmJTableAct.setComponentPopupMenu(popupMenuA);

		actHdr = AlmJTableAct.getTableHeader();
		// With reordering off, view and model column indexes stay equal, which the getValueAt(row,
		// 5) call in prepareRenderer and the index-based widths below depend on.
		actHdr.setReorderingAllowed(false);
		actHdr.setFont(new Font("Dialog", Font.BOLD, 13));
		
		// hide IStatus
		AlmJTableAct.getColumn("_IStatus").setMinWidth(0);
		AlmJTableAct.getColumn("_IStatus").setMaxWidth(0);
		TableColumn col = AlmJTableAct.getColumnModel().getColumn(0);
		col.setPreferredWidth(50);
		col = AlmJTableAct.getColumnModel().getColumn(1);
		col.setPreferredWidth(1000);
		col = AlmJTableAct.getColumnModel().getColumn(2);
		col.setPreferredWidth(90);
		col = AlmJTableAct.getColumnModel().getColumn(3);
		col.setPreferredWidth(60);
		col = AlmJTableAct.getColumnModel().getColumn(4);
		col.setPreferredWidth(400);
		
		scrollActJ = new JScrollPane(AlmJTableAct);

		histModel = new HistTableModel();
		AlmJTableHist = new JTable(histModel);
		histHdr = AlmJTableHist.getTableHeader();
		histHdr.setReorderingAllowed(false);
		histHdr.setFont(new Font("Dialog", Font.BOLD, 13));
		scrollHistJ = new JScrollPane(AlmJTableHist);
		col = AlmJTableHist.getColumnModel().getColumn(0);
		col.setPreferredWidth(50);
		col = AlmJTableHist.getColumnModel().getColumn(1);
		col.setPreferredWidth(1000);

		aktAlmTab.add(hdrAct, "North");
		aktAlmTab.add(scrollActJ, "Center");
		histAlmTab.add(hdrHist, "North");
		histAlmTab.add(scrollHistJ, "Center");

		tabs.addTab("Aktuelle Alarme", aktAlmTab);
		tabs.addTab("Alarme", histAlmTab);

		add(tabs);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				clearAll();
			}
		});

		String imageString = "PromosAlarm.jpg";

		PromosPImgCanvas imageC = null;
		try {
			String s = applet.getCodeBase().toString();
			// "lib/" is found in any case; the code base keeps its own case.
			int n = s.toLowerCase().lastIndexOf("lib/");
			// The cut only happens when lib/ is found past index 1; a code base ending in
			// /app/lib/ then loads /app/img/PromosAlarm.jpg.
			if(n > 1) {
				s = s.substring(0, n);
			}
			URL url = new URL(s + "img/" + imageString);
			imageC = new PromosPImgCanvas(url, 2, applet);
		} catch (MalformedURLException murle) {
			imageC = null;
			System.err.println("Error opening image: "+murle);
		}

		setIconImage(imageC.image);

		// pack lays out the children; setSize then replaces the packed size with the configured
		// width and height.
		pack();
		setLocation(x, y);
		setSize(width, height);
		setVisible(true);

		addComponentListener(this);
		tabs.doLayout();
	}


	/**
	 * The close event is sent while threadAl is still set, with a blank name and zero geometry.
	 * The thread's own close through the applet comes last, after both models are emptied, and
	 * only then is the field cleared.
	 */
	public void clearAll() {
		threadAl.sendAlmResponce(T_ALMW_EV_CLOSE, id, " ", 0, 0, 0, 0);
		
		closeAlmWin();
		applet.alarmWin = null;
		threadAl.alarmWinT = null;
		clearAlarmList();
		clearHistList();
		applet.closeAThreadFrame(threadAl);
		
		threadAl = null;
	}

	public void closeAlmWin() {
		setVisible(false);
		dispose();
	}
	
	public void clearAlarmList() {
		synchronized(almModel.data)
		{
			almModel.data.removeAllElements();
		}
	}

	public void clearHistList() {
		synchronized(histModel.data)
		{
			histModel.data.removeAllElements();
		}
	}

	public PromosAlarmWinHeader getHeader() {
		return hdrAct;
	}

	public void SetNewTabSize() {
		// Sizes come from the frame's size. Here the vertical offset includes
		// VM_SCROL_OFF, unlike in the constructor.
		Dimension dim = getSize();
		width = dim.width;
		height = dim.height;

		tabOffV = hdrAct.getPreferredSize().height + VM_SCROL_OFF;
		// Example with a 1000x600 frame, a 20-pixel header and a 24-pixel tab strip: tabOffV is
		// 24, the tabs get 992x576 and each panel gets 988x552.
		tabs.setNewSize(width-tabOffH, height-tabOffV);

		aktAlmTab.setSize(width-tabOffH-VM_SCROL_OFF, height-tabOffV-tabs.getTabHeight());
		histAlmTab.setSize(width-tabOffH-VM_SCROL_OFF, height-tabOffV-tabs.getTabHeight());

		aktAlmTab.doLayout();
		histAlmTab.doLayout();
		tabs.doLayout();
		
		// Notifying an update of all rows makes both tables refresh after the panels were resized.
		almModel.fireTableRowsUpdated(0, almModel.getRowCount()-1);
		histModel.fireTableRowsUpdated(0, histModel.getRowCount()-1);
	}


	/**
	 * true records the on-screen location, which the next quit event carries; false rebuilds the
	 * layout from the frame size. Nothing happens while the frame is not showing, which also keeps
	 * getLocationOnScreen from throwing IllegalComponentStateException.
	 */
	public void sendNewPositionToServer(boolean pos) {
		if(!isShowing()) {
			return;
		}

		if(pos) {
			Point pt = getLocationOnScreen();
			x  = pt.x;
			y  = pt.y;
		} else {
			SetNewTabSize();
		}
	}


	public void componentHidden(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentMoved(ComponentEvent e) {
		sendNewPositionToServer(true);
	}

	public void componentResized(ComponentEvent e) {
		sendNewPositionToServer(false);
	}
}
