package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import server.Store.Act;
import server.Store.Cmt;
import server.Store.Exchange;
import server.Store.Org;
import server.Store.Point;
import server.Store.Ret;
import server.Store.SignUp;
import server.Store.Tpl;
import server.Store.User;
import server.Store.Ware;

/**
 * 志愿者 App 的后台替身。App 自己的后台不在本项目里；这个小 HTTP 服务（JDK 的 com.sun.net.httpserver）
 * 代替它回答 App 发出的每个请求（user/…、act/…、shop/… 共 42 个路径），数据全在内存里（{@link Store}），
 * 启动时从 stubs/server/seed.json 读入，请求会真实地改变这些数据。
 * <p>
 * 约定：除 user/app_login/ 外每个请求都要带已发放的表单字段 token，否则回 error_code "101"；
 * 回复是 {"error_code":"0","message":"...","data":...}，时间为秒，颜色为 "#RRGGBB"，没有值的键不发。
 * 上传的文件和种子图片在本服务的 files/ 下，以绝对地址返回；活动分享页在 article/&lt;act_id&gt;，注册协议在 doc/reading_notes.php。
 * <p>
 * 测试在进程内启动：{@code VolunteerServer s = VolunteerServer.start(0);}，
 * 再把系统属性 volunteer.server 设为 {@code s.url()}；数据可以直接从 {@code s.store} 读写。
 * 命令行（工作目录为项目根目录）：{@code java server.VolunteerServer [端口，默认 8080]}。
 * <p>
 * 种子账号的密码都是 123456：13800000001 街道管理员（东湖街道），13800000002 社区管理员（东湖社区），
 * 13800000003 小区管理员（东湖社区/东湖花园），13900000001..04 义工，13900000005 未实名（108），
 * 13900000006 实名被驳回（117），13900000007 实名审核中（111）；完整列表见 seed.json。
 */
public class VolunteerServer {

    public final Store store;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Random random = new Random();

    /** 请求被拒绝：错误码和给用户看的提示 */
    static class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refuse(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private VolunteerServer(int port) throws IOException {
        store = Store.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "volunteer-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                VolunteerServer.this.handle(ex);
            }
        });
        http.start();
    }

    /** 在 port 上启动（0 = 任一空闲端口） */
    public static VolunteerServer start(int port) {
        try {
            return new VolunteerServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        VolunteerServer s = start(port);
        System.out.println("志愿者后台替身已启动：" + s.url());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring(6));
                return;
            }
            if (path.startsWith("article/")) {
                serveArticle(ex, path.substring(8));
                return;
            }
            if ("doc/reading_notes.php".equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
                        + "<h1>用户协议</h1><p>注册即表示您同意：如实填写个人信息，按时参加报名的活动，遵守活动规则；积分只用于兑换商城物品。</p></body></html>");
                return;
            }
            Form f = Form.read(ex);
            JSONObject reply;
            synchronized (store) {
                try {
                    reply = dispatch(path, f);
                } catch (Refuse r) {
                    reply = reply(r.code, r.getMessage(), null);
                }
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", reply("404", "没有这个接口：" + path, null).toString());
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data;
        String type;
        synchronized (store) {
            data = store.files.get(name);
            type = store.fileTypes.get(name);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "没有这个文件");
        } else {
            send(ex, 200, type, data);
        }
    }

    // 活动分享页（act/article/ 返回它的地址）
    private void serveArticle(HttpExchange ex, String id) throws IOException {
        String html;
        synchronized (store) {
            Act a = null;
            try {
                a = store.acts.get(Integer.parseInt(id.replace("/", "")));
            } catch (NumberFormatException e) {
                // 不是数字
            }
            if (a == null) {
                send(ex, 404, "text/plain; charset=utf-8", "没有这个活动");
                return;
            }
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.name + "</title></head><body>"
                    + "<h1>" + a.name + "</h1><p>" + a.desc + "</p><p>地点：" + a.location + "</p>"
                    + "<p>参加人数：" + a.signups.size() + "</p></body></html>";
        }
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- 分发

    private JSONObject dispatch(String path, Form f) throws JSONException {
        if ("user/app_login/".equals(path)) {
            return appLogin();
        }
        String token = f.get("token");
        if (token == null || !store.tokens.containsKey(token)) {
            throw new Refuse("101", "登录已过期，请重新登录");
        }
        switch (path) {
            case "user/login/": return login(f, token);
            case "user/register_verify/": return registerVerify(f);
            case "user/register/": return register(f);
            case "user/updatapwd_verify/": return updatapwdVerify(f);
            case "user/updatapwd/": return updatapwd(f);
            case "user/real_name_auth/": return realNameAuth(f);
            case "user/list_org/": return listOrg();
            case "user/list_street_cmt/": return streetCmt(null);
            case "user/user_list_publish/": return streetCmt(store.user(store.tokens.get(token)));
            case "user/skill/": return skill();
            case "user/my_info/": return myInfo(f);
            case "user/updata_user_info/": return updataUserInfo(f);
            case "user/update_photo/": return updatePhoto(f);
            case "user/get_point/": return getPoint(f);
            case "user/get_pointsinfo/": return getPointsinfo(f);
            case "user/get_my_appraise/": return getMyAppraise(f);
            case "user/myrank/": return myrank(f);
            case "user/feedback/": return feedback(f);
            case "user/get_android/": return getAndroid();
            case "act/list_act_type/": return listActType();
            case "act/page/": return actPage(f);
            case "act/message/": return actMessage(f);
            case "act/signed_up/": return signedUp(f);
            case "act/signed_in/": return signedIn(f);
            case "act/scan_sign/": return scanSign(f);
            case "act/focus_on_act/": return focusOnAct(f);
            case "act/my_focus/": return myFocus(f);
            case "act/article/": return article(f);
            case "act/update_status/": return updateStatus(f);
            case "act/list_signed_up/": return listSignedUp(f);
            case "act/signed_list/": return signedList(f);
            case "act/appraise/": return appraise(f);
            case "act/page_tpl/": return pageTpl(f);
            case "act/tpl_message/": return tplMessage(f);
            case "shop/page/": return shopPage(f);
            case "shop/get_shop_info/": return getShopInfo(f);
            case "shop/exchange/": return exchange(f);
            case "shop/exchange_del/": return exchangeDel(f);
            case "shop/exchange_fetch/": return exchangeFetch(f);
            case "shop/list_exchange_details/": return listExchangeDetails(f);
            case "shop/add_ware/": return addWare(f);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- 小工具

    /** 键值对组成对象，值为 null 的键不放 */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    o.put((String) kv[i], kv[i + 1]);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    static JSONObject reply(String code, String message, Object data) {
        return obj("error_code", code, "message", message, "data", data);
    }

    static JSONObject ok(String message) {
        return reply("0", message, null);
    }

    static JSONObject ok(String message, Object data) {
        return reply("0", message, data);
    }

    /** {"content_arr": x} */
    static JSONObject content(Object x) {
        return obj("content_arr", x);
    }

    /** 按 req_page（从 1 起）、page_size 取一页 */
    static <T> List<T> page(List<T> all, Form f) {
        int p = Math.max(1, f.getInt("req_page", 1));
        int size = f.getInt("page_size", 10);
        if (size <= 0) {
            size = 10;
        }
        int from = Math.min(all.size(), (p - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    String fileUrl(String name) {
        return name == null ? null : url() + "files/" + name;
    }

    /** 用户：字段 username，没有时为 token 绑定的用户 */
    private User userOf(Form f) {
        String name = f.get("username");
        if (name == null) {
            name = store.tokens.get(f.get("token"));
            if (name == null) {
                throw new Refuse("101", "请先登录");
            }
        }
        User u = store.user(name);
        if (u == null) {
            throw new Refuse("1", "用户不存在");
        }
        return u;
    }

    private Act actOf(Form f) {
        Act a = store.acts.get(f.getInt("act_id", -1));
        if (a == null) {
            throw new Refuse("1", "活动不存在");
        }
        return a;
    }

    private Ware wareOf(int id) {
        Ware w = store.wares.get(id);
        if (w == null) {
            throw new Refuse("1", "商品不存在");
        }
        return w;
    }

    private void newCode(String key) {
        String code = String.format("%04d", random.nextInt(10000));
        store.verifyCodes.put(key, code);
        System.out.println("短信 " + key + " 验证码：" + code);// 短信的替身：打印在控制台
    }

    private void checkCode(String key, String code) {
        String want = store.verifyCodes.get(key);
        if (want == null || !want.equals(code)) {
            throw new Refuse("103", "验证码错误");
        }
        store.verifyCodes.remove(key);
    }

    private static String opt(String current, Form f, String key) {
        String v = f.get(key);
        return v != null ? v : current;
    }

    /** "yyyy-M-d" 那天的 0 点加 days 天（秒）；没有或看不懂时为 null */
    private static Long day(String s, int days) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-M-d").parse(s).getTime() / 1000 + days * 86400L;
        } catch (ParseException e) {
            return null;
        }
    }

    static String statusName(int status) {
        switch (status) {
            case 1: return "未开始";
            case 3: return "报名中";
            case 4: return "进行中";
            case 5: return "已结束";
            case 6: return "已撤销";
            case 7: return "已冻结";
            default: return "未知";
        }
    }

    // ---------------------------------------------------------------- user/

    private JSONObject appLogin() {
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, null);
        return obj("error_code", "0", "message", "", "token", token);
    }

    private JSONObject login(Form f, String token) throws JSONException {
        User u = store.user(f.get("username"));
        String pw = f.get("password");
        if (u == null || pw == null || !u.password.equalsIgnoreCase(pw)) {
            throw new Refuse("102", "用户名或密码错误");
        }
        if (Store.NONE.equals(u.state)) {
            throw new Refuse("108", "尚未提交实名认证资料");
        }
        if (Store.REVIEW.equals(u.state)) {
            throw new Refuse("111", "实名认证资料正在审核，请耐心等待");
        }
        if (Store.REJECTED.equals(u.state)) {
            return reply("117", "实名认证未通过，请修改资料后重新提交", authProfile(u));
        }
        u.deviceToken = f.get("device_token");
        u.phoneType = f.get("phone_type");
        store.tokens.put(token, u.username);
        return ok("登录成功", obj("username", u.username, "name", u.realName, "groupid", u.groupid,
                "total_score", u.total, "score", u.score, "photo", fileUrl(u.photo), "user_id", u.userId,
                "user_type_id", u.typeId, "ret_id", u.retId));
    }

    /** 两种个人资料共有的键 */
    private JSONObject profile(User u) {
        JSONObject o = obj("real_name", u.realName, "birth_date", u.birthDate, "party_join_date", u.partyJoinDate,
                "edu_bg", u.eduBg, "id_num", u.idNum, "address", u.address, "skill_ids", u.skillIds,
                "skill_set", store.skillNames(u.skillIds), "skill_other", u.skillOther, "work_for", u.workFor,
                "h_ins_card", u.hInsCard, "photo", fileUrl(u.photo));
        try {
            if (store.streets.containsKey(u.streetId)) {
                o.put("street_id", u.streetId).put("street_name", store.streetName(u.streetId));
            }
            if (store.cmts.containsKey(u.cmtId)) {
                o.put("cmt_id", u.cmtId).put("cmt_name", store.cmtName(u.cmtId));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    /** 登录 117 带回的资料（MyJSON.myInfoResult：sex，org 为嵌套对象） */
    private JSONObject authProfile(User u) throws JSONException {
        JSONObject o = profile(u).put("sex", u.gender);
        Org g = store.orgs.get(u.orgId);
        if (g != null) {
            o.put("org", obj("org_id", g.id, "org_name", g.name, "org_tree_name", store.orgTreeName(g.id)));
        }
        return o;
    }

    private JSONObject registerVerify(Form f) {
        String phone = f.get("username");
        if (phone == null || phone.length() == 0) {
            throw new Refuse("1", "请输入手机号");
        }
        if (store.users.containsKey(phone)) {
            throw new Refuse("104", "该手机号已注册");
        }
        newCode("register:" + phone);
        return ok("验证码已发送");
    }

    private JSONObject register(Form f) {
        String phone = f.get("username");
        String pw = f.get("password");
        if (phone == null || pw == null || pw.length() == 0) {
            throw new Refuse("1", "手机号和密码不能为空");
        }
        checkCode("register:" + phone, f.get("verify_code"));
        if (store.users.containsKey(phone)) {
            throw new Refuse("104", "该手机号已注册");
        }
        User u = new User();
        u.userId = store.nextUserId++;
        u.username = phone;
        u.password = pw;
        u.groupid = 5;
        u.state = Store.NONE;
        store.users.put(phone, u);
        return ok("注册成功");
    }

    private JSONObject updatapwdVerify(Form f) {
        String phone = f.get("username");
        if (store.user(phone) == null) {
            throw new Refuse("105", "该手机号尚未注册");
        }
        newCode("reset:" + phone);
        return ok("验证码已发送");
    }

    private JSONObject updatapwd(Form f) {
        User u = store.user(f.get("username"));
        if (u == null) {
            throw new Refuse("105", "该手机号尚未注册");
        }
        String pw = f.get("password");
        if (pw == null || pw.length() == 0) {
            throw new Refuse("1", "密码不能为空");
        }
        checkCode("reset:" + u.username, f.get("verify_code"));
        u.password = pw;
        return ok("密码修改成功");
    }

    private JSONObject realNameAuth(Form f) {
        User u = store.user(f.get("username"));
        if (u == null) {
            throw new Refuse("1", "用户不存在");
        }
        String name = f.get("real_name");
        if (name == null || name.length() == 0) {
            throw new Refuse("1", "请填写真实姓名");
        }
        u.realName = name;
        u.orgId = f.getInt("org_id", u.orgId);
        // 街道、社区、小区只在选了时才发，"" 和 "0" 都是没有
        u.streetId = f.getInt("street_id", 0);
        u.cmtId = f.getInt("cmt_id", 0);
        u.retId = f.getInt("ret_id", 0);
        u.gender = f.getInt("gender", 3);
        u.birthDate = opt(u.birthDate, f, "birth_date");
        u.partyJoinDate = opt(u.partyJoinDate, f, "party_join_date");
        u.eduBg = opt(u.eduBg, f, "edu_bg");
        u.address = opt(u.address, f, "address");
        u.skillIds = opt(u.skillIds, f, "skill_set");
        u.skillOther = opt(u.skillOther, f, "skill_other");
        u.workFor = opt(u.workFor, f, "work_for");
        if (f.file != null) {
            u.photo = store.putFile("head_" + u.username, f.file);
        }
        u.state = Store.OK;
        return reply("109", "实名认证已通过，请重新登录", null);
    }

    private JSONObject listOrg() {
        JSONArray arr = new JSONArray();
        for (Org g : store.orgs.values()) {
            arr.put(obj("org_id", g.id, "org_pid", g.pid, "org_name", g.name));
        }
        return ok("", content(arr));
    }

    /** 街道、社区、小区；scope 不为 null 时小区只给管理员自己辖区的 */
    private JSONObject streetCmt(User scope) {
        JSONArray streets = new JSONArray();
        JSONArray cmts = new JSONArray();
        JSONArray rets = new JSONArray();
        for (Store.Street s : store.streets.values()) {
            streets.put(obj("street_id", s.id, "street_name", s.name));
        }
        for (Cmt c : store.cmts.values()) {
            cmts.put(obj("cmt_id", c.id, "cmt_name", c.name, "street_id", c.streetId));
        }
        for (Ret r : store.rets.values()) {
            if (scope == null || store.inArea(scope, store.streetOfCmt(r.cmtId), r.cmtId, r.id)) {
                rets.put(obj("cmt_id", String.valueOf(r.cmtId), "ret_id", String.valueOf(r.id), "ret_name", r.name));
            }
        }
        return ok("", obj("street_content_arr", streets, "cmt_content_arr", cmts, "ret_content_arr", rets));
    }

    private JSONObject skill() {
        JSONArray arr = new JSONArray();
        for (Store.Skill k : store.skills.values()) {
            arr.put(obj("id", k.id, "skill_name", k.name));
        }
        return ok("", content(arr));
    }

    /** MyJSON.MyInfoResult：data.content_arr 为一个对象，gender，org 为平铺的键 */
    private JSONObject myInfo(Form f) throws JSONException {
        User u = userOf(f);
        JSONObject o = profile(u).put("gender", u.gender);
        if (u.oldHukou != null) {
            o.put("old_hukou", u.oldHukou);
        }
        Org g = store.orgs.get(u.orgId);
        if (g != null) {
            o.put("org_id", g.id).put("org_name", g.name);
        }
        if (store.rets.containsKey(u.retId)) {
            o.put("ret_id", String.valueOf(u.retId)).put("ret_name", store.retName(u.retId));
        }
        return ok("", content(o));
    }

    private JSONObject updataUserInfo(Form f) {
        User u = userOf(f);
        u.streetId = f.getInt("street_id", u.streetId);
        u.cmtId = f.getInt("cmt_id", u.cmtId);
        if (f.get("ret_id") != null) {
            u.retId = f.getInt("ret_id", 0);
        }
        u.gender = f.getInt("gender", u.gender);
        u.birthDate = opt(u.birthDate, f, "birth_date");
        u.partyJoinDate = opt(u.partyJoinDate, f, "party_join_date");
        u.eduBg = opt(u.eduBg, f, "edu_bg");
        u.address = opt(u.address, f, "address");
        u.workFor = opt(u.workFor, f, "work_for");
        u.skillOther = opt(u.skillOther, f, "skill_other");
        u.skillIds = opt(u.skillIds, f, "skill_set");
        // 这个接口的成功码是 113
        return reply("113", "个人信息修改成功", null);
    }

    private JSONObject updatePhoto(Form f) {
        User u = userOf(f);
        if (f.file == null) {
            throw new Refuse("1", "没有收到头像图片");
        }
        u.photo = store.putFile("head_" + u.username, f.file);
        return ok("头像设置成功");
    }

    private JSONObject getPoint(Form f) {
        User u = userOf(f);
        return ok("", obj("score_balance", u.score, "total_score", u.total));
    }

    private JSONObject getPointsinfo(Form f) {
        User u = userOf(f);
        List<Point> mine = new ArrayList<Point>();
        for (int i = store.points.size() - 1; i >= 0; i--) {
            if (store.points.get(i).username.equals(u.username)) {
                mine.add(store.points.get(i));
            }
        }
        JSONArray arr = new JSONArray();
        for (Point p : page(mine, f)) {
            arr.put(obj("get_point", (p.getPoint > 0 ? "+" : "") + p.getPoint, "comment", p.comment, "time", p.time,
                    "point", String.valueOf(p.point), "units", p.units));
        }
        return ok("", arr);
    }

    /** 已结束、本人签到过的活动，和管理员给的评价（star 0 = 还没评价） */
    private JSONObject getMyAppraise(Form f) {
        User u = userOf(f);
        List<Act> list = new ArrayList<Act>();
        for (Act a : store.acts.values()) {
            SignUp s = a.signup(u.username);
            if (a.status == 5 && s != null && s.signIn == 2) {
                list.add(a);
            }
        }
        Collections.sort(list, new Comparator<Act>() {
            @Override
            public int compare(Act x, Act y) {
                return Long.compare(y.end, x.end);
            }
        });
        JSONArray arr = new JSONArray();
        for (Act a : page(list, f)) {
            SignUp s = a.signup(u.username);
            arr.put(obj("act_id", a.id, "act_name", a.name, "star", s.star, "comment", s.comment));
        }
        return ok("", arr);
    }

    /** 累计积分、义工中的名次（按累计积分）、服务次数、好评率（良好和优秀占已评价的比例） */
    private JSONObject myrank(Form f) {
        User u = userOf(f);
        int ranking = 1;
        for (User o : store.users.values()) {
            if ((o.groupid == 5 || o.groupid == 0) && o.total > u.total) {
                ranking++;
            }
        }
        int served = 0;
        int rated = 0;
        int good = 0;
        for (Act a : store.acts.values()) {
            SignUp s = a.signup(u.username);
            if (a.status == 5 && s != null && s.signIn == 2) {
                served++;
                if (s.star > 0) {
                    rated++;
                    if (s.star >= 2) {
                        good++;
                    }
                }
            }
        }
        String rate = (rated == 0 ? 0 : Math.round(good * 100f / rated)) + "%";
        return ok("", obj("score", u.total, "ranking", ranking, "service_num", served, "praise_rate", rate));
    }

    private JSONObject feedback(Form f) {
        User u = userOf(f);
        String text = f.get("feedback_text");
        if (text == null || text.trim().length() == 0) {
            throw new Refuse("1", "反馈内容不能为空");
        }
        Store.Feedback fb = new Store.Feedback();
        fb.username = u.username;
        fb.text = text;
        fb.time = Store.now();
        store.feedbacks.add(fb);
        return ok("感谢您的反馈");
    }

    private JSONObject getAndroid() {
        return ok("", obj("versionCode", store.versionCode, "versionName", store.versionName,
                "download_path", fileUrl("volunteer.apk"), "force", store.force));
    }

    // ---------------------------------------------------------------- act/

    private JSONObject listActType() {
        JSONArray arr = new JSONArray();
        for (Store.ActType t : store.actTypes.values()) {
            arr.put(obj("type_id", t.id, "type_name", t.name));
        }
        return ok("", content(arr));
    }

    /**
     * 活动列表。管理员只看自己辖区的；get_what 1 = 我报名的；
     * sort_type 1 开始时间，2 积分，3 报名人数，4 发布时间，5 时长；sort 1 升序，否则降序；默认按开始时间降序。
     */
    private JSONObject actPage(Form f) {
        final User u = userOf(f);
        int getWhat = f.getInt("get_what", 0);
        int active = f.getInt("act_active", 0);
        int street = f.getInt("street_id", 0);
        int cmt = f.getInt("cmt_id", 0);
        int ret = f.getInt("ret_id", 0);
        boolean recommend = f.getInt("recommend", 0) == 1;
        Long from = day(f.get("start_time"), 0);
        Long to = day(f.get("end_time"), 1);
        List<Act> list = new ArrayList<Act>();
        for (Act a : store.acts.values()) {
            if (!store.inArea(u, a.streetId, a.cmtId, a.retId)
                    || getWhat == 1 && a.signup(u.username) == null
                    || active != 0 && a.status != active
                    || recommend && a.recommend != 1
                    || street != 0 && a.streetId != street
                    || cmt != 0 && a.cmtId != cmt
                    || ret != 0 && a.retId != ret
                    || from != null && a.begin < from
                    || to != null && a.begin >= to) {
                continue;
            }
            list.add(a);
        }
        final int sortType = f.getInt("sort_type", 0);
        final int dir = f.getInt("sort", 0) == 1 ? 1 : -1;
        Collections.sort(list, new Comparator<Act>() {
            @Override
            public int compare(Act x, Act y) {
                int c = Long.compare(sortKey(x, sortType), sortKey(y, sortType));
                return dir * (c != 0 ? c : Integer.compare(x.id, y.id));
            }
        });
        JSONArray arr = new JSONArray();
        for (Act a : page(list, f)) {
            Store.ActType t = store.actTypes.get(a.typeId);
            arr.put(obj("act_id", a.id, "act_name", a.name, "act_type_desc", t.name, "act_type_color", t.color,
                    "createdName", store.nameOf(a.creator), "act_score", String.valueOf(a.score),
                    "act_begin_time", a.begin, "act_active", a.status, "recommend", a.recommend));
        }
        return ok("", content(arr));
    }

    private static long sortKey(Act a, int sortType) {
        switch (sortType) {
            case 2: return a.score;
            case 3: return a.signups.size();
            case 4: return a.created;
            case 5: return a.duration;
            default: return a.begin;
        }
    }

    private JSONObject actMessage(Form f) {
        User u = userOf(f);
        Act a = actOf(f);
        SignUp mine = a.signup(u.username);
        int unsigned = 0;
        for (SignUp s : a.signups) {
            if (s.signIn != 2) {
                unsigned++;
            }
        }
        JSONObject o = obj("unsign_vol_total", unsigned, "act_id", a.id, "act_tpl_id", a.tplId, "act_name", a.name,
                "act_desc", a.desc, "act_type_desc", store.actTypes.get(a.typeId).name, "act_duration", a.duration,
                "act_score", String.valueOf(a.score), "act_join_limit", a.joinLimit,
                "act_join_count", a.signups.size(), "act_publish_name", a.publishName,
                "act_publish_tel", a.publishTel, "act_location", a.location, "act_begin_time", a.begin,
                "act_end_time", a.end, "act_signup_begin", a.signupBegin, "act_signup_end", a.signupEnd,
                "act_map_coords", obj("latitude", a.lat, "longitude", a.lng), "act_active", a.status,
                "signed_up", mine != null ? 1 : 0, "focus_on", u.follows.contains(a.id) ? 1 : 0,
                "sign_in", mine != null ? mine.signIn : 0, "createdName", store.nameOf(a.creator));
        return ok("", content(o));
    }

    /** signed_up 1 报名（只在报名阶段，满员拒绝），0 取消报名 */
    private JSONObject signedUp(Form f) {
        User u = userOf(f);
        Act a = actOf(f);
        boolean join = f.getInt("signed_up", 1) == 1;
        SignUp s = a.signup(u.username);
        if (a.status != 3) {
            throw new Refuse("1", "活动当前" + statusName(a.status) + "，不能" + (join ? "报名" : "取消报名"));
        }
        if (join) {
            if (s != null) {
                throw new Refuse("1", "您已报名该活动");
            }
            if (a.joinLimit > 0 && a.signups.size() >= a.joinLimit) {
                throw new Refuse("1", "报名人数已满");
            }
            s = new SignUp();
            s.username = u.username;
            a.signups.add(s);
        } else {
            if (s == null) {
                throw new Refuse("1", "您尚未报名该活动");
            }
            a.signups.remove(s);
        }
        return ok(join ? "报名成功" : "已取消报名", obj("act_id", a.id, "signed_up", join ? 1 : 0));
    }

    /** 义工申请签到：sign_in 0 -> 1，之后由管理员扫码确认 */
    private JSONObject signedIn(Form f) {
        User u = userOf(f);
        Act a = actOf(f);
        SignUp s = a.signup(u.username);
        if (a.status != 4) {
            throw new Refuse("1", "活动当前" + statusName(a.status) + "，不能签到");
        }
        if (s == null) {
            throw new Refuse("1", "您未报名该活动");
        }
        if (s.signIn == 2) {
            throw new Refuse("1", "您已签到");
        }
        s.signIn = 1;
        return ok("请向管理员出示签到二维码");
    }

    /** 管理员扫义工的二维码：sign_in 1 -> 2 */
    private JSONObject scanSign(Form f) {
        User admin = userOf(f);
        Act a = actOf(f);
        if (admin.groupid != 3 && admin.groupid != 4) {
            throw new Refuse("1", "只有管理员可以扫码签到");
        }
        if (a.status != 4) {
            throw new Refuse("1", "活动当前" + statusName(a.status) + "，不能签到");
        }
        String who = f.get("sign_username");
        SignUp s = who == null ? null : a.signup(who);
        if (s == null) {
            throw new Refuse("1", "该义工未报名此活动");
        }
        if (s.signIn == 2) {
            throw new Refuse("1", "该义工已签到");
        }
        if (s.signIn == 0) {
            throw new Refuse("1", "该义工尚未申请签到");
        }
        s.signIn = 2;
        return ok("签到成功");
    }

    private JSONObject focusOnAct(Form f) {
        User u = userOf(f);
        Act a = actOf(f);
        if (f.getInt("focus", 1) == 1) {
            u.follows.add(a.id);
            return ok("已关注");
        }
        u.follows.remove(a.id);
        return ok("已取消关注");
    }

    private JSONObject myFocus(Form f) {
        User u = userOf(f);
        JSONArray arr = new JSONArray();
        for (int id : u.follows) {
            Act a = store.acts.get(id);
            if (a != null) {
                arr.put(obj("act_id", a.id, "act_name", a.name, "act_status", statusName(a.status)));
            }
        }
        return ok("", content(arr));
    }

    private JSONObject article(Form f) {
        Act a = actOf(f);
        return ok("", obj("url", url() + "article/" + a.id, "title", a.name, "share_text", a.desc));
    }

    /**
     * 活动状态（组 4）：1 -> 3（oper 3）或 6（oper 6），3 -> 4（4）或 7（7），4 -> 5（5，给已签到义工记分），
     * 7 -> 3（oper 8 解冻）。回复 data {act_id, act_status = 现在的状态}，解冻回 3。
     * is_tpl "1" 时是街道管理员（组 3）审核模板：oper 1 启用，0 停用。
     */
    private JSONObject updateStatus(Form f) {
        User u = userOf(f);
        int oper = f.getInt("oper_code", -1);
        if ("1".equals(f.get("is_tpl"))) {
            return reviewTpl(u, f.getInt("act_id", -1), oper);
        }
        if (u.groupid != 4) {
            throw new Refuse("1", "只有社区管理员可以修改活动状态");
        }
        Act a = actOf(f);
        int to = 0;
        if (a.status == 1 && (oper == 3 || oper == 6) || a.status == 3 && (oper == 4 || oper == 7)
                || a.status == 4 && oper == 5) {
            to = oper;
        } else if (a.status == 7 && oper == 8) {
            to = 3;
        }
        if (to == 0) {
            throw new Refuse("1", "活动当前" + statusName(a.status) + "，不能执行此操作");
        }
        a.status = to;
        if (to == 5) {
            long now = Store.now();
            for (SignUp s : a.signups) {
                if (s.signIn == 2) {
                    store.addPoint(store.user(s.username), a.score, "参加活动：" + a.name, store.cmtName(a.cmtId), now);
                }
            }
        }
        return ok("操作成功", obj("act_id", a.id, "act_status", to));
    }

    private JSONObject reviewTpl(User u, int tplId, int oper) {
        if (u.groupid != 3) {
            throw new Refuse("1", "只有街道管理员可以审核模板");
        }
        Tpl t = store.tpls.get(tplId);
        if (t == null) {
            throw new Refuse("1", "模板不存在");
        }
        if (t.status != 2) {
            throw new Refuse("1", "该模板已审核");
        }
        if (oper != 0 && oper != 1) {
            throw new Refuse("1", "不能执行此操作");
        }
        t.status = oper;
        t.approver = u.username;
        t.approveTime = Store.now();
        return ok(oper == 1 ? "模板已启用" : "模板已停用");
    }

    private JSONObject listSignedUp(Form f) {
        Act a = actOf(f);
        JSONArray arr = new JSONArray();
        for (SignUp s : a.signups) {
            User v = store.user(s.username);
            arr.put(obj("username", s.username, "name", store.nameOf(s.username), "photo", fileUrl(v.photo),
                    "sign_in", s.signIn));
        }
        return ok("", content(arr));
    }

    /** 可评价的义工：签到过的（data 是数组） */
    private JSONObject signedList(Form f) {
        Act a = actOf(f);
        JSONArray arr = new JSONArray();
        for (SignUp s : a.signups) {
            if (s.signIn == 2) {
                User v = store.user(s.username);
                arr.put(obj("username", s.username, "name", store.nameOf(s.username), "photo", fileUrl(v.photo),
                        "star", s.star));
            }
        }
        return ok("", arr);
    }

    /** username 是被评价的义工 */
    private JSONObject appraise(Form f) {
        Act a = actOf(f);
        SignUp s = a.signup(String.valueOf(f.get("username")));
        int star = f.getInt("score", 0);
        if (a.status != 5) {
            throw new Refuse("1", "活动结束后才能评价");
        }
        if (s == null || s.signIn != 2) {
            throw new Refuse("1", "该义工未参加此活动");
        }
        if (s.star != 0) {
            throw new Refuse("1", "已评价过该义工");
        }
        if (star < 1 || star > 3) {
            throw new Refuse("1", "请选择评价等级");
        }
        s.star = star;
        s.comment = f.get("appraise_text");
        return ok("评价成功");
    }

    /** get_what 1 = 我创建的模板；0 = 辖区内待审核（tpl_status 2）的模板 */
    private JSONObject pageTpl(Form f) {
        User u = userOf(f);
        boolean mine = f.getInt("get_what", 0) == 1;
        List<Tpl> list = new ArrayList<Tpl>();
        for (Tpl t : store.tpls.values()) {
            if (mine ? u.username.equals(t.creator) : t.status == 2 && store.inArea(u, t.streetId, t.cmtId, t.retId)) {
                list.add(t);
            }
        }
        Collections.sort(list, new Comparator<Tpl>() {
            @Override
            public int compare(Tpl x, Tpl y) {
                return Long.compare(y.created, x.created);
            }
        });
        JSONArray arr = new JSONArray();
        for (Tpl t : page(list, f)) {
            Store.ActType type = store.actTypes.get(t.typeId);
            arr.put(obj("tpl_id", t.id, "tpl_name", t.name, "tpl_type_name", type.name, "tpl_type_color", type.color,
                    "tpl_category", t.category, "tpl_frequency_type", t.frequencyType, "tpl_frequency", t.frequency,
                    "tpl_duration", t.duration, "tpl_score", t.score, "tpl_join_limit", t.joinLimit,
                    "tpl_location", t.location, "tpl_created", t.created, "tpl_updated", t.updated,
                    "tpl_status", t.status));
        }
        return ok("", content(arr));
    }

    /** 模板详情：data.content_arr 为一个对象 */
    private JSONObject tplMessage(Form f) {
        Tpl t = store.tpls.get(f.getInt("tpl_id", -1));
        if (t == null) {
            throw new Refuse("1", "模板不存在");
        }
        Store.ActType type = store.actTypes.get(t.typeId);
        JSONObject o = obj("tpl_id", t.id, "tpl_name", t.name, "tpl_desc", t.desc, "tpl_type_name", type.name,
                "tpl_type_color", type.color, "tpl_category", t.category, "tpl_frequency_type", t.frequencyType,
                "tpl_frequency", t.frequency, "tpl_period_begin", t.periodBegin, "tpl_period_end", t.periodEnd,
                "tpl_begin_time", t.beginTime, "tpl_end_time", t.endTime, "tpl_duration", t.duration,
                "tpl_begin_hours", t.beginHours, "tpl_end_hours", t.endHours, "tpl_score", t.score,
                "tpl_join_limit", t.joinLimit, "tpl_publish_name", t.publishName, "tpl_publish_tel", t.publishTel,
                "tpl_location", t.location, "tpl_map_coords", obj("latitude", t.lat, "longitude", t.lng),
                "tpl_approver_name", t.approver == null ? null : store.nameOf(t.approver),
                "tpl_approve_time", t.approver == null ? null : t.approveTime,
                "tpl_street_name", store.streetName(t.streetId), "tpl_cmt_name", store.cmtName(t.cmtId),
                "tpl_ret_name", store.retName(t.retId), "tpl_creater_name", store.nameOf(t.creator),
                "tpl_created", t.created, "tpl_updated", t.updated, "tpl_status", t.status, "tpl_remark", t.remark);
        return ok("", content(o));
    }

    // ---------------------------------------------------------------- shop/

    /** is_admin_send 1 = 只看平台发布的；否则按 street_id、cmt_id（0 = 全部）筛选 */
    private JSONObject shopPage(Form f) {
        boolean adminSend = f.getInt("is_admin_send", 0) == 1;
        int street = f.getInt("street_id", 0);
        int cmt = f.getInt("cmt_id", 0);
        List<Ware> list = new ArrayList<Ware>();
        for (Ware w : store.wares.values()) {
            if (adminSend ? w.adminSend : (street == 0 || w.streetId == street) && (cmt == 0 || w.cmtId == cmt)) {
                list.add(0, w);
            }
        }
        JSONArray arr = new JSONArray();
        for (Ware w : page(list, f)) {
            arr.put(obj("id", w.id, "item_name", w.name, "item_img", fileUrl(w.img), "require_score", w.score,
                    "location", w.location));
        }
        return ok("", content(arr));
    }

    /** 商品详情，score 是请求者的积分余额；active 1 = 可兑换（上架且有库存） */
    private JSONObject getShopInfo(Form f) {
        User u = userOf(f);
        Ware w = wareOf(f.getInt("ware_id", -1));
        return ok("", obj("ware_id", w.id, "ware_name", w.name, "ware_img", fileUrl(w.img), "require_score", w.score,
                "active", w.active == 1 && w.count > 0 ? 1 : 0, "ware_address", w.location, "ware_count", w.count,
                "ware_units", w.units, "score", u.score));
    }

    /** shop_id 是商品 id；扣积分、减库存、记一条兑换记录 */
    private JSONObject exchange(Form f) {
        User u = userOf(f);
        Ware w = wareOf(f.getInt("shop_id", -1));
        if (w.active != 1) {
            throw new Refuse("1", "该商品已下架");
        }
        if (w.count <= 0) {
            throw new Refuse("1", "商品库存不足");
        }
        if (u.score < w.score) {
            throw new Refuse("1", "积分不足");
        }
        w.count--;
        Exchange e = new Exchange();
        e.id = store.nextExchangeId++;
        e.username = u.username;
        e.wareId = w.id;
        e.time = Store.now();
        e.type = 1;
        store.exchanges.put(e.id, e);
        store.addPoint(u, -w.score, "兑换商品：" + w.name, store.unitsOf(w), e.time);
        return ok("兑换成功");
    }

    /** shop_id 是兑换记录的 id；只删未领取的，退积分和库存 */
    private JSONObject exchangeDel(Form f) {
        Exchange e = store.exchanges.get(f.getInt("shop_id", -1));
        User u = store.user(f.get("user_exchange"));
        if (e == null || u == null || !e.username.equals(u.username)) {
            throw new Refuse("1", "兑换记录不存在");
        }
        if (e.hasFetch == 1) {
            throw new Refuse("1", "商品已领取，不能删除");
        }
        Ware w = store.wares.get(e.wareId);
        store.exchanges.remove(e.id);
        w.count++;
        store.addPoint(u, w.score, "取消兑换：" + w.name, store.unitsOf(w), Store.now());
        return ok("已删除，积分已退回");
    }

    /** 管理员扫兑换二维码：该兑换记录标为已领取 */
    private JSONObject exchangeFetch(Form f) {
        User admin = userOf(f);
        if (admin.groupid != 3 && admin.groupid != 4) {
            throw new Refuse("1", "只有管理员可以确认领取");
        }
        Exchange e = store.exchanges.get(f.getInt("shop_id", -1));
        if (e == null || !e.username.equals(f.get("user_exchange"))) {
            throw new Refuse("1", "兑换记录不存在");
        }
        if (e.hasFetch == 1) {
            throw new Refuse("1", "该商品已领取");
        }
        e.hasFetch = 1;
        return ok("领取成功");
    }

    private JSONObject listExchangeDetails(Form f) {
        User u = userOf(f);
        List<Exchange> list = new ArrayList<Exchange>();
        for (Exchange e : store.exchanges.values()) {
            if (e.username.equals(u.username)) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Exchange>() {
            @Override
            public int compare(Exchange x, Exchange y) {
                return x.time != y.time ? Long.compare(y.time, x.time) : Integer.compare(y.id, x.id);
            }
        });
        JSONArray arr = new JSONArray();
        for (Exchange e : page(list, f)) {
            Ware w = store.wares.get(e.wareId);
            arr.put(obj("shop_id", e.id, "exchange_time", e.time, "item_name", w.name, "exchange_type", e.type,
                    "has_fetch", e.hasFetch, "item_img", fileUrl(w.img)));
        }
        return ok("", content(arr));
    }

    /** 社区管理员发布商品，商品属于他的社区 */
    private JSONObject addWare(Form f) {
        User u = userOf(f);
        if (u.groupid != 4) {
            throw new Refuse("1", "只有社区管理员可以添加商品");
        }
        String name = f.get("shop_name");
        int points = f.getInt("points", 0);
        int count = f.getInt("shop_count", 0);
        if (name == null || name.length() == 0 || points <= 0 || count <= 0) {
            throw new Refuse("1", "商品名称、积分和数量不能为空");
        }
        Ware w = new Ware();
        w.id = store.nextWareId++;
        w.name = name;
        w.score = points;
        w.count = count;
        w.active = 1;
        w.cmtId = u.typeId;
        w.streetId = store.streetOfCmt(u.typeId);
        w.location = f.get("address");
        w.img = store.putFile("ware", f.file);
        store.wares.put(w.id, w);
        return ok("添加成功");
    }
}
