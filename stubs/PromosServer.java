// Stand-in for the control-system server (the real one is not rebuilt here).
// Serves the applet's files over plain HTTP and plays stubs/screens/<request>.txt to each applet
// connection, printing one line per message that the applet sends back.
// Run from the repository root: java stubs/PromosServer.java [port]
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class PromosServer {
    // The JNLP sets versionWeb=14, so every frame and answer carries a client id (clid).
    static final boolean WITH_CLID = true;
    static final int CLID = 1;
    static int port;

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("PromosServer listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            new Thread(() -> serve(s)).start();
        }
    }

    static void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            String first = readLine(in);
            if (first == null) return;
            while (true) {                         // skip headers up to the blank line
                String h = readLine(in);
                if (h == null || h.isEmpty()) break;
            }
            String[] p = first.split(" ");
            if (p.length < 2) return;
            if (p[0].equals("GET") && p[1].startsWith("/PROMOS/")) {
                String req = p[1].substring(8).split("#")[0];
                applet(req, in, out);
            } else if (p[0].equals("GET") || p[0].equals("HEAD")) {
                file(p[0], p[1], out);
            }
        } catch (IOException e) {
            System.out.println("error: " + e);
        }
    }

    static String readLine(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    // ---- plain HTTP file answers ----

    static void file(String method, String path, DataOutputStream out) throws IOException {
        path = path.split("\\?")[0];
        byte[] data = null;
        if (path.equals("/lib/promos-applet.jar")) {
            data = read(Paths.get("target/promos-applet.jar"));
        } else if (path.equals("/lib/promos.jnlp")) {
            byte[] t = read(Paths.get("stubs/promos.jnlp"));
            if (t != null) data = new String(t, StandardCharsets.UTF_8).replace("PORT", "" + port).getBytes(StandardCharsets.UTF_8);
        } else if (!path.contains("..")) {
            data = read(Paths.get("stubs/www" + path));
        }
        System.out.println("[HTTP] " + method + " " + path + " -> " + (data == null ? 404 : 200));
        if (data == null) {
            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
        } else {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type(path) + "\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes());
            if (method.equals("GET")) out.write(data);
        }
        out.flush();
    }

    static byte[] read(Path f) throws IOException {
        return Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
    }

    static String type(String path) {
        if (path.endsWith(".jar")) return "application/java-archive";
        if (path.endsWith(".jnlp")) return "application/x-java-jnlp-file";
        if (path.endsWith(".htm") || path.endsWith(".html")) return "text/html";
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        return "application/octet-stream";
    }

    // ---- applet protocol ----

    static void applet(String req, DataInputStream in, DataOutputStream out) throws IOException {
        String tag = "[" + req + "] ";
        System.out.println(tag + "request " + req);
        Path f = Paths.get("stubs/screens/" + (req.equals("PROMOSSUN") ? "PROMOS" : req) + ".txt");
        List<String> main = new ArrayList<>();
        Map<Integer, List<String>> onMouse = new HashMap<>();
        if (Files.isRegularFile(f)) {
            List<String> cur = main;
            for (String line : Files.readAllLines(f, StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("on mouse ")) {
                    cur = new ArrayList<>();
                    onMouse.put(Integer.decode(line.substring(9).trim()), cur);
                } else if (line.equals("end")) {
                    cur = main;
                } else {
                    cur.add(line);
                }
            }
        } else {
            System.out.println(tag + "no screen file " + f);
        }
        try {
            play(main, main, out);
            while (true) {
                int id = message(tag, in);
                if (id >= 0 && onMouse.containsKey(id)) play(onMouse.get(id), main, out);
            }
        } catch (EOFException | SocketException e) {
            System.out.println(tag + "connection closed");
        }
    }

    // Sends the lines of a script; "screen" sends the main part again without its first frame.
    static void play(List<String> lines, List<String> main, DataOutputStream out) throws IOException {
        for (String line : lines) {
            if (line.startsWith("sleep ")) {
                out.flush();
                try { Thread.sleep(Long.parseLong(line.substring(6).trim())); } catch (InterruptedException e) { }
            } else if (line.equals("screen")) {
                play(main.subList(1, main.size()), main, out);
            } else if (line.startsWith("frame ")) {
                frame(line, out);
            } else {
                System.out.println("bad screen line: " + line);
            }
        }
        out.flush();
    }

    // frame <type> <id> <field>...  fields: s: u: b: i: numbers, c: hex colour, t:"bstr" T:"sstr"
    static void frame(String line, DataOutputStream out) throws IOException {
        List<String> tok = new ArrayList<>();
        for (int i = 0; i < line.length(); ) {
            if (line.charAt(i) == ' ') { i++; continue; }
            int end = line.indexOf(' ', i);
            int q = line.indexOf('"', i);
            if (q >= 0 && (end < 0 || q < end)) end = line.indexOf('"', q + 1) + 1;
            if (end <= 0) end = line.length();
            tok.add(line.substring(i, end));
            i = end;
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream body = new DataOutputStream(bo);
        for (String t : tok.subList(3, tok.size())) {
            String v = t.substring(2);
            switch (t.charAt(0)) {
                case 's': case 'u': body.writeShort(Integer.decode(v)); break;
                case 'b': body.writeByte(Integer.decode(v)); break;
                case 'i': body.writeInt(Integer.decode(v)); break;
                case 'c': body.writeInt(Integer.parseInt(v, 16)); break;
                case 't': case 'T':
                    byte[] b = v.substring(1, v.length() - 1).getBytes(StandardCharsets.ISO_8859_1);
                    if (t.charAt(0) == 't') body.writeByte(b.length); else body.writeShort(b.length);
                    body.write(b);
                    break;
                default: System.out.println("bad field: " + t);
            }
        }
        out.writeShort(3 + bo.size());
        out.writeShort(Integer.decode(tok.get(2)));
        out.writeByte(Integer.decode(tok.get(1)));
        if (WITH_CLID) out.writeShort(CLID);
        out.write(bo.toByteArray());
    }

    // Reads and prints one message; returns the id of a mouse press, else -1.
    static int message(String tag, DataInputStream in) throws IOException {
        in.readUnsignedShort();                    // len: not reliable
        int type = in.readUnsignedByte();
        int sub = in.readUnsignedByte();
        if (type == 2) {
            char ch = in.readChar();
            if (WITH_CLID) in.readUnsignedShort();
            int mods = in.readInt(), code = in.readInt();
            String[] kind = {"pressed", "released", "typed"};
            System.out.println(tag + "key " + (sub < 3 ? kind[sub] : "subtype=" + sub) + " char=" + (int) ch + " modifiers=" + mods + " keycode=" + code);
            return -1;
        }
        int id = in.readUnsignedShort();
        if (WITH_CLID) in.readUnsignedShort();
        String ids = " id=" + id, m;
        switch (type) {
            case 1:
                System.out.println(tag + "mouse" + ids + " subtype=" + sub + (sub == 0 ? " (press)" : " (release)"));
                return sub == 0 ? id : -1;
            case 3: m = "login" + ids + " user=" + hex(bstr(in)) + " password=(" + bstr(in).length + " bytes) owner=" + in.readUnsignedByte(); break;
            case 12: m = "login change" + ids + " user=" + hex(bstr(in)) + " old=(" + bstr(in).length + " bytes) new=("
                    + bstr(in).length + " bytes) owner=" + in.readUnsignedByte(); break;
            case 4: m = "net check reply" + ids; break;
            case 5: m = "close" + ids; break;
            case 11: m = "change password request" + ids; break;
            case 6: m = "start time" + ids + " subtype=" + sub + " value=" + str(in); break;
            case 7: m = "value input" + ids + " subtype=" + sub + " value=" + str(in); break;
            case 8: m = "time window" + ids + " value=" + str(in); break;
            case 14: m = "filter" + ids + " value=" + str(in); break;
            case 15: m = "edit box" + ids + " value=" + str(in); break;
            case 16: m = "combo box" + ids + " value=" + str(in); break;
            case 9: {
                String[] code = {"window closed", "acknowledge", "load screen"};
                m = "alarm answer code=" + sub + " (" + (sub < 3 ? code[sub] : "?") + ")" + ids + " dms=" + str(in)
                    + " x=" + in.readShort() + " y=" + in.readShort() + " w=" + in.readShort() + " h=" + in.readShort();
                break;
            }
            case 10: case 13: {
                String[] code = {"P1", "P2", "P3", "P4", "P5", "All", "Filter Clear"};
                m = (type == 10 ? "alarm prio/filter clear code=" + sub + " (" + (sub >= 4 && sub <= 10 ? code[sub - 4] : "?") + ")"
                        : "alarm filter set code=" + sub) + " table=" + id + (id == 1 ? " (current)" : id == 2 ? " (history)" : "");
                break;
            }
            default: m = "unknown type=" + type + " subtype=" + sub + ids;
        }
        System.out.println(tag + m);
        return -1;
    }

    static byte[] bstr(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readUnsignedByte()];
        in.readFully(b);
        return b;
    }

    static String str(DataInputStream in) throws IOException {
        return new String(bstr(in), StandardCharsets.ISO_8859_1);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
