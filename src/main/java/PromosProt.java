/*
 * Holds one protocol entry read from the data stream: a status byte plus a '|'-separated status,
 * text and message. The entry appends itself to one of the two protocol panels of the applet's
 * protocol window, chosen by protType. The panel reads the getters to show the entry, and the
 * colour is picked from the status byte.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class PromosProt
{
    /**
     * TYPE_PROTOLIST selects the protocol panel; any other type, such as TYPE_PROTOSEL, goes to
     * the selection panel.
     */
    public static final int TYPE_PROTOLIST = 36;
    public static final int TYPE_PROTOSEL = 37;

    protected int id;

    protected PromosApplet applet;

    /**
     * Four colours indexed by istatus modulo 4, so istatus 5 picks index 1.
     */
    static final Color[] colors = {new Color(0x000000), new Color(0xFF0000), new Color(0x0000FF), new Color(0x800000)};

    protected String statProt;
    protected int istatus;
    protected String textProt;
    protected String statMsg;

    //type of container
    protected int protType;

    public PromosProt(PromosApplet app, int ident, int type)
    {
        applet = app;
        id = ident;
        protType = type;
    }

    // ===============================================================
    //     readShape
    // ===============================================================
    public void readShape(DataInputStream is) throws IOException
    {
        // Shape Data Status 1 Byte
        istatus = is.readUnsignedByte();

        // Text-Laenge als unsigned short
        int size = is.readUnsignedShort();
        // A length of 0 yields an empty text.
        byte[] buffer = new byte[size];
        is.readFully(buffer);
        // The text is decoded with the platform default charset.
        String textIn = new String(buffer);

        // Aufbau: STATUS|TEXT|STATUS_MSG
        StringTokenizer st = new StringTokenizer(textIn, "|");
        statProt = applet.nextTok(st);
        textProt = applet.nextTok(st);
        statMsg = applet.nextTok(st);

        // The panel's header labels are set from each new entry's status message.
        applet.protWin.ProtHdrProt.initLabels(statMsg);

        PromosProtWinPanel pPanel;
        if(protType == TYPE_PROTOLIST)
        	pPanel = applet.protWin.ProtPanelProt;
        else
        	pPanel = applet.protWin.ProtPanelSel;
        
        // The entry is appended at the end. currLine -1 marks an empty panel and becomes 0 once an
        // entry exists.
        pPanel.vectAl.addElement(this);
        if (pPanel.currLine == -1)
            pPanel.currLine = 0;
        // countAl mirrors the number of stored entries.
        pPanel.countAl = pPanel.vectAl.size();

        // nur neu zeichnen, wenn der neue Eintrag im sichtbaren Bereich liegt
        if (pPanel.countAl >= pPanel.topLine && pPanel.countAl <= pPanel.botLine)
		{
            pPanel.getPreferredSize();
            // The panel is drawn at once through a fresh Graphics, which is disposed afterwards.
            Graphics gr = pPanel.getGraphics();

            pPanel.update(gr);
            gr.dispose();
        }
    }

    // ===============================================================
    //     getStatus
    // ===============================================================
    public String getStatus() { return this.statProt; }

    // ===============================================================
    //     getColor
    // ===============================================================
    public Color getColor() { return colors[istatus % 4]; }

    // ===============================================================
    //     getText
    // ===============================================================
    public String getText() { return this.textProt; }

    // ===============================================================
    //     getMsg
    // ===============================================================
    public String getMsg() { return this.statMsg; }
}
