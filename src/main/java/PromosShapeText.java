/*
 * Reads a text shape's bounds and its font and text record from a stream, and lays the text out
 * for drawing. For orientations above 8 it draws the text into an offscreen image, rotates that
 * image through the PromosRotate filter, and adds it to the window on a PromosRotateCanvas centred
 * in the shape's box. Unrotated text goes through prepDrawText, which sets up the Graphics, and
 * drawStringML, which centres one or more lines.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.DataInputStream;
import java.io.IOException;

public class PromosShapeText extends PromosShape{

	protected String text;
	protected Font font = null;
	protected String fontname = "Arial";
	protected int fontstyle = Font.PLAIN;
	protected int fstyle;
	protected FontMetrics fm;
	protected int iCharMaxAsc;
	protected int fontsize = 0;

	protected int orientation;
	protected boolean cliptext;
	protected int framewidth;
	protected Color textcolor;
	protected boolean trans;

	double angle = 0;
	double angcorr;
	double radiansPerDegree = Math.PI / 180.0;
	
	Image image;
	protected int widthI;                       // text width & height for rotated text
	protected int heightI;

		
	public PromosShapeText(int ident, PromosApplet app, Container window){
		super(ident, app, window);
		fstyle = Font.PLAIN;
		orientation = 0;
		cliptext = false;
		framewidth = 1;
		trans = false;
	}
	
	public boolean readXYCoord(DataInputStream is) throws IOException {
		x = is.readShort();
		y = is.readShort();
		width = is.readUnsignedShort() - x;
		height = is.readUnsignedShort() - y;
		// Unlike the rectangle reader, this one rejects the shape by returning false when the
		// right or bottom edge lies before the origin.
		if (width < 0 || height < 0) {
			return false;
		}
		return true;
	}

	public void readSetMyFontOpt(DataInputStream is) throws IOException {

		// The first byte packs two fields: the low nibble is the orientation and the high nibble
		// holds style flags, so 0x3A gives orientation 10 and flags 3.
		int txtopt = is.readUnsignedByte();
		orientation = txtopt & 0x0F;
		fontstyle = txtopt & 0xF0;
		fontstyle >>>= 4;
		fontsize = is.readUnsignedByte();
		
		int size = is.readUnsignedByte();
		byte buffer[] = new byte[size];
		is.readFully(buffer);
		fontname = new String(buffer);

		if (fontsize==0) {
			fontsize = 10;
		}
		if (fontname.length()==0) {
			fontname="Arial";
		}
		fstyle = Font.PLAIN;
		// Flag 1 adds italic and flag 2 adds bold, since Font.BOLD is 1, so flags 3 give a bold
		// italic font.
		if ((fontstyle&1)>0) {
			fstyle+=Font.ITALIC;
		}
		if ((fontstyle&2)>0) {
			fstyle++;
		}

		font = new Font(fontname, fstyle, fontsize);
		fontname = font.getName();
		fontstyle = font.getStyle();
		fontsize = font.getSize();

		
		size = is.readUnsignedShort();
		buffer = new byte[size];
		is.readFully(buffer);
		text = new String(buffer);
		// The three calls must run in this order: the first sets the angles, and the second sets
		// widthI and heightI, which the third uses to place the canvas.
		if (orientation > 8 && text.length()>0) {
			prepareRotatedImage();
			image= createRotatedImage(textcolor, background, framewidth);
			if(image==null) return;	
			doRotatedImage();
		}
	}

	public void prepareRotatedImage() {

		// angle is the full turn in 45-degree steps. angcorr folds it to 0, 45 or 90 degrees,
		// which is enough for doRotatedImage to size the rotated box.
		switch (orientation) {
			case 9:
				angle = 45.00;
				angcorr = 45.00;
				break;
			case 10:
				angle = 90.00;
				angcorr = 90.00;
				break;
			case 11:
				angle = 135.00;
				angcorr = 45.00;
				break;
			case 12:
				angle = 180.00;
				angcorr = 0.00;
				break;
			case 13:
				angle = 225.00;
				angcorr = 45.00;
				break;
			case 14:
				angle = 270.00;
				angcorr = 90.00;
				break;
			case 15:
				angle = 315.00;
				angcorr = 45.00;
				break;
			default:
				angle = 0.00;
				angcorr = 0.00;
				break;
		}
		angle = angle * radiansPerDegree;
		angcorr *= radiansPerDegree;	
	}

	public void doRotatedImage() {
		double cosangle = Math.cos(angcorr);
		double sinangle = Math.sin(angcorr);

		// Centres the rotated box, cos*w+sin*h wide, in the shape's box. For 90 degrees with x=0,
		// width=100 and heightI=12, xoff = 50 - 12/2 = 44.
		int xoff = (int) Math.round(x + width  / 2 - (cosangle * widthI + sinangle * heightI) / 2);
		int yoff = (int) Math.round(y + height  / 2 - (sinangle * widthI + cosangle * heightI) / 2);
		rotCanvas = new PromosRotateCanvas(image, xoff, yoff, -1, -1, this);
		applWin.add(rotCanvas);
	}



	public Image createRotatedImage(Color ctxt, Color cback, int framsize) {

		FontMetrics fm = applet.dc.getFontMetrics(font);

		widthI = fm.stringWidth(text);
		heightI = fm.getHeight();
		int ascentI = fm.getMaxAscent();
		int leadingI = fm.getLeading();


		if (widthI == 0) {
			return null;
		}

		
		image = applWin.createImage(widthI, heightI);
	
		Graphics gr = image.getGraphics();

		// For transparent or frameless text, the fill comes from the nearest earlier shape that
		// covers (x,y). That is either a closed polygon containing the point or a non-polygon
		// whose box strictly contains it. The first hit ends the search, and its colour is used
		// only if bColUsed is set.
		if (trans || framsize==0) {
			PromosShape ps = null;  // search nearest obj. away if found then gets backgr
			boolean found = false;
			for (int i = id - 1; i >= 0; i--) {
				if (i < vectObj.size()) {
					ps = (PromosShape) vectObj.elementAt(i);
					if (ps instanceof PromosPolygon) {
						PromosPolygon ppol = (PromosPolygon) ps;
						if (ppol.closed>0) {
							Polygon pol = new Polygon(ppol.px, ppol.py, ppol.count);
							if (pol.contains(x, y)) {
								found = true;
								break;
							}
						}
					} else if (x > ps.x && x < ps.x + ps.width && y > ps.y && y < ps.y + ps.height) {
						found = true;
						break;
					}
				}
			}
			if (found && ps != null && ps.bColUsed) {
				cback = ps.background;
				gr.setColor(cback);
				gr.fillRect(0,0, image.getWidth(this), image.getHeight(this));
			}							
		} else {
			gr.setColor(cback);
			gr.fillRect(0,0, image.getWidth(this), image.getHeight(this));
		}

		gr.setFont(font);
		gr.setColor(ctxt);
		gr.drawString(text,0, ascentI+leadingI);

		ImageFilter filter = new PromosRotate(angle);
	    ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
		image = applWin.createImage(producer); 
				
		gr.dispose();
		return image;
	}

	public boolean prepDrawText(Graphics g) {
		
		// Empty text returns false so the caller draws nothing.
		if(text.length() == 0)
			return false;
	  	g.setFont(font);
		g.setColor(textcolor);
		fm= g.getFontMetrics();

		iCharMaxAsc = fm.getMaxAscent();
		return true;
	}

	public void drawStringML(int x, int y, int width, String text, Graphics g, FontMetrics fm, int yOff, int move ) {
  		// Lines split on the two characters backslash and n, not on a newline character. Each line
  		// is centred in width, and move shifts both x and y.
  		if(text.indexOf("\\n") >= 0){
  			int count = 1;
			int pos=0;
			for(pos = text.indexOf("\\n", 0);pos >= 0;pos = text.indexOf("\\n", pos+1)){
				count++;
			}
			pos = 0;
			int ypos = y + yOff;
			// Raises the first baseline so the block sits around y+yOff. With 3 lines of height 14
			// it subtracts 21-7+1 = 15, giving baselines at -15, -1 and 13.
			ypos-= count * fm.getHeight()/2 - fm.getHeight()/2+1;
			pos =  text.indexOf("\\n");
			String line =  text.substring(0,pos);
			g.drawString(line, x + move + (width - fm.stringWidth(line))/2 , ypos  + move);
			count--;
			while(count > 0){
				count--;
				int pos2 =  text.indexOf("\\n", pos + 1);
				if(pos2 < 0)                       // last element or ending String
					pos2 = text.length();			
				// pos+2 skips the separator; past the last one, pos2 is the string's end.
				line =  text.substring(pos +2,pos2);	
				ypos+= fm.getHeight();
				g.drawString(line, x + move + (width -fm.stringWidth(line))/2  , ypos + move);
				pos = pos2;
			}
	    } else {
			g.drawString(text, x + move + (width - fm.stringWidth(text))/2 , y + move + yOff);
		}
	}

	}
