/*
 * Stands in for the browser and the control-system server in the applet tests. The constructor
 * binds a loopback ServerSocket to a free port, puts applet parameters that point at it into
 * params, and starts a daemon accept loop; each accepted socket gets its own thread, which reads
 * the request line before the Conn is queued or answered. startApplet builds the applet with this
 * object as stub and context, puts it in a frame and runs init and start on the event thread, then
 * takes the first queued connection. Body lays out frame bodies byte by byte, Conn.send wraps a
 * body in the frame header, and Conn.read decodes the applet's replies by type. waitFor and sync
 * let tests poll for results and drain the event queue.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the applet's host (AppletStub and AppletContext) and the control-system server (a
 * ServerSocket on loopback) for the tests. Every connection that sends the applet's request line is
 * queued as a Conn; any other request (a picture) is answered with 404.
 */
public class PromosTestHost implements AppletStub, AppletContext
{
    public final ServerSocket server;
    public final Map<String, String> params = new HashMap<>();
    public final List<String> shown = Collections.synchronizedList(new ArrayList<>());
    public final BlockingQueue<Conn> conns = new LinkedBlockingQueue<>();
    public URL documentBase;
    public PromosApplet applet;
    public Frame frame;

    public PromosTestHost() throws IOException
    {
        // Port 0 picks a free port, with a backlog of 50, on loopback only; the port reaches the
        // applet through the "port" parameter below.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        params.put("width", "400");
        params.put("height", "300");
        params.put("dmsid", "7");
        params.put("port", String.valueOf(server.getLocalPort()));
        params.put("clientIP", "127.0.0.1");
        params.put("htmVersion", "2.0");
        params.put("versionWeb", "14");
        params.put("versionMajor", "130");
        params.put("versionMinor", "1");
        // By default the document base is the code base, the /lib/ path on this same server.
        documentBase = getCodeBase();
        Thread acceptor = new Thread(this::acceptAll);
        // As a daemon thread, the accept loop does not keep the JVM alive after the tests.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void acceptAll()
    {
        try {
            while (true) {
                // accept blocks until close() closes the server socket; the IOException that
                // follows ends the loop quietly.
                Socket s = server.accept();
                // The Conn constructor blocks while reading the request line, so a separate thread
                // per socket keeps one slow socket from holding up the others; connections are
                // queued in the order their request lines finish.
                new Thread(() -> {
                    try {
                        Conn c = new Conn(s);
                        if (c.request.startsWith("GET /PROMOS/"))
                            conns.add(c);
                        else {
                            c.out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes());
                            s.close();
                        }
                    } catch (IOException e) { }
                }).start();
            }
        } catch (IOException e) { }
    }

    /** Starts the applet as a host does (in a frame, init, start) and returns its connection. */
    public Conn startApplet() throws Exception
    {
        applet = new PromosApplet();
        applet.setStub(this);
        // Frame creation, init and start run inside one invokeAndWait, so the applet is shown and
        // started before next() begins waiting for its connection.
        EventQueue.invokeAndWait(() -> {
            frame = new Frame("host");
            frame.setLayout(null);
            frame.add(applet);
            // The applet's size follows the width and height parameters, 400 by 300, inside a 420
            // by 340 frame.
            applet.setBounds(0, 0, Integer.parseInt(params.get("width")), Integer.parseInt(params.get("height")));
            frame.setBounds(0, 0, 420, 340);
            frame.setVisible(true);
            applet.init();
            applet.start();
        });
        return next();
    }

    /** The next connection the applet opens. */
    public Conn next() throws InterruptedException
    {
        // Waits up to 10 s; null means no connection came in that time.
        Conn c = conns.poll(10, TimeUnit.SECONDS);
        if (c == null)
            throw new AssertionError("no connection from the applet");
        return c;
    }

    public void close() throws Exception
    {
        // Closing the server ends the accept loop; disposing every window on the event thread
        // releases the frames the applet and the tests opened.
        server.close();
        EventQueue.invokeAndWait(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                w.dispose();
        });
    }

    /** Waits up to 10 s for the condition; false when it never held. */
    public static boolean waitFor(BooleanSupplier cond) throws Exception
    {
        // 200 tries 50 ms apart give the 10 s, followed by one last check after the final sleep.
        for (int i = 0; i < 200; i++) {
            if (cond.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return cond.getAsBoolean();
    }

    /** Lets the event queue run all that is queued. */
    public static void sync() throws Exception
    {
        // The sleep gives other threads time to post their events; the empty invokeAndWait then
        // returns only after everything queued before it has run.
        Thread.sleep(100);
        EventQueue.invokeAndWait(() -> { });
    }

    // AppletStub
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase()
    {
        // The fixed port in the URL makes the code base point back at this server.
        try { return new URL("http://127.0.0.1:" + server.getLocalPort() + "/lib/"); }
        catch (IOException e) { throw new IllegalStateException(e); }
    }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext
    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * createImage loads lazily from the URL, so a picture arrives only once something draws or
     * tracks it.
     */
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    /**
     * shown records each requested document so tests can check it.
     */
    public void showDocument(URL url) { shown.add(url.toString()); }
    public void showDocument(URL url, String target) { shown.add(url + " " + target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

    /** The fields of one frame body, written as the server writes them. */
    public static class Body
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(bytes);

        /**
         * writeShort writes two big-endian bytes from the low 16 bits of each value, writeByte one
         * byte and writeInt four.
         */
        public Body s(int... v) throws IOException { for (int x : v) d.writeShort(x); return this; }
        public Body b(int... v) throws IOException { for (int x : v) d.writeByte(x); return this; }
        public Body i(int... v) throws IOException { for (int x : v) d.writeInt(x); return this; }
        /** string with a byte length */
        public Body str(String t) throws IOException { d.writeByte(t.length()); d.writeBytes(t); return this; }
        /** string with a short length */
        public Body lstr(String t) throws IOException { d.writeShort(t.length()); d.writeBytes(t); return this; }
        /** font: option byte (orientation and style), size, name, then the text */
        public Body font(int opt, int size, String name, String text) throws IOException
        {
            // Orders the fields as option byte, size byte, name with a byte length, and text with
            // a short length.
            return b(opt, size).str(name).lstr(text);
        }
    }

    public static Body body() { return new Body(); }

    /** One message the applet sent. */
    public static class Msg
    {
        public int len, type, subtype, id, modifiers, keycode, x, y, w, h, owner;
        public char ch;
        public String str, str2, str3;

        public String toString() { return "type=" + type + " subtype=" + subtype + " id=" + id + " str=" + str; }
    }

    /** One connection of the applet. */
    public static class Conn
    {
        public final Socket sock;
        public final DataInputStream in;
        public final DataOutputStream out;
        public final String request;

        Conn(Socket s) throws IOException
        {
            sock = s;
            // With a 10 s read timeout, a test that waits for a message the applet never sends
            // fails instead of hanging.
            sock.setSoTimeout(10000);
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            StringBuilder line = new StringBuilder();
            int c;
            // Reads byte by byte up to '\n', so no buffer takes frame bytes that follow the line.
            while ((c = in.read()) != -1 && c != '\n')
                line.append((char) c);
            request = line.toString().trim();
            // For the applet's own requests, one more line after the request line is read and
            // dropped; other requests get a 404 after just their first line.
            if (request.startsWith("GET /PROMOS/"))
                in.readLine();
        }

        /** Sends a frame: len, id, type, clid, body. */
        public Conn send(int type, int id, Body body) throws IOException
        {
            // A null body sends the header alone.
            byte[] b = body == null ? new byte[0] : body.bytes.toByteArray();
            // The length covers the type byte, the two-byte clid and the body, but not itself or
            // the id: an empty body gives 3, and a 10-byte body gives 13.
            out.writeShort(3 + b.length);
            out.writeShort(id);
            out.writeByte(type);
            out.writeShort(1);
            out.write(b);
            out.flush();
            return this;
        }

        /** The first window frame of a connection. */
        public Conn window(int w, int h, int colour, String title) throws IOException
        {
            // Bounds 0,0,w,h, the background colour, two option bytes, the title, then one more
            // byte-length string.
            return send(0, 1, body().s(0, 0, w, h).i(colour).b(0, 0).str(title).str("2.1.19"));
        }

        /** A later window frame: a screen, dialog, alarm or protocol window. */
        public Conn openWindow(int id, int opt, int type, String title, String param) throws IOException
        {
            // Every later window gets the same bounds, 20,20 to 320,220; opt and type go in the
            // two option bytes.
            return send(0, id, body().s(20, 20, 320, 220).i(0xc0c0c0).b(opt, type).str(title).str(param));
        }

        private String bstr() throws IOException
        {
            byte[] b = new byte[in.readUnsignedByte()];
            in.readFully(b);
            // ISO-8859-1 maps each byte to exactly one char.
            return new String(b, "ISO-8859-1");
        }

        /** Reads and decodes the next message the applet sends. */
        public Msg read() throws IOException
        {
            Msg m = new Msg();
            // Every message starts with a length, a type byte and a subtype byte; len is stored,
            // and each type's layout below is read field by field.
            m.len = in.readUnsignedShort();
            m.type = in.readUnsignedByte();
            m.subtype = in.readUnsignedByte();
            // Type 2 has no id: a char, an ignored short, then the modifiers and the key code.
            if (m.type == 2) {
                m.ch = in.readChar();
                in.readUnsignedShort();
                m.modifiers = in.readInt();
                m.keycode = in.readInt();
                return m;
            }
            m.id = in.readUnsignedShort();
            // The short after the id is read and dropped for every type except 2.
            in.readUnsignedShort();
            switch (m.type) {
                case 3: m.str = bstr(); m.str2 = bstr(); m.owner = in.readByte(); break;
                case 12: m.str = bstr(); m.str2 = bstr(); m.str3 = bstr(); m.owner = in.readByte(); break;
                case 6: case 7: case 8: case 14: case 15: case 16: m.str = bstr(); break;
                case 9: m.str = bstr(); m.x = in.readShort(); m.y = in.readShort(); m.w = in.readShort(); m.h = in.readShort(); break;
                default: break;
            }
            return m;
        }

        /** Reads messages until one of the type arrives. */
        public Msg readType(int type) throws IOException
        {
            Msg m;
            // Messages of other types are read and dropped.
            while ((m = read()).type != type) { }
            return m;
        }

        /** True when the applet closed this connection (after any messages still on the way). */
        public boolean closedByApplet() throws IOException
        {
            try {
                // Reads to the end of the stream; if the applet leaves the socket open, the 10 s
                // read timeout throws instead.
                while (in.read() != -1) { }
                return true;
            } catch (SocketException e) {
                // A SocketException, such as a reset, also counts as the applet having closed the
                // connection.
                return true;
            }
        }
    }
}
