package cc.vv.lkdouble.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cc.vv.lkdouble.server.LkServer.Api;
import cc.vv.lkdouble.server.LkServer.Req;
import cc.vv.lkdouble.server.Store.Account;
import cc.vv.lkdouble.server.Store.Entry;
import cc.vv.lkdouble.server.Store.Like;
import cc.vv.lkdouble.server.Store.Redeem;
import cc.vv.lkdouble.server.Store.RedeemUse;
import cc.vv.lkdouble.server.Store.Reward;
import cc.vv.lkdouble.server.Store.SysGain;
import cc.vv.lkdouble.server.Store.User;
import cc.vv.lkdouble.server.Store.Withdraw;

import static cc.vv.lkdouble.server.LkServer.cents;
import static cc.vv.lkdouble.server.LkServer.db;
import static cc.vv.lkdouble.server.LkServer.fail;
import static cc.vv.lkdouble.server.LkServer.m;
import static cc.vv.lkdouble.server.LkServer.now;
import static cc.vv.lkdouble.server.LkServer.page;
import static cc.vv.lkdouble.server.LkServer.url;
import static cc.vv.lkdouble.server.LkServer.yuan;
import static cc.vv.lkdouble.server.LkServer.yuanText;

/**
 * Stand-in for the backend's double account, pay and function services (api/double/account,
 * api/double/pay, api/double/function): balance, pay password, Alipay accounts, withdrawals, bill
 * and earnings, profile reward, user details, likes, level, invites, redeem codes, feedback.
 */
final class WalletApi {

    private WalletApi() {
    }

    static void register(Map<String, Api> r) {
        String a = "api/double/account/V0_0_1/", p = "api/double/pay/V0_0_1/", f = "api/double/function/V0_0_1/";
        r.put(a + "getUserAccount", q -> db.doubleObj(q.me()));
        r.put(a + "getTaskOfIncentives", WalletApi::getTaskOfIncentives);
        r.put(a + "getUserDetail", WalletApi::getUserDetail);
        r.put(p + "addPwd", WalletApi::addPwd);
        r.put(p + "verification", WalletApi::verification);
        r.put(p + "updatePwdByOld", WalletApi::updatePwdByOld);
        r.put(p + "updatePwdByCode", WalletApi::updatePwdByCode);
        r.put(p + "findPwd", q -> q.me().payPwd == null ? "0" : "1");
        r.put(p + "addAccount", WalletApi::addAccount);
        r.put(p + "getAccounts", WalletApi::getAccounts);
        r.put(p + "delAccount", WalletApi::delAccount);
        r.put(p + "saveWithDraw", WalletApi::saveWithDraw);
        r.put(p + "getWithdrawDetail", WalletApi::getWithdrawDetail);
        r.put(p + "getRedpaketDetailPageByUserId", WalletApi::getBill);
        r.put(p + "getEarningsByUserId", WalletApi::getEarnings);
        r.put(p + "findSubjectPage", q -> earningsPage(q, q.me()));
        r.put(f + "getUpLikedNumber", WalletApi::like);
        r.put(f + "getPraises", q -> praises(q, q.me(), true));
        r.put(f + "getPraised", q -> praises(q, q.me(), false));
        r.put(f + "level", WalletApi::level);
        r.put(f + "invite", WalletApi::invite);
        r.put(f + "getShareContent", WalletApi::getShareContent);
        r.put(f + "getInvites", WalletApi::getInvites);
        r.put(f + "checkRedeemCode", WalletApi::checkRedeemCode);
        r.put(f + "getRedeemCodeDetail", WalletApi::getRedeemCodeDetail);
        r.put(f + "saveFeed", WalletApi::saveFeed);
    }

    /** The profile reward: once, when the profile is complete. */
    private static Object getTaskOfIncentives(Req r) {
        User u = r.me();
        if (u.drawn) {
            return fail(400, "奖励已领取");
        }
        if (db.performance(u) < 100) {
            return fail(400, "请先完善个人资料");
        }
        u.drawn = true;
        long prize = cents(db.cfgText("profileReward"));
        db.credit(u, prize, "7", "完成个人信息的奖励", null);
        db.notice(u, "7", "type", "2", "param1", yuanText(prize), "param2", "完善个人资料", "param3", "完善个人资料奖励已存入余额");
        return db.doubleObj(u);
    }

    private static Object getUserDetail(Req r) {
        User viewer = r.me();
        User u = db.user(r.s("userId"));
        if (u == null) {
            return fail(400, "用户不存在");
        }
        long benefit = 0;
        int count = 0, shares = 0;
        for (SysGain g : db.sysGains) {
            if (g.userId.equals(u.uid)) {
                benefit += g.money;
                count += "bonus".equals(g.kind) ? 0 : 1;
                shares += "bonus".equals(g.kind) ? 1 : 0;
            }
        }
        int age = 0;
        try {
            age = Period.between(LocalDate.parse(u.birthday), Store.day(now())).getYears();
        } catch (RuntimeException e) {
            // no birthday yet
        }
        String subject = r.s("subject").isEmpty() ? "3" : r.s("subject");
        return LkServer.m("userId", u.uid, "nickname", u.nickname, "imgPath", u.imgPath, "largeImgPath", u.largeImgPath,
                "sex", u.sex, "age", age, "phone", u.phone, "level", db.level(u), "userBenefit", yuan(benefit),
                "redpaketCount", count, "shareCount", shares,
                "useDays", (int) (Store.day(now()).toEpochDay() - Store.day(u.createDate).toEpochDay()) + 1,
                "interest", db.dictText("interest", u.interest), "pointPraise", db.praiseCount(u.uid),
                "isPaise", db.liked(viewer.uid, u.uid, subject, -1) ? "1" : "0",
                "isfriend", db.isFriend(viewer.uid, u.uid) ? "1" : "0");
    }

    // ---------------------------------------------------------------- pay password

    private static Object addPwd(Req r) {
        User u = r.me();
        if (u.payPwd != null) {
            return fail(400, "支付密码已设置");
        }
        if (!r.s("password").matches("\\d{6}")) {
            return fail(400, "支付密码必须是6位数字");
        }
        u.payPwd = r.s("password");
        return null;
    }

    /** A pay password must exist and match; answers the given code otherwise. */
    static void checkPayPwd(User u, String password, int code) {
        if (u.payPwd == null) {
            throw fail(code, "请先设置支付密码");
        }
        if (!u.payPwd.equals(password)) {
            throw fail(code, "支付密码错误");
        }
    }

    private static Object verification(Req r) {
        checkPayPwd(r.me(), r.s("password"), 400);
        return null;
    }

    private static Object updatePwdByOld(Req r) {
        User u = r.me();
        checkPayPwd(u, r.s("oldPassword"), 400);
        if (!r.s("newPassword").matches("\\d{6}")) {
            return fail(400, "支付密码必须是6位数字");
        }
        u.payPwd = r.s("newPassword");
        return null;
    }

    private static Object updatePwdByCode(Req r) {
        User u = r.me();
        UserApi.checkCode(u.phone, "updatePay", r.s("code"));
        if (!r.s("password").matches("\\d{6}")) {
            return fail(400, "支付密码必须是6位数字");
        }
        u.payPwd = r.s("password");
        return null;
    }

    // ---------------------------------------------------------------- accounts and withdrawals

    private static Map<String, Object> accountRow(Account a) {
        return m("id", a.id, "userId", a.userId, "accout", a.accout, "createDate", a.createDate, "remarks", "支付宝");
    }

    private static Object addAccount(Req r) {
        User u = r.me();
        String acc = r.s("account");
        if (acc.isEmpty()) {
            return fail(500, "账号不能为空");
        }
        for (Account a : db.accounts.values()) {
            if (a.userId.equals(u.uid) && a.accout.equals(acc)) {
                return fail(400, "该账号已存在");
            }
        }
        Account a = new Account();
        a.id = db.id();
        a.userId = u.uid;
        a.accout = acc;
        a.createDate = now();
        db.accounts.put(a.id, a);
        return accountRow(a);
    }

    private static Object getAccounts(Req r) {
        User u = r.me();
        List<Object> list = new ArrayList<>();
        for (Account a : db.accounts.values()) {
            if (a.userId.equals(u.uid)) {
                list.add(accountRow(a));
            }
        }
        return list;
    }

    private static Object delAccount(Req r) {
        User u = r.me();
        Account a = db.accounts.get(r.seg(0));
        if (a == null || !a.userId.equals(u.uid)) {
            return fail(400, "账号不存在");
        }
        db.accounts.remove(a.id);
        return null;
    }

    /** Minimum, balance and pay password checked; the balance is debited; answers the new balance. */
    private static Object saveWithDraw(Req r) {
        User u = r.me();
        Account a = db.accounts.get(r.s("accountId"));
        if (a == null || !a.userId.equals(u.uid)) {
            return fail(400, "提现账号不存在");
        }
        checkPayPwd(u, r.s("password"), 400);
        long amount = cents(r.s("applyMoney"));
        if (amount < db.cfg("minPayment") * 100L) {
            return fail(400, "单笔提现金额不能低于" + db.cfg("minPayment") + "元");
        }
        if (amount > u.money) {
            return fail(400, "余额不足");
        }
        Withdraw w = new Withdraw();
        w.id = db.id();
        w.userId = u.uid;
        w.accout = a.accout;
        w.applyMoney = amount;
        w.fee = amount * db.cfg("factorage") / 100;
        w.withdrawTime = now();
        db.withdrawals.add(w);
        db.debit(u, amount, "6", w.id);
        db.notice(u, "8", "param1", "提现申请已提交,等待审核", "param2", yuanText(amount), "param3", a.accout);
        return yuanText(u.money);
    }

    private static Object getWithdrawDetail(Req r) {
        User u = r.me();
        List<Object> rows = new ArrayList<>();
        for (int i = db.withdrawals.size() - 1; i >= 0; i--) {
            Withdraw w = db.withdrawals.get(i);
            if (w.userId.equals(u.uid)) {
                rows.add(m("id", w.id, "applyMoney", yuan(w.applyMoney), "factorage", yuan(w.fee), "accout", w.accout,
                        "withdrawState", w.withdrawState, "withdrawTime", w.withdrawTime));
            }
        }
        return page(rows, r);
    }

    // ---------------------------------------------------------------- bill and earnings

    private static Map<String, Object> entryRow(Entry e) {
        return m("id", e.id, "userId", e.userId, "accountId", e.userId, "createDate", e.createDate, "updateDate", e.createDate,
                "money", yuan(e.money), "subjects", e.subjects, "remarks", e.remarks, "isNewRecord", false);
    }

    private static Object getBill(Req r) {
        User u = r.me();
        List<Object> rows = new ArrayList<>();
        for (int i = db.ledger.size() - 1; i >= 0; i--) {
            if (db.ledger.get(i).userId.equals(u.uid)) {
                rows.add(entryRow(db.ledger.get(i)));
            }
        }
        Map<String, Object> d = page(rows, r);
        d.put("params", m("userId", u.uid));
        return d;
    }

    /** Income entries (everything but packets sent and withdrawals), newest first. */
    private static List<Entry> income(User u) {
        List<Entry> out = new ArrayList<>();
        for (int i = db.ledger.size() - 1; i >= 0; i--) {
            Entry e = db.ledger.get(i);
            if (e.userId.equals(u.uid) && !"5".equals(e.subjects) && !"6".equals(e.subjects)) {
                out.add(e);
            }
        }
        return out;
    }

    /** {totalPage: number of records, dataList: the page grouped by month}. */
    private static Map<String, Object> earningsPage(Req r, User u) {
        List<Entry> all = income(u);
        int size = Math.max(1, r.i("pageSize", 20)), from = Math.min(all.size(), (Math.max(1, r.i("pageNo", 1)) - 1) * size);
        Map<String, List<Object>> byMonth = new LinkedHashMap<>();
        SimpleDateFormat month = new SimpleDateFormat("yyyy年MM月");
        for (Entry e : all.subList(from, Math.min(all.size(), from + size))) {
            byMonth.computeIfAbsent(month.format(new Date(e.createDate)), k -> new ArrayList<>()).add(entryRow(e));
        }
        List<Object> dataList = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byMonth.entrySet()) {
            dataList.add(m("times", e.getKey(), "detailList", e.getValue()));
        }
        return m("totalPage", all.size(), "dataList", dataList);
    }

    private static Object getEarnings(Req r) {
        User u = r.me();
        LocalDate today = Store.day(now());
        long[] week = new long[7];
        long total = 0;
        for (Entry e : income(u)) {
            total += e.money;
            long ago = today.toEpochDay() - Store.day(e.createDate).toEpochDay();
            if (ago >= 0 && ago < 7) {
                week[(int) ago] += e.money;
            }
        }
        List<Object> weekList = new ArrayList<>();
        for (int i = 6; i >= 0; i--) {
            weekList.add(m("moneyTime", today.minusDays(i).format(DateTimeFormatter.ofPattern("MM/dd")), "moneyTotal", yuan(week[i])));
        }
        return m("sumMoneyToday", yuanText(week[0]), "sumMoneyYesterday", yuanText(week[1]), "privateMoney", yuanText(total),
                "sumMoneyWeek", weekList, "accountDetails", earningsPage(r, u));
    }

    // ---------------------------------------------------------------- likes

    /** type 1 like, 2 unlike, for (subject, periods); the flags the lists show come from here. */
    private static Object like(Req r) {
        User me = r.me();
        User f = db.user(r.s("forUserId"));
        if (f == null || f == me) {
            return fail(400, "不能给该用户点赞");
        }
        String subject = r.s("subject");
        int periods = r.i("periods", 0);
        Like l = db.findLike(me.uid, f.uid, subject, periods);
        if ("1".equals(r.s("type")) && l == null) {
            l = new Like();
            l.liker = me.uid;
            l.forUser = f.uid;
            l.subject = subject;
            l.periods = periods;
            l.time = now();
            db.likes.add(l);
        } else if ("2".equals(r.s("type")) && l != null) {
            db.likes.remove(l);
        }
        return m("pointPraise", db.praiseCount(f.uid));
    }

    /** given: likes the user gave, per liked user; otherwise likes received, per liker. */
    private static Object praises(Req r, User me, boolean given) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (int i = db.likes.size() - 1; i >= 0; i--) {
            Like l = db.likes.get(i);
            if (!(given ? l.liker : l.forUser).equals(me.uid)) {
                continue;
            }
            User other = db.user(given ? l.forUser : l.liker);
            Map<String, Object> row = rows.computeIfAbsent(other.uid, k -> m("userId", given ? me.uid : other.uid,
                    "forUserId", given ? other.uid : me.uid, "nickname", other.nickname, "imgPath", other.largeImgPath,
                    "sex", other.sex, "pointTime", l.time, "count", "0"));
            row.put("count", String.valueOf(Integer.parseInt((String) row.get("count")) + 1));
        }
        return page(new ArrayList<>(rows.values()), r);
    }

    // ---------------------------------------------------------------- level, invites, redeem, feedback

    private static Object level(Req r) {
        User u = r.me();
        int level = db.level(u);
        return m("level", level, "getExperience", u.exp, "needExperience", level * db.cfg("levelExperience"),
                "invitedEx", db.cfgText("invitedEx"), "loginEx", db.cfgText("loginEx"), "doubleEx", db.cfgText("doubleEx"),
                "rule", db.cfgText("levelRule"));
    }

    private static Object invite(Req r) {
        User u = r.me();
        long income = 0;
        for (Entry e : db.ledger) {
            if (e.userId.equals(u.uid) && "3".equals(e.subjects)) {
                income += e.money;
            }
        }
        int num = 0;
        for (User x : db.users.values()) {
            num += u.uid.equals(x.parentId) ? 1 : 0;
        }
        return m("invitedCode", u.invitedCode, "invitedNum", num, "invitedIncome", yuan(income), "invitedReward", yuan(LkServer.cents(db.cfgText("inviteReward"))),
                "information", db.cfgText("inviteInformation"));
    }

    /** getShareContent/{inviteCode}: the invite page where a new user registers with the code. */
    private static Object getShareContent(Req r) {
        r.me();
        String code = r.seg(0);
        boolean known = false;
        for (User x : db.users.values()) {
            known |= code.equals(x.invitedCode);
        }
        if (!known) {
            return fail(400, "邀请码不存在");
        }
        JsonObject s = db.seed.getAsJsonObject("share");
        return m("textTitle", s.get("textTitle").getAsString(), "textContent", s.get("textContent").getAsString(),
                "textImg", url(s.get("textImg").getAsString()), "textName", s.get("textName").getAsString(), "textType", 1,
                "textAddress", url("double/share.html?inviteCode=" + code));
    }

    private static Object getInvites(Req r) {
        User me = r.me();
        String parent = r.filter("parentId").isEmpty() ? me.uid : r.filter("parentId");
        List<Object> rows = new ArrayList<>();
        for (User x : db.users.values()) {
            if (parent.equals(x.parentId)) {
                long money = 0;
                for (Entry e : db.ledger) {
                    money += e.userId.equals(parent) && x.uid.equals(e.fromUser) && "3".equals(e.subjects) ? e.money : 0;
                }
                rows.add(m("userId", x.uid, "nickname", x.nickname, "imgPath", x.largeImgPath, "phone", x.phone,
                        "invitedTime", x.invitedTime, "money", yuan(money)));
            }
        }
        return page(rows, r);
    }

    /** A code is good once per user; its rewards are applied at once. */
    private static Object checkRedeemCode(Req r) {
        User u = r.me();
        Redeem code = db.redeems.get(r.s("code").toUpperCase());
        if (code == null) {
            return fail(400, "兑换码无效");
        }
        for (RedeemUse x : db.redeemUses) {
            if (x.userId.equals(u.uid) && x.code.equals(code.code)) {
                return fail(400, "该兑换码已使用");
            }
        }
        List<Object> out = new ArrayList<>();
        for (Reward w : code.rewards) {
            if ("1".equals(w.redeemMode)) {
                db.credit(u, w.amount * 100L, "8", code.code, null);
            } else if ("2".equals(w.redeemMode)) {
                db.addExp(u, w.amount);
            } else if ("3".equals(w.redeemMode)) {
                u.incomeRate = w.amount;
            } else if ("4".equals(w.redeemMode)) {
                u.expRate = w.amount;
            }
            RedeemUse x = new RedeemUse();
            x.id = db.id();
            x.code = code.code;
            x.userId = u.uid;
            x.redeemMode = w.redeemMode;
            x.amount = w.amount;
            x.time = now();
            db.redeemUses.add(x);
            out.add(m("id", x.id, "redeemCode", x.code, "userId", u.uid, "redeemMode", x.redeemMode, "amount", x.amount,
                    "redeenDate", x.time, "createDate", x.time, "isNewRecord", false));
        }
        return new LkServer.Reply(200, "兑换成功", out);
    }

    private static Object getRedeemCodeDetail(Req r) {
        User u = r.me();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<Object> rows = new ArrayList<>();
        for (int i = db.redeemUses.size() - 1; i >= 0; i--) {
            RedeemUse x = db.redeemUses.get(i);
            if (x.userId.equals(u.uid)) {
                rows.add(m("amount", x.amount, "redeemMode", x.redeemMode, "redeenDate", x.time,
                        "createDate", f.format(new Date(x.time)), "updateDate", f.format(new Date(x.time)),
                        "remarks", x.code, "isNewRecord", false));
            }
        }
        return page(rows, r);
    }

    private static Object saveFeed(Req r) {
        User u = r.me();
        if (r.s("comment").isEmpty()) {
            return fail(500, "反馈内容不能为空");
        }
        Map<String, String> fb = new LinkedHashMap<>(r.p);
        fb.remove("token");
        fb.put("userId", u.uid);
        fb.put("time", String.valueOf(now()));
        db.feedbacks.add(fb);
        return null;
    }
}
