import java.awt.Container;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A polygon: colours and style as the other outlined shapes, then whether it is closed, the point
 * count and the points. x, y, width and height are its bounding box. A closed one is filled like a
 * rectangle; an open one is a line through its points.
 */
public class PromosPolygon extends PromosShapeRect
{
	// > 0: closed
	protected int closed;
	protected int[] px;
	protected int[] py;
	protected int count;

	public PromosPolygon(int ident, PromosApplet app, Container window) {
		super(ident, app, window);
	}

	public boolean readShape(DataInputStream is) throws IOException {
		readOptColStyle(is);
		closed = is.readUnsignedByte();
		count = is.readUnsignedShort();
		px = new int[count];
		py = new int[count];
		for (int i = 0; i < count; i++) {
			px[i] = is.readShort();
			py[i] = is.readShort();
		}
		Rectangle r = new Polygon(px, py, count).getBounds();
		x = r.x;
		y = r.y;
		width = r.width;
		height = r.height;
		if (closed == 0) {
			frameopt = 1;
		}
		return true;
	}

	public void draw(Graphics g) {
		draw(g, 0);
	}

	protected Shape getOutline(int bType) {
		Path2D.Float path = new Path2D.Float();
		for (int i = 0; i < count; i++) {
			if (i == 0) path.moveTo(px[i], py[i]);
			else path.lineTo(px[i], py[i]);
		}
		if (closed > 0) path.closePath();
		return path;
	}
}
