import java.awt.Container;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A line from (x, y) to (x+width, y+height) in the foreground colour, line width and line style.
 */
public class PromosLine extends PromosShapeRect
{
	public PromosLine(int ident, PromosApplet app, Container window) {
		super(ident, app, window);
	}

	public boolean readShape(DataInputStream is) throws IOException {
		readXYCoord(is);
		readOptColStyle(is);
		// A line has no area to fill, only its outline.
		frameopt = 1;
		return true;
	}

	public void draw(Graphics g) {
		draw(g, 0);
	}

	protected Shape getOutline(int bType) {
		return new Line2D.Float(x, y, x + width, y + height);
	}
}
