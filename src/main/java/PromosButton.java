/*
 * Reads a button's geometry, colors, frame width and option bits from a binary stream, then paints
 * it as a framed, optionally filled box with text and forwards clicks inside it. readShape must
 * run first, since it sets the colors, frame style and flags that draw and mouse consult. draw
 * paints frame, then fill, then text, so the text lands on top.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.DataInputStream;
import java.io.IOException;

public class PromosButton extends PromosShapeText 
{
	protected Color topleft; 
	protected Color bottomright; 
	protected boolean butstatus; 
	/**
	 * After readShape only the low four bits remain; value 4 selects the plain double-rectangle
	 * frame, every other value the bevel polygons.
	 */
	protected int butopt;

	public PromosButton(int ident, PromosApplet app, Container window) {
		super(ident, app, window);
		applet = app;
		applWin = window;
	}
	
	/**
	 * Fields must be read in this fixed order; a change here misaligns every later field in the
	 * stream.
	 */
	public boolean readShape(DataInputStream is) throws IOException 
	{
		readXYCoord(is);
		// topleft, background, bottomright, textcolor
		topleft = new Color(is.readInt());        // 2 TopLeft
		background = new Color(is.readInt());     // 3 BrushClr
		bColUsed = true;
		bottomright = new Color(is.readInt());    // 4 BotRight
		textcolor = new Color(is.readInt());      // 5 TextClr
		framewidth = is.readUnsignedByte();     //10 LineWidth
		butopt = is.readUnsignedByte();     //11 ButtonOpt low byte
		butstatus = (butopt & 0x80) > 0;     //             Button: 0=DEM 1=BRIGHT
		trans = (butopt & 0x40) > 0;         //             Button: 0=Opak 1=Trans
		cliptext = (butopt & 0x20) > 0;   //          Button: 0=No Clip 1=Clip Text
		hasInit = (butopt & 0x10) > 0;       //          Button: 0=No Action 1=Has DO/SETVAR Action
		butopt &= 0x0f;                         //          Button: Button 3D Frame Style
		readSetMyFontOpt(is);
		
		return true;
	}
	
	public void draw(Graphics g) 
	{
		Color ctop_left, cbot_right, cbot_right1;
		if(framewidth > 0) 
		{   
			// A set butstatus swaps the edge colors and lightens the inner shadow line, so the
			// bevel looks reversed.
			if( !butstatus )
			{   cbot_right1 = Color.gray;
				ctop_left = topleft;
				cbot_right = bottomright;
			} 
			else
			{   cbot_right1 = Color.lightGray;
				ctop_left = bottomright;
				cbot_right = topleft;
			}

			if( butopt == 4 ) 
			{
				g.setColor(ctop_left);
				g.drawRect(x + 1, y + 1, width, height);

				g.setColor(cbot_right);
				g.drawRect(x, y, width, height);
			} 
			else 
			{
				// Six-point polygons form the top-left and bottom-right bevels; e.g. x=10, y=20,
				// width=100, height=30, framewidth=3 gives the top-left band
				// (10,20),(110,20),(107,23),(13,23),(13,47),(10,50).
				int[] xp = new int[6];
				int[] yp = new int[6];

				g.setColor(ctop_left);
				xp[0] = x;
				xp[1] = x + width;
				xp[2] = x + width - framewidth;
				xp[3] = x + framewidth;
				xp[4] = x + framewidth;
				xp[5] = x;

				yp[0] = y;
				yp[1] = y;
				yp[2] = y + framewidth;
				yp[3] = y + framewidth;
				yp[4] = y + height - framewidth;
				yp[5] = y + height;

				g.fillPolygon(xp, yp, 6);

				g.setColor(cbot_right);
				// Only points 0 and 3 change, mirroring the band to
				// (110,50),(110,20),(107,23),(107,47),(13,47),(10,50); points 1, 2, 4 and 5 are
				// shared corners.
				xp[0] = x + width;
				xp[3] = x + width - framewidth;
				yp[0] = y + height;
				yp[3] = y + height - framewidth;
				g.fillPolygon(xp, yp, 6);

				g.setColor(cbot_right1);
				// Draws a one-pixel shadow along the inner corner of the bottom-right band, still
				// held in xp[3] and yp[3].
				g.drawLine(xp[3] - 1, yp[3] - 1, xp[3] - 1, yp[2]);
				g.drawLine(xp[3] - 1, yp[3] - 1, xp[4], yp[4] - 1);
			}
		}

		if(!trans) {
			g.setColor(background);

			if( butopt == 4 ) {
				g.fillRect(x + 2, y + 2, width - 2, height - 2);
			} else {
				g.fillRect(x + framewidth, y + framewidth, width - 1 - 2*framewidth, 
						height - 1 - 2*framewidth);
			}
		}
		if (!prepDrawText(g))
			return;

		int yOffset;
		// Orientations 0 to 8 form a three-by-three grid, and the baseline offset depends only on
		// the row: 0-2 top, 6-8 bottom, others centered.
		switch(orientation) 
		{
			case 0: case 1: case 2: yOffset = iCharMaxAsc;  break;	//topjust
			case 6: case 7: case 8: yOffset = height - fm.getMaxDescent(); break;  //botjust
			default:                yOffset = (height + iCharMaxAsc)/2 - 2; break; //centjust
		}

		int frOffTop = 1, frOffBot=1;   //offset shall always be >=1
		if( framewidth > 0 ) 
		{   frOffTop = framewidth/2 + 2;
			frOffBot = framewidth/2 + 3;
		}
		int move = 0;
		// Frame styles 2 to 4 never shift the text; any other style shifts it one pixel right and
		// down when butstatus is set.
		if( butopt >= 2 && butopt <= 4 ) {
			move = 0;           // move = 0 if three d frame
		} 
		else if( butstatus ) {      // frame not 3D and button is pressed
			move++;             // shift text of pressed button
		}

		Shape savClipShape = g.getClip();
		if (cliptext) g.setClip(x + 1, y + 1, width - 2, height - 2);
		switch (orientation)
		{
			case 0: g.drawString(text, x+move+frOffTop, y+move+yOffset+frOffTop);  break;
			case 1: g.drawString(text, x+move+((width-fm.stringWidth(text)))/2,    y+move+yOffset+frOffTop);  break;
			case 2: g.drawString(text, x+move+((width-fm.stringWidth(text)))-framewidth/2-2,    y+move+yOffset+frOffTop);  break;
			case 3: g.drawString(text, x+move+frOffTop, y+move+yOffset);  break;
			case 4: drawStringML(x, y, width, text, g, fm, yOffset, move);  break;
			case 5: g.drawString(text, x+move+((width-fm.stringWidth(text)-framewidth/2-2)), y+move+yOffset);  break;
			case 6: g.drawString(text, x+move+frOffTop, y+move+yOffset-frOffBot);  break;
			case 7: g.drawString(text, x+move+((width-fm.stringWidth(text)))/2,    y+move+yOffset-frOffBot);  break;
			case 8: g.drawString(text, x+move+((width-fm.stringWidth(text)))-framewidth/2-2,    y+move+yOffset-frOffBot);  break;
			case 9:  case 10: case 11: case 12:	case 13: case 14: case 15:
				if(rotCanvas != null) rotCanvas.myPaint(g);
				break;
			default: break;
		}
		if (cliptext) g.setClip(savClipShape);
	}

	public void mouse(PromosThread pt, int subtype, int px, int py) 
	{
		// Buttons without the action flag ignore clicks; the bounds test is inclusive on all four
		// edges.
		if (!hasInit) return;
		if(px >= x && px <= x+width && py >= y && py <= y+height)
			pt.sendMouse(id, subtype);
	}

}
