import java.awt.Container;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A rounded rectangle: read like a rectangle, then the width and height of its corner arcs.
 */
public class PromosRoundedRectangle extends PromosShapeRect
{
	public PromosRoundedRectangle(int ident, PromosApplet app, Container window) {
		super(ident, app, window);
	}

	public boolean readShape(DataInputStream is) throws IOException {
		readXYCoord(is);
		readOptColStyle(is);
		xround = is.readUnsignedShort();
		yround = is.readUnsignedShort();
		return true;
	}

	public void draw(Graphics g) {
		draw(g, 1);
	}
}
