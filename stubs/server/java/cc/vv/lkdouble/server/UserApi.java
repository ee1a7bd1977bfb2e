package cc.vv.lkdouble.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cc.vv.lkdouble.server.LkServer.Api;
import cc.vv.lkdouble.server.LkServer.Req;
import cc.vv.lkdouble.server.Store.Group;
import cc.vv.lkdouble.server.Store.User;

import static cc.vv.lkdouble.server.LkServer.db;
import static cc.vv.lkdouble.server.LkServer.fail;
import static cc.vv.lkdouble.server.LkServer.m;
import static cc.vv.lkdouble.server.LkServer.now;
import static cc.vv.lkdouble.server.LkServer.url;

/**
 * Stand-in for the backend's user service (api/user, api/im, api/message): codes, register, login,
 * passwords, profile, dictionaries, friends, groups, complaints and notice read state.
 */
final class UserApi {

    private UserApi() {
    }

    static void register(Map<String, Api> r) {
        String u = "api/user/V0_0_1/", im = "api/im/V0_0_1/";
        r.put(u + "sendCode", UserApi::sendCode);
        r.put(u + "regist", UserApi::regist);
        r.put(u + "login", UserApi::login);
        r.put(u + "updatePwd", UserApi::updatePwd);
        r.put(u + "registUserInfo", UserApi::registUserInfo);
        r.put(u + "getUserInfoById", UserApi::getUserInfoById);
        r.put(u + "updateImgPath", UserApi::updateImgPath);
        r.put(u + "getDictionary", UserApi::getDictionary);
        r.put(im + "createUser", UserApi::createUser);
        r.put(im + "userDetail", UserApi::userDetail);
        r.put(im + "addFriend", UserApi::addFriend);
        r.put(im + "approvalFriend", UserApi::approvalFriend);
        r.put(im + "deleteFriend", UserApi::deleteFriend);
        r.put(im + "newsFriend", UserApi::newsFriend);
        r.put(im + "friendList", UserApi::friendList);
        r.put(im + "createGroup", UserApi::createGroup);
        r.put(im + "addGroupsUser", UserApi::addGroupsUser);
        r.put(im + "deleteGroup", UserApi::deleteGroup);
        r.put(im + "getGroupsList", UserApi::getGroupsList);
        r.put(im + "deleteGroupUserSingle", UserApi::deleteGroupUserSingle);
        r.put(im + "selectGroupDetail", UserApi::selectGroupDetail);
        r.put(im + "updateGroupNick", UserApi::updateGroupNick);
        r.put(im + "updateUserName", UserApi::updateUserName);
        r.put(im + "deleteGroupUser", UserApi::deleteGroupUser);
        r.put(im + "updateGroupAvatar", UserApi::updateGroupAvatar);
        r.put(im + "transferGroup", UserApi::transferGroup);
        r.put(im + "createComplaint", UserApi::createComplaint);
        r.put("api/message/V0_0_1/updateReadState", UserApi::updateReadState);
    }

    // ---------------------------------------------------------------- account

    /** sendCode/{mobile}/{type}: save needs a new phone, update and updatePay a registered one. */
    private static Object sendCode(Req r) {
        String phone = r.seg(0), type = r.seg(1);
        if (!phone.matches("1\\d{10}")) {
            return fail(400, "手机号格式不正确");
        }
        boolean known = db.byPhone(phone) != null;
        if ("save".equals(type) && known) {
            return fail(400, "该手机号已注册");
        }
        if (("update".equals(type) || "updatePay".equals(type)) && !known) {
            return fail(400, "该手机号未注册");
        }
        if (!"save".equals(type) && !"update".equals(type) && !"updatePay".equals(type)) {
            return fail(400, "验证码类型错误");
        }
        String code = String.format("%06d", db.random.nextInt(1_000_000));
        db.codes.put(phone + "/" + type, new String[]{code, String.valueOf(now())});
        return code;
    }

    /** Checks (and uses up) the last code sent to this phone for this type. */
    static void checkCode(String phone, String type, String code) {
        String[] c = db.codes.get(phone + "/" + type);
        if (c == null || !c[0].equals(code) || now() - Long.parseLong(c[1]) > db.cfg("codeMinutes") * 60_000L) {
            throw fail(400, "验证码错误或已过期");
        }
        db.codes.remove(phone + "/" + type);
    }

    private static Object regist(Req r) {
        String phone = r.s("account"), password = r.s("password");
        if (db.byPhone(phone) != null) {
            return fail(400, "该手机号已注册");
        }
        checkCode(phone, "save", r.s("code"));
        if (password.length() < 6) {
            return fail(400, "密码不能少于6位");
        }
        User parent = null;
        if (!r.s("invitedCode").isEmpty()) {
            for (User x : db.users.values()) {
                if (x.invitedCode.equalsIgnoreCase(r.s("invitedCode"))) {
                    parent = x;
                }
            }
            if (parent == null) {
                return fail(400, "邀请码不存在");
            }
        }
        User u = new User();
        u.uid = db.id();
        u.phone = phone;
        u.password = password;
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.createDate = now();
        u.invitedCode = inviteCode();
        db.users.put(u.uid, u);
        if (parent != null) {
            u.parentId = parent.uid;
            u.invitedTime = now();
            db.addExp(parent, db.cfg("invitedEx"));
            db.credit(parent, LkServer.cents(db.cfgText("inviteReward")), "3", "reward", u.uid);
            db.notice(parent, "9", "txtMessage", u.nickname + "接受了你的邀请,成为你的好友吧", "userId", u.uid);
        }
        return loginData(u);
    }

    private static String inviteCode() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sb.append(chars.charAt(db.random.nextInt(chars.length())));
            }
            boolean used = false;
            for (User x : db.users.values()) {
                used |= sb.toString().equals(x.invitedCode);
            }
            if (!used) {
                return sb.toString();
            }
        }
    }

    private static Object login(Req r) {
        User u = db.byPhone(r.s("account"));
        if (u == null) {
            return fail(400, "该手机号未注册");
        }
        if (!u.password.equals(r.s("password"))) {
            return fail(400, "密码错误");
        }
        long today = Store.day(now()).toEpochDay();
        if (u.lastLoginDay != today) {
            u.lastLoginDay = today;
            db.addExp(u, db.cfg("loginEx"));
        }
        return loginData(u);
    }

    /** A new token (older ones of this user stop working) with the profile. */
    private static Object loginData(User u) {
        db.tokens.values().removeIf(u.uid::equals);
        String token = Store.token();
        db.tokens.put(token, u.uid);
        return m("token", token, "key", "", "performance", String.valueOf(db.performance(u)), "userInfo", db.userInfo(u));
    }

    private static Object updatePwd(Req r) {
        User u = db.byPhone(r.s("account"));
        if (u == null) {
            return fail(400, "该手机号未注册");
        }
        checkCode(u.phone, "update", r.s("code"));
        if (r.s("password").length() < 6) {
            return fail(400, "密码不能少于6位");
        }
        u.password = r.s("password");
        db.tokens.values().removeIf(u.uid::equals);
        return null;
    }

    /** One or more profile fields; answers the new completion percentage. */
    private static Object registUserInfo(Req r) {
        User u = r.me();
        String sex = r.p.get("sex");
        if (sex != null && !sex.equals("m") && !sex.equals("w")) {
            return fail(400, "性别只能是m或w");
        }
        if (r.p.containsKey("name")) u.name = r.s("name");
        if (r.p.containsKey("nickname")) u.nickname = r.s("nickname");
        if (sex != null) u.sex = sex;
        if (r.p.containsKey("birthday")) u.birthday = r.s("birthday");
        if (r.p.containsKey("interest")) u.interest = r.s("interest");
        if (r.p.containsKey("profession")) u.profession = r.s("profession");
        if (r.p.containsKey("address")) u.address = r.s("address");
        if (r.p.containsKey("email")) u.email = r.s("email");
        return m("performance", db.performance(u), "userInfo", db.userInfo(u));
    }

    private static Object getUserInfoById(Req r) {
        r.me();
        User u = db.users.get(r.s("uid"));
        return u == null ? fail(400, "用户不存在") : m("performance", String.valueOf(db.performance(u)), "userInfo", db.userInfo(u));
    }

    private static Object updateImgPath(Req r) {
        User u = r.me();
        u.imgPath = r.s("imgPath");
        u.largeImgPath = r.s("largeImgPath");
        return m("performance", String.valueOf(db.performance(u)), "userInfo", db.userInfo(u));
    }

    /** getDictionary/{key}: one node whose children are the options. */
    private static Object getDictionary(Req r) {
        r.me();
        String key = r.seg(0);
        JsonObject dicts = db.seed.getAsJsonObject("dictionaries");
        if (!dicts.has(key)) {
            return fail(400, "没有该字典");
        }
        List<Object> children = new ArrayList<>();
        for (JsonElement e : dicts.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            children.add(m("id", o.get("id").getAsString(), "dictValue", o.get("dictValue").getAsString(), "dictType", key,
                    "code", o.get("id").getAsString(), "parentId", key, "appId", "double", "remarks", "",
                    "isNewRecord", false, "createDate", db.epoch, "updateDate", db.epoch));
        }
        return m("id", key, "parentId", "0", "remarks", "", "isNewRecord", false, "createDate", db.epoch,
                "updateDate", db.epoch, "children", children);
    }

    // ---------------------------------------------------------------- friends

    /** Creates the user's chat account (uid+"double") on the chat service and notes the password it was given. */
    private static Object createUser(Req r) {
        User me = r.me();
        me.imPassword = r.s("password");
        ChatLink.createAccount(me.uid + "double", me.imPassword);
        return null;
    }

    private static Map<String, Object> card(User u) {
        return m("uid", u.uid, "name", u.name, "nickname", u.nickname, "largeImgPath", u.largeImgPath, "phone", u.phone,
                "userType", "0");
    }

    private static Object userDetail(Req r) {
        User me = r.me();
        List<Object> list = new ArrayList<>();
        for (User u : db.users.values()) {
            if (u.phone.equals(r.s("account")) || u.uid.equals(r.s("account"))) {
                Map<String, Object> c = card(u);
                c.put("freStatus", db.isFriend(me.uid, u.uid) ? 1 : 0);
                list.add(c);
            }
        }
        return list;
    }

    private static Object addFriend(Req r) {
        User me = r.me();
        User f = db.user(r.s("friendId"));
        if (f == null || f == me) {
            return fail(500, "用户不存在");
        }
        if (db.isFriend(me.uid, f.uid)) {
            return fail(400, "你们已经是好友");
        }
        db.requests.computeIfAbsent(f.uid, k -> new java.util.LinkedHashMap<>()).put(me.uid, r.s("remarks"));
        return null;
    }

    private static Object approvalFriend(Req r) {
        User me = r.me();
        Map<String, String> mine = db.requests.get(me.uid);
        String from = r.s("friendId");
        if (mine == null || mine.remove(from) == null) {
            return fail(500, "没有该好友请求");
        }
        Map<String, String> theirs = db.requests.get(from);
        if (theirs != null) {
            theirs.remove(me.uid);
        }
        db.friends.add(me.uid + "|" + from);
        db.friends.add(from + "|" + me.uid);
        return null;
    }

    private static Object deleteFriend(Req r) {
        User me = r.me();
        String f = r.s("friendId");
        if (!db.friends.remove(me.uid + "|" + f)) {
            return fail(400, "你们不是好友");
        }
        db.friends.remove(f + "|" + me.uid);
        return null;
    }

    private static Object newsFriend(Req r) {
        User me = r.me();
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, String> e : db.requests.getOrDefault(me.uid, Map.of()).entrySet()) {
            Map<String, Object> c = card(db.user(e.getKey()));
            c.put("remarks", e.getValue());
            list.add(c);
        }
        return list;
    }

    private static Object friendList(Req r) {
        User me = r.me();
        JsonObject s = db.systemUser();
        List<Object> list = new ArrayList<>();
        list.add(m("uid", s.get("uid").getAsString(), "nickname", s.get("nickname").getAsString(),
                "largeImgPath", url(s.get("largeImgPath").getAsString()), "phone", "", "userType", "1"));
        for (User u : db.users.values()) {
            if (db.isFriend(me.uid, u.uid)) {
                list.add(card(u));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- groups

    private static Group group(Req r, User me, boolean ownerOnly) {
        Group g = db.groups.get(r.s("groupId"));
        if (g == null) {
            throw fail(500, "群不存在");
        }
        if (!g.members.containsKey(me.uid)) {
            throw fail(400, "你已不在该群");
        }
        if (ownerOnly && !g.owner.equals(me.uid)) {
            throw fail(500, "只有群主可以操作");
        }
        return g;
    }

    private static Set<String> users(String ids) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : ids.split(",")) {
            if (db.user(id) == null) {
                throw fail(500, "用户不存在: " + id);
            }
            out.add(id.trim());
        }
        return out;
    }

    private static Map<String, Object> groupRow(Group g) {
        return m("groupId", g.id, "groupName", g.name, "groupAvatar", g.avatar, "groupCount", String.valueOf(g.members.size()),
                "groupMax", String.valueOf(db.cfg("groupMax")), "groupUid", g.owner);
    }

    private static Object createGroup(Req r) {
        User me = r.me();
        Set<String> others = users(r.s("userIds"));
        others.remove(me.uid);
        if (others.isEmpty()) {
            return fail(500, "请选择群成员");
        }
        if (others.size() + 1 > db.cfg("groupMax")) {
            return fail(500, "群成员不能超过" + db.cfg("groupMax") + "人");
        }
        Group g = new Group();
        g.id = db.id();
        g.owner = me.uid;
        g.avatar = url(db.cfgText("groupAvatar"));
        g.members.put(me.uid, "");
        List<String> names = new ArrayList<>();
        names.add(me.nickname);
        for (String id : others) {
            g.members.put(id, "");
            if (names.size() < 3) {
                names.add(db.user(id).nickname);
            }
        }
        g.name = String.join("、", names);
        db.groups.put(g.id, g);
        db.groupChanged(g, false);
        return groupRow(g);
    }

    private static Object addGroupsUser(Req r) {
        Group g = group(r, r.me(), false);
        Set<String> add = users(r.s("userIds"));
        add.removeAll(g.members.keySet());
        if (g.members.size() + add.size() > db.cfg("groupMax")) {
            return fail(500, "群成员不能超过" + db.cfg("groupMax") + "人");
        }
        for (String id : add) {
            g.members.put(id, "");
        }
        db.groupChanged(g, false);
        return null;
    }

    private static Object deleteGroup(Req r) {
        Group g = group(r, r.me(), true);
        db.groups.remove(g.id);
        db.groupChanged(g, true);
        return null;
    }

    private static Object getGroupsList(Req r) {
        User me = r.me();
        List<Object> list = new ArrayList<>();
        for (Group g : db.groups.values()) {
            if (g.members.containsKey(me.uid)) {
                list.add(groupRow(g));
            }
        }
        return list;
    }

    /** A member leaves; an owner who leaves hands the group to the longest-standing member. */
    private static Object deleteGroupUserSingle(Req r) {
        User me = r.me();
        Group g = group(r, me, false);
        g.members.remove(me.uid);
        if (g.members.isEmpty()) {
            db.groups.remove(g.id);
            db.groupChanged(g, true);
            return null;
        }
        if (g.owner.equals(me.uid)) {
            g.owner = g.members.keySet().iterator().next();
        }
        db.groupChanged(g, false);
        return null;
    }

    private static Object selectGroupDetail(Req r) {
        User me = r.me();
        Group g = group(r, me, false);
        Map<String, Object> d = groupRow(g);
        String nick = g.members.get(me.uid);
        d.put("groupUserName", nick.isEmpty() ? me.nickname : nick);
        d.put("groupsPermission", g.owner.equals(me.uid) ? 2 : 0);
        List<Object> infos = new ArrayList<>();
        for (Map.Entry<String, String> e : g.members.entrySet()) {
            User u = db.user(e.getKey());
            Map<String, Object> c = card(u);
            c.put("name", e.getValue());
            infos.add(c);
        }
        d.put("userInfos", infos);
        return d;
    }

    private static Object updateGroupNick(Req r) {
        Group g = group(r, r.me(), true);
        if (r.s("nick").isEmpty()) {
            return fail(500, "群名称不能为空");
        }
        g.name = r.s("nick");
        return null;
    }

    private static Object updateUserName(Req r) {
        User me = r.me();
        group(r, me, false).members.put(me.uid, r.s("nick"));
        return null;
    }

    private static Object deleteGroupUser(Req r) {
        User me = r.me();
        Group g = group(r, me, true);
        Set<String> ids = users(r.s("userIds"));
        ids.remove(me.uid);
        g.members.keySet().removeAll(ids);
        db.groupChanged(g, false);
        return null;
    }

    private static Object updateGroupAvatar(Req r) {
        Group g = group(r, r.me(), true);
        g.avatar = r.s("avatarAddress");
        return null;
    }

    private static Object transferGroup(Req r) {
        Group g = group(r, r.me(), true);
        if (!g.members.containsKey(r.s("transferId"))) {
            return fail(500, "该用户不是群成员");
        }
        g.owner = r.s("transferId");
        return null;
    }

    /** comType 1 reports a user, 2 a group; groupId carries the reported id either way. */
    private static Object createComplaint(Req r) {
        User me = r.me();
        if (r.s("remarks").isEmpty()) {
            return fail(500, "举报内容不能为空");
        }
        db.complaints.add(Map.of("userId", me.uid, "targetId", r.s("groupId"), "comType", r.s("comType"),
                "remarks", r.s("remarks"), "time", String.valueOf(now())));
        return null;
    }

    private static Object updateReadState(Req r) {
        User me = r.me();
        Set<String> read = db.readIds.computeIfAbsent(me.uid, k -> new LinkedHashSet<>());
        for (String id : r.s("messageId").split(",")) {
            if (!id.trim().isEmpty()) {
                read.add(id.trim());
            }
        }
        for (Map<String, String> n : db.notices) {
            if (n.get("uid").equals(me.uid) && read.contains(n.get("messageId"))) {
                n.put("readStatus", "1");
            }
        }
        return null;
    }
}
