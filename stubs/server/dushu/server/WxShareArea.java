// Part of the replacement of the app's backend server (see DuShuServer): the share cards
// (/WxShare/get_type_content: the figure of each card and its picture) and the page a shared card
// opens (/WxShare/index_msg). On that page the person invited leaves a phone number; when a user
// registers with it, the one who shared the card has earned a make-up chance (MyactionArea).
package dushu.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class WxShareArea implements Area {

    /** An invitation: the phone a person left on the page of a card the inviter shared. */
    private static class Invitation {
        final String inviterId;
        final String phone;

        Invitation(String inviterId, String phone) {
            this.inviterId = inviterId;
            this.phone = phone;
        }
    }

    /** The card types and their colours (a plain picture each). */
    private static final Map<String, Integer> COLOURS = new LinkedHashMap<>();

    static {
        COLOURS.put("4", 0x4CAF50);
        COLOURS.put("5", 0x2196F3);
        COLOURS.put("1", 0xFF9800);
        COLOURS.put("3", 0x9C27B0);
        COLOURS.put("2", 0x009688);
    }

    private DuShuServer server;
    private final List<Invitation> invitations = new ArrayList<>();
    /** type → the URL of its card picture, stored on first use. */
    private final Map<String, String> pictures = new HashMap<>();

    @Override
    public void register(DuShuServer server) {
        this.server = server;
        server.route("/WxShare/get_type_content", this::typeContent);
        server.open("/WxShare/index_msg", this::indexMsg);
    }

    /** How many of the people the user invited have registered since. */
    public int registeredInvitees(String userId) {
        int count = 0;
        for (Invitation invitation : invitations) {
            if (invitation.inviterId.equals(userId) && server.users.byPhone(invitation.phone) != null) {
                count++;
            }
        }
        return count;
    }

    /** The card's figure (Quantity) and picture. */
    private Object typeContent(Req req) throws IOException {
        String type = req.param("type", "");
        String quantity = quantity(req.user(), type);
        if (quantity == null) {
            return Reply.fail("没有这种分享");
        }
        return Reply.ok(Library.fields("Quantity", quantity, "pic", picture(type)));
    }

    /**
     * 4: days in a row checked in; 5: days the app was used; 1: friends; 3: thousands of
     * characters read; 2: hours read. null for another type.
     */
    private String quantity(User user, String type) {
        Library library = server.area(Library.class);
        switch (type) {
            case "4":
                return String.valueOf(library.streak(user.id));
            case "5":
                return String.valueOf(user.activeDays.size());
            case "1":
                return String.valueOf(server.area(FriendsArea.class).friendsOf(user.id).size());
            case "3":
                return Library.thousands(library.words(user.id));
            case "2":
                return Library.hours(library.minutes(user.id));
            default:
                return null;
        }
    }

    private String picture(String type) throws IOException {
        String url = pictures.get(type);
        if (url == null) {
            url = server.files.store("card" + type + ".png", "image/png", png(300, 200, COLOURS.get(type)));
            pictures.put(type, url);
        }
        return url;
    }

    /** The shared card's page; with a phone, the person invited accepts. */
    private Object indexMsg(Req req) {
        User inviter = server.users.byId(req.param("userId", ""));
        String type = req.param("typeContent", "");
        String content = req.param("content", "");
        String phone = req.param("phone", "").trim();
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>牍书屋</title></head><body>");
        if (inviter == null) {
            return new DuShuServer.Page(html.append("<p>邀请链接无效</p></body></html>").toString());
        }
        html.append("<h2>").append(escape(inviter.nickname)).append("邀请你来牍书屋读书</h2>");
        String pic = req.param("pic", "");
        if (!pic.isEmpty()) {
            html.append("<img src=\"").append(escape(pic)).append("\" width=\"300\">");
        }
        html.append("<p>").append(escape(cardText(type, content))).append("</p>");
        if (!phone.isEmpty()) {
            html.append("<p>").append(escape(accept(inviter, phone))).append("</p>");
        }
        html.append("<form method=\"get\" action=\"/WxShare/index_msg\">");
        for (String name : new String[]{"userId", "typeContent", "pic", "content"}) {
            html.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                    .append(escape(req.param(name, ""))).append("\">");
        }
        html.append("<input name=\"phone\" type=\"tel\" maxlength=\"11\" placeholder=\"手机号\">"
                + "<button type=\"submit\">接受邀请</button></form></body></html>");
        return new DuShuServer.Page(html.toString());
    }

    private String accept(User inviter, String phone) {
        if (!phone.matches("1\\d{10}")) {
            return "请输入正确的手机号";
        }
        if (server.users.byPhone(phone) != null) {
            return "该手机号已注册";
        }
        for (Invitation invitation : invitations) {
            if (invitation.phone.equals(phone)) {
                return "该手机号已接受过邀请";
            }
        }
        invitations.add(new Invitation(inviter.id, phone));
        return "已接受邀请：请安装牍书屋，用这个手机号注册";
    }

    private static String cardText(String type, String quantity) {
        switch (type) {
            case "4":
                return "我在牍书屋与益友连续" + quantity + "天相会交流";
            case "5":
                return "我在牍书屋的" + quantity + "天开启了不一样的世界之窗";
            case "1":
                return "我在牍书屋结交了" + quantity + "位良师益友";
            case "3":
                return "我的" + quantity + "千字读书过程，带我看见不同的世界、遇见不同的朋友";
            case "2":
                return "牍书屋又见证了我" + quantity + "小时的多彩时刻";
            default:
                return "";
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream zlib = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                zlib.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
