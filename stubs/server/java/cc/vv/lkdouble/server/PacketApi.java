package cc.vv.lkdouble.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cc.vv.lkdouble.server.LkServer.Api;
import cc.vv.lkdouble.server.LkServer.Reply;
import cc.vv.lkdouble.server.LkServer.Req;
import cc.vv.lkdouble.server.Store.Receipt;
import cc.vv.lkdouble.server.Store.SysGain;
import cc.vv.lkdouble.server.Store.SysPacket;
import cc.vv.lkdouble.server.Store.User;
import cc.vv.lkdouble.server.Store.UserPacket;

import static cc.vv.lkdouble.server.LkServer.cents;
import static cc.vv.lkdouble.server.LkServer.db;
import static cc.vv.lkdouble.server.LkServer.fail;
import static cc.vv.lkdouble.server.LkServer.m;
import static cc.vv.lkdouble.server.LkServer.now;
import static cc.vv.lkdouble.server.LkServer.page;
import static cc.vv.lkdouble.server.LkServer.url;
import static cc.vv.lkdouble.server.LkServer.yuan;

/**
 * Stand-in for the backend's red packet service (api/double/redpaket): system packets (search with
 * countdown, grab, details, relay share, lucky list, rankings per period) and user packets (send,
 * grab, open, details, expiry refund), with the records of both.
 */
final class PacketApi {

    private PacketApi() {
    }

    static void register(Map<String, Api> r) {
        String p = "api/double/redpaket/V0_0_1/";
        r.put(p + "search", PacketApi::search);
        r.put(p + "grab", PacketApi::grab);
        r.put(p + "detail", PacketApi::detail);
        r.put(p + "share", PacketApi::share);
        r.put(p + "findRedpaketDetailByRedId", PacketApi::luckyList);
        r.put(p + "getRedpaketDetail", PacketApi::received);
        r.put(p + "getUserSendPaket", PacketApi::sent);
        r.put(p + "getLuckyChart", q -> liveRank(q, true));
        r.put(p + "getContactList", q -> liveRank(q, false));
        r.put(p + "getSelecByUserId", q -> pastPeriods(q, true));
        r.put(p + "getContactsByUserId", q -> pastPeriods(q, false));
        r.put(p + "getLuckyChartDetail", q -> periodRank(q, true));
        r.put(p + "getContactsListByPeriods", q -> periodRank(q, false));
        r.put(p + "saveUserRedpaket", PacketApi::saveUserRedpaket);
        r.put(p + "grabForUser", PacketApi::grabForUser);
        r.put(p + "splitRedpaket", PacketApi::splitRedpaket);
        r.put(p + "getUserRedpaketDetail", PacketApi::userPacketDetail);
    }

    // ---------------------------------------------------------------- system packets

    /** What the user received from a system packet (grab or relay), or null. */
    private static SysGain gain(String packetId, String uid) {
        for (SysGain g : db.sysGains) {
            if (g.packetId.equals(packetId) && g.userId.equals(uid) && !"bonus".equals(g.kind)) {
                return g;
            }
        }
        return null;
    }

    private static SysGain addGain(SysPacket p, User u, long money, String kind, String from) {
        SysGain g = new SysGain();
        g.id = db.id();
        g.packetId = p.id;
        g.userId = u.uid;
        g.kind = kind;
        g.fromUser = from;
        g.time = now();
        g.money = db.gainSystemMoney(u, money, "bonus".equals(kind) ? "9" : "1", p.id);
        db.sysGains.add(g);
        return g;
    }

    /** search/{uid}: the next packet this user can still grab; times = ms until it opens. */
    private static Object search(Req r) {
        User u = r.me();
        SysPacket best = null;
        for (SysPacket p : db.sysPackets.values()) {
            if (now() < p.endTime && p.remainCount > 0 && gain(p.id, u.uid) == null
                    && (best == null || p.handedTime < best.handedTime)) {
                best = p;
            }
        }
        if (best == null) {
            return fail(10005, "目前没有红包");
        }
        return m("id", best.id, "paketName", best.paketName, "paketDescribe", best.paketDescribe, "logo", url(best.logo),
                "handedTime", best.handedTime, "endTime", best.endTime, "times", Math.max(0, best.handedTime - now()),
                "remainingCount", best.remainCount, "grabCount", best.totalCount - best.remainCount,
                "shareCount", best.remainShareCount);
    }

    private static SysPacket sysPacket(String id) {
        SysPacket p = db.sysPackets.get(id);
        if (p == null) {
            throw fail(400, "红包不存在");
        }
        return p;
    }

    private static Map<String, Object> gainRow(SysGain g, int state) {
        return m("id", g.id, "redpaketId", g.packetId, "userId", g.userId, "redpaketMoney", yuan(g.money), "state", state,
                "type", "1", "isNewRecord", false);
    }

    /** grab/{packetId}/{uid}: a random share of what is left, once per user. */
    private static Object grab(Req r) {
        r.me();
        SysPacket p = sysPacket(r.seg(0));
        User u = db.user(r.seg(1));
        if (u == null) {
            return fail(10003, "找不到用户");
        }
        SysGain had = gain(p.id, u.uid);
        if (had != null) {
            return new Reply(10012, "已经领取过该红包", gainRow(had, 1));
        }
        if (now() < p.handedTime) {
            return fail(400, "红包还未开始");
        }
        if (now() >= p.endTime) {
            return fail(10011, "红包已过期");
        }
        if (p.remainCount <= 0) {
            return fail(400, "红包已抢完");
        }
        long money = db.part(p.remainMoney, p.remainCount);
        p.remainMoney -= money;
        p.remainCount--;
        SysGain g = addGain(p, u, money, "grab", null);
        g.state = 1;
        return gainRow(g, 0);
    }

    /** detail/{packetId}/{uid}: the packet and this user's part of it. */
    private static Object detail(Req r) {
        r.me();
        SysPacket p = sysPacket(r.seg(0));
        SysGain g = gain(p.id, r.seg(1));
        return m("id", p.id, "paketName", p.paketName, "totalMoney", p.totalMoney, "totalCount", p.totalCount,
                "remainingGrabCount", p.remainCount, "remainingGrabMoney", yuan(p.remainMoney),
                "remainingShareCount", p.remainShareCount,
                "getRedPaket", g == null ? null : m("state", g.state, "redpaketMoney", yuan(g.money)));
    }

    /** A friend opens a relayed packet: the friend gets a share and the sharer one more (subject 9). */
    private static Object share(Req r) {
        r.me();
        SysPacket p = sysPacket(r.s("redpaketId"));
        User to = db.user(r.s("toUserId")), from = db.user(r.s("fromUserId"));
        if (to == null || from == null) {
            return fail(10003, "找不到用户");
        }
        SysGain had = gain(p.id, to.uid);
        if (had != null) {
            return new Reply(10012, "已经领取过该红包", gainRow(had, 1));
        }
        if (to == from || gain(p.id, from.uid) == null) {
            return fail(400, "分享无效");
        }
        if (now() >= p.endTime) {
            return fail(10011, "红包已过期");
        }
        if (p.remainShareCount <= 0) {
            return fail(400, "接力红包已领完");
        }
        long mine = db.part(p.remainShareMoney, p.remainShareCount * 2);
        long bonus = db.part(p.remainShareMoney - mine, p.remainShareCount * 2 - 1);
        p.remainShareMoney -= mine + bonus;
        p.remainShareCount--;
        SysGain g = addGain(p, to, mine, "relay", from.uid);
        g.state = 1;
        addGain(p, from, bonus, "bonus", to.uid);
        return gainRow(g, 0);
    }

    /** Who got what from a packet, best first, with likes (subject = packet id, periods 0). */
    private static Object luckyList(Req r) {
        User me = r.me();
        String id = r.filter("redpaketId");
        List<SysGain> gs = new ArrayList<>();
        for (SysGain g : db.sysGains) {
            if (g.packetId.equals(id) && !"bonus".equals(g.kind)) {
                gs.add(g);
            }
        }
        gs.sort((a, b) -> Long.compare(b.money, a.money));
        List<Object> rows = new ArrayList<>();
        for (SysGain g : gs) {
            User u = db.user(g.userId);
            rows.add(m("userId", u.uid, "nickname", u.nickname, "imgPath", u.largeImgPath, "redpaketId", id,
                    "redpaketMoney", yuan(g.money), "redpaketTime", g.time, "pointPraise", db.likesFor(u.uid, id, 0),
                    "isPraise", db.liked(me.uid, u.uid, id, 0) ? "1" : "0"));
        }
        return page(rows, r);
    }

    private static boolean inYear(long time, Req r) {
        String y = r.s("dynamicJoin");
        return y.isEmpty() || String.valueOf(Store.day(time).getYear()).equals(y);
    }

    /** Packets received in the year: system (type 1) and user packets (types 2-4, titled by sender). */
    private static Object received(Req r) {
        User me = r.me();
        List<Object[]> rows = new ArrayList<>();
        for (SysGain g : db.sysGains) {
            if (g.userId.equals(me.uid) && inYear(g.time, r)) {
                rows.add(new Object[]{g.time, m("id", g.id, "redpaketId", g.packetId, "userId", me.uid, "userName", "系统红包",
                        "type", "1", "state", "1", "redpaketMoney", yuan(g.money), "redpaketTime", g.time, "createDate", g.time,
                        "remarks", g.kind), g.money});
            }
        }
        for (UserPacket p : db.userPackets.values()) {
            for (Receipt c : p.receipts) {
                if (c.userId.equals(me.uid) && inYear(c.time, r)) {
                    rows.add(new Object[]{c.time, m("id", c.id, "redpaketId", p.id, "userId", me.uid,
                            "userName", db.user(p.userId).nickname, "type", p.paketType, "state", String.valueOf(c.state),
                            "redpaketMoney", yuan(c.money), "redpaketTime", c.time, "createDate", c.time, "remarks", ""), c.money});
                }
            }
        }
        rows.sort((a, b) -> Long.compare((Long) b[0], (Long) a[0]));
        List<Object> list = new ArrayList<>();
        long total = 0;
        for (Object[] row : rows) {
            list.add(row[1]);
            total += (Long) row[2];
        }
        Map<String, Object> d = page(list, r);
        d.put("totalAmount", yuan(total));
        d.put("params", m());
        return d;
    }

    /** Packets the user sent in the year, with the claimed count (servings - shareServings). */
    private static Object sent(Req r) {
        User me = r.me();
        List<Object> list = new ArrayList<>();
        long amount = 0;
        List<UserPacket> ps = new ArrayList<>(db.userPackets.values());
        for (int i = ps.size() - 1; i >= 0; i--) {
            UserPacket p = ps.get(i);
            if (p.userId.equals(me.uid) && inYear(p.createDate, r)) {
                amount += p.money;
                list.add(packetRow(p));
            }
        }
        Map<String, Object> d = page(list, r);
        d.put("params", m("count", list.size(), "amount", yuan(amount), "nickName", me.nickname, "largeImgPath", me.largeImgPath));
        return d;
    }

    // ---------------------------------------------------------------- rankings

    /** Users in a period, best first: lucky = money from system packets, contacts = friends who opened a relay. */
    private static List<Object[]> ranking(long period, boolean lucky) {
        Map<String, long[]> score = new LinkedHashMap<>();
        for (SysGain g : db.sysGains) {
            if (db.period(g.time) == period && (lucky || "bonus".equals(g.kind))) {
                score.computeIfAbsent(g.userId, k -> new long[1])[0] += lucky ? g.money : 1;
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (Map.Entry<String, long[]> e : score.entrySet()) {
            out.add(new Object[]{e.getKey(), e.getValue()[0]});
        }
        out.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        return out;
    }

    private static int rankOf(List<Object[]> ranking, String uid) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i)[0].equals(uid)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static long scoreOf(List<Object[]> ranking, String uid) {
        int i = rankOf(ranking, uid);
        return i == 0 ? 0 : (Long) ranking.get(i - 1)[1];
    }

    /** A ranking in the shape of the rank beans; the like flag goes under flagKey. */
    private static Map<String, Object> rankData(long period, boolean lucky, User viewer, String flagKey) {
        List<Object[]> ranking = ranking(period, lucky);
        String subject = lucky ? "2" : "1";
        List<Object> list = new ArrayList<>();
        for (Object[] e : ranking.subList(0, Math.min(ranking.size(), db.cfg("rankSize")))) {
            User u = db.user((String) e[0]);
            long v = (Long) e[1];
            list.add(m("userId", u.uid, "nickName", u.nickname, "imagePath", u.largeImgPath, "sex", u.sex, "level", db.level(u),
                    "periods", (int) period, "userBenefit", lucky ? yuan(v) : 0.0, "shareMore", lucky ? 0 : (int) v,
                    "pointPraise", db.likesFor(u.uid, subject, (int) period),
                    flagKey, db.liked(viewer.uid, u.uid, subject, (int) period) ? "1" : "0"));
        }
        long mine = scoreOf(ranking, viewer.uid);
        return m("periods", (int) period, "bouns", rankOf(ranking, viewer.uid), "userBenefit", lucky ? yuan(mine) : 0.0,
                "money", lucky ? yuan(mine) : 0.0, "shareMore", lucky ? 0 : (int) mine, "list", list);
    }

    /** getLuckyChart/{uid}/2 and getContactList/{uid}/1: the current period. */
    private static Object liveRank(Req r, boolean lucky) {
        r.me();
        User u = db.user(r.seg(0));
        if (u == null) {
            return fail(400, "用户不存在");
        }
        return rankData(db.period(now()), lucky, u, "isPaise");
    }

    /** getLuckyChartDetail/{period}/{uid}/2 and getContactsListByPeriods/{period}/{uid}/1. */
    private static Object periodRank(Req r, boolean lucky) {
        r.me();
        User u = db.user(r.seg(1));
        if (u == null) {
            return fail(400, "用户不存在");
        }
        long period;
        try {
            period = Long.parseLong(r.seg(0));
        } catch (NumberFormatException e) {
            return fail(400, "期数错误");
        }
        return rankData(period, lucky, u, "remarks");
    }

    /** The user's place in each past period, newest first. */
    private static Object pastPeriods(Req r, boolean lucky) {
        User me = r.me();
        User u = db.user(r.s("userId")) == null ? me : db.user(r.s("userId"));
        List<Object> rows = new ArrayList<>();
        for (long p = db.period(now()) - 1; p >= 1; p--) {
            List<Object[]> ranking = ranking(p, lucky);
            long v = scoreOf(ranking, u.uid);
            rows.add(m("periods", (int) p, "bonus", rankOf(ranking, u.uid), "userBenefit", lucky ? yuan(v) : 0.0,
                    "shareMore", lucky ? 0 : (int) v, "userId", u.uid, "nickName", u.nickname, "imagePath", u.largeImgPath));
        }
        return page(rows, r);
    }

    // ---------------------------------------------------------------- user packets

    private static Map<String, Object> packetRow(UserPacket p) {
        return m("id", p.id, "redpaketId", p.id, "userId", p.userId, "paketType", p.paketType, "paketName", p.paketName,
                "paketMoney", yuan(p.money), "paketServings", p.servings, "shareServings", p.servings - p.receipts.size(),
                "state", p.refunded ? "2" : p.receipts.size() == p.servings ? "1" : "0",
                "handedTime", p.createDate, "endTime", p.endTime, "createDate", p.createDate, "isNewRecord", false);
    }

    /** Pay password and balance checked, the total debited and split into its servings. */
    private static Object saveUserRedpaket(Req r) {
        User u = r.me();
        String type = r.s("paketType");
        if (!type.equals("2") && !type.equals("3") && !type.equals("4")) {
            return fail(500, "红包类型错误");
        }
        int servings = r.i("paketServings", 0);
        if (servings < 1 || servings > 100 || (type.equals("2") && servings != 1)) {
            return fail(500, "红包个数错误");
        }
        String name = r.s("paketName").isEmpty() ? "恭喜发财,大吉大利" : r.s("paketName");
        if (name.length() > 30) {
            return fail(500, "红包留言不能超过30个字");
        }
        WalletApi.checkPayPwd(u, r.s("password"), 10012);
        long total = cents(r.s("redpaketMoney"));
        if (total < servings) {
            return fail(500, "单个红包金额不能少于0.01元");
        }
        if (total > u.money) {
            return fail(10002, "余额不足");
        }
        UserPacket p = new UserPacket();
        p.id = db.id();
        p.userId = u.uid;
        p.paketType = type;
        p.paketName = name;
        p.money = total;
        p.servings = servings;
        p.createDate = now();
        p.endTime = p.createDate + db.cfg("userPacketHours") * 3600_000L;
        long left = total;
        for (int i = servings; i > 0; i--) {
            long part = type.equals("3") ? db.part(left, i) : left / i;
            p.parts.add(part);
            left -= part;
        }
        db.userPackets.put(p.id, p);
        db.debit(u, total, "5", p.id);
        return m("userMoney", yuan(u.money), "redpaket", packetRow(p));
    }

    private static Receipt receipt(UserPacket p, String uid) {
        for (Receipt c : p.receipts) {
            if (c.userId.equals(uid)) {
                return c;
            }
        }
        return null;
    }

    private static UserPacket userPacket(String id) {
        UserPacket p = db.userPackets.get(id);
        if (p == null) {
            throw fail(400, "红包不存在");
        }
        return p;
    }

    /** grabForUser/{id}/{uid}/{type}: reserves the next serving for this user, once. */
    private static Object grabForUser(Req r) {
        r.me();
        UserPacket p = userPacket(r.seg(0));
        User u = db.user(r.seg(1));
        if (u == null) {
            return fail(10003, "找不到用户");
        }
        Receipt c = receipt(p, u.uid);
        if (c == null) {
            if (p.paketType.equals("2") && p.userId.equals(u.uid)) {
                return fail(400, "不能领取自己发的红包");
            }
            if (now() >= p.endTime) {
                return fail(10011, "红包已过期");
            }
            if (p.receipts.size() >= p.servings) {
                return fail(10001, "红包已抢完");
            }
            c = new Receipt();
            c.id = db.id();
            c.userId = u.uid;
            c.money = p.parts.get(p.receipts.size());
            c.time = now();
            p.receipts.add(c);
        }
        User sender = db.user(p.userId);
        return m("redpaketDetail", m("id", c.id, "redpaketId", p.id, "userId", u.uid, "createDate", c.time,
                        "redpaketMoney", yuan(c.money), "type", p.paketType, "state", c.state),
                "user", m("nickname", sender.nickname, "largeImgPath", sender.largeImgPath),
                "redpaket", m("paketName", p.paketName));
    }

    /** Opens the user's serving: credits it once; later calls answer the same receipt. */
    private static Object splitRedpaket(Req r) {
        User u = r.me();
        UserPacket p = userPacket(r.s("redpaketId"));
        Receipt c = receipt(p, u.uid);
        if (c == null) {
            return fail(400, "没有领取到该红包");
        }
        if (c.state == 0) {
            c.state = 1;
            db.credit(u, c.money, "2", p.id, p.userId);
        }
        return m("id", c.id, "userId", u.uid, "userName", u.nickname, "redpaketId", p.id, "redpaketMoney", yuan(c.money),
                "redpaketTime", p.createDate, "createDate", c.time, "type", "0", "remarks", "");
    }

    /** The packet and who got what (remarks = receiver avatar); 10011 once it has expired. */
    private static Object userPacketDetail(Req r) {
        r.me();
        UserPacket p = userPacket(r.s("redpaketId"));
        User sender = db.user(p.userId);
        List<Object> rows = new ArrayList<>();
        for (Receipt c : p.receipts) {
            User u = db.user(c.userId);
            rows.add(m("id", c.id, "userId", u.uid, "userName", u.nickname, "redpaketId", p.id, "redpaketMoney", yuan(c.money),
                    "redpaketTime", c.time, "createDate", c.time, "remarks", u.largeImgPath, "state", c.state,
                    "type", p.paketType, "isNewRecord", false));
        }
        Map<String, Object> data = m("redPaket", m("nickName", sender.nickname, "imgPath", sender.largeImgPath,
                        "paketName", p.paketName, "paketType", p.paketType, "paketMoney", yuan(p.money), "paketServings", p.servings,
                        "ResidualNum", p.servings - p.receipts.size(), "ResidualMoney", yuan(p.residualMoney())),
                "userList", page(rows, r));
        return now() >= p.endTime ? new Reply(10011, "红包已过期", data) : data;
    }
}
