/*
 * Checks how the applet turns shape frames from the main connection into drawing and input. setUp
 * writes a 20 by 20 picture, left half red and right half blue, into a temporary folder that
 * becomes the document base, then starts the applet and sends its first window frame. Each test
 * builds frame bodies with box, text and button, waits until the shape with the highest id sent is
 * in the applet's vectA, and then either paints the applet's image and samples pixels, or drives
 * clicks and keys on the event thread and reads the messages sent back. Frame type 0x86 serves as
 * a round-trip check: the applet answers it with type 4, so any message sent before that reply has
 * already been read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Shapes from the server's frames: drawing, clicks, edit and combo boxes. */
public class PromosShapesTest
{
    /**
     * JUnit creates the folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    PromosTestHost host;
    PromosTestHost.Conn main;

    @Before
    public void setUp() throws Exception
    {
        host = new PromosTestHost();
        // a picture in the document base: left half red, right half blue
        BufferedImage png = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 20; y++)
                png.setRGB(x, y, x < 10 ? 0xff0000 : 0x0000ff);
        ImageIO.write(png, "png", new File(tmp.getRoot(), "pic.png"));
        // Picture names sent in frames, such as "pic.png", are found in this folder; the default
        // document base points at the test server, which answers any picture request with 404.
        host.documentBase = tmp.getRoot().toURI().toURL();
        main = host.startApplet();
        main.window(400, 300, 0xc0c0c0, "Hauptbild");
    }

    @After
    public void tearDown() throws Exception
    {
        host.close();
    }

    static PromosTestHost.Body box(int x, int y, int r, int b) throws Exception
    {
        // Four shorts for the left, top, right and bottom edges, not width and height: box(10, 10,
        // 60, 90) spans x 10 to 60, and the line's pixel check at (35, 50) falls inside it.
        return PromosTestHost.body().s(x, y, r, b);
    }

    /** text, check, radio, edit, combo box: frame width 1; the font follows */
    static PromosTestHost.Body text(int x, int y, int r, int b, int frame, int bg, int fg) throws Exception
    {
        // Three colour ints for frame, background and foreground, then two bytes; every caller
        // appends a font, which carries the label or initial text.
        return box(x, y, r, b).i(frame, bg, fg).b(1, 0);
    }

    static PromosTestHost.Body button(int x, int y, int r, int b, int butopt) throws Exception
    {
        // Four colours, then bytes 4 and butopt, then a font with the label "B"; the drawing test
        // finds 0xff8000 at the left edge, 0x804000 at the right edge and 0x008000 near the
        // bottom, and in the click test only butopt 0x10 makes a click get sent.
        return box(x, y, r, b).i(0xff8000, 0x008000, 0x804000, 0xffffff).b(4, butopt).font(0, 10, "Dialog", "B");
    }

    PromosShape shape(int id)
    {
        // vectA is indexed by shape id; an id past its end gives null rather than an exception, so
        // waitShapes can poll before the shape exists.
        return id < host.applet.vectA.size() ? (PromosShape) host.applet.vectA.elementAt(id) : null;
    }

    void waitShapes(int last) throws Exception
    {
        // Only the highest id is awaited; the tests send ids in rising order and treat the earlier
        // shapes as done once this one is present.
        assertTrue(PromosTestHost.waitFor(() -> shape(last) != null && shape(last).id == last));
        PromosTestHost.sync();
    }

    /** Bounds of the pixels of the colour inside the area, or null. */
    static Rectangle find(BufferedImage im, int x0, int y0, int x1, int y1, int rgb)
    {
        Rectangle r = null;
        // x1 and y1 are exclusive; alpha is masked off, so only RGB is compared, and each matching
        // pixel grows the bounds by union.
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if ((im.getRGB(x, y) & 0xffffff) == rgb)
                    r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
        return r;
    }

    void click(int x, int y) throws Exception
    {
        // Calls the applet's listener methods directly instead of posting events; invokeAndWait
        // runs them on the event thread and returns only after both have run.
        EventQueue.invokeAndWait(() -> {
            host.applet.mousePressed(new MouseEvent(host.applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
            host.applet.mouseReleased(new MouseEvent(host.applet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
        });
    }

    @Test
    public void everyKindOfShapeIsDrawnWhereItsFrameSaysInItsColours() throws Exception
    {
        // The first argument of send is the frame type. The pixel checks below tie 1 to the line,
        // 2 to the rectangle, 3 to the rounded rectangle, 4 to the oval, 5 to the polygon, 6 to
        // text, 7 to the button, 8 to the picture, 0x0d to the check box, 0x0e to the radio
        // button, 0x11 to the edit box and 0x10 to the combo box.
        main.send(1, 1, box(10, 10, 60, 90).i(0xff0000, 0).b(5, 0, 0, 0));
        main.send(2, 2, box(75, 10, 130, 90).i(0x000000, 0x00ff00).b(1, 2, 0, 0));
        main.send(3, 3, box(140, 10, 195, 90).i(0, 0x0000ff).b(1, 0, 0, 0).s(30, 30));
        main.send(4, 4, box(205, 10, 260, 90).i(0, 0xffff00).b(1, 0, 0, 0));
        // The point count 3 comes before the x,y pairs (270,90), (325,90) and (297,10), so pixel
        // (297, 70) lies inside the triangle and (275, 20) lies outside it.
        main.send(5, 5, PromosTestHost.body().i(0, 0xff00ff).b(1, 0, 0, 0, 1).s(3, 270, 90, 325, 90, 297, 10));
        main.send(6, 6, text(335, 10, 395, 90, 0x000080, 0x00ffff, 0x800000).font(0, 30, "Dialog", "W"));
        main.send(7, 7, button(10, 105, 65, 195, 0));
        main.send(8, 8, box(75, 105, 130, 195).s(0).str("pic.png"));
        main.send(6, 9, text(140, 105, 195, 195, 0, 0xffffff, 0x0000ff).font(10, 16, "Dialog", "HelloWorld"));
        // The picture with id 10 carries 90 where id 8 carries 0, and the pixel checks expect it
        // turned clockwise, with the red left half on top.
        main.send(8, 10, box(205, 120, 255, 170).s(90).str("pic.png"));
        main.send(0x0d, 11, text(265, 105, 325, 195, 0, 0xffa0a0, 0).font(0, 12, "Dialog", "C"));
        main.send(0x0e, 12, text(335, 105, 395, 195, 0, 0xa0a0ff, 0).font(0, 12, "Dialog", "R"));
        main.send(0x11, 13, text(10, 210, 130, 240, 0x0000ff, 0xffff80, 0).font(0, 12, "Dialog", "E"));
        main.send(0x10, 14, text(140, 210, 300, 240, 0, 0xa0ffa0, 0xff0000).font(0, 20, "Dialog", "bb").lstr("aa|bb|cc"));
        waitShapes(14);
        BufferedImage im = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        // paint renders into the applet's img buffer, which is then copied; both steps run on the
        // event thread, so the copy sees the finished paint.
        EventQueue.invokeAndWait(() -> {
            host.applet.paint(host.applet.getGraphics());
            im.getGraphics().drawImage(host.applet.img, 0, 0, null);
        });
        int[][] pixels = {
            {35, 50, 0xff0000}, // line
            {75, 50, 0x000000}, {100, 50, 0x00ff00}, // rectangle: frame and fill
            {167, 50, 0x0000ff}, {141, 11, 0xc0c0c0}, // rounded rectangle, not in its corner
            {232, 50, 0xffff00}, {207, 12, 0xc0c0c0}, // oval
            {297, 70, 0xff00ff}, {275, 20, 0xc0c0c0}, // polygon
            {335, 50, 0x000080}, {365, 85, 0x00ffff}, // text: frame and background
            {12, 150, 0xff8000}, {63, 150, 0x804000}, {37, 185, 0x008000}, // button
            {85, 150, 0xff0000}, {120, 150, 0x0000ff}, // picture
            {215, 130, 0xff0000}, {245, 130, 0xff0000}, // picture turned clockwise: left half on top
            {215, 160, 0x0000ff}, {245, 160, 0x0000ff},
            {315, 185, 0xffa0a0}, // check box
            {385, 185, 0xa0a0ff}, // radio button
            {10, 225, 0x0000ff}, {120, 225, 0xffff80}, // edit box: frame and field
            {250, 225, 0xa0ffa0}, // combo box
        };
        for (int[] p : pixels)
            assertEquals(p[0] + "," + p[1], Integer.toHexString(p[2]), Integer.toHexString(im.getRGB(p[0], p[1]) & 0xffffff));
        // Glyph positions depend on the font, so text colour is searched for inside the shape's
        // area rather than checked at a fixed point.
        assertTrue(find(im, 336, 11, 394, 89, 0x800000) != null); // the texts of text and combo box
        assertTrue(find(im, 141, 211, 299, 239, 0xff0000) != null);
        Rectangle turned = find(im, 141, 106, 194, 194, 0x0000ff);
        // The text with id 9 has font option 10, and its blue glyphs must cover more than twice
        // their width in height, so they run top to bottom.
        assertTrue("" + turned, turned != null && turned.height > 2 * turned.width);

        // the check box sent again with another label shows that label
        main.send(0x0d, 11, text(265, 105, 325, 195, 0, 0xffa0a0, 0).font(0, 12, "Dialog", "D"));
        assertTrue(PromosTestHost.waitFor(() -> ((PromosChkbox) shape(11)).chkbox.getText().equals("D")));
        // deleted and sent again it is made anew, and the connection goes on
        main.send(0x81, 11, null);
        main.send(0x0d, 11, text(265, 105, 325, 195, 0, 0xffa0a0, 0).font(0, 12, "Dialog", "E"));
        main.send(0x86, 0, null);
        assertEquals(4, main.read().type);
        assertEquals("E", ((PromosChkbox) shape(11)).chkbox.getText());
    }

    @Test
    public void aPictureRecordCutShortIsDrawnAsTheErrorPicture() throws Exception
    {
        // The length byte 7 announces a path, but no path bytes follow, so reading the record hits
        // the end of the stream.
        byte[] cut = box(10, 10, 50, 50).s(0).b(7).bytes.toByteArray(); // the path is missing
        PromosImgCanvas pi = new PromosImgCanvas(3, new DataInputStream(new ByteArrayInputStream(cut)), host.applet, host.applet);
        BufferedImage im = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        // The canvas is drawn directly into an image without the applet painting.
        pi.draw(im.getGraphics());
        // (30, 20) lies inside the 10..50 box, and the error picture must be red there.
        assertEquals("ff0000", Integer.toHexString(im.getRGB(30, 20) & 0xffffff));
    }

    @Test
    public void clicksOnActionButtonPictureCheckBoxAndRadioButtonAreSentButNotOnAPlainButton() throws Exception
    {
        main.send(7, 2, button(10, 10, 60, 60, 0x10));
        main.send(7, 3, button(70, 10, 120, 60, 0));
        main.send(8, 4, box(130, 10, 180, 60).s(0).str("pic.png"));
        main.send(0x0d, 5, text(190, 10, 240, 60, 0, 0xffffff, 0).font(0, 12, "Dialog", "C"));
        main.send(0x0e, 6, text(250, 10, 300, 60, 0, 0xffffff, 0).font(0, 12, "Dialog", "R"));
        waitShapes(6);
        // the plain button first: a message of it would come first
        for (int id : new int[] {3, 2, 4, 5, 6})
            click(id * 60 - 85, 35);
        // Each shape that sends produces two type-1 messages, subtype 0 and then 1, in click
        // order; the first message coming from id 2 shows the plain button sent nothing.
        for (int id : new int[] {2, 4, 5, 6})
            for (int subtype = 0; subtype <= 1; subtype++) {
                PromosTestHost.Msg m = main.read();
                assertEquals(1, m.type);
                assertEquals(subtype, m.subtype);
                assertEquals(id, m.id);
            }
    }

    @Test
    public void editBoxOpensOnAClickSendsItsTextOnEnterAndRestoresItOnEscape() throws Exception
    {
        main.send(0x11, 2, text(20, 20, 200, 50, 0, 0xffffff, 0).font(0, 12, "Dialog", "old"));
        waitShapes(2);
        PromosEditbox e = (PromosEditbox) shape(2);
        // (100, 35) lies inside the edit box's area of 20..200 by 20..50.
        click(100, 35);
        // The field is moved onto the shape's top-left corner and takes the focus; focus arrives
        // asynchronously, so this is polled.
        assertTrue(PromosTestHost.waitFor(() -> e.editbox.getX() == 20 && e.editbox.getY() == 20 && e.editbox.isFocusOwner()));
        EventQueue.invokeAndWait(() -> {
            e.editbox.setText("new");
            // keyPressed is called directly on the shape, with the new text already in the field.
            e.keyPressed(new KeyEvent(e.editbox, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        PromosTestHost.Msg m = main.read();
        // Type 15 carries the shape id and the text as a byte-length string.
        assertEquals(15, m.type);
        assertEquals(2, m.id);
        assertEquals("new", m.str);

        // After Enter the field gives up the focus, and the second click has to reopen it.
        assertTrue(PromosTestHost.waitFor(() -> !e.editbox.isFocusOwner()));
        click(100, 35);
        assertTrue(PromosTestHost.waitFor(() -> e.editbox.getX() == 20 && e.editbox.isFocusOwner()));
        EventQueue.invokeAndWait(() -> {
            e.editbox.setText("typo");
            e.keyPressed(new KeyEvent(e.editbox, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, (char) 27));
        });
        PromosTestHost.sync();
        // Escape brings back the last text sent, "new", not the initial "old".
        assertEquals("new", e.editbox.getText());
        main.send(0x86, 0, null);
        // The first message after the click and Escape is the round-trip reply, so Escape sent
        // nothing.
        assertEquals(4, main.read().type);
    }

    @Test
    public void comboBoxShowsItsListSendsTheIndexOfAPickAndTakesALaterRecordSilently() throws Exception
    {
        main.send(0x10, 2, text(20, 20, 200, 50, 0, 0xffffff, 0).font(0, 12, "Dialog", "bb").lstr("aa|bb|cc"));
        waitShapes(2);
        PromosCombobox c = (PromosCombobox) shape(2);
        ProComboBox box = c.combobox;
        EventQueue.invokeAndWait(() -> {
            assertEquals(3, box.getItemCount());
            // Items come from the '|'-separated list, in order.
            assertEquals("aa bb cc", box.getItemAt(0) + " " + box.getItemAt(1) + " " + box.getItemAt(2));
            // The initial selection is the font text of the record.
            assertEquals("bb", box.getSelectedItem());
        });
        click(100, 35);
        // click returns only after the handlers have run on the event thread, so bActive and the
        // position can be checked without waiting.
        assertTrue(box.bActive && box.getX() == 20 && box.getY() == 20);
        EventQueue.invokeAndWait(() -> box.setSelectedIndex(2));
        PromosTestHost.Msg m = main.read();
        assertEquals(16, m.type);
        assertEquals(2, m.id);
        // A pick is sent as type 16, with the zero-based index as a string.
        assertEquals("2", m.str);

        // a new record while the box is active (the event thread held, so no focus change
        // ends that first); the net check reply comes after anything the record made it send
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        // This task parks the event thread until release counts down, so the next record is
        // handled while the box is still active and nothing on the event thread can end that
        // state.
        EventQueue.invokeLater(() -> {
            held.countDown();
            try { release.await(); } catch (InterruptedException ex) { }
        });
        try {
            held.await();
            main.send(0x10, 2, text(20, 20, 200, 50, 0, 0xffffff, 0).font(0, 12, "Dialog", "aa").lstr("aa|xx|cc"));
            main.send(0x86, 0, null);
            m = main.read();
            // A pick message caused by the record would arrive before the type-4 reply and fail
            // this check.
            assertEquals("" + m, 4, m.type);
        } finally {
            // Released in finally, so the event thread is never left blocked for later
            // invokeAndWait calls or for tearDown.
            release.countDown();
        }
        // The later record updates the existing combo box shape instead of replacing it.
        assertTrue(shape(2) == c);
        EventQueue.invokeAndWait(() -> {
            assertEquals("xx", box.getItemAt(1));
            assertEquals("aa", box.getSelectedItem());
        });
    }
}
