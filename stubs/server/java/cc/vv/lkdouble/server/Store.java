package cc.vv.lkdouble.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static cc.vv.lkdouble.server.LkServer.GSON;
import static cc.vv.lkdouble.server.LkServer.m;
import static cc.vv.lkdouble.server.LkServer.now;
import static cc.vv.lkdouble.server.LkServer.url;
import static cc.vv.lkdouble.server.LkServer.yuanText;

/**
 * Stand-in for the backend's database: everything the server keeps, in memory. A reset makes a new
 * Store from the seed file. Money is kept in cents.
 */
public class Store {

    public static class User {
        public String uid, phone, password, name = "", nickname = "", sex = "", birthday = "", interest = "",
                profession = "", address = "", imgPath = "", largeImgPath = "", email = "";
        public long createDate;
        public long money;
        public String payPwd;
        public String invitedCode, parentId, imPassword;
        public long invitedTime;
        public int exp;
        public boolean drawn;
        public long lastLoginDay = -1;
        public int incomeRate = 1, expRate = 1;
    }

    /** A bill entry; money is positive, subjects 5 and 6 are debits. */
    public static class Entry {
        public String id, userId, subjects, remarks, fromUser;
        public long money, createDate;
    }

    public static class Account {
        public String id, userId, accout;
        public long createDate;
    }

    public static class Withdraw {
        public String id, userId, accout, withdrawState = "1";
        public long applyMoney, fee, withdrawTime;
    }

    /** A system red packet from the seed: a grab pool and a relay (share) pool. */
    public static class SysPacket {
        public String id, paketName, paketDescribe, logo;
        public long startAfter, duration;
        public double totalMoney, shareMoney;
        public int totalCount, shareCount;
        public long handedTime, endTime, remainMoney, remainShareMoney;
        public int remainCount, remainShareCount;
    }

    /** Money a user got from a system packet: kind "grab", "relay" (received through a share) or "bonus" (the sharer's extra share). */
    public static class SysGain {
        public String id, packetId, userId, kind, fromUser;
        public long money, time;
        public int state;
    }

    /** A red packet a user sent (type 2 personal, 3 random, 4 fixed) and its parts. */
    public static class UserPacket {
        public String id, userId, paketType, paketName;
        public long money, createDate, endTime;
        public int servings;
        public List<Long> parts = new ArrayList<>();
        public List<Receipt> receipts = new ArrayList<>();
        public boolean refunded;

        long residualMoney() {
            long sum = 0;
            for (int i = receipts.size(); i < parts.size(); i++) {
                sum += parts.get(i);
            }
            return sum;
        }
    }

    /** One serving of a user packet: state 0 grabbed, 1 opened (credited). */
    public static class Receipt {
        public String id, userId;
        public long money, time;
        public int state;
    }

    public static class Group {
        public String id, name, avatar, owner;
        public Map<String, String> members = new LinkedHashMap<>(); // uid -> nick in the group ("" = none)
    }

    public static class Like {
        public String liker, forUser, subject;
        public int periods;
        public long time;
    }

    public static class Redeem {
        public String code;
        public List<Reward> rewards;
    }

    /** redeemMode 1 cash (yuan), 2 experience points, 3 income multiplier, 4 experience multiplier. */
    public static class Reward {
        public String redeemMode;
        public int amount;
    }

    public static class RedeemUse {
        public String id, code, userId, redeemMode;
        public int amount;
        public long time;
    }

    public static class Ad {
        public String id, advId, advLocation, advType, advLink, advOutLink, advTitle, advStatus = "1", advDuration;
        public int shows, clicks;
    }

    public final JsonObject seed, config;
    public final long epoch;
    final Random random;
    private int seq = 10000;

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    public final Map<String, String[]> codes = new HashMap<>(); // phone/type -> {code, time}
    public final List<Entry> ledger = new ArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Withdraw> withdrawals = new ArrayList<>();
    public final Map<String, SysPacket> sysPackets = new LinkedHashMap<>();
    public final List<SysGain> sysGains = new ArrayList<>();
    public final Map<String, UserPacket> userPackets = new LinkedHashMap<>();
    public final Set<String> friends = new HashSet<>(); // "a|b", both directions
    public final Map<String, Map<String, String>> requests = new LinkedHashMap<>(); // to -> (from -> remarks)
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Like> likes = new ArrayList<>();
    public final Map<String, Redeem> redeems = new LinkedHashMap<>();
    public final List<RedeemUse> redeemUses = new ArrayList<>();
    public final List<Ad> ads;
    public final Map<String, byte[]> files = new HashMap<>();
    public final List<Map<String, String>> complaints = new ArrayList<>(), feedbacks = new ArrayList<>(), logs = new ArrayList<>();
    public final List<Map<String, String>> notices = new ArrayList<>();
    public final Map<String, Set<String>> readIds = new HashMap<>();

    Store(JsonObject seed, long now) {
        this.seed = seed;
        this.config = seed.getAsJsonObject("config");
        this.epoch = now;
        this.random = new Random(cfg("randomSeed"));
        ads = GSON.fromJson(seed.get("adverts"), new TypeToken<List<Ad>>() { }.getType());
        List<Redeem> rs = GSON.fromJson(seed.get("redeemCodes"), new TypeToken<List<Redeem>>() { }.getType());
        for (Redeem r : rs) {
            redeems.put(r.code, r);
        }
        List<SysPacket> ps = GSON.fromJson(seed.get("systemPackets"), new TypeToken<List<SysPacket>>() { }.getType());
        for (SysPacket p : ps) {
            p.handedTime = now + p.startAfter;
            p.endTime = p.handedTime + p.duration;
            p.remainMoney = Math.round(p.totalMoney * 100);
            p.remainCount = p.totalCount;
            p.remainShareMoney = Math.round(p.shareMoney * 100);
            p.remainShareCount = p.shareCount;
            sysPackets.put(p.id, p);
        }
    }

    int cfg(String k) {
        return config.get(k).getAsInt();
    }

    String cfgText(String k) {
        return config.get(k).getAsString();
    }

    String id() {
        return String.valueOf(++seq);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public User user(String uid) {
        return uid == null ? null : users.get(uid.trim());
    }

    public User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The system account that sends notices and sits in every friend list. */
    JsonObject systemUser() {
        return seed.getAsJsonObject("systemUser");
    }

    // ---------------------------------------------------------------- money

    public void credit(User u, long cents, String subject, String remarks, String fromUser) {
        u.money += cents;
        entry(u, cents, subject, remarks, fromUser);
    }

    public void debit(User u, long cents, String subject, String remarks) {
        u.money -= cents;
        entry(u, cents, subject, remarks, null);
    }

    private void entry(User u, long cents, String subject, String remarks, String fromUser) {
        Entry e = new Entry();
        e.id = id();
        e.userId = u.uid;
        e.money = cents;
        e.subjects = subject;
        e.remarks = remarks;
        e.fromUser = fromUser;
        e.createDate = now();
        ledger.add(e);
    }

    /** A share of what is left: random (double-average rule), at least one cent each for the rest. */
    long part(long remain, int count) {
        if (count <= 1) {
            return remain;
        }
        long max = remain / count * 2;
        long v = 1 + (long) (random.nextDouble() * Math.max(0, max - 1));
        return Math.max(1, Math.min(v, remain - (count - 1)));
    }

    /** Money from a system packet: the multiplier from a redeem code, experience, and the inviter's rebate. */
    long gainSystemMoney(User u, long cents, String subject, String remarks) {
        long got = cents * u.incomeRate;
        credit(u, got, subject, remarks, null);
        addExp(u, cfg("doubleEx"));
        User parent = user(u.parentId);
        long rebate = got * cfg("inviteRebatePercent") / 100;
        if (parent != null && rebate > 0) {
            credit(parent, rebate, "3", "rebate", u.uid);
        }
        return got;
    }

    // ---------------------------------------------------------------- profile

    public int performance(User u) {
        String[] fields = {u.name, u.nickname, u.sex, u.birthday, u.interest, u.profession, u.address, u.imgPath};
        int filled = 0;
        for (String f : fields) {
            if (f != null && !f.isEmpty()) {
                filled++;
            }
        }
        return filled * 100 / fields.length;
    }

    public int level(User u) {
        return 1 + u.exp / cfg("levelExperience");
    }

    void addExp(User u, int ex) {
        u.exp += ex * u.expRate;
    }

    /** The profile; interest (stored as ids) goes out as the names joined by "、", which the app shows and marks by name; profession (an id) as its name. */
    Map<String, Object> userInfo(User u) {
        return m("uid", u.uid, "phone", u.phone, "name", u.name, "nickname", u.nickname, "sex", u.sex,
                "birthday", u.birthday, "interest", dictText("interest", u.interest).replace(",", "、"), "profession", dictText("profession", u.profession), "address", u.address,
                "imgPath", u.imgPath, "largeImgPath", u.largeImgPath, "email", u.email, "createDate", u.createDate);
    }

    /** The double account snapshot (DoubleObj). */
    Map<String, Object> doubleObj(User u) {
        List<Object> gs = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(u.uid)) {
                // groupsName is the user's own nickname in the group ("" = none): the app keeps it as its group nick
                gs.add(m("groupsId", g.id, "groupsName", g.members.get(u.uid), "groupsPermission", g.owner.equals(u.uid) ? "2" : "0",
                        "userId", u.uid));
            }
        }
        return m("money", yuanText(u.money), "level", String.valueOf(level(u)), "pointPraise", String.valueOf(praiseCount(u.uid)),
                "draw", u.drawn ? "1" : "0", "prize", cfgText("profileReward"), "invitedCode", u.invitedCode,
                "bePayPwd", u.payPwd == null ? "0" : "1", "factorage", cfg("factorage"), "minPayment", cfg("minPayment"),
                "groups", gs);
    }

    int praiseCount(String uid) {
        int n = 0;
        for (Like l : likes) {
            if (l.forUser.equals(uid)) {
                n++;
            }
        }
        return n;
    }

    boolean liked(String liker, String forUser, String subject, int periods) {
        return findLike(liker, forUser, subject, periods) != null;
    }

    Like findLike(String liker, String forUser, String subject, int periods) {
        for (Like l : likes) {
            if (l.liker.equals(liker) && l.forUser.equals(forUser) && l.subject.equals(subject) && l.periods == periods) {
                return l;
            }
        }
        return null;
    }

    int likesFor(String forUser, String subject, int periods) {
        int n = 0;
        for (Like l : likes) {
            if (l.forUser.equals(forUser) && l.subject.equals(subject) && l.periods == periods) {
                n++;
            }
        }
        return n;
    }

    boolean isFriend(String a, String b) {
        return friends.contains(a + "|" + b);
    }

    /** Dictionary ids (comma list) as their values. */
    String dictText(String key, String ids) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonObject("dictionaries").getAsJsonArray(key)) {
            for (String id : ids.split(",")) {
                if (id.trim().equals(e.getAsJsonObject().get("id").getAsString())) {
                    out.add(e.getAsJsonObject().get("dictValue").getAsString());
                }
            }
        }
        return String.join(",", out);
    }

    // ---------------------------------------------------------------- time

    long period(long time) {
        return (time - epoch) / (cfg("rankPeriodHours") * 3600_000L) + 1;
    }

    static LocalDate day(long time) {
        return java.time.Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Work that falls due with time: expired user packets give their unclaimed rest back to the sender. */
    void sweep() {
        long now = now();
        for (UserPacket p : userPackets.values()) {
            if (!p.refunded && now >= p.endTime) {
                p.refunded = true;
                long rest = p.residualMoney();
                User sender = user(p.userId);
                if (rest > 0 && sender != null) {
                    credit(sender, rest, "10", p.id, null);
                    notice(sender, "7", "type", "1", "param1", yuanText(rest), "param2", "红包过期未领取",
                            "param3", "红包“" + p.paketName + "”已过期,未领取的" + yuanText(rest) + "元已退回余额");
                }
            }
        }
    }

    /** A system notice (CMD "100") from the system account, kept and pushed through the chat stand-in. */
    void notice(User to, String messageType, String... attrs) {
        Map<String, String> n = new LinkedHashMap<>();
        n.put("messageId", id());
        n.put("uid", to.uid);
        n.put("messageType", messageType);
        n.put("conversationType", "2");
        n.put("avatar", url(systemUser().get("largeImgPath").getAsString()));
        n.put("nick", systemUser().get("nickname").getAsString());
        n.put("readStatus", "0");
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            n.put(attrs[i], attrs[i + 1]);
        }
        notices.add(n);
        Map<String, String> ext = new LinkedHashMap<>(n);
        ext.remove("uid");
        ChatLink.notice(systemUser().get("uid").getAsString() + "double", to.uid + "double", ext);
    }

    void groupChanged(Group g, boolean removed) {
        List<String> names = new ArrayList<>();
        if (!removed) {
            for (String uid : g.members.keySet()) {
                names.add(uid + "double");
            }
        }
        ChatLink.setGroupMembers(g.id, names);
    }
}
