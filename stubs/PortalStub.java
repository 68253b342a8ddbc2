/*
 * Stand-in for the portal server at http://wap.portal.example, which can't be had here: sign-in,
 * score upload, ranking, the points page, the forum and coin payments. It is not the real server.
 * The game reaches it through the JVM's HTTP proxy setting pointed at this machine
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); the URL in the game stays as it is.
 *
 * It reads the binary packets the game posts (BrowserScreen.encodePacket with the key/value table of
 * ForumUtils.serializeTable) and answers by the packet's cmd with "tml" pages of the items the
 * game's PageLayout knows. Links on its pages are plain GETs. Users, scores and nicknames are kept
 * in memory. Coin payments are always refused: purchases stay unpaid.
 *
 * Run: java stubs/PortalStub.java [port]   (8980 when no port is given)
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class PortalStub {
    /** One handset's account. */
    static final class User {
        String uid;
        String uuid;
        String sid;
        String nick;
        String passwordMd5;
        final List<Integer> scores = new ArrayList<>();

        int best() {
            return scores.stream().max(Integer::compare).orElse(0);
        }
    }

    /** A decoded request packet. */
    static final class Packet {
        int cpId;
        int gameId;
        String status;
        String uuid;
        int cmd;
        final Map<String, String> args = new LinkedHashMap<>();
    }

    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, User> usersByUuid = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 10001;

    public static void main(String[] args) throws IOException {
        ServerSocket server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8980);
        System.out.println("portal stand-in on 127.0.0.1:" + server.getLocalPort());
    }

    /**
     * Serves on 127.0.0.1:port (0 picks a free port) until the socket is closed. A plain socket
     * server: the game's requests through the proxy may name the host with no path at all.
     */
    public static ServerSocket start(int port) throws IOException {
        PortalStub portal = new PortalStub();
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    portal.handle(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    // a dropped connection, or the socket was closed
                }
            }
        }, "portal stand-in");
        thread.start();
        return server;
    }

    /** One HTTP/1.0-style exchange: request line, headers, a Content-Length body; then close. */
    private synchronized void handle(InputStream in, OutputStream out) throws IOException {
        String[] request = line(in).split(" ");
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        URI uri = URI.create(request[1]);
        String page;
        try {
            page = body.length == 0 ? answerLink(uri.getPath(), query(uri.getQuery())) : answer(decode(body));
        } catch (IOException | RuntimeException e) {
            page = page(title("出错了") + text("请求无法识别：" + e.getMessage()));
        }
        byte[] reply = page.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: " + reply.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply);
        out.flush();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * Layout: 2, total length, short 100, int 1, cp id, game id, status, uuid (each a short length
     * and UTF-8 bytes), int 0, short cmd, the table (short count; per entry a byte key length, key,
     * short value length, value), 3.
     */
    static Packet decode(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (in.readByte() != 2 || in.readInt() != bytes.length || bytes[bytes.length - 1] != 3) {
            throw new IOException("not a packet");
        }
        in.readShort();
        in.readInt();
        Packet packet = new Packet();
        packet.cpId = in.readInt();
        packet.gameId = in.readInt();
        packet.status = string(in, in.readShort());
        packet.uuid = string(in, in.readShort());
        in.readInt();
        packet.cmd = in.readShort();
        for (int count = in.readShort(); count > 0; count--) {
            String key = string(in, in.readUnsignedByte());
            packet.args.put(key, string(in, in.readUnsignedShort()));
        }
        return packet;
    }

    private static String string(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    String answer(Packet packet) {
        if (packet.cmd == 6) {
            return signIn(packet.uuid);
        }
        if (packet.cmd == 14 || packet.cmd == 15) {
            return bg("1", (packet.cmd == 14 ? "金豆" : "Q币") + "余额不足，支付失败。");
        }
        User user = user(packet.args.get("_uid"));
        if (user == null) {
            return page(title("论坛") + text("您已退出登录，请从菜单返回游戏。"));
        }
        switch (packet.cmd) {
            case 11:
                int score = Integer.parseInt(packet.args.get("_score"));
                user.scores.add(score);
                return bg("0", "积分上传成功！本次" + score + "分，最高" + user.best() + "分，排名第" + rank(user) + "。");
            case 19:
                StringBuilder rows = new StringBuilder();
                for (User u : ranking().subList(0, Math.min(10, ranking().size()))) {
                    rows.append(u.best()).append('|').append(name(u)).append('|').append(rank(u)).append('|').append(u.uid).append('|');
                }
                return bg("0", rows.toString());
            case 10:
            case 12:
                return home(user, packet.cmd, packet.args);
            default:
                return page(title("论坛") + text("暂不支持此请求（" + packet.cmd + "）。"));
        }
    }

    /** A handset without a uuid, or with one this portal does not know, gets a new account. */
    private String signIn(String uuid) {
        User user = usersByUuid.get(uuid);
        if (user == null) {
            user = new User();
            user.uid = String.valueOf(nextUid++);
            user.uuid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            usersByUid.put(user.uid, user);
            usersByUuid.put(user.uuid, user);
        }
        user.sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        return page(save("_uuid", user.uuid) + save("_sid", user.sid) + save("_uid", user.uid) + text("登录成功"));
    }

    /** An account the portal lost (it keeps nothing across restarts) is made again under its uid. */
    private User user(String uid) {
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        return usersByUid.computeIfAbsent(uid, id -> {
            User user = new User();
            user.uid = id;
            return user;
        });
    }

    /** cmd 10 is the forum home, 12 the points page; both carry the nickname form. */
    private String home(User user, int cmd, Map<String, String> args) {
        String result = "";
        if (args.containsKey("nick")) {
            if (user.passwordMd5 != null && !user.passwordMd5.equals(args.get("_pwd"))) {
                result = text("密码错误，昵称未修改。") + newline();
            } else {
                user.nick = args.get("nick");
                user.passwordMd5 = args.get("_pwd");
                result = text("昵称已改为：" + user.nick) + newline();
            }
        }
        String second = cmd == 10 ? "/forum/top?uid=" : "/points/history?uid=";
        return page(title(cmd == 10 ? "论坛首页" : "积分页面") + result
                + text("欢迎，" + name(user)) + newline()
                + text("最高分：" + user.best() + "  上传次数：" + user.scores.size()) + newline()
                + text("排名：第" + rank(user) + "名") + newline()
                + link(cmd == 10 ? "积分排行榜" : "我的上传记录", second + user.uid) + newline()
                + text("昵称：") + input("txtinput", "nick") + newline()
                + text("密码：") + input("pwdinput", "_pwd") + newline()
                + "<button va=\"修改昵称\" url=\"/home\" cmd=\"" + cmd + "\" bi=\"1\" la=\"_uid&amp;_sid\"/>");
    }

    /** The second pages, reached by links (GET). */
    String answerLink(String path, Map<String, String> query) {
        User user = user(query.get("uid"));
        StringBuilder items = new StringBuilder();
        if (path.equals("/forum/top")) {
            items.append(title("积分排行榜"));
            for (User u : ranking()) {
                items.append(text(rank(u) + ". " + name(u) + "  " + u.best() + "分")).append(newline());
            }
        } else if (path.equals("/points/history") && user != null) {
            items.append(title("我的上传记录"));
            for (int i = 0; i < user.scores.size(); i++) {
                items.append(text("第" + (i + 1) + "次：" + user.scores.get(i) + "分")).append(newline());
            }
        } else {
            items.append(title("论坛")).append(text("页面不存在：" + path));
        }
        return page(items.toString());
    }

    private List<User> ranking() {
        List<User> users = new ArrayList<>();
        for (User u : usersByUid.values()) {
            if (!u.scores.isEmpty()) {
                users.add(u);
            }
        }
        users.sort(Comparator.comparingInt(User::best).reversed().thenComparing(u -> u.uid));
        return users;
    }

    private int rank(User user) {
        int index = ranking().indexOf(user);
        return index == -1 ? ranking().size() + 1 : index + 1;
    }

    private static String name(User user) {
        return user.nick == null || user.nick.isEmpty() ? "玩家" + user.uid : user.nick;
    }

    private static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(eq == -1 ? pair : pair.substring(0, eq), eq == -1 ? "" : pair.substring(eq + 1));
        }
        return map;
    }

    // Page items. The game's parser wants a tml root, groups, then items, and no text between tags.

    private static String page(String items) {
        return "<tml><p>" + items + "</p></tml>";
    }

    private static String bg(String code, String message) {
        return page("<bg va=\"" + escape(code) + "\" msg=\"" + escape(message) + "\"/>");
    }

    private static String title(String value) {
        return "<title va=\"" + escape(value) + "\"/>";
    }

    private static String text(String value) {
        return "<text va=\"" + escape(value) + "\"/>";
    }

    private static String link(String value, String href) {
        return "<text va=\"" + escape(value) + "\" href=\"" + escape(href) + "\"/>";
    }

    private static String newline() {
        return "<newline/>";
    }

    private static String save(String name, String value) {
        return "<savearg nm=\"" + name + "\" va=\"" + escape(value) + "\"/>";
    }

    private static String input(String kind, String name) {
        return "<" + kind + " nm=\"" + name + "\" va=\"\" bi=\"1\" sz=\"12\"/>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
