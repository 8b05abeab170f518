/*
 * Keeps all server state in public maps and lists keyed by id or username, filled once by load
 * from the seed JSON. seed must fill communities before templates, activities and wares, because
 * streetOfCmt looks them up there. It must fill templates before activities, which copy unset
 * fields from their template, and users before follows and the point replay. Seed times are hour
 * offsets from load time: begin_h = -2 gives now - 7200 seconds, and that activity's sign-up
 * window then opens seven days earlier. nextWareId continues after the highest seeded ware id.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * 服务端的全部状态（内存里），启动时从 stubs/server/seed.json 读入种子数据。
 * 测试可以直接读写这些字段。
 */
public class Store {

    /** 种子文件，相对于项目根目录 */
    public static final String SEED = "stubs/server/seed.json";

    // 实名状态：ok 通过（登录 0），none 未提交（108），review 审核中（111），rejected 被驳回（117）
    public static final String OK = "ok";
    public static final String NONE = "none";
    public static final String REVIEW = "review";
    public static final String REJECTED = "rejected";

    public static class Street {
        public int id;
        public String name;
    }

    public static class Cmt {
        public int id;
        public String name;
        public int streetId;
    }

    public static class Ret {
        public int id;
        public String name;
        public int cmtId;
    }

    public static class Org {
        public int id;
        public int pid;
        public String name;
    }

    public static class Skill {
        public int id;
        public String name;
    }

    public static class ActType {
        public int id;
        public String name;
        public String color;
    }

    public static class User {
        public String username;
        /** Md5Encryption 的结果：明文密码的小写十六进制 MD5 */
        public String password;
        public int groupid;
        /** 管理员所在街道（组 3）或社区（组 4）的 id */
        public int typeId;
        public String state;
        public int userId;
        public String realName;
        public int gender = 3;
        public String birthDate;
        public String partyJoinDate;
        public String eduBg;
        public String idNum;
        public String address;
        /** 技能 id，逗号分隔 */
        public String skillIds = "";
        public String skillOther;
        public String workFor;
        public String hInsCard;
        public String oldHukou;
        public int orgId;
        public int streetId;
        public int cmtId;
        public int retId;
        /** 头像文件名（files 里的），没有时为 null */
        public String photo;
        /** 积分余额 */
        public int score;
        /** 累计积分 */
        public int total;
        public String deviceToken;
        public String phoneType;
        public Set<Integer> follows = new LinkedHashSet<Integer>();
    }

    public static class Tpl {
        public int id;
        public String name;
        public String desc;
        public int typeId;
        /** 1 单次，2 周期，3 限时 */
        public int category;
        /** 1 每周，2 每月 */
        public int frequencyType;
        public String frequency;
        public long periodBegin;
        public long periodEnd;
        public long beginTime;
        public long endTime;
        /** 秒 */
        public int duration;
        public int beginHours;
        public int endHours;
        public int score;
        public int joinLimit;
        public String publishName;
        public String publishTel;
        public String location;
        public String lat;
        public String lng;
        /** 审核人用户名，未审核时为 null */
        public String approver;
        public long approveTime;
        public int streetId;
        public int cmtId;
        public int retId;
        public String creator;
        public long created;
        public long updated;
        /** 0 停用，1 启用，2 待审核（待归档） */
        public int status;
        public String remark;
    }

    public static class SignUp {
        public String username;
        /** 0 已报名，1 已申请签到（等管理员扫码），2 已签到 */
        public int signIn;
        /** 0 未评价，1 一般，2 良好，3 优秀 */
        public int star;
        public String comment;
    }

    public static class Act {
        public int id;
        public int tplId;
        public String name;
        public String desc;
        public int typeId;
        public int duration;
        public int score;
        public int joinLimit;
        public String publishName;
        public String publishTel;
        public String location;
        public String lat;
        public String lng;
        public long begin;
        public long end;
        public long signupBegin;
        public long signupEnd;
        /** 1 登记，3 报名，4 进行中，5 结束，6 撤销，7 冻结 */
        public int status;
        public int recommend;
        public int streetId;
        public int cmtId;
        public int retId;
        public String creator;
        public long created;
        public List<SignUp> signups = new ArrayList<SignUp>();

        public SignUp signup(String username) {
            for (SignUp s : signups) {
                if (s.username.equals(username)) {
                    return s;
                }
            }
            return null;
        }
    }

    public static class Ware {
        public int id;
        public String name;
        public String img;
        public int score;
        public int count;
        public String units;
        public int active;
        /** 平台管理员发布的商品 */
        public boolean adminSend;
        public int streetId;
        public int cmtId;
        public String location;
    }

    public static class Exchange {
        /** 兑换记录自己的 id，即列表、二维码、删除、领取里的 shop_id */
        public int id;
        public String username;
        public int wareId;
        public long time;
        /** 1 本人领取，2 他人代领 */
        public int type;
        public int hasFetch;
    }

    public static class Point {
        public String username;
        public int getPoint;
        /** 变动后的余额 */
        public int point;
        public String comment;
        public String units;
        public long time;
    }

    public static class Feedback {
        public String username;
        public String text;
        public long time;
    }

    public final Map<Integer, Street> streets = new LinkedHashMap<Integer, Street>();
    public final Map<Integer, Cmt> cmts = new LinkedHashMap<Integer, Cmt>();
    public final Map<Integer, Ret> rets = new LinkedHashMap<Integer, Ret>();
    public final Map<Integer, Org> orgs = new LinkedHashMap<Integer, Org>();
    public final Map<Integer, Skill> skills = new LinkedHashMap<Integer, Skill>();
    public final Map<Integer, ActType> actTypes = new LinkedHashMap<Integer, ActType>();
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<Integer, Tpl> tpls = new LinkedHashMap<Integer, Tpl>();
    public final Map<Integer, Act> acts = new LinkedHashMap<Integer, Act>();
    public final Map<Integer, Ware> wares = new LinkedHashMap<Integer, Ware>();
    public final Map<Integer, Exchange> exchanges = new LinkedHashMap<Integer, Exchange>();
    public final List<Point> points = new ArrayList<Point>();
    public final List<Feedback> feedbacks = new ArrayList<Feedback>();
    /** app token -> 绑定的用户名（登录前为 null） */
    public final Map<String, String> tokens = new HashMap<String, String>();
    /** "register:手机号" / "reset:手机号" -> 4 位验证码 */
    public final Map<String, String> verifyCodes = new HashMap<String, String>();
    /** 文件名 -> 内容（头像、商品图片、安装包） */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final Map<String, String> fileTypes = new HashMap<String, String>();

    /** user/get_android/ 返回的最新版本（种子里的 version），测试可改 */
    public int versionCode;
    public String versionName;
    public int force;

    public int nextUserId = 1;
    public int nextWareId = 1;
    public int nextExchangeId = 1;
    public int nextFileId = 1;

    /** 明文密码 -> Md5Encryption 的结果（小写十六进制） */
    public static String md5(String plain) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public User user(String username) {
        return username == null ? null : users.get(username);
    }

    public String streetName(int id) {
        Street s = streets.get(id);
        return s == null ? null : s.name;
    }

    public String cmtName(int id) {
        Cmt c = cmts.get(id);
        return c == null ? null : c.name;
    }

    public String retName(int id) {
        Ret r = rets.get(id);
        return r == null ? null : r.name;
    }

    public int streetOfCmt(int cmtId) {
        Cmt c = cmts.get(cmtId);
        return c == null ? 0 : c.streetId;
    }

    /** 显示名：实名，没有时用用户名 */
    public String nameOf(String username) {
        User u = users.get(username);
        return u == null || u.realName == null ? username : u.realName;
    }

    /** 技能 id 串换成名称，逗号连接 */
    public String skillNames(String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            try {
                Skill s = skills.get(Integer.parseInt(id.trim()));
                if (s != null) {
                    sb.append(sb.length() > 0 ? "," : "").append(s.name);
                }
            } catch (NumberFormatException e) {
                // 空串
            }
        }
        return sb.toString();
    }

    /** 组织的全路径名，如 “区委组织部/东湖街道党工委/东湖社区党支部” */
    public String orgTreeName(int id) {
        Org o = orgs.get(id);
        if (o == null) {
            return null;
        }
        String parent = orgTreeName(o.pid);
        return parent == null ? o.name : parent + "/" + o.name;
    }

    /** 管理员只看本街道（组 3）、本社区（组 4，小区管理员只看本小区）的数据，其他人看全部 */
    public boolean inArea(User u, int streetId, int cmtId, int retId) {
        if (u == null) {
            return true;
        }
        if (u.groupid == 3) {
            return streetId == u.typeId;
        }
        if (u.groupid == 4) {
            return cmtId == u.typeId && (u.retId <= 0 || retId == u.retId);
        }
        return true;
    }

    /** 记一笔积分变动，同时改余额（增加时也改累计） */
    public Point addPoint(User u, int delta, String comment, String units, long time) {
        u.score += delta;
        if (delta > 0) {
            u.total += delta;
        }
        Point p = new Point();
        p.username = u.username;
        p.getPoint = delta;
        p.point = u.score;
        p.comment = comment;
        p.units = units;
        p.time = time;
        points.add(p);
        return p;
    }

    /** 存一个文件，返回文件名 */
    public String putFile(String prefix, byte[] data) {
        String name = prefix + "_up" + (nextFileId++) + ".jpg";
        files.put(name, data);
        fileTypes.put(name, "image/jpeg");
        return name;
    }

    /** 生成一张小的单色 PNG（种子图片、没有上传图片时的商品图） */
    public String makeImage(String name) {
        if (!files.containsKey(name)) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Color c = new Color(0x404040 | (name.hashCode() & 0xBFBFBF));
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    img.setRGB(x, y, c.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            files.put(name, out.toByteArray());
            fileTypes.put(name, "image/png");
        }
        return name;
    }

    // ---------------------------------------------------------------- 种子数据

    public static Store load() {
        try {
            String text = new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8);
            Store s = new Store();
            s.seed(new JSONObject(text));
            return s;
        } catch (IOException e) {
            throw new RuntimeException("读不到种子文件 " + new File(SEED).getAbsolutePath(), e);
        } catch (JSONException e) {
            throw new RuntimeException("种子文件格式错误", e);
        }
    }

    private static long hours(JSONObject o, String key, long base) {
        return base + o.optLong(key, 0) * 3600;
    }

    private void seed(JSONObject root) throws JSONException {
        long now = now();
        JSONObject v = root.getJSONObject("version");
        versionCode = v.getInt("code");
        versionName = v.getString("name");
        force = v.getInt("force");
        JSONArray a = root.getJSONArray("streets");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Street s = new Street();
            s.id = o.getInt("id");
            s.name = o.getString("name");
            streets.put(s.id, s);
        }
        a = root.getJSONArray("cmts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Cmt c = new Cmt();
            c.id = o.getInt("id");
            c.name = o.getString("name");
            c.streetId = o.getInt("street");
            cmts.put(c.id, c);
        }
        a = root.getJSONArray("rets");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ret r = new Ret();
            r.id = o.getInt("id");
            r.name = o.getString("name");
            r.cmtId = o.getInt("cmt");
            rets.put(r.id, r);
        }
        a = root.getJSONArray("orgs");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Org g = new Org();
            g.id = o.getInt("id");
            g.pid = o.getInt("pid");
            g.name = o.getString("name");
            orgs.put(g.id, g);
        }
        a = root.getJSONArray("skills");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Skill k = new Skill();
            k.id = o.getInt("id");
            k.name = o.getString("name");
            skills.put(k.id, k);
        }
        a = root.getJSONArray("act_types");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            ActType t = new ActType();
            t.id = o.getInt("id");
            t.name = o.getString("name");
            t.color = o.getString("color");
            actTypes.put(t.id, t);
        }
        a = root.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.userId = nextUserId++;
            u.username = o.getString("username");
            u.password = md5(o.getString("password"));
            u.groupid = o.getInt("group");
            u.typeId = o.optInt("type_id");
            u.state = o.getString("state");
            u.realName = o.optString("real_name", null);
            u.gender = o.optInt("gender", 3);
            u.birthDate = o.optString("birth_date", null);
            u.partyJoinDate = o.optString("party_join_date", null);
            u.eduBg = o.optString("edu_bg", null);
            u.idNum = o.optString("id_num", null);
            u.address = o.optString("address", null);
            u.skillIds = o.optString("skills", "");
            u.skillOther = o.optString("skill_other", null);
            u.workFor = o.optString("work_for", null);
            u.hInsCard = o.optString("h_ins_card", null);
            u.oldHukou = o.optString("old_hukou", null);
            u.orgId = o.optInt("org");
            u.streetId = o.optInt("street");
            u.cmtId = o.optInt("cmt");
            u.retId = o.optInt("ret");
            u.photo = o.has("photo") ? makeImage(o.getString("photo")) : null;
            users.put(u.username, u);
        }
        a = root.getJSONArray("templates");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Tpl t = new Tpl();
            t.id = o.getInt("id");
            t.name = o.getString("name");
            t.desc = o.getString("desc");
            t.typeId = o.getInt("type");
            t.category = o.getInt("category");
            t.frequencyType = o.optInt("freq_type");
            t.frequency = o.optString("freq", "");
            t.created = hours(o, "created_h", now);
            t.updated = o.has("updated_h") ? hours(o, "updated_h", now) : 0;
            t.periodBegin = o.has("period_days") ? t.created : 0;
            t.periodEnd = o.has("period_days") ? now + o.getLong("period_days") * 86400 : 0;
            t.beginTime = hours(o, "begin_h", now);
            t.endTime = o.has("end_h") ? hours(o, "end_h", now) : 0;
            t.duration = o.getInt("duration");
            t.beginHours = o.optInt("begin_hours");
            t.endHours = o.optInt("end_hours");
            t.score = o.getInt("score");
            t.joinLimit = o.getInt("limit");
            t.publishName = o.getString("publish_name");
            t.publishTel = o.getString("publish_tel");
            t.location = o.getString("location");
            t.lat = o.getString("lat");
            t.lng = o.getString("lng");
            t.creator = o.getString("creator");
            t.cmtId = o.getInt("cmt");
            t.streetId = streetOfCmt(t.cmtId);
            t.retId = o.optInt("ret");
            t.status = o.getInt("status");
            t.remark = o.optString("remark", null);
            t.approver = o.optString("approver", null);
            t.approveTime = t.approver == null ? 0 : t.created + 86400;
            tpls.put(t.id, t);
        }
        a = root.getJSONArray("acts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Tpl t = tpls.get(o.getInt("tpl"));
            Act c = new Act();
            c.id = o.getInt("id");
            c.tplId = t.id;
            c.name = o.getString("name");
            c.desc = o.optString("desc", t.desc);
            c.typeId = o.optInt("type", t.typeId);
            c.duration = o.optInt("duration", t.duration);
            c.score = o.optInt("score", t.score);
            c.joinLimit = o.optInt("limit", t.joinLimit);
            c.publishName = t.publishName;
            c.publishTel = t.publishTel;
            c.location = o.optString("location", t.location);
            c.lat = t.lat;
            c.lng = t.lng;
            c.begin = hours(o, "begin_h", now);
            c.end = c.begin + Math.max(c.duration, 3600);
            c.signupBegin = c.begin - 7 * 86400;
            c.signupEnd = c.begin - 3600;
            c.created = c.signupBegin - 86400;
            c.status = o.getInt("status");
            c.recommend = o.optInt("recommend");
            c.cmtId = o.getInt("cmt");
            c.streetId = streetOfCmt(c.cmtId);
            c.retId = o.optInt("ret");
            c.creator = o.optString("creator", t.creator);
            JSONArray su = o.optJSONArray("signups");
            for (int j = 0; su != null && j < su.length(); j++) {
                JSONObject p = su.getJSONObject(j);
                SignUp s = new SignUp();
                s.username = p.getString("user");
                s.signIn = p.optInt("sign_in");
                s.star = p.optInt("star");
                s.comment = p.optString("comment", null);
                c.signups.add(s);
            }
            acts.put(c.id, c);
        }
        a = root.getJSONArray("follows");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            users.get(o.getString("user")).follows.add(o.getInt("act"));
        }
        a = root.getJSONArray("wares");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Ware w = new Ware();
            w.id = o.getInt("id");
            w.name = o.getString("name");
            w.img = makeImage("ware_" + w.id + ".png");
            w.score = o.getInt("score");
            w.count = o.getInt("count");
            w.units = o.getString("units");
            w.active = o.optInt("active", 1);
            w.adminSend = o.optInt("admin_send") == 1;
            w.cmtId = o.optInt("cmt");
            w.streetId = w.cmtId != 0 ? streetOfCmt(w.cmtId) : o.optInt("street");
            w.location = o.getString("location");
            wares.put(w.id, w);
            nextWareId = Math.max(nextWareId, w.id + 1);
        }
        a = root.getJSONArray("exchanges");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Exchange e = new Exchange();
            e.id = nextExchangeId++;
            e.username = o.getString("user");
            e.wareId = o.getInt("ware");
            e.time = hours(o, "time_h", now);
            e.type = o.optInt("type", 1);
            e.hasFetch = o.optInt("fetched");
            exchanges.put(e.id, e);
        }
        seedPoints(root.optJSONArray("points"), now);
        // 安装包：只是一个占位的小文件，供下载进度用
        files.put("volunteer.apk", new byte[4096]);
        fileTypes.put("volunteer.apk", "application/vnd.android.package-archive");
    }

    /**
     * 积分流水按时间重放：已结束活动给已签到的义工记分，种子兑换扣分，再加上 points 里的其他记录。
     * 余额、累计都由流水算出，所以彼此一致。
     */
    private void seedPoints(JSONArray extra, long now) throws JSONException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Act c : acts.values()) {
            if (c.status == 5) {
                for (SignUp s : c.signups) {
                    if (s.signIn == 2) {
                        rows.add(new Object[] {c.end, s.username, c.score, "参加活动：" + c.name, cmtName(c.cmtId)});
                    }
                }
            }
        }
        for (Exchange e : exchanges.values()) {
            Ware w = wares.get(e.wareId);
            rows.add(new Object[] {e.time, e.username, -w.score, "兑换商品：" + w.name, unitsOf(w)});
        }
        for (int i = 0; extra != null && i < extra.length(); i++) {
            JSONObject o = extra.getJSONObject(i);
            rows.add(new Object[] {hours(o, "time_h", now), o.getString("user"), o.getInt("get_point"),
                    o.getString("comment"), o.getString("units")});
        }
        Collections.sort(rows, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] x, Object[] y) {
                return Long.compare((Long) x[0], (Long) y[0]);
            }
        });
        for (Object[] r : rows) {
            addPoint(users.get((String) r[1]), (Integer) r[2], (String) r[3], (String) r[4], (Long) r[0]);
        }
    }

    /** 积分流水里商品的发放单位：社区、街道，或平台 */
    public String unitsOf(Ware w) {
        if (w.cmtId != 0) {
            return cmtName(w.cmtId);
        }
        if (w.streetId != 0) {
            return streetName(w.streetId);
        }
        return "志愿者服务平台";
    }
}
