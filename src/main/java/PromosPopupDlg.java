/*
 * Builds one AWT dialog whose contents depend on a type code: login, password change, start
 * time/date entry, single value entry, a time window in minutes, or a filter form. The normal
 * constructor reads every caption and preset from one '|'-separated parameter string, in a fixed
 * order for each type, and lays the components out on a GridBagLayout panel through the shared
 * constraints object gbc. It registers the dialog itself as the listener for most components. On
 * confirmation, actionPerformed validates the fields and builds a result string, encrypted for the
 * login types. It passes that string with objId to a send method of the owning window's thread,
 * and cleanUp then disposes the dialog and any calendar popup. Time and date fields share
 * Timefocus, set when a field gains focus, which the scrollbar listener reads to decide which
 * field to step.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.StringTokenizer;

/* Promos Thin Client  Dialogfenster fuer Login-, Eingabe-, Zeit- und Filterdialoge */

public class PromosPopupDlg extends Dialog implements ActionListener, KeyListener, MouseListener, FocusListener, ItemListener {
  
  /**
   * Offset added to every character code in encrypt. It also replaces a zero random byte at the
   * dummy position, so the appended dummy character is never zero.
   */
  public  static final int ENCODE_KEY_VAL = 111;
  /**
   * Type codes passed as typ. The constructor and every event handler branch on dlgtyp against
   * these values.
   */
  public  static final int DLG_LOGIN  = 1;
  public  static final int DLG_STARTTIME = 3;
  public  static final int DLG_WERTINP = 4;
  public  static final int DLG_TIMEWIN = 5;
  public  static final int DLG_CHGPWDLG = 6;
  public  static final int DLG_FILSETDLG = 7;
  
  /**
   * Subtypes for DLG_WERTINP. STYP_STR gives the input field the full width, STYP_CONF shows only
   * the prompt and buttons, and other values show the min/max label beside the field.
   */
  public  final int STYP_INT = 0;  // Integer Art
  public  final int STYP_STR = 2;  // String Art
  public  final int STYP_CONF = 3; // Final Confirmation
  
  /**
   * Subtypes for DLG_STARTTIME, which share numeric values with the group above because dlgsubtyp
   * is read per dialog type. STYP_DATE hides the time row and STYP_TIME hides the date row and
   * calendar choice. Any other value, STYP_TIMDAT or STYP_TREND, shows both.
   */
  public  final int STYP_TIMDAT = 0;
  public  final int STYP_TIME   = 1;
  public  final int STYP_DATE   = 2;
  public  final int STYP_TREND  = 3; // Trend Zeitraum
  
  /**
   * Set only by the short constructor. The normal constructor sets it to null and works through
   * parwin instead.
   */
  protected PromosWindow parwinD;
  
  /**
   * Handed back unchanged with every send call on threadPar, together with the result.
   */
  protected int objId;
  
  private PromosApplet applet;
  private Frame parFram;
  
  /**
   * Copied from pwin.threadW in the normal constructor. Every confirmed result is delivered
   * through one of its send methods.
   */
  protected PromosThread threadPar;
  
  protected PromosWindow parwin;
  
  /**
   * One constraints object reused for every addc call. insPadxy and direct field writes change it
   * between adds, so each component gets the settings current at its own add and the order of
   * those calls shapes the layout.
   */
  private GridBagConstraints gbc;
  private Panel panelText;
  
  /**
   * Created on the first startCalender call and reused afterwards. bTodayCal records whether a
   * picked date goes to the start fields (txtTT, txtMM, txtYY) or the end fields (txtTTy, txtMMy,
   * txtYYy).
   */
  private PromosCalDlg calDlg;         
  private boolean bTodayCal;
  
  /**
   * Encrypted strings set on OK in the login and password-change dialogs and set to null on cancel
   * or Escape. Callers read them through getUserStr and getPasswStr.
   */
  private String passw, users; // User+Password
  private String  sDefault;     // Inputwert Default
  private String CalendTitle;
  
  private String wtitle;
  
  /**
   * Read from param only in the password-change dialog and shown through WinMessageBox when a
   * check in actionPerformed fails.
   */
  private String sMsgErrId; // Meldung neues Passwort ist verschieden
  private String sMsgErrNoNam; // kein Name angegeben
  private String sMsgErrNoPw; // kein Passwort angegeben
  
  private TextField textInP;  // Inputpasswort
  private TextField textInU;  // Inputuser
  
  private TextField textVal;  // Inputwert
  private TextField textInNewP1;  // neues Password
  private TextField textInNewP2;  // neues Password2
  
  /**
   * Filter inputs. textFilGr and textFilLin must parse as integers when their checkboxes are
   * active.
   */
  private TextField textFilDMS, textFilTxt, textFilLin, textFilGr;
  
  private TextField txthh;  // Eingabefeld Stunden Timedatum
  private TextField txtmm;       // Eingabefeld Minuten     Timewindow
  private TextField txtss;      // Eingabefeld Sekunden
  
  private TextField txtTT;      // Eingabefeld Tag mit Monat,Jahr
  private TextField txtMM;      // Eingabefeld Monat mit Tag, Jahr
  private TextField txtYY;      // Eingabefeld Jahr mit Monat, Tag
  
  /**
   * End-date fields exist only in the filter dialog and stay null in the others, which is why
   * unselectField returns early on null.
   */
  private TextField txtTTy;
  private TextField txtMMy;
  private TextField txtYYy;
  
  /**
   * Holds 1 to 9 from IndexOfField for the last focused date/time field, or 0 before any has
   * gained focus. The scrollbar acts only on 1 to 3, and checkMouseInpField does nothing while it
   * is 0.
   */
  private int Timefocus;    // Feldindex des fokusierten Feldes
  
  private Button buttonOK, buttonAbb, buttonChgPassw;  
  private Button butCalDef;
  
  private Checkbox ckbZeit, ckbDMS, ckbTxt, ckbPrio, ckbAlm, ckbLin;
  private Choice choiCalDef, choiCalDefY, choiPrioDef;
  /**
   * Works as an up/down spinner: the value is kept at 500 of a maximum of 1000, and each
   * adjustment is compared with scrollVal and then reset.
   */
  private Scrollbar scrollbar;       // Scrollbar fuer Zeiteingabe
  /**
   * Reference midpoint, set to 500 in the constructor and not changed afterwards.
   */
  private int scrollVal;
  private boolean modalWin;
  
  /**
   * Passed through unchanged to sendLogin and sendLoginChg.
   */
  private byte winAlarmP;
  
  private int dlgtyp;
  private int dlgsubtyp;
  
  /**
   * The constructor consumes tokens strictly in order, so the layout of param must match the
   * nextTok sequence of the chosen branch.
   */
  private StringTokenizer st;
  
  /**
   * Created on the first GetCurrCalVal call and then reused, so every default date or time comes
   * from the moment of that first call.
   */
  private Calendar calendar;                 // Basiskalender
  
  /**
   * Stores only the owner and title. It builds no components and registers no listeners, and
   * dlgtyp stays 0, which matches none of the type codes.
   */
  public PromosPopupDlg (PromosWindow pwin, Frame parent, String title, boolean modal)
  {
    super(parent, title, modal);
    this.parwinD=pwin;
    this.wtitle=title;
    applet=null;
    threadPar=null;
    parFram = parent;
     
  }

// Normaler Konstruktor:
  public PromosPopupDlg(int typ, int subtyp, PromosWindow pwin, PromosApplet app, Frame parent, String title, boolean modal, byte winalarm, String param, int id) {
    
    // Builds the whole dialog at once. typ picks the layout, subtyp the variant, and param
    // supplies captions and presets, always starting with the OK and cancel captions.
    super(parent, title, modal);
    wtitle=title;
    this.parwinD=null;
    applet=app;
    this.parwin = pwin; 
    parFram = parent;
      
    // pwin must not be null because threadW is read from it immediately.
    threadPar = pwin.threadW;
    modalWin = modal;
   
    winAlarmP = winalarm;
     
    dlgtyp=typ; 
    dlgsubtyp = subtyp;
    objId = id; 
   
    setResizable(false);
   
    // StringTokenizer treats consecutive '|' as one separator and returns no empty tokens, so an
    // empty caption cannot sit in the middle of param. Tokens missing at the end come back as ""
    // from nextTok.
    st = new StringTokenizer(param, "|");
   
    buttonOK   = new Button(nextTok(st));
    buttonAbb  = new Button(nextTok(st));
    
    // Registered only on the time-window choice, where it turns a selected entry into minutes.
    ChoiceListener chListener = new ChoiceListener();
   
    GridBagLayout gbl = new GridBagLayout();
    gbc = new GridBagConstraints();
      
    panelText = new Panel();
    panelText.setLayout(gbl);
    // Base settings of 2-pixel insets and horizontal fill. Later branches override them through
    // insPadxy or direct writes.
    gbc.ipadx = 0; gbc.ipady = 0;
    gbc.insets = new Insets(2, 2, 2, 2);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.CENTER;
    
    buttonChgPassw = null;
    
    Font fnlab = new Font("Arial", Font.PLAIN, 11);
    
    String s;
    if(dlgtyp == DLG_LOGIN)
    {

      // Login layout: user and password rows, two caption labels in row 2, and OK/cancel stacked
      // in column 2.
      textInU = new TextField (20);  // Textinput
      textInP = new TextField (20);  // Textinput
      textInP.setEchoChar('*');
      
      addc(new Label(nextTok(st)), 0, 0, 1, 1);
      addc(textInU, 1, 0, 1, 1);
      addc(new Label(nextTok(st)), 0, 1, 1, 1);
      addc(textInP, 1, 1, 1, 1);

      addc(new Label(nextTok(st)), 0, 2, 1, 1);
      addc(new Label(nextTok(st)), 1, 2, 1, 1);
    
      addc(buttonOK, 2, 0, 1, 1);
      addc(buttonAbb, 2, 1, 1, 1);
      // The seventh token, after OK, cancel and four labels. The change-password button exists
      // only when this token is present and non-empty.
      s = nextTok(st); 
      
      if (!s.equals("")) // Passwort-aendern Knopf nur wenn Text vorhanden
      {
        buttonChgPassw = new Button(s);
        addc(buttonChgPassw, 2, 2, 1, 1);
      }  
      
      // Enter in either field fires actionPerformed, which submits the login just like OK.
      textInP.addActionListener(this);
      textInP.addKeyListener(this);
      textInU.addActionListener(this);
      textInU.addKeyListener(this);
    }
    
    else if (dlgtyp == DLG_CHGPWDLG)
    {

      // Uses the same user/password rows as login, plus two masked rows for the new password.
      textInU = new TextField (20);  // Textinput
      textInP = new TextField (20);  // Textinput
      textInNewP1 = new TextField (20);  // Textinput
      textInNewP2 = new TextField (20);  // Textinput
      textInP.setEchoChar('*');
      textInNewP1.setEchoChar('*');
      textInNewP2.setEchoChar('*');
      
      addc(new Label(nextTok(st)), 0, 0, 1, 1);
      addc(textInU, 1, 0, 1, 1);
      addc(new Label(nextTok(st)), 0, 1, 1, 1);
      addc(textInP, 1, 1, 1, 1);
      
      // Token order after OK/cancel: user label, password label, the new-password caption used for
      // both new rows, then the three error texts.
      String spw = nextTok(st);
      
      sMsgErrId = nextTok(st);
      sMsgErrNoNam = nextTok(st);
      sMsgErrNoPw = nextTok(st);

      
    // Labels fuer neues Passwort:
      addc(new Label(spw), 0, 2, 1, 1);
      addc(textInNewP1, 1, 2, 1, 1);
      addc(new Label(spw), 0, 3, 1, 1);
      addc(textInNewP2, 1, 3, 1, 1);
    
      addc(buttonOK, 2, 0, 1, 1);
      addc(buttonAbb, 2, 1, 1, 1);

      
      textInP.addActionListener(this);
      textInP.addKeyListener(this);
      textInNewP1.addActionListener(this);
      textInNewP1.addKeyListener(this);
      textInNewP2.addActionListener(this);
      textInNewP2.addKeyListener(this);
      textInU.addActionListener(this);
      textInU.addKeyListener(this);
    }
    
    else if (dlgtyp == DLG_STARTTIME)
    {
      // Token order: hour, minute and second captions, day, month and year captions, the date
      // separator, the time separator, the calendar title, then the preset.
      Label hh = new Label(nextTok(st));  hh.setFont(fnlab);
      Label mm = new Label(nextTok(st));  mm.setFont(fnlab);
      Label ss = new Label(nextTok(st));  ss.setFont(fnlab);

      Label TT = new Label(nextTok(st));  TT.setFont(fnlab);
      Label MM = new Label(nextTok(st));  MM.setFont(fnlab);
      Label YYYY = new Label(nextTok(st));  YYYY.setFont(fnlab);
      
      String perStr = nextTok(st);  
      String colStr = nextTok(st);
      
      CalendTitle = nextTok(st);

      String timhh = null, timmm= null, timss = null, datTT = null, datMM = null, datYY = null;
        
      // The preset splits into 2+2+2 characters of time, then 2+2 of day and month, and the rest
      // as year. A 14-character preset fills all six parts.
      String timdat = nextTok(st);
    
      // A short preset makes substring throw, and the exception is swallowed, so every part from
      // that point on stays null. For example a 6-character preset fills only the time parts.
      try {

        timhh = timdat.substring(0, 2); 
        timmm = timdat.substring(2, 4); 
        timss = timdat.substring(4, 6); 

        datTT = timdat.substring(6, 8); 
        datMM = timdat.substring(8, 10); 
        datYY = timdat.substring(10);
      }
      
      catch(Exception e) { }
      
      Font fntPoint = new Font("Courier", Font.BOLD, 14);
      Label per1 = new Label(perStr);  per1.setFont(fntPoint);
      Label per2 = new Label(perStr);  per2.setFont(fntPoint);
      Label col1 = new Label(colStr);  col1.setFont(fntPoint);
      Label col2 = new Label(colStr);  col2.setFont(fntPoint);
      
      txtTT = new TextField(2); txtMM = new TextField(2);
      txtYY = new TextField(4);
      txthh = new TextField(2);
      txtmm = new TextField(2);
      txtss = new TextField(2);

// Kalenderfeld darstellen:
      int linDatBut, InsetBot, InsetTop, InsBotTx;
          
      // Date-only puts the date fields on row 3 in place of the time row. Otherwise they go on row
      // 1 above the time row on row 3.
      if (dlgsubtyp == STYP_DATE) // Nur Datum
      {
       linDatBut = 3; InsetBot = 4; InsetTop = 5; InsBotTx = -5;
      }
      else  
      {
       linDatBut = 1; InsetBot = 1; InsetTop = 10;  InsBotTx = -10;
      }

      // The date row is built for every subtype except STYP_TIME.
      if (dlgsubtyp != STYP_TIME) // nicht nur Zeit
      {
        insPadxy(4, 2, InsetBot, 2, -15, 0);
        addc(txtTT, 0, linDatBut, 1, 1);
        addc(txtMM, 2, linDatBut, 1, 1);
        addc(txtYY, 4, linDatBut, 2, 1); 

           // Label nur anzeigen wenn Texte vorhanden
        if (TT.getText().length() != 0 && MM.getText().length() != 0 && YYYY.getText().length() != 0)
        {
          insPadxy(0, 4, InsBotTx, 2, -15, -7);
          addc(TT, 0, linDatBut-1, 1, 1);
          addc(MM, 2, linDatBut-1, 1, 1);
          gbc.ipadx=0;
          addc(YYYY, 4, linDatBut-1, 1, 1);
        }

        insPadxy(4, 2, InsetBot, 2, -8, 0);
        // Holds only one empty entry and works as a clickable trigger: mouseClicked or an
        // ActionEvent from it opens the calendar instead of choosing an item.
        choiCalDef = new Choice();  /// Kalenderauswahl
        addc(choiCalDef, 6, linDatBut, 1, 1);
        choiCalDef.add("");
        if (perStr.length() != 0) // Nur anzeigen wenn Trennzeichen vorhanden
        {
          insPadxy(InsetTop, -6, 6, 0, -15, -6);
          addc(per1, 1, linDatBut, 1, 1); 

          addc(per2, 3, linDatBut, 1, 1);
        }
      }  
      
      gbc.ipady = 0; 

      // The time row is built for every subtype except STYP_DATE.
      if (dlgsubtyp != STYP_DATE) // Zeit nur anzeigen wenn nicht nur Datum
      {
        insPadxy(1, 2, 4, 2, -15, 0);
        addc(txthh, 0, 3, 1, 1); addc(txtmm, 2, 3, 1, 1);
        // Fill NONE and anchor WEST apply to the seconds field and stay in force until the next
        // insPadxy resets them.
        gbc.fill=GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        addc(txtss, 4, 3, 1, 1);
       
        if (hh.getText().length() != 0 && mm.getText().length() != 0 && ss.getText().length() != 0)
        {
          insPadxy(0, 4, -4, 2, -15, -7);
          addc(hh, 0, 2, 1, 1); addc(mm, 2, 2, 1, 1);
          addc(ss, 4, 2, 1, 1);
        }
        if (colStr.length() != 0)
        {
          insPadxy(0, -6, 6, 0, -15, -6);
          addc(col1, 1, 3, 1, 1); addc(col2, 3, 3, 1, 1);
        }
     
        insPadxy(1, 2, 4, 2, 5, -26);
        scrollbar = new Scrollbar();
        // A maximum of 1000 with the value set to 500 at 389 leaves room to move in both
        // directions.
        scrollbar.setMaximum(1000);
        addc(scrollbar, 6, 3, 1, 1);  
      }  
      insPadxy(4, 2, 1, 2, 0, 0);
      addc(buttonOK, 7, 1, 1, 1);
      insPadxy(1, 2, 4, 2, 0, 0);
      addc(buttonAbb, 7, 3, 1, 1);
      
      // choiCalDef exists only when the date row was built, so the listeners are guarded by the
      // same subtype test.
      if (dlgsubtyp != STYP_TIME) // Kalenderauswahl nur wenn Datum angezeigt
      {
        choiCalDef.addKeyListener(this);
        choiCalDef.addMouseListener(this);
      }

      // The scrollbar exists only when the time row was built.
      if (dlgsubtyp != STYP_DATE) // Zeit anzeigen 
      {
        AdjListener adjListener = new AdjListener();

        scrollbar.addAdjustmentListener(adjListener);
        scrollbar.addMouseListener(this);
        scrollbar.setValue(500);
        scrollVal = 500;
      }    
      
      // All six fields exist whatever the subtype, so they all get listeners even when their row
      // is not shown.
      txthh.addMouseListener(this); txthh.addActionListener(this);
      txthh.addKeyListener(this); 
      txthh.addFocusListener(this);
      txtmm.addMouseListener(this);  txtmm.addActionListener(this);
      
      txtmm.addKeyListener(this); 
      txtmm.addFocusListener(this);
      
      txtss.addMouseListener(this); txtss.addActionListener(this);
      txtss.addKeyListener(this); 
      txtss.addFocusListener(this);
      
      txtTT.addMouseListener(this); txtTT.addActionListener(this); 
      txtTT.addKeyListener(this); 
      txtTT.addFocusListener(this);
      
      txtMM.addMouseListener(this); txtMM.addActionListener(this); 
      txtMM.addKeyListener(this); 
      txtMM.addFocusListener(this);
      
      txtYY.addMouseListener(this); txtYY.addActionListener(this); 
      txtYY.addKeyListener(this); 
      txtYY.addFocusListener(this);
    
// Falls kein Preset Zeit/Datum vorhanden, Default Aktuelle-Zeit/Datum

      if (timdat.length() == 0)
      {
        // With no preset, the time starts at 00:00:00 and the date at today's values from
        // GetCurrCalVal. Those values are unpadded, for example day "5", and makeDateStr pads them
        // to two digits on submit.
        txthh.setText("00"); 
        txtmm.setText("00"); 
        txtss.setText("00");
        txtTT.setText(GetCurrCalVal(Calendar.DATE));
        txtMM.setText(GetCurrCalVal(Calendar.MONTH));
        txtYY.setText(GetCurrCalVal(Calendar.YEAR));
      }         
      
      else
      {
        txthh.setText(timhh); txtmm.setText(timmm); txtss.setText(timss);
        txtTT.setText(datTT); txtMM.setText(datMM); txtYY.setText(datYY);
      }        
    }

    else if (dlgtyp == DLG_WERTINP) // Wert eingeben
    {
      // Token order: prompt, licence line, min/max text, initial input, then the value the Default
      // button restores.
      String sText =nextTok(st); // Promptstring
      String sLizenz =nextTok(st);
      String sMinMax =nextTok(st); // Minimum Maximum
      String eingabe =nextTok(st); // Inputdefault
      
      sDefault = nextTok(st); // Defaultwert
      
      butCalDef = new Button("Default");  
      
      textVal = new TextField (5);
      textVal.setText(eingabe);
      String minWidth;
      
      // STYP_CONF shows only the prompt and OK/cancel. textVal is created but never added and gets
      // no listeners.
      if (dlgsubtyp == STYP_CONF)
      {
        // Labels made of spaces with a negative ipady set a minimum column width while adding
        // almost no height.
        gbc.ipady = -50; 
        minWidth = "                       ";
        addc(new Label(minWidth), 0, 2, 1, 1); 
        addc(new Label(minWidth), 1, 2, 1, 1);
        
        gbc.ipady = 0; 
        gbc.anchor = GridBagConstraints.CENTER;
        addc(buttonOK, 0, 1, 1, 1);

        gbc.anchor = GridBagConstraints.EAST;
        addc(buttonAbb, 1, 1, 1, 1);
        addc(new Label(sText), 0, 0, 2, 1);
      }
      
      else
      {
        gbc.ipady = -50; 
        minWidth = "                       ";
        addc(new Label(minWidth), 0, 4, 1, 1); 
        addc(new Label(minWidth), 1, 4, 1, 1);
        addc(new Label(minWidth), 2, 4, 1, 1);
        
        gbc.ipady = 0; 
        gbc.anchor = GridBagConstraints.CENTER;
        addc(buttonOK, 1, 2, 1, 1);

        gbc.anchor = GridBagConstraints.EAST;
        addc(buttonAbb, 2, 2, 1, 1);
        gbc.anchor = GridBagConstraints.WEST;
        addc(butCalDef, 0, 2, 1, 1);
        addc(new Label(sLizenz), 0, 3, 3, 1);
        addc(new Label(sText), 0, 0, 3, 1);
       
        // STYP_STR stretches the field over three columns. Other subtypes put the min/max label in
        // the first two columns and the field in the third.
        if (dlgsubtyp == STYP_STR)
        {
          addc(textVal, 0, 1, 3, 1);
        }  
        else
        {
          addc(new Label(sMinMax), 0, 1, 2, 1);
          addc(textVal, 2, 1, 1, 1);
        }  

        butCalDef.addActionListener(this);
        butCalDef.addKeyListener(this);
        textVal.addActionListener(this);
        textVal.addKeyListener(this);
      }
    }

    else if (dlgtyp == DLG_TIMEWIN) // Zeitfenster eingeben
    {   
        
      // The initial minute value. An empty token falls back to 1440 minutes.
      String sInitMin = nextTok(st); // Initwert Minuten  
      
      if (sInitMin.length()==0) sInitMin = "1440";  // Default 1 Tag
      
      Label mm = new Label(nextTok(st)); // "Minuten" description
      
      txtmm = new TextField(12);
      
      // The caption on row 1 gets a negative top inset so that it sits close under the field on
      // row 0.
      gbc.insets = new Insets(-12, 2, 0, 4); gbc.ipady = -8; addc(mm, 0, 1, 1, 1);
      gbc.insets = new Insets(6 , 2, 2, 4); gbc.ipady = 0; 
      addc(txtmm, 0, 0, 1, 1);
      gbc.insets = new Insets(-2, 2, +6, 4);
      choiCalDef = new Choice();
      addc(choiCalDef, 0, 3, 1, 1);

      // Entries join a count with a unit word from param: one singular and one plural word for
      // hours, then the same for days. The resulting order, 1/2/4/12 hours and 1/2/3/7/31 days,
      // matches the minute values in the switch below and in ChoiceListener.
      choiCalDef.add("1 "+nextTok(st));
      s = nextTok(st);
      choiCalDef.add("2 " + s);
      choiCalDef.add("4 " + s);
      choiCalDef.add("12 "+ s);
      choiCalDef.add("1 " + nextTok(st)); // 1 Tag
      s = nextTok(st);
      choiCalDef.add("2 " + s); // String 2 Tage
      choiCalDef.add("3 " + s); // String 3 Tage
      choiCalDef.add("7 " + s); // String 7 Tage
      choiCalDef.add("31 " + s); // String 31 Tage
      
      // The preset must be an integer string. A non-numeric token throws a NumberFormatException
      // out of the constructor.
      int nInitMin = Integer.valueOf(sInitMin).intValue();
      int index=4; // Index auf 1 Tag als Defaulteintrag
      
      // Maps the preset to a choice entry, for example 240 gives index 2, the "4 hours" entry. A
      // value outside the list sets index to -1, so no select call is made and the field alone
      // shows the raw value.
      switch (nInitMin) // Preset Intervall
      {
          case 60   : index=0; break; // 1 Stunde
          case 120  : index=1; break; // 2 Stunden
          case 240  : index=2; break; // 4 Stunden
          case 720  : index=3; break; // 12 Stunden
          case 1440 : index=4; break; // 1 Tag
          case 2880 : index=5; break; // 2 Tage
          case 4320 : index=6; break; // 3 Tage
          case 10080: index=7; break; // 7 Tage
          case 44640: index=8; break; //31 Tage
          default:      index=-1;
      }  
      
      if (index >= 0) choiCalDef.select(index);
      
      txtmm.setText(sInitMin);
      
      gbc.ipady = 0;
      gbc.insets = new Insets(6, 2, 0, 4); 
    
      addc(buttonOK, 1, 0, 1, 1);
      addc(buttonAbb, 1, 1, 1, 1);
      
      choiCalDef.addItemListener(chListener);
      choiCalDef.addKeyListener(this);
      choiCalDef.addMouseListener(this);
      
      txtmm.addActionListener(this);
      txtmm.addKeyListener(this);
    }
    
    else if(dlgtyp == DLG_FILSETDLG) // Filtersetzen Dialog
    {
      // Token order: time heading, "active" caption, start and end labels, DMS heading and label,
      // text caption (used twice), priority caption (used twice), group heading and label, lines
      // heading and label, three date captions, separator, start preset, end preset.
      gbc.ipady = 0; gbc.insets = new Insets(6, 2, 0, 4); 

      Font fnboxlab = new Font("Arial", Font.BOLD, 13);
      Label sZeitbereich = new Label(nextTok(st));   sZeitbereich.setFont(fnboxlab) ; 
      String sAktiv = nextTok(st);   // "Aktiv"
      Label sStartdatum  = new Label(nextTok(st)); sStartdatum.setFont(fnlab) ;
      Label sEnddatum = new Label(nextTok(st));    sEnddatum.setFont(fnlab) ;

      Label sDMSnams = new Label(nextTok(st));     sDMSnams.setFont(fnboxlab);
      Label sDMSnam = new Label(nextTok(st));      sDMSnam.setFont(fnlab);
      
      String stTxt = nextTok(st); // Text
      Label sText = new Label(stTxt);              sText.setFont(fnboxlab);
      Label sTxt = new Label(stTxt);               sTxt.setFont(fnlab);
    
      String stPrio = nextTok(st); // Priority
      Label sPrio1 = new Label(stPrio);              sPrio1.setFont(fnboxlab);
      Label sPrio2 = new Label(stPrio);              sPrio2.setFont(fnlab);
      
      Label sAlarmgruppe = new Label(nextTok(st));    sAlarmgruppe.setFont(fnboxlab);
      Label sGruppe = new Label(nextTok(st));   sGruppe.setFont(fnlab);
      
      Label sZeilen = new Label(nextTok(st));    sZeilen.setFont(fnboxlab);
      Label sAnzahl = new Label(nextTok(st));   sAnzahl.setFont(fnlab);
      
      String sTT = nextTok(st); String sMM = nextTok(st); String sYYYY = nextTok(st);
      Label tTT = new Label(sTT);  tTT.setFont(fnlab) ;
      Label tMM = new Label(sMM);  tMM.setFont(fnlab) ;
      Label tYYYY = new Label(sYYYY);  tYYYY.setFont(fnlab);
      
      String perStr = nextTok(st);  
      
      String tdatTT = null, tdatMM = null, tdatYY = null;
      String ydatTT = null, ydatMM = null, ydatYY = null;
      
      // The start preset is day and month as two digits each, followed by the year. A shorter
      // string leaves the remaining parts null, just as in the start-time dialog.
      String today = nextTok(st);
    
      try {

        tdatTT = today.substring(0, 2); 
        tdatMM = today.substring(2, 4);  
        tdatYY = today.substring(4);
      }
      
      catch(Exception e) { }
      
      // The second preset fills the end-date row txtTTy, txtMMy and txtYYy in the same format.
      String yestday = nextTok(st);
          
      try {

        ydatTT = yestday.substring(0, 2); 
        ydatMM = yestday.substring(2, 4);  
        ydatYY = yestday.substring(4);
      }
      
      catch(Exception e) { }
    
      
      Font fntPoint = new Font("Courier", Font.BOLD, 14);
      Label per1 = new Label(perStr);  per1.setFont(fntPoint);
      Label per2 = new Label(perStr);  per2.setFont(fntPoint);
      Label per3 = new Label(perStr);  per3.setFont(fntPoint);
      Label per4 = new Label(perStr);  per4.setFont(fntPoint);
      
      txtTT = new TextField(2); txtTTy = new TextField(2);
      txtMM = new TextField(2); txtMMy = new TextField(2);
      txtYY = new TextField(4); txtYYy = new TextField(4);
      
      txtTT.setText(tdatTT); txtTTy.setText(ydatTT);
      txtMM.setText(tdatMM); txtMMy.setText(ydatMM);
      txtYY.setText(tdatYY); txtYYy.setText(ydatYY);

// Zeitfeld darstellen:

      insPadxy(0, 2, 0, 2, -15, 0);

      // Rows 4 and 5 hold the start and end dates. Day, month and year sit in columns 3, 5 and 7,
      // separators in 4 and 6, and the calendar trigger in column 8.
      addc(sStartdatum, 1, 4, 1, 1); addc(sEnddatum, 1, 5, 1, 1);
      
      addc(txtTT, 3, 4, 1, 1); addc(txtTTy, 3, 5, 1, 1); 
      addc(txtMM, 5, 4, 1, 1); addc(txtMMy, 5, 5, 1, 1); 
      addc(txtYY, 7, 4, 1, 1); addc(txtYYy, 7, 5, 1, 1); 

      txtTT.addMouseListener(this); txtTT.addActionListener(this); 
      txtTT.addKeyListener(this); 
      txtTT.addFocusListener(this);
      
      txtMM.addMouseListener(this); txtMM.addActionListener(this);
      txtMM.addKeyListener(this); 
      txtMM.addFocusListener(this);
      
      txtYY.addMouseListener(this); txtYY.addActionListener(this);
      txtYY.addKeyListener(this); 
      txtYY.addFocusListener(this);
      
      txtTTy.addMouseListener(this); txtTTy.addActionListener(this); 
      txtTTy.addKeyListener(this); 
      txtTTy.addFocusListener(this);
      
      txtMMy.addMouseListener(this); txtMMy.addActionListener(this);
      txtMMy.addKeyListener(this); 
      txtMMy.addFocusListener(this);
      
      txtYYy.addMouseListener(this); txtYYy.addActionListener(this);
      txtYYy.addKeyListener(this); 
      txtYYy.addFocusListener(this);

    
       // Label "Datum" nur anzeigen wenn T/M/Y
      
      if (tTT.getText().length() != 0 && tMM.getText().length() != 0 && tYYYY.getText().length() != 0)
      {
        insPadxy(0, 4, -5, 2, -15, -7);
        gbc.anchor = GridBagConstraints.SOUTH;
        addc(tTT, 3, 3, 1, 1);
        addc(tMM, 5, 3, 1, 1);
        gbc.ipadx=0;
        addc(tYYYY, 7, 3, 1, 1);
      }
      
      if (perStr.length() != 0) // Nur anzeigen wenn Trennzeichen vorhanden
      {
        insPadxy(5, -6, 6, 0, -15, -6);
        
        addc(per1, 4, 4, 1, 1); 
        addc(per2, 6, 4, 1, 1);
        addc(per3, 4, 5, 1, 1); 
        addc(per4, 6, 5, 1, 1);
      }  
        
      insPadxy(0, 0, 0, 0, -8, 0);
      // Two trigger choices, one for each date row. The choice that fires sets bTodayCal and so
      // decides which row the picked date fills.
      choiCalDef = new Choice();  /// Kalenderauswahl Start
      choiCalDefY = new Choice();  /// Kalenderauswahl Ende
      choiCalDef.add(""); choiCalDefY.add("");
          
      addc(choiCalDef, 8, 4, 1, 1); addc(choiCalDefY, 8, 5, 1, 1);
          
      choiCalDef.addKeyListener(this); choiCalDefY.addKeyListener(this);
      choiCalDef.addMouseListener(this); choiCalDefY.addMouseListener(this);
        
      insPadxy(4, 0, 0, 2, 0, 0);
      addc(buttonOK, 11, 0, 2, 1);
      insPadxy(1, 0, 0, 2, 0, 0);
      addc(buttonAbb, 11, 4, 2, 1);
     
      insPadxy(0, 2, 0, 2, 0, 0);
      // Each checkbox enables one input group through itemStateChanged and showInpAllComp.
      ckbZeit = new Checkbox(sAktiv); ckbZeit.addItemListener(this); addc(ckbZeit, 3, 0, 3, 1);
      ckbDMS = new Checkbox(sAktiv); ckbDMS.addItemListener(this); addc(ckbDMS, 3, 7, 3, 1);
      ckbTxt = new Checkbox(sAktiv); ckbTxt.addItemListener(this); addc(ckbTxt, 3, 11, 3, 1);
      ckbPrio = new Checkbox(sAktiv); ckbPrio.addItemListener(this); addc(ckbPrio, 3, 15, 3, 1);
      ckbAlm = new Checkbox(sAktiv); ckbAlm.addItemListener(this); addc(ckbAlm, 11, 15, 3, 1);
      ckbLin = new Checkbox(sAktiv); ckbLin.addItemListener(this); addc(ckbLin, 3, 19, 3, 1);
        
      insPadxy(0, 2, 0, 0, 0, 0);

      addc(sZeitbereich, 1, 0, 2, 1); addc(sDMSnams, 1, 7, 2, 1); addc(sText, 1, 11, 8, 1); addc(sPrio1, 1, 15, 1, 1); addc(sAlarmgruppe, 10, 15, 1, 1);
      addc(sZeilen, 1, 19, 1, 1);
      
      insPadxy(0, 2, -5, 0, 0, 0);
      addc(sDMSnam, 1, 9, 2, 1); addc(sTxt, 1, 13, 2, 1); addc(sPrio2, 1, 17, 1, 1); addc(sGruppe, 10, 17, 1, 1);
      addc(sAnzahl, 1, 21, 1, 1);
      
      insPadxy(0 ,0, -5, 5, 0, 0);
      // gridwidth 0 is GridBagConstraints.REMAINDER, so the field spans to the end of its row.
      textFilDMS = new TextField(40); addc(textFilDMS,  3, 9, 0, 1);
      textFilTxt = new TextField(40); textFilTxt.setEnabled(false); textFilTxt.setBackground(Color.lightGray) ; addc(textFilTxt, 3, 13, 0, 1);
       
      // Shows labels 1 to 5, but the submit sends getSelectedIndex, so the value sent is one less
      // than the label shown.
      choiPrioDef = new Choice(); addc(choiPrioDef,  3, 17, 5, 1); 
      choiPrioDef.add("1"); choiPrioDef.add("2"); choiPrioDef.add("3");
      choiPrioDef.add("4"); choiPrioDef.add("5");

      textFilGr = new TextField(10); textFilGr.setEnabled(false); textFilGr.setBackground(Color.lightGray); addc(textFilGr,  11, 17, 1, 1); 
      textFilLin = new TextField(10); textFilLin.setEnabled(false); textFilLin.setBackground(Color.lightGray); addc(textFilLin,  3, 21, 5, 1); 
      // Checkboxes start unchecked, so this disables every filter input and greys it, overriding
      // the lightGray set just above.
      initComp();

      // Each key typed in the group or lines field runs validateNrInp through keyTyped.
      textFilGr.addKeyListener(this);
      textFilLin.addKeyListener(this);
      
      // 'Trennungslinien' anzeigen
      insPadxy(20, 0, 0, 0, 0, -18);
      
      // Empty buttons spanning many columns are drawn as horizontal separator lines between the
      // sections.
      Button lin2h =  new Button();  Button lin3h =  new Button(); Button lin4h =  new Button();
      Button lin5h =  new Button(); Button lin6h =  new Button(); 
      
      addc(lin2h, 0, 6, 15, 1); addc(lin3h, 0, 10, 15, 1);
      addc(lin4h, 0, 14, 8, 1); addc(lin5h, 10, 14, 5, 1);
      
      addc(lin6h, 0, 18, 8, 1);
      
      // Zur Positionierung der Dialogboxen 
      Label sDummy = new Label("      ");
      // A blank label on row 23 spanning to the end of the row adds bottom space to the packed
      // size.
      insPadxy(4, 2, 1, 2, 0, 0);
      addc(sDummy, 1, 23, 0, 1);
    }
   
// Buttons hinzufügen:

    if (buttonChgPassw != null) // Knopf nur wenn vorhanden
    {
      // buttonChgPassw is non-null only in a login dialog whose param supplied its caption.
      buttonChgPassw.addActionListener(this); buttonChgPassw.addKeyListener(this);
    }
      
    buttonOK.addActionListener(this); buttonOK.addKeyListener(this);
    buttonAbb.addActionListener(this);    buttonAbb.addKeyListener(this);

    // pack sizes the dialog from all components added so far, so every addc must come before this
    // line.
    add(panelText); pack();

   // Defaultinhalt fokussieren
    if (dlgtyp == DLG_WERTINP &&  (dlgsubtyp >= 0 && dlgsubtyp <= 2))
    {
      // Covers WERTINP subtypes 0 to 2. STYP_CONF is left out because textVal was never added to
      // the panel. The text is selected, so typing replaces the default.
      panelText.requestFocus();
      textVal.selectAll(); textVal.requestFocus();
    }
    
   // Default Inhalt Text fokussieren
    if (dlgtyp == DLG_LOGIN)
    {
      textInU.requestFocus();    
    }
      
    // Closing through the title bar runs cleanUp directly and sends nothing.
    addWindowListener(new WindowAdapter() {    public void windowClosing(WindowEvent we)
    {    cleanUp();  	 }  });
  }

  /**
   * Brings every filter input's enabled state into line with its checkbox. Other dialog types
   * return immediately.
   */
  public void initComp()
  {
    if (dlgtyp != DLG_FILSETDLG) return;

    showInpAllComp(ckbZeit);
    showInpAllComp(ckbDMS);
    showInpAllComp(ckbTxt);
    showInpAllComp(ckbPrio);
    showInpAllComp(ckbAlm);
    showInpAllComp(ckbLin);
  }
    
  /**
   * Every exit path ends here. It also hides and disposes the calendar popup if one was created.
   */
  public void cleanUp()
  {
    setVisible(false);
    dispose();

    if (calDlg != null)
    {
      calDlg.setVisible(false);
      calDlg.dispose();
    }
  }

  /**
   * Copies the grid position and span into the shared gbc. GridBagLayout copies the constraints on
   * add, so later changes to gbc do not affect components already added.
   */
  public void addc(Component c, int x, int y, int w, int h)
  {
    this.gbc.gridx = x; this.gbc.gridy = y; this.gbc.gridwidth  = w; this.gbc.gridheight = h;
    panelText.add(c, gbc);  
  }

  /**
   * Also resets fill to HORIZONTAL and anchor to CENTER, undoing earlier settings such as
   * NONE/WEST. For example insPadxy(4, 2, 1, 2, 0, 0) gives insets 4/2/1/2 with no internal
   * padding.
   */
  public void insPadxy(int top, int left, int bot, int right, int x, int y)
  {
    gbc.fill = GridBagConstraints.HORIZONTAL; gbc.anchor = GridBagConstraints.CENTER;
    gbc.ipadx = x; gbc.ipady = y;
    gbc.insets.top = top; gbc.insets.left = left;
    gbc.insets.bottom = bot; gbc.insets.right = right;

  }
  
  /**
   * Returns "" instead of throwing when tokens run out, and trims whitespace around each token.
   */
  public String nextTok(StringTokenizer st)
  {
    String s="";
    
    try {
      s=st.nextToken();
    }  
    
    catch(NoSuchElementException e1) {} // Das Ergebnis ist Leerstring
    
    s = s.trim(); // whitespace eliminieren
    return s;
  }  

  public String getUserStr() { return users; }
	
  public String getPasswStr() { return passw; }
  
// Verschlüsselung Daten:
  
  public String encrypt(String inp, int start)
  {
    String outs = "";
    
    Random   random   = new SecureRandom();
    byte[]   pseudoRandom   = new byte[200];
   
    random.nextBytes(pseudoRandom); 
    
    // A zero byte is swapped for ENCODE_KEY_VAL so the dummy character is never zero.
    if (pseudoRandom[start-1] == 0)
    pseudoRandom[start-1] = ENCODE_KEY_VAL;

    inp = inp + (char) pseudoRandom[start-1]; // Dummy am Ende
                                              
    int i=0, kn=ENCODE_KEY_VAL;
  
    for(int ri=0; ri < inp.length() && ri <= 100; ri++)
    {
      int en = i%24+kn+ inp.charAt(ri);
     
      byte rn;
      
      // The filler byte for position ri is pseudoRandom[ri+start]; a zero byte is replaced by
      // 0x58.
      if (pseudoRandom[ri+start] == 0) rn =  (byte) 0x58;
      else rn = pseudoRandom[ri+start];
      
      byte b1,b2;
      
      i++; i++;

      // b1 carries bits 4 to 7 of en in its low nibble, and b2 carries bits 0 to 3 in its high
      // nibble. For 'A' at ri=0, en=176=0xB0, so b1=0x0B and b2=0x00.
      b1 = (byte) (en >> 4); b2 = (byte) (en << 4);

      // Filler nibbles are ORed into the empty halves, and an all-zero filler nibble becomes 0xF
      // or 0xF0, so no half is left at zero. With filler 0x3C, 'A' gives 0x3B and 0x0C.
      if ((rn & 0xF0) == 0) b1 = (byte) (b1 | 0xF0);
      else                  b1 = (byte) (b1 | (rn & 0xF0));
  
      if ((rn & 0x0F) == 0) b2 = (byte) (b2 | 0x0F);
      else                  b2 = (byte) (b2 | (rn & 0x0F));
       
      // A byte with its top bit set turns into a char in 0xFF80-0xFFFF, because byte-to-char
      // conversion sign-extends.
      outs = outs + (char) b1; outs = outs+ (char) b2;
    }
    return outs;  
  }        

  /**
   * Reads the chosen date row as integers, which must be numeric or Integer.valueOf throws. The
   * month is converted to Calendar's zero-based form, so field "3" becomes 2. The first call
   * creates the popup at this dialog's location; later calls only show it again with the new date.
   */
  public void startCalender(boolean bToday)
  {    
    bTodayCal = bToday;

    int YY; 

    if (bToday)
    YY = Integer.valueOf(txtYY.getText()).intValue();
    else
    YY = Integer.valueOf(txtYYy.getText()).intValue();

    int MM; 
    if (bToday)
    MM = Integer.valueOf(txtMM.getText()).intValue();
    else
    MM = Integer.valueOf(txtMMy.getText()).intValue();

    int TT;
    if (bToday)
    TT = Integer.valueOf(txtTT.getText()).intValue(); 
    else
    TT = Integer.valueOf(txtTTy.getText()).intValue(); 

    Calendar date = Calendar.getInstance();
    date.set(YY, MM-1, TT);
    
    if (calDlg != null)
    {
      calDlg.setVisible(true);
      calDlg.calPanel.setCalendar(date);
      return;
    }  

    // Modality is switched off while the calendar dialog is built and switched back on right
    // after.
    setModal(false);
    modalWin = false;
    Point pt = getLocation();
    calDlg = new PromosCalDlg(CalendTitle, parFram, this, pt.x, pt.y);
    calDlg.calPanel.setCalendar(date);
    setModal(true); modalWin = true;
  }
  
  public void keyReleased(KeyEvent ke) 
  {
  } 

  /**
   * Only the start-time and filter dialogs react. The filter dialog checks the group and lines
   * fields as numbers; the start-time dialog checks time/date fields, and on failure clears all
   * selections, selects the field and beeps.
   */
  public void keyTyped(KeyEvent ke) 
  {
    if (dlgtyp != DLG_STARTTIME && dlgtyp != DLG_FILSETDLG) return;

    Object src = ke.getSource();
    
    if (dlgtyp == DLG_FILSETDLG) validateNrInp(src);

    else
    {
      if (!validateTimeDate(src))
      {
        unselectAllFields();
        ((TextField) src).selectAll();
        ((TextField) src).repaint();
        Toolkit.getDefaultToolkit().beep();
      }
    }
  } 
  
  /**
   * Escape from any component with this listener cancels the dialog, clearing both credential
   * fields. In the time-window dialog, Enter on the choice submits the current minute text.
   */
  public void keyPressed(KeyEvent ke) 
  {
    if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)
    {		
      passw = null;
      users = null;
             
      cleanUp();
      return;
    }
    
    Object src = ke.getSource();
    
    if (dlgtyp == DLG_TIMEWIN)
    {
      if (src == choiCalDef && ke.getKeyCode() == KeyEvent.VK_ENTER)
      {
        threadPar.sendTimeWinInp(txtmm.getText(), dlgsubtyp, objId);
        cleanUp();
      } 
      return;
    }
  
  }

  public void actionPerformed(ActionEvent e)
  {
    Object src = e.getSource();
    
    // Cancel is handled first, the same way for every dialog type.
    if(src == buttonAbb)
    {		
      passw = null;
      users = null;
             
      cleanUp();
      return;
    }
    
    if (dlgtyp == DLG_LOGIN) 
    {
      if(src == buttonOK || src == textInP || src == textInU)
      {
        // Start offsets 1 and 100 take the dummy and filler bytes from different regions of the
        // random block.
        passw = encrypt(textInP.getText(), 1);
        users = encrypt(textInU.getText(), 100);
        
        if (passw != null && users != null)
        {
        threadPar.sendLogin(users, passw, objId, winAlarmP);
        }
        
        cleanUp();
      }
      
      else if (src == buttonChgPassw)
      {
           // Requests the password-change dialog and closes this one without sending credentials.
           threadPar.sendChgDlg(objId);
           cleanUp();
      }  
      
      return;
    }
    
    if (dlgtyp == DLG_CHGPWDLG) 
    {
      if(src == buttonOK || src == textInP || src == textInU || src == textInNewP1 || src == textInNewP2)
      {
        String np1 = textInNewP1.getText();
        String np2 = textInNewP2.getText();
        
        String pw = textInP.getText();
        String pu = textInU.getText();
        
        boolean bErr = false;
        
        String sErr = "";
        
        // Checks run in order (new passwords differ, empty user, empty current password) and only
        // the first failure is reported. Two empty new passwords count as equal.
        if (!np1.equals(np2)) { sErr = sMsgErrId; bErr = true; } // Prüfe Gleichheit 
        
        else if (pu.length() == 0) {  bErr = true; sErr = sMsgErrNoNam; } // Kein Name
        else if (pw.length() == 0) {   bErr = true; sErr = sMsgErrNoPw; } // Kein PW
        
        if (bErr)
        {
          // An IOException from the message box is ignored. The return keeps the dialog open so
          // the user can correct the input.
          try { parwin.WinMessageBox(wtitle, sErr); } catch (IOException eio) { }
          return;
        }  
        
        passw = encrypt(pw, 1);
        users = encrypt(textInU.getText(), 100);
        
        // The new password uses start offset 50, a third region of the random block.
        String newpw = encrypt(textInNewP1.getText(), 50);
        
        if (passw != null && users != null)
        threadPar.sendLoginChg(users, passw, newpw, objId, winAlarmP);
      
        cleanUp();
      }
      
      return;
    }
    
    if (dlgtyp == DLG_WERTINP) 
    {
      
      // Restores the default text without sending or closing.
      if (src == butCalDef) {textVal.setText(sDefault); return; }
      
      if (src == buttonOK || src == textVal)
      {
        // The text is sent as typed, with no range check here, together with the subtype.
        threadPar.sendWertInp(textVal.getText(), dlgsubtyp, objId);
        cleanUp();
      }  
      
      return;
    }
    
    if (dlgtyp == DLG_TIMEWIN)
    {
      // Sends the field text, which may have been typed over after a choice was picked.
      if (src == buttonOK || src == txtmm)
      {
        threadPar.sendTimeWinInp(txtmm.getText(), dlgsubtyp, objId);
        cleanUp();
      }  
      
      return;
    }
    
    if (dlgtyp == DLG_FILSETDLG) 
    {
      // OK or Enter in any filter text field submits the form.
      if(src == buttonOK || src == txtTTy || src == txtMMy || src == txtYYy ||
           src == textFilDMS || src == textFilTxt || src == txtTT || src == txtMM || src == txtYY ||
           src == textFilGr || src == textFilLin)
      {
        TextField tf;
        
        // Dates are checked only when the time range is active. Because || stops at the first
        // failure, tf holds the field that failed. When validateDateYear for the start row fails,
        // tf still holds txtYY from the previous assignment.
        if (ckbZeit.getState())
        if (!validateTimeDate(tf = txtTTy) ||  !validateTimeDate(tf = txtMMy) || !validateTimeDate(tf = txtYYy) ||
           !validateTimeDate(tf = txtTT) ||  !validateTimeDate(tf = txtMM) || !validateTimeDate(tf = txtYY) ||
           !validateDateYear(txtTT, txtMM, txtYY) || !validateDateYear(txtTTy, txtMMy, tf = txtYYy))   
        {
          unselectAllFields();
          tf.requestFocus(); tf.selectAll();
          tf.repaint ();
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        
        // Group and lines must be integers only while their checkboxes are active.
        if ((ckbAlm.getState() && !validateNrInp(tf = textFilGr)) ||
            (ckbLin.getState() && !validateNrInp(tf = textFilLin)))
        {
          unselectAllFields();
          tf.requestFocus(); tf.selectAll();
          tf.repaint ();
          Toolkit.getDefaultToolkit().beep();
          return;
        }
        
        String s;
        
        // Result layout: flag|start date|end date, then flag|value pairs for DMS, text, priority
        // index, group and lines. For example, active time with day "7" and month "11" begins
        // "1|0711" followed by the year. Date parts are always included, even when unvalidated.
        if (ckbZeit.getState()) {s="1|";} else s="0|";// Zeitbereichsfenster anwählen falls Checkbox aktiv
        s+=makeDateStr(txtTT);   s+=makeDateStr(txtMM);   s+=txtYY.getText();       
        s+="|"+makeDateStr(txtTTy); s+=makeDateStr(txtMMy); s+=txtYYy.getText();
        
        if (ckbDMS.getState()) {s+="|1|";} else s+="|0|";
        s+=textFilDMS.getText(); // DMS Namen
      
        if (ckbTxt.getState()) {s+="|1|";} else s+="|0|";
        s+=textFilTxt.getText(); // Text-String
       
        if (ckbPrio.getState()) {s+="|1|";} else s+="|0|";
        s+=String.valueOf(choiPrioDef.getSelectedIndex()); // Prio
        
        if (ckbAlm.getState()) {s+="|1|";} else s+="|0|";
        s+=textFilGr.getText(); // Alarm-Gruppe.
       
        if (ckbLin.getState()) {s+="|1|";} else s+="|0|";
        s+=textFilLin.getText(); // Zeilen
      
      // Event senden und Dialog verlassen
        threadPar.sendSetFilterInp(s, dlgsubtyp, objId);
        cleanUp();

        return;
      }
    
      // Enter or an ActionEvent on a trigger choice opens the calendar for that row.
      if(src == choiCalDef || src == choiCalDefY)
      {
        boolean bToday =  src == choiCalDef;
        startCalender(bToday);
        return;
      }
     
      // With the calendar created, an ActionEvent whose command is an integer is taken as the
      // picked day, and month and year come from calPanel. Non-numeric commands are ignored.
      // calDlg is disposed but kept, and startCalender shows it again later.
      if (calDlg != null)
      {
        String command = e.getActionCommand();
    
        try {   Integer.valueOf(command).intValue();    }

        catch (NumberFormatException nfe) {  return;  }

        if (bTodayCal)
        {  
          txtTT.setText(command);  txtMM.setText(String.valueOf(calDlg.calPanel.getMonth()));
          txtYY.setText(String.valueOf(calDlg.calPanel.getYear()));
        }
        else
        {
          txtTTy.setText(command);  txtMMy.setText(String.valueOf(calDlg.calPanel.getMonth()));
          txtYYy.setText(String.valueOf(calDlg.calPanel.getYear()));
        }  

        calDlg.setVisible(false);
        calDlg.dispose();
      }
      
      return;
    }
  

    // Everything below applies only to the start-time dialog.
    if (dlgtyp != DLG_STARTTIME) return; // Nur für Startzeit-Dialog
    
    if(src == buttonOK || src == txthh || src == txtmm || src == txtss || src == txtTT || src == txtMM || src == txtYY)
    {

// Fehlerprüfung der Inputfelder:

      TextField tf; 
      
      // The time fields are checked even when their row is hidden; they still hold "00" or the
      // preset values.
      if (!validateTimeDate(tf = txthh) ||  !validateTimeDate(tf = txtmm) || !validateTimeDate(tf = txtss) ||
       !validateTimeDate(tf = txtTT) ||  !validateTimeDate(tf = txtMM) || !validateTimeDate(tf = txtYY) ||
       !validateDateYear(txtTT, txtMM, txtYY))   
      {
        unselectAllFields();
        tf.requestFocus(); tf.selectAll();
        tf.repaint ();
        Toolkit.getDefaultToolkit().beep();
        return;
      }

      // Builds hhmmss, then day and month as two digits each, then the year as typed. For example
      // 9:5:0 on day 1 of month 12 gives "090500" + "0112" + year.
      String dateStr = makeDateStr(txthh);
      dateStr += makeDateStr(txtmm);
      dateStr += makeDateStr(txtss);
      
      dateStr += makeDateStr(txtTT);
      dateStr += makeDateStr(txtMM);
      dateStr += txtYY.getText();

      threadPar.sendStartTime(dateStr, dlgsubtyp, objId);
      
      cleanUp();
      
      return;
    }
    
    if(src == choiCalDef)
    {
      startCalender(true);
      return;
    }
     
    // Same calendar pick as in the filter dialog, but always into the start fields.
    if (calDlg != null)
    {
      String command = e.getActionCommand();
    
      try {   Integer.valueOf(command).intValue();    }

      catch (NumberFormatException nfe) {  return;  }

      txtTT.setText(command);  txtMM.setText(String.valueOf(calDlg.calPanel.getMonth()));
      txtYY.setText(String.valueOf(calDlg.calPanel.getYear()));

      calDlg.setVisible(false);
      calDlg.dispose();
    }
    
  }

  /**
   * Writes a date given as strings straight into the fields, without validation. The filter dialog
   * picks the row by bTodayCal; other dialog types ignore the call.
   */
  public void CalenderAction(String day, String Month, String Year)
  {
    if (dlgtyp == DLG_FILSETDLG)
    {
      if (bTodayCal)
      {
        txtTT.setText(day); txtMM.setText(Month); txtYY.setText(Year);
      }
      else
      {
        txtTTy.setText(day); txtMMy.setText(Month); txtYYy.setText(Year);
      }
    }
    else if (dlgtyp == DLG_STARTTIME)
    {
      txtTT.setText(day); txtMM.setText(Month); txtYY.setText(Year);
    }
  }
  
  /**
   * Pads a single character to two, so "7" becomes "07". Empty and longer texts are returned
   * unchanged.
   */
  public String makeDateStr(TextField tf)
  {
    String s = tf.getText();
    if (s.length() == 1) s = "0" + s;
    return s;
  }  
  
  /**
   * After some field has gained focus, a mouse event on a text field selects its whole text again,
   * so a click does not leave a partial selection.
   */
  public void checkMouseInpField(String srcstr, MouseEvent e)
  {
    if (dlgtyp != DLG_STARTTIME && dlgtyp != DLG_FILSETDLG) return;
    
    if (Timefocus == 0) return;
    Object src = e.getSource();
    
    if (src instanceof TextField)
    {
      IndexOfField(src);
      TextField tf = (TextField) src;
      unselectField(tf);
      tf.selectAll();
    }
  }

  public void mouseEntered(MouseEvent e) { }  
     
  public void mouseExited(MouseEvent e) { } 
  
  public void mouseReleased(MouseEvent e) 
  {
    checkMouseInpField("mouseReleased", e);
  }  
   
  /**
   * Pressing the scrollbar while no time field has focus moves focus to the hour field. Once
   * focusGained sets Timefocus to 1, the scrollbar steps hours.
   */
  public void mousePressed(MouseEvent e) 
  {
    if (dlgtyp != DLG_STARTTIME && dlgtyp!=DLG_FILSETDLG) return;

    Object src = e.getSource();
    
    if (src==scrollbar)
    {  
      if (Timefocus < 1 || Timefocus > 3) 
      {
        txthh.requestFocus();
        txthh.setText(txthh.getText());
      }
      return;
    }  
  
    checkMouseInpField("mousePressed", e);
    
  } 

  /**
   * A click on a trigger choice opens the calendar; bTodayCal is set from which choice was
   * clicked.
   */
  public void mouseClicked(MouseEvent e) 
  {
    if (dlgtyp != DLG_STARTTIME && dlgtyp!=DLG_FILSETDLG) return;

    Object src = e.getSource();
    if(src == choiCalDef || src==choiCalDefY)
    {
      bTodayCal = src == choiCalDef;
        startCalender(bTodayCal);
      return;
    }
    
    checkMouseInpField("mouseClicked", e);
  }  

  /**
   * An active checkbox gives the component white and enabled, an inactive one gray and disabled.
   */
  public void showInpComp(Component comp, Checkbox chk)
  {
    if (chk.getState())
    {
      comp.setEnabled(true);
      comp.setBackground(Color.white);
    }

    else
    {
      comp.setEnabled(false);
      comp.setBackground(Color.gray);
    }
    comp.repaint();
  }

  /**
   * Maps each checkbox to the inputs it controls. The time checkbox controls both date rows and
   * both calendar triggers. Any other source does nothing.
   */
  public void showInpAllComp(Object src)
  {
    if (src == ckbZeit)
    {
      showInpComp(choiCalDef, ckbZeit);  showInpComp(choiCalDefY, ckbZeit);
      showInpComp(txtTT, ckbZeit);  showInpComp(txtTTy, ckbZeit);
      showInpComp(txtMM, ckbZeit);  showInpComp(txtMMy, ckbZeit);
      showInpComp(txtYY, ckbZeit);  showInpComp(txtYYy, ckbZeit);
    }

    else if (src == ckbDMS)
    {
      showInpComp(textFilDMS, ckbDMS);
    }       

    else if (src == ckbTxt)
    {
      showInpComp(textFilTxt, ckbTxt);
    }

    else if (src == ckbPrio)
    {
      showInpComp(choiPrioDef, ckbPrio);
    }

    else if (src == ckbAlm)
    {
      showInpComp(textFilGr, ckbAlm);
    }

    else if (src == ckbLin)
    {
      showInpComp(textFilLin, ckbLin);
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    
    // Only the filter dialog's checkboxes drive enabled state.
    if (dlgtyp != DLG_FILSETDLG) return;
    
    Object src = e.getSource();
  
    showInpAllComp(src);

  }
 
 
  
// ValidateFelder:
  
  public boolean validateNrInp(Object src)
  {
    // Only textFilGr and textFilLin are checked; anything else counts as valid. The text must
    // parse as an int, so "-3" passes, while "", "1a" or a value beyond the int range fails and is
    // selected with a beep.
    if (!(src instanceof TextField)) return true;

    if (src != textFilGr && src != textFilLin) return true;

    TextField tf = (TextField) src;
    String stst = tf.getText();
    try{ Integer.parseInt(stst); }

    catch(NumberFormatException en) 
       {
         unselectField(tf);
         tf.selectAll();
         Toolkit.getDefaultToolkit().beep();
         tf.repaint();
         return false;
       }
    return true;
  }
  
  public boolean validateDateYear(TextField srcTT, TextField srcMM, TextField srcYY)
  {
    // Returns false up front only when none of the arguments is one of the dialog's date fields.
    if (srcTT != txtTT && srcMM != txtMM && srcYY != txtYY &&
      srcTT != txtTTy && srcMM != txtMMy && srcYY != txtYYy) return false;
    
    String YY =""; String TT = ""; String MM = "";
    if (srcYY == txtYY) YY = txtYY.getText();
    else if (srcYY == txtYYy) YY = txtYYy.getText();
    
    if (srcTT == txtTT) TT = txtTT.getText();
    else if(srcTT == txtTTy) TT = txtTTy.getText();
    
    if (srcMM == txtMM) MM = txtMM.getText();
    else if(srcMM == txtMMy) MM = txtMMy.getText();
     
    String sdat = TT+"-"+MM+"-"+YY;
    
    // Non-lenient parsing rejects impossible dates such as day 31 in month 4, and month 0 or day
    // 0, which validateTimeDate lets through.
    SimpleDateFormat dtf = new SimpleDateFormat("dd-MM-yyyy");

    try 
    {
      dtf.setLenient(false);
      dtf.parse(sdat);
    }
    
    catch(ParseException pe) 
    { 
      // Callers always pass a day field, so the first branch runs and only the day is reset to
      // today's. The user must confirm again.
      if (srcTT == txtTT || srcTT == txtTTy) srcTT.setText(GetCurrCalVal(Calendar.DATE));
      else if (srcMM == txtMM || srcMM == txtMMy) srcMM.setText(GetCurrCalVal(Calendar.MONTH));
      else if (srcYY == txtYY || srcYY == txtYYy) srcYY.setText(GetCurrCalVal(Calendar.YEAR));
      
      unselectField(srcYY); unselectField(srcMM); unselectField(srcTT);
      srcYY.selectAll(); srcMM.selectAll(); srcTT.selectAll();
        
      srcYY.repaint(); srcMM.repaint(); srcTT.repaint();
      
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns false for anything other than the nine time/date fields and for non-integer text,
   * which is selected with a beep. Otherwise it corrects out-of-range values in place and returns
   * true.
   */
  public boolean validateTimeDate(Object src)
  {
    if (!(src instanceof TextField)) return false;
     
    TextField tf = (TextField) src;
    
    if (tf != txthh && tf != txtmm && tf != txtss && 
      tf != txtTT && tf != txtMM && tf != txtYY &&
      tf != txtTTy && tf != txtMMy && tf != txtYYy ) return false;
      
    String stst = tf.getText();
    int itst;
 
    try{ itst = Integer.parseInt(stst); }

    catch(NumberFormatException en) 
       {
         unselectField(tf);
         tf.selectAll();
         Toolkit.getDefaultToolkit().beep();
         tf.repaint();
         return false;
       }
      
    boolean changed = false;
     
    // For example "75" in minutes becomes "0", and "-1" in hours becomes "23".
    if (tf == txthh || tf == txtmm || tf == txtss)
    {
      int imax=59;

      if (tf == txthh) imax=23;

      int inew = validateTimeVal(itst, imax);

      if (inew != itst)
      {
        tf.setText(String.valueOf(inew));
        stst = tf.getText();
        itst = Integer.parseInt(stst);
        changed = true;
      }
    }
      
    if (tf == txtTT || tf == txtMM || tf == txtYY ||
      tf == txtTTy || tf == txtMMy || tf == txtYYy)
    {
      if (tf == txtYY || tf == txtYYy)
      {
        // A year outside 0 to 2200 is replaced with the current year. The month and day checks
        // below accept 0, which validateDateYear later rejects.
        if (itst < 0 || itst > 2200) 
        {
          tf.setText(GetCurrCalVal(Calendar.YEAR));
          stst = tf.getText();
          unselectField(tf);
          tf.selectAll();
          itst = Integer.parseInt(stst);
          changed = true;
        }
      }
      else if (tf == txtMM || tf == txtMMy)
      {
         if (itst < 0 || itst > 12) 
        {
          tf.setText(GetCurrCalVal(Calendar.MONTH));
          changed = true;
        }
      }
      else if (tf == txtTT || tf == txtTTy)
      {
         if (itst < 0 || itst > 31) 
        {
          tf.setText(GetCurrCalVal(Calendar.DATE));
          changed = true;
        }
      }
    }
      
    if (changed) tf.repaint ();
    
    return true;
  }

  /**
   * A value above imax wraps to 0; a negative value becomes imax with a beep. For example (24, 23)
   * gives 0 and (-1, 59) gives 59.
   */
  public int validateTimeVal(int ival, int imax)
  {
    if (ival > imax) ival=0;

    if (ival < 0)
    {
      ival=imax;
      Toolkit.getDefaultToolkit().beep();
      return ival;
    }

    return ival;
  }  
 
  /**
   * 1 to 3 stand for hours, minutes and seconds, 4 to 6 for the start date, 7 to 9 for the end
   * date, and 0 for anything else.
   */
  public int IndexOfField(Object src)
  {
    if (!(src instanceof TextField)) return 0;
    
    int retval = 0;
    TextField tf = (TextField) src;
    
    if (tf == txthh) retval=1;
    else if (tf == txtmm) retval=2;
    else if (tf == txtss) retval=3;
    else if (tf == txtTT) retval=4;
    else if (tf == txtMM) retval=5;
    else if (tf == txtYY) retval=6;
    else if (tf == txtTTy) retval=7;
    else if (tf == txtMMy) retval=8;
    else if (tf == txtYYy) retval=9;
 
    return retval;
  }

  /**
   * Focus listeners are registered only on the date/time text fields, so the cast holds. Selecting
   * all the text makes typing replace the old value.
   */
  public void focusGained(FocusEvent e)
  {
    if (dlgtyp != DLG_STARTTIME && dlgtyp!=DLG_FILSETDLG) return;
    
    Object src = e.getSource();

    Timefocus = IndexOfField(src);
      
    TextField tf = (TextField) src;
    
    unselectField(tf);

    tf.selectAll();
  }
  
  /**
   * An invalid field takes focus back, so the user cannot leave while it holds non-numeric text.
   * Out-of-range values are corrected and focus moves on.
   */
  public void focusLost(FocusEvent e) 
  {
    if (dlgtyp != DLG_STARTTIME && dlgtyp!=DLG_FILSETDLG) return;
     
    if (e.getSource() instanceof TextField)
    {
      TextField src = (TextField) e.getSource();
          
      if (!validateTimeDate(src)) 
      {
        unselectAllFields();
        src.requestFocus(); src.repaint();
      }
      
      else
      {
        unselectField(src);
      }
    }

  }

  public void unselectField(TextField src) { if (src == null) return; // the start-time dialog has no end date fields
    src.setSelectionStart(0); src.setSelectionEnd(0); src.repaint(); }

  /**
   * Safe for every dialog type because unselectField skips fields that were never created.
   */
  public void unselectAllFields()
  {
    unselectField(txthh); unselectField(txtmm); unselectField(txtss); 
    unselectField(txtTT); unselectField(txtMM); unselectField(txtYY);
    unselectField(txtTTy); unselectField(txtMMy); unselectField(txtYYy);
  }

  /**
   * Maps the selected entry to minutes: indices 0 to 8 give 60, 120, 240, 720, 1440, 2880, 4320,
   * 10080 and 44640 (31 × 1440). Any other index clears the field.
   */
  public class ChoiceListener implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      String s="xxx";
        
      if (dlgtyp == DLG_TIMEWIN)
      {
        switch(choiCalDef.getSelectedIndex()) 
        {
          case 0: s = "60"; break;
          case 1: s = "120"; break;
          case 2: s = "240"; break;
          case 3: s = "720"; break;
          case 4: s = "1440"; break;

          case 5: s = "2880"; break;
          case 6: s = "4320"; break;
          case 7: s = "10080"; break;
          case 8: s = "44640"; break;
          default: s = "";
        }
        
        txtmm.setText(s);
      }  
    }  
  }

  public class AdjListener implements AdjustmentListener
  {
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
    
      Object src = e.getSource();

      if (src != scrollbar) return;
      
      int ival = scrollbar.getValue();    // Wenn kleiner 500 dann + sonst -
      
      // A value below 500 means up. For example the vertical bar's up arrow moves 500 to 499, and
      // 500 - 499 > 0 increments the field.
      boolean up = scrollVal - ival > 0;
      
      // The value is reset before the focus check, so the thumb returns to the middle even when no
      // time field is targeted.
      scrollbar.setValue(500); // Reset Scrollbar
      
      if (Timefocus < 1 || Timefocus > 3) 
      {
        return;
      }  
      
      TextField tf;
      
      switch(Timefocus)
      {
        case 1: tf = txthh; break;
        case 2: tf = txtmm; break;
        default: tf = txtss; break;
      }
      
      String s = tf.getText();
      
      int i;
      
      // Non-numeric text counts as 0, and validateTimeVal then normalises out-of-range values
      // before the step. For example minutes "75" become 0 and then 1 on up.
      try { i = Integer.valueOf(s).intValue(); }
      
      catch(NumberFormatException e1) { i = 0; }

      if (Timefocus == 1)  // Std
      {
        i = validateTimeVal(i, 23);
        
        if (up)
        {
          i++;
          if (i > 23) i = 0;
            
        }
        
        else  
        {
          i--;
          if (i < 0) i = 23;
        }
      }
      
      else
      if (Timefocus > 1 && Timefocus < 4)  // min oder Sec
      {
        i = validateTimeVal(i, 59);
        
        if (up)
        {
          i++; 
          if (i > 59) i = 0;
        }  
      
        else 
        {
          i--;
          if (i < 0) i = 59;
        }  
      }

      // The stepped value is written unpadded, for example "7"; makeDateStr pads it on submit.
      tf.setText(String.valueOf(i));
      unselectField(tf);
      tf.selectAll ();
    }  
  }

  /**
   * Adds 1 to the month because Calendar counts months from 0. Values come back unpadded, so day 5
   * gives "5".
   */
  public  String GetCurrCalVal(int field)
  {
    if (calendar == null) calendar = Calendar.getInstance();
    int val = calendar.get(field);
    if (field == Calendar.MONTH) val++; // Calendar zaehlt Monate ab 0
    return String.valueOf(val);
  }  
}
