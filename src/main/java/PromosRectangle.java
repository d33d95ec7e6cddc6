import java.awt.Container;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * A rectangle: its box, then colours, line width, frame option, fill style and line style.
 */
public class PromosRectangle extends PromosShapeRect
{
	public PromosRectangle(int ident, PromosApplet app, Container window) {
		super(ident, app, window);
	}

	public boolean readShape(DataInputStream is) throws IOException {
		readXYCoord(is);
		return readOptColStyle(is);
	}

	public void draw(Graphics g) {
		draw(g, 0);
	}
}
