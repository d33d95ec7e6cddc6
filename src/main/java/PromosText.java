import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;
import java.io.DataInputStream;
import java.io.IOException;

/**
* PromosText: a text shape with an optional frame and background
*/
public class PromosText extends PromosShapeText {
	/**
	* members for text
	*/
	// The drawing color of the frame
	protected Color foreground;       
	// Border width of frame divided by 2 (for performance increase)
	protected int frawidthalf;  
	   
	// Constructor 
	public PromosText(int ident, PromosApplet app, Container window) {
		super(ident, app, window);
		// Keep references to the applet and the parent window
		applet = app;
		applWin = window;
	}

	/**
	* readShape: Read complete shape information if not already read
	*/
	public boolean readShape(DataInputStream is) throws java.io.IOException {
		// Read x,y position and width,height parameters
		super.readXYCoord(is);
		      
		// Read foreground (= frame color), background and textcolor in Integer form and convert to AWT colors
		foreground = new Color(is.readInt());
		background = new Color(is.readInt());
		bColUsed   = true;
		textcolor  = new Color(is.readInt());
		    
		// Read border width of frame in Byte
		framewidth = is.readUnsignedByte();
		// Half of the border width, rounded down; the odd bit below adds the lost pixel back. For
		// example, framewidth 5 gives 2 plus odd 1, and framewidth 4 gives 2 plus odd 0.
		frawidthalf  = framewidth / 2;
		                
    		// Read byte options:
		int txtopt = is.readUnsignedByte();
		// Only bit 32 (clip to frame) and bit 64 (transparent) of the option byte are used here.
		cliptext = (txtopt & 32) > 0;
		trans    = (txtopt & 64) > 0;
                                                    	
		// Read myFont optionen.
		readSetMyFontOpt(is);
                    	
		// Always reports success, so processShape always goes on to the list update.
		return true;
	}

	/**
	* draw()  ->  draws the text inside the frame
	*/
	public void draw(Graphics g) {
		// Draw frame with background and bordercolor, only if framewidth > 0
		int odd = framewidth & 1;

		if (framewidth > 0) {
			// Draw background only, if not transparent 
			if (!trans) {
				g.setColor(background);
				// The fill sits inside the border. For framewidth 3 it starts at x+2 and is
				// width-4 wide; for framewidth 4 it starts at x+2 and is width-5 wide.
				g.fillRect(x + frawidthalf + odd, y + frawidthalf + odd, width - framewidth - 1, height - framewidth - 1);
			}
			// Draw frame around using foreground color
			PromosGraphics.drawRect(g, x, y, width - 2, height - 2, framewidth, foreground);
		}
		      
		// Before drawing, make sure, that font options are set
		if (!prepDrawText(g))
			return;
		      
		// Calculate drawing Y-Offset to allign with changing X-Offset depending on justification
		int yOffset;
		// yOffset is the baseline relative to y. Orientations 0-2 are top, 6-8 are bottom, and 3-5
		// plus 9-15 fall to the centred default.
		switch (orientation) {
			case 0:
			case 1:
			case 2:
				// A zero height puts a top baseline on y itself and a bottom baseline one ascent
				// below y.
				if (height == 0) {
		    	 		yOffset = 0;
				} else { 
					yOffset = iCharMaxAsc;
				}
				break;
			case 6:
			case 7:
			case 8:
				if (height == 0) {
					yOffset = iCharMaxAsc;
				} else { 
					yOffset = height - fm.getMaxDescent();
				}
				break;
			default:
				// For example, height 40 and ascent 12 give (52 / 2) - 2 = 24.
				yOffset = ((height + iCharMaxAsc) / 2) - 2;
		}
		      
		// X- and Y-Offsets in dependence of frame and framewidth
		int frOffTop = 1;
		int frOffBot = 1;
		if (framewidth > 0) {
			// The text keeps clear of the border; without a frame it is kept 1 pixel from the
			// edge.
			frOffTop = frawidthalf + 2;
			frOffBot = frawidthalf + 3;
		}
		      
		// Clip the text inside the frame, if necessary
		Shape savClipShape = g.getClip();   // Save to restore after drawing
		// Uses the same inset rectangle as the background fill. The clip is restored afterwards
		// only when it was changed here.
		if (cliptext)
			g.setClip(x + frawidthalf + odd, y + frawidthalf + odd, width - 1 - framewidth, height - 1 - framewidth);
		      	
		// Draw text depending on orientation
		switch (orientation) {
	
			// Left
			case 0:                 // Left top
				g.drawString(text, x + frOffTop, y + yOffset + frOffTop);
				break;
			case 3:               // Left center
				g.drawString(text, x + frOffTop, y + yOffset);
				break;
			case 6:               // Left bottom
				g.drawString(text, x + frOffTop, y + yOffset - frOffBot);
				break;
				// Centered   
			case 1:                 // Centered top
				g.drawString(text, x + (width - fm.stringWidth(text)) / 2, y + yOffset + frOffTop);
				break;
			case 4:              // Centered center  
				// Centre-centre goes through the multi-line helper with yOffset and no frame
				// offset.
				drawStringML(x, y, width, text, g, fm, yOffset, 0);
				break;
			case 7:              // Centered bottom
				g.drawString(text, x + (width - fm.stringWidth(text)) / 2, y + yOffset - frOffBot);
				break;
			// Right  
			case 2:                // Right top
				g.drawString(text, x + (width - fm.stringWidth(text)) - frawidthalf - 2, y + yOffset + frOffTop);
				break;
			case 5:                // Right center  
				g.drawString(text, x + (width - fm.stringWidth(text) - frawidthalf - 2), y + yOffset);
				break;
			case 8:                // Right bottom
				g.drawString(text, x + (width - fm.stringWidth(text)) - frawidthalf - 2, y + yOffset - frOffBot);
				break;
					// Rotated left and right
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
				// Rotated orientations are painted by rotCanvas, and nothing is drawn while it is
				// null.
				if (rotCanvas != null) {
					rotCanvas.myPaint(g);    
				}	
				break;
			default:
				break;
		}
		// Restore clip to old value
		if (cliptext)
			g.setClip(savClipShape);	
	}
}
