/*
 * Reads a shape's bounds and its colour and line options from a binary stream, then paints it as a
 * plain, rounded or elliptical outline chosen by the caller's bType. The two read methods fill the
 * fields that draw uses later. draw builds a dotted texture and a dash stroke from those fields,
 * then fills and/or outlines the shape from getOutline. At the end it restores the caller's
 * stroke, paint and colour.
 */
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.IOException;

public class PromosShapeRect extends PromosShape{

	protected Color foreground;
	protected int linewidth;
	protected int frameopt;
	protected int linestyle;
	protected int style;

	protected int xround;
	protected int yround;
	

	public PromosShapeRect(int ident, PromosApplet app, Container window){
		super(ident, app, window);
	}

	public boolean readXYCoord(DataInputStream is) throws IOException {
		x = is.readShort();
		y = is.readShort();
		// The stream carries right and bottom edges rather than sizes, so subtracting the origin
		// gives the size: x=10 and right=50 give width 40.
		width = is.readUnsignedShort() - x;
		height = is.readUnsignedShort() - y;
		return true;
	}

	public boolean readOptColStyle(DataInputStream is) throws IOException {

		foreground = new Color(is.readInt());
		background = new Color(is.readInt());
		// Marks the background as usable, which lets PromosShapeText.createRotatedImage copy this
		// colour for text drawn over the shape.
		bColUsed = true;
		
		linewidth = is.readUnsignedByte();
		frameopt = is.readUnsignedByte();

		style = is.readUnsignedByte();
		linestyle = is.readUnsignedByte();

		return true;
	}
		
		
	public void draw(java.awt.Graphics g, int bType) {
		Graphics2D g2 = (Graphics2D) g;
		Stroke origStroke = g2.getStroke();
		Paint origPaint = g2.getPaint();
		Color origColor = g.getColor();
		
		// A zero width would give an invisible stroke and zero-length dashes, so the field itself
		// is raised to one and stays that way.
		if (linewidth == 0) {
			linewidth=1;
		}
		BufferedImage bi;
		
		
		switch (style) {
			case 1:
				bi = new BufferedImage(5,5, BufferedImage.TYPE_INT_RGB);
				break;
			default:
				bi = new BufferedImage(5,5, BufferedImage.TYPE_3BYTE_BGR);
				
		}
		// The 5x5 tile is a foreground dot on the background colour; it becomes the fill paint
		// only when style is non-zero.
		Graphics2D  big = bi.createGraphics();
		big.setColor(background);
		big.fillRect(0,0,5, 5);
		big.setColor(foreground);
		big.fillOval(0,0,5,5);
		
		Rectangle r = new Rectangle(0,0,5,5);
		TexturePaint tp = new TexturePaint(bi, r);
		

		BasicStroke bs;
		// Dash lengths scale with line width: case 1 gives 2*linewidth on and off (6 and 6 for
		// width 3), and case 2 gives 1*linewidth. Cases 3 and 4 insert one or two near-zero
		// dashes, which the square cap draws as dots.
		switch (linestyle) {
			case 1: 
				bs = new BasicStroke(linewidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
				        0, new float[] {linewidth*2, linewidth*2}, 0);
				break;
			case 2: 
				bs = new BasicStroke(linewidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL,
				        0, new float[] {linewidth*1, linewidth*1}, 0);
				break;
			case 3: 
				bs = new BasicStroke(linewidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
				        0, new float[] {linewidth*2, linewidth*2, linewidth*0.04f, linewidth*2}, 0);
				break;
			case 4: 
				bs = new BasicStroke(linewidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
				        0, new float[] {linewidth*2, linewidth*2, linewidth*0.04f, linewidth*2, linewidth*0.04f, linewidth*2}, 0);
				break;
			default:
				bs = new BasicStroke(linewidth,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);
				break;
		}
		g2.setStroke(bs);

		Shape shap = getOutline(bType);

		// frameopt 0 only fills, 1 only outlines, and any other value does both.
		if (frameopt!=1) {
		// fill shape
			g.setColor(background);
			Composite originalComposite = g2.getComposite();
			// A non-zero style swaps the plain colour for the dotted texture at 60% opacity; the
			// composite is restored before the outline is drawn.
			if(style != 0){
				AlphaComposite ac1 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f);
				g2.setComposite(ac1);
				g2.setPaint(tp);
			}
			g2.fill(shap);
			g2.setComposite(originalComposite);
		}

		if (frameopt!=0) {
		// draw shape
			g.setColor(foreground);
			g2.draw(shap);
		}
		g.setColor(origColor);
		g2.setStroke(origStroke);
		g2.setPaint(origPaint);

	}

	protected Shape getOutline(int bType) {
		Shape shap;
		
		// select outline: rounded rectangle, ellipse or plain rectangle
		if (bType == 1) {
			shap= new RoundRectangle2D.Float( x, y, width, height, xround, yround);
		} else if (bType == 2) {
			shap= new Ellipse2D.Float( x, y, width, height);
		} else {
			shap= new Rectangle( x, y, width, height);
		}
		return shap;
	}

}
