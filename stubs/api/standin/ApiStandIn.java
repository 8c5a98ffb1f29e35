/*
 * Stand-in for the app's API server, which can't be had here. It is not a part of the app; see
 * README.md. One small HTTP server on 127.0.0.1: the app reaches it through the standard proxy
 * setting (http.proxyHost / http.proxyPort), and it routes on /Api/<Resource>/<Action> whatever
 * the host. Answers are {"ret":0,"msg":"...","data":...}; ret 10002 when a call needs a login and
 * carries no valid ticket. The SMS gateway is not rebuilt: verification codes go to this log.
 * Everything the app posts is kept in memory; reference data comes from data.json beside this file.
 * Uploaded files are kept and served back under /files/. Payment is not rebuilt: a posted position
 * recruits at once, and balances change only by the rules below (daily-task points, their claim as
 * red packet at data.json's rate, withdrawals). Who has recommended a resume to a position may
 * score it, once; a Get of one record answers the record its id names, else the caller's own or none
 * (no data object); a search keyword matches a record as it is answered.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ApiStandIn {

    public static final int NOT_LOGGED_IN = 10002;
    private static final List<String> OPEN = Arrays.asList("Register", "Login", "ServerInfo", "AppVersion", "ResumeRecommendQA");
    private static final List<String> META = Arrays.asList("ticket", "imei", "sign", "timestamp",
            "pageindex", "pagesize", "verificationcode", "machineid", "keyword", "bountyorder");
    /** Each resource's records also carry their id under the names its screens read. */
    private static final Map<String, List<String>> ALIASES = new HashMap<>();

    static {
        ALIASES.put("Job", Arrays.asList("JobsId"));
        ALIASES.put("JobComment", Arrays.asList("JobsComId"));
        ALIASES.put("ArticleComment", Arrays.asList("ArtComId"));
        ALIASES.put("Corp", Arrays.asList("CorpGuid"));
        ALIASES.put("ResumeRecommend", Arrays.asList("ResumeRecId"));
        ALIASES.put("HrResume", Arrays.asList("TalentGuid", "DeleRecId"));
        ALIASES.put("PersonalResume", Arrays.asList("TalentGuid"));
        ALIASES.put("Article", Arrays.asList("ArticleId"));
        ALIASES.put("ResumeDelegat", Arrays.asList("DeleRecId"));
    }

    /** Lists that show the caller's own records only. */
    private static final List<String> MINE = Arrays.asList("HrResume", "UserAccount", "UserWithdrawals", "ResumeDelegat");

    private static boolean meta(String key) {
        return META.contains(key.toLowerCase());
    }

    /** A parameter by name, whatever its case. */
    private static String param(Map<String, String> p, String name, String otherwise) {
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return otherwise;
    }

    private final HttpServer server;
    private final JSONObject reference;
    private final Random random = new Random();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> tickets = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> store = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The names of reference data (keywords and cities) by id. */
    private final Map<String, String> names = new HashMap<>();
    private int nextId = 1;

    public ApiStandIn(int port) throws IOException {
        try (InputStream in = ApiStandIn.class.getResourceAsStream("data.json")) {
            reference = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        try {
            JSONArray keywords = reference.getJSONArray("keywords");
            for (int i = 0; i < keywords.length(); i++) {
                names.put(keywords.getJSONObject(i).getString("Id"), keywords.getJSONObject(i).getString("Name"));
            }
            JSONArray cities = reference.getJSONObject("citys").getJSONArray("List");
            for (int i = 0; i < cities.length(); i++) {
                names.put(cities.getJSONObject(i).getString("Id"), cities.getJSONObject(i).getString("Name"));
            }
            JSONObject seed = reference.getJSONObject("seed");
            for (String resource : toList(seed.keys())) {
                JSONArray records = seed.getJSONArray(resource);
                for (int i = 0; i < records.length(); i++) {
                    Map<String, String> p = new LinkedHashMap<>();
                    JSONObject r = records.getJSONObject(i);
                    for (String k : toList(r.keys())) {
                        p.put(k, r.getString(k));
                    }
                    add(resource, "", p);
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiStandIn s = new ApiStandIn(port);
        s.start();
        System.out.println("API stand-in on 127.0.0.1:" + s.port());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The last code sent to a number (what the SMS would have carried). */
    public String lastCode(String phone) {
        return codes.get(phone);
    }

    private static void log(String s) {
        System.out.println("[api stand-in] " + s);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                send(ex, 200, "application/octet-stream", files.get(path.substring(7)));
                return;
            }
            String[] parts = path.split("/");
            if (parts.length < 4 || !"Api".equals(parts[1])) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> uploads = new LinkedHashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params, uploads);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            for (Map.Entry<String, String> e : uploads.entrySet()) {
                params.put(e.getKey(), "http://" + host + "/files/" + e.getValue());
            }
            JSONObject answer;
            synchronized (this) {
                answer = route(parts[2], parts[3], ex.getRequestMethod(), params);
            }
            log(ex.getRequestMethod() + " " + path + " " + params.keySet() + " -> ret " + answer.optInt("ret"));
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject route(String resource, String action, String method, Map<String, String> p)
            throws JSONException {
        String login = tickets.get(p.getOrDefault("ticket", ""));
        if (!OPEN.contains(resource) && login == null) {
            return answer(NOT_LOGGED_IN, "请先登录", null);
        }
        switch (resource + "/" + action) {
            case "Register/VaildateCode":
                return sendCode(p.get("phone"));
            case "Register/Post":
                return register(p);
            case "Register/ResetPassword":
                return resetPassword(p);
            case "Login/Post":
                return login(p);
            case "ServerInfo/Citys":
                return answer(0, "", reference.getJSONObject("citys"));
            case "ServerInfo/SystemKeyWord":
                return keywords(p.getOrDefault("type", ""), p.getOrDefault("parent", "0"));
            case "ServerInfo/SystemKeyWordType":
                return answer(0, "", reference.getJSONArray("keywordTypes"));
            case "AppVersion/Android":
                return answer(0, "", new JSONObject().put("Version", "1.0"));
            case "ResumeRecommendQA/Get":
                return answer(0, "", new JSONObject().put("Content",
                        reference.getJSONObject("qa").optString(p.getOrDefault("ArticleId", ""))));
            case "DailyTasks/Get":
                return dailyTasks(login);
            case "UserAccount/Post":
                return claim(login);
            case "ResumeRecommendScore/Post":
                return score(p);
            case "JobReleased/Post":
            case "JobReleased/Delete":
                JSONObject job = target("Job", login, p, false);
                if (job == null || !login.equals(job.optString("Owner"))) {
                    return answer(8, "记录不存在", null);
                }
                if ("Delete".equals(action)) {
                    job.put("JobsStatus", "2");
                    return answer(0, "已结束招聘", null);
                }
                job.put("BountyNumber", job.optInt("BountyNumber") + Integer.parseInt(param(p, "money", "0")));
                return answer(0, "追加成功", null);
            case "Article/Get":
                // each opening of an article counts as a click
                JSONObject article = param(p, "pageIndex", null) == null ? target("Article", login, p, false) : null;
                if (article != null) {
                    article.put("ClickCounter", article.optInt("ClickCounter") + 1);
                }
                break;
            case "PersonalComment/Get":
                if (param(p, "talentguid", "").isEmpty()) {
                    JSONObject own = target("PersonalResume", login, new HashMap<>(), true);
                    p.put("talentguid", own == null ? "-" : own.optString("TalentGuid"));
                }
                break;
            case "ResumeRecommend/Get":
                if ("-1".equals(param(p, "RecommendState", ""))) {
                    p.remove("RecommendState");
                }
                if (param(p, "pageIndex", null) == null) {
                    // the publisher opening a recommended resume has seen it
                    JSONObject rec = target("ResumeRecommend", login, p, false);
                    JSONObject recJob = rec == null ? null : byId("Job", rec.optString("JobsId"));
                    if (recJob != null && login.equals(recJob.optString("Owner")) && "0".equals(rec.optString("RecommendState"))) {
                        rec.put("RecommendState", "1").put("ViewTime", now());
                    }
                } else if ("0".equals(param(p, "jobsid", "0"))) {
                    p.put("Owner", login);
                }
                break;
            case "HrResume/Get":
                // the resumes entrusted to the caller stand in the caller's store, before its own talents
                List<JSONObject> entrusted = entrustedTo(login);
                if (param(p, "pageIndex", null) == null) {
                    for (JSONObject r : entrusted) {
                        if (r.optString("DeleRecId").equals(param(p, "deleRecId", ""))) {
                            return answer(0, "", r);
                        }
                    }
                    break;
                }
                JSONObject own = find(resource, login, p, method);
                if ("1".equals(param(p, "pageIndex", ""))) {
                    JSONArray page = new JSONArray();
                    for (JSONObject r : entrusted) {
                        if (matches(r, p)) {
                            page.put(r);
                        }
                    }
                    for (int i = 0; i < own.getJSONArray("data").length(); i++) {
                        page.put(own.getJSONArray("data").get(i));
                    }
                    own.put("data", page);
                }
                return own;
            case "PersonalResume/Post":
                // one resume a user: posting again edits it
                return update("PersonalResume", login, p);
            case "ResumeDelegat/Post":
                if (count("ResumeDelegat", "Owner", login) >= reference.getInt("delegateLimit")) {
                    return answer(10, "委托数已达上限", null);
                }
                break;
            case "UserInfo/Get":
                return userInfo(login, p);
            case "UserInfo/Post":
                return updateUser(login, p);
            case "UserRemind/Get":
                return answer(0, "", decorate(new JSONObject(users.get(login).toString()), login, login));
            case "UserAccount/Get":
                return param(p, "pageIndex", null) != null ? find("UserAccount", login, p, method)
                        : answer(0, "", decorate(new JSONObject(users.get(login).toString()), login, login));
            case "UserWithdrawals/Post":
                return withdraw(login, p);
            case "HRAuthentication/Post":
                // review is not rebuilt: a verification is accepted as it is posted
                for (Map.Entry<String, String> e : p.entrySet()) {
                    if (!meta(e.getKey()) && !"Photo".equals(e.getKey())) {
                        users.get(login).put(e.getKey(), e.getValue());
                    }
                }
                display(users.get(login));
                users.get(login).put("Status", "5");
                return add("HRAuthentication", login, p);
            case "ArticleCommentPraise/Post":
                return praise("ArticleComment", param(p, "artcomid", ""), param(p, "support", ""));
            case "JobCommentPraise/Post":
                return praise("JobComment", param(p, "jobscomid", ""), param(p, "agreeorno", ""));
            case "CorpInvoiceApply/Get":
                if (param(p, "pageIndex", null) == null) {
                    // nothing is ever paid here (the Alipay stand-in answers unpaid): nothing to invoice
                    JSONObject last = find("CorpInvoiceApply", login, new HashMap<>(), method).optJSONObject("data");
                    return answer(0, "", (last == null ? new JSONObject() : last).put("InvoiceValue", 0));
                }
                break;
            case "PersonalResumeSwitch/Put":
            case "PersonalResumeSwitch/Delete":
                // into the pool (1) or out of it (0)
                JSONObject resume = target("PersonalResume", login, new HashMap<>(), true);
                if (resume == null) {
                    return answer(8, "请先填写简历", null);
                }
                resume.put("ResumeStatus", "Put".equals(action) ? "1" : "0");
                return answer(0, "Put".equals(action) ? "简历已激活" : "简历已暂停", null);
            case "CorpAdmin/Post":
                JSONObject admin = users.get(param(p, "toAccount", ""));
                if (admin == null) {
                    return answer(3, "该手机号未注册", null);
                }
                p.remove("toAccount");
                p.put("RealName", admin.optString("RealName"));
                p.put("PositionName", admin.optString("PostName"));
                p.put("TalentGUID", admin.optString("UserGuid"));
                p.put("ApplyTime", today());
                return add("CorpAdmin", login, p);
            case "CorpAdmin/Delete":
                for (JSONObject a : list("CorpAdmin")) {
                    if (a.optString("TalentGUID").equals(param(p, "totalentGuid", ""))) {
                        list("CorpAdmin").remove(a);
                        return answer(0, "删除成功", null);
                    }
                }
                return answer(8, "记录不存在", null);
            case "Job/GetMyReleased":
                p.put("Owner", login);
                return find("Job", login, p, method);
            case "PayInfo/Post":
                return pay(login, p);
            default:
                break;
        }
        if (action.startsWith("Post")) {
            return add(resource, login, p);
        }
        if (action.startsWith("Put")) {
            return update(resource, login, p);
        }
        if (action.startsWith("Delete")) {
            return delete(resource, login, p);
        }
        return find(resource, login, p, method);
    }

    private static JSONObject answer(int ret, String msg, Object data) throws JSONException {
        JSONObject o = new JSONObject().put("ret", ret).put("msg", msg);
        o.put("data", data == null ? "" : data);
        return o;
    }

    private JSONObject sendCode(String phone) throws JSONException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return answer(1, "请输入有效的手机号码", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        log("SMS to " + phone + ": 验证码 " + code);
        return answer(0, "验证码已发送", null);
    }

    private boolean codeOk(Map<String, String> p, String phone) {
        String code = codes.get(phone);
        return code != null && code.equals(p.get("VerificationCode"));
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String phone = p.get("LoginName");
        if (!codeOk(p, phone)) {
            return answer(1, "验证码错误", null);
        }
        if (users.containsKey(phone)) {
            return answer(2, "该手机号已注册", null);
        }
        codes.remove(phone);
        JSONObject u = new JSONObject().put("LoginName", phone).put("LoginPassword", p.get("LoginPassword"))
                .put("UserGuid", UUID.randomUUID().toString()).put("Status", "0").put("RealName", "")
                .put("CashBalance", 0).put("BonusBalance", 0).put("Integral", 0).put("CorpAccountBalance", 0);
        users.put(phone, u);
        return answer(0, "注册成功", null);
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        String phone = p.get("LoginName");
        if (!users.containsKey(phone)) {
            return answer(3, "该手机号未注册", null);
        }
        if (!codeOk(p, phone)) {
            return answer(1, "验证码错误", null);
        }
        codes.remove(phone);
        users.get(phone).put("LoginPassword", p.get("LoginPassword"));
        return answer(0, "密码已重置", null);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        JSONObject u = users.get(p.getOrDefault("LoginName", ""));
        if (u == null || !u.getString("LoginPassword").equals(p.get("LoginPassword"))) {
            return answer(4, "手机号或密码错误", null);
        }
        String ticket = UUID.randomUUID().toString();
        tickets.put(ticket, u.getString("LoginName"));
        return answer(0, "登录成功", new JSONObject().put("Ticke", ticket).put("Status", u.getString("Status")));
    }

    private static double hours(String from, String to) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return (f.parse(to).getTime() - f.parse(from).getTime()) / 3600000.0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static double mean(List<Double> values) {
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        return values.isEmpty() ? 0 : Math.round(sum / values.size() * 10) / 10.0;
    }

    /**
     * A recommender's record, or null without recommendations: hours from a position's publishing
     * to the recommendation, the share of recommendations scored (%), and their mean score.
     */
    private double[] recommenderStats(String login) {
        List<Double> speed = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        int total = 0;
        for (JSONObject r : list("ResumeRecommend")) {
            JSONObject job = byId("Job", r.optString("JobsId"));
            if (login.equals(r.optString("Owner")) && job != null) {
                total++;
                speed.add(hours(job.optString("CreateTime"), r.optString("CreateTime")));
                if (r.optInt("RecommendState") >= 2) {
                    scores.add(r.optDouble("RecommendScore"));
                }
            }
        }
        return total == 0 ? null : new double[] {mean(speed), Math.round(scores.size() * 1000.0 / total) / 10.0, mean(scores)};
    }

    /** A company's record: hours from a recommendation to its first view, the share of recommendations paid (%), the mean mark of its positions. */
    private double[] companyStats(String owner) {
        List<Double> speed = new ArrayList<>();
        List<Double> marks = new ArrayList<>();
        int received = 0;
        int paid = 0;
        for (JSONObject j : list("Job")) {
            if (!owner.equals(j.optString("Owner"))) {
                continue;
            }
            for (JSONObject r : list("ResumeRecommend")) {
                if (r.optString("JobsId").equals(j.optString("Id"))) {
                    received++;
                    paid += r.optInt("RecommendState") == 3 ? 1 : 0;
                    if (r.has("ViewTime")) {
                        speed.add(hours(r.optString("CreateTime"), r.optString("ViewTime")));
                    }
                }
            }
            for (JSONObject score : list("JobScore")) {
                if (score.optString("JobsId").equals(j.optString("Id"))) {
                    marks.add(score.optDouble("ExplainDescribe"));
                    marks.add(score.optDouble("ResumeEvaluate"));
                }
            }
        }
        return new double[] {mean(speed), received == 0 ? 0 : Math.round(paid * 1000.0 / received) / 10.0, mean(marks)};
    }

    /** The candidates' resumes entrusted to this user, as the store lists them. */
    private List<JSONObject> entrustedTo(String login) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : list("ResumeDelegat")) {
            JSONObject resume = target("PersonalResume", d.optString("Owner"), new HashMap<>(), true);
            if (resume != null && users.get(login).optString("UserGuid").equals(param(toMap(d), "talentGuid", ""))) {
                out.add(new JSONObject(resume.toString()).put("IsDelegate", "true").put("DeleRecId", d.optString("Id"))
                        .put("DeleRecTime", d.optString("CreateTime")).put("Owner", login));
            }
        }
        return out;
    }

    /** What the screens read of a user, besides what was posted; DeleRecId is the viewer's entrust to that user, or "0". */
    private JSONObject decorate(JSONObject u, String login, String viewer) throws JSONException {
        u.remove("LoginPassword");
        u.put("HasManageCorp", ownsCorp(login) ? 1 : -1);
        u.put("HasOwnResume", target("PersonalResume", login, new HashMap<>(), true) != null);
        u.put("DelegateTotal", count("ResumeDelegat", "Owner", login)).put("Delegatelimit", reference.getInt("delegateLimit"));
        JSONArray tasks = reference.getJSONObject("dailyTasks").getJSONArray("Tasks");
        int done = 0;
        int open = 0;
        for (int i = 0; i < tasks.length(); i++) {
            done += today().equals(u.optString("Task" + i)) ? 1 : 0;
            open += taskOpen(u, tasks.getJSONObject(i)) ? 1 : 0;
        }
        u.put("DailyTaskRemind", open - done);
        u.put("ResumeTotal", count("HrResume", "Owner", login)).put("RecommendedTotal", count("ResumeRecommend", "Owner", login))
                .put("DailyTasksTotal", done);
        double[] mine = recommenderStats(login);
        if (mine != null) {
            double[] avg = new double[3];
            int n = 0;
            for (String other : users.keySet()) {
                double[] o = recommenderStats(other);
                for (int i = 0; o != null && i < 3; i++) {
                    avg[i] += o[i];
                }
                n += o == null ? 0 : 1;
            }
            u.put("RecScoreDetail", new JSONObject().put("JobResponseSpeed", mine[0] + "小时").put("SuccessRate", mine[1] + "%")
                    .put("Score", mine[2]).put("JobResponseSpeedSysAvgCompare", avg[0] / n - mine[0])
                    .put("SuccessRateSysAvgCompare", mine[1] - avg[1] / n).put("ScoreSysAvgCompare", mine[2] - avg[2] / n));
        }
        u.put("DeleRecId", "0");
        for (JSONObject d : list("ResumeDelegat")) {
            if (viewer.equals(d.optString("Owner")) && u.optString("UserGuid").equals(param(toMap(d), "talentGuid", ""))) {
                u.put("DeleRecId", d.optString("Id"));
            }
        }
        int unseen = 0;
        for (JSONObject r : list("ResumeRecommend")) {
            JSONObject job = byId("Job", r.optString("JobsId"));
            unseen += job != null && login.equals(job.optString("Owner")) && "0".equals(r.optString("RecommendState")) ? 1 : 0;
        }
        u.put("RecruitRemind", unseen).put("TalentGuId", u.optString("UserGuid"))
                .put("WorkPositionName", u.optString("PostName"));
        return u;
    }

    private JSONObject userInfo(String login, Map<String, String> p) throws JSONException {
        if (param(p, "pageIndex", null) != null) {
            // the HR tab's gender filter: 1 men, 0 women, 10 all
            String gender = param(p, "gender", "10");
            p.put("gender", "1".equals(gender) ? "true" : "0".equals(gender) ? "false" : "");
            p.put("NowLivingPlace", param(p, "place", ""));
            p.put("WorkedIndustry", param(p, "industry", ""));
            JSONArray all = new JSONArray();
            // the HR tab: verified HRs
            for (JSONObject u : users.values()) {
                if ("5".equals(u.optString("Status")) && matches(u, p)) {
                    all.put(decorate(new JSONObject(u.toString()), u.getString("LoginName"), login));
                }
            }
            return answer(0, "", page(all, p));
        }
        String guid = p.getOrDefault("talentguid", p.getOrDefault("talentGuid", ""));
        for (JSONObject u : users.values()) {
            if (guid.isEmpty() ? login.equals(u.getString("LoginName")) : guid.equals(u.getString("UserGuid"))) {
                return answer(0, "", decorate(new JSONObject(u.toString()), u.getString("LoginName"), login));
            }
        }
        return answer(5, "用户不存在", null);
    }

    private JSONObject updateUser(String login, Map<String, String> p) throws JSONException {
        JSONObject u = users.get(login);
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!meta(e.getKey())) {
                u.put(e.getKey(), e.getValue());
            }
        }
        if (p.containsKey("Photo")) {
            u.put("HeadPortrait", p.get("Photo"));
        }
        display(u);
        if ("0".equals(u.optString("Status"))) {
            u.put("Status", "1");
        }
        return answer(0, "保存成功", null);
    }

    private JSONObject withdraw(String login, Map<String, String> p) throws JSONException {
        JSONObject u = users.get(login);
        if (!codeOk(p, login)) {
            return answer(1, "验证码错误", null);
        }
        double cash;
        try {
            cash = Double.parseDouble(p.getOrDefault("Cash", ""));
        } catch (NumberFormatException e) {
            return answer(6, "请输入有效的金额", null);
        }
        if (cash <= 0 || cash > u.optDouble("CashBalance", 0)) {
            return answer(7, "可提现金额不足", null);
        }
        change(u, "1", "CashBalance", -cash, "提现");
        return add("UserWithdrawals", login, p);
    }

    private JSONObject pay(String login, Map<String, String> p) throws JSONException {
        String order = "partner=\"standin\"&out_trade_no=\"" + UUID.randomUUID() + "\"&subject=\"企业账户充值\""
                + "&total_fee=\"" + p.getOrDefault("total_fee", "") + "\"&corpguid=\"" + p.getOrDefault("corpguid", "") + "\"";
        add("PayInfo", login, p);
        return answer(0, "", new JSONObject().put("orderinfo", order));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The time records carry, to the minute. */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** A change of a balance, as the account lists read it: type 1 cash, 2 red packet, 3 points. */
    private void change(JSONObject u, String type, String key, double amount, String remark) throws JSONException {
        double balance = u.optDouble(key, 0) + amount;
        u.put(key, balance == Math.rint(balance) ? (Object) (long) balance : balance);
        JSONObject r = new JSONObject().put("type", type).put("ChengeNumber", (long) amount == amount ? (Object) (long) amount : amount).put("ChangeRemark", remark)
                .put("ChangeTime", now())
                .put("Owner", u.getString("LoginName")).put("Id", String.valueOf(nextId++));
        list("UserAccount").add(r);
    }

    /** The first post of a task's resource on a day completes the task and earns its points. */
    private void taskDone(JSONObject u, String resource) throws JSONException {
        JSONArray tasks = reference.getJSONObject("dailyTasks").getJSONArray("Tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            String key = "Task" + i;
            if (t.getString("Resource").equals(resource) && !today().equals(u.optString(key)) && taskOpen(u, t)) {
                u.put(key, today());
                change(u, "3", "Integral", t.getInt("Points"), "每日任务：" + t.getString("Description"));
            }
        }
    }

    private boolean ownsCorp(String login) {
        for (JSONObject c : list("Corp")) {
            if (login.equals(c.optString("Owner"))) {
                return true;
            }
        }
        return false;
    }

    private boolean taskOpen(JSONObject u, JSONObject task) {
        return !task.optBoolean("NeedsCorp") || ownsCorp(u.optString("LoginName"));
    }

    /** AvailableIntegration: the points still to earn today, minus them once done, 0 where the task is not open. */
    private JSONObject dailyTasks(String login) throws JSONException {
        JSONObject u = users.get(login);
        JSONObject out = new JSONObject(reference.getJSONObject("dailyTasks").toString());
        JSONArray tasks = out.getJSONArray("Tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject t = tasks.getJSONObject(i);
            int points = t.getInt("Points");
            t.put("AvailableIntegration", today().equals(u.optString("Task" + i)) ? -points : taskOpen(u, t) ? points : 0);
        }
        return answer(0, "", out);
    }

    /** The points claim: whole multiples of data.json's PointsPerYuan become red packet, the rest stays. */
    private JSONObject claim(String login) throws JSONException {
        JSONObject u = users.get(login);
        int rate = reference.getJSONObject("dailyTasks").getInt("PointsPerYuan");
        int yuan = u.optInt("Integral") / rate;
        if (yuan == 0) {
            return answer(11, "积分不足" + rate + "分，无法兑换", null);
        }
        change(u, "3", "Integral", -yuan * rate, "兑换红包");
        change(u, "2", "BonusBalance", yuan, "积分兑换");
        return answer(0, "兑换成功，获得红包" + yuan + "元", null);
    }

    /** The publisher scores a recommended resume: its score is the mean of the three marks. */
    private JSONObject score(Map<String, String> p) throws JSONException {
        JSONObject rec = byId("ResumeRecommend", param(p, "ResumeRecId", ""));
        if (rec == null) {
            return answer(8, "记录不存在", null);
        }
        double sum = 0;
        for (String mark : Arrays.asList("Matching", "Effective", "PictureClarity")) {
            try {
                sum += Integer.parseInt(param(p, mark, ""));
            } catch (NumberFormatException e) {
                return answer(12, "请为每一项评分", null);
            }
        }
        double mean = Math.round(sum / 3 * 10) / 10.0;
        rec.put("RecommendState", "2").put("RecommendScore", mean).put("RecResumeScore", mean);
        return answer(0, "评分成功", null);
    }

    private JSONObject keywords(String type, String parent) throws JSONException {
        JSONArray all = reference.getJSONArray("keywords");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject k = all.getJSONObject(i);
            if (k.getString("Type").equals(type) && k.getString("Parent").equals(parent)) {
                out.put(k);
            }
        }
        return answer(0, "", out);
    }

    private List<JSONObject> list(String resource) {
        return store.computeIfAbsent(resource, k -> new ArrayList<>());
    }

    private JSONObject add(String resource, String login, Map<String, String> p) throws JSONException {
        JSONObject r = new JSONObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!meta(e.getKey())) {
                r.put(e.getKey(), e.getValue());
            }
        }
        String id = String.valueOf(nextId++);
        r.put("Id", id).put("Guid", id).put("Owner", login)
                .put("CreateTime", now());
        r.put("PublishTime", r.getString("CreateTime"));
        for (String alias : ALIASES.getOrDefault(resource, new ArrayList<>())) {
            r.put(alias, id);
        }
        display(r);
        JSONObject u = users.get(login);
        if (u != null) {
            r.put("OwnerName", u.optString("RealName"));
        }
        if ("HrResume".equals(resource)) {
            r.put("IsDelegate", "false");
        } else if ("ResumeRecommend".equals(resource)) {
            r.put("RecommendState", "0");
        } else if ("Job".equals(resource)) {
            r.put("JobsStatus", "1");
            // a picture explanation is uploaded as Photo and read as JobsExplain
            if ("true".equals(r.optString("JobsExplainType"))) {
                r.put("JobsExplain", r.optString("Photo"));
            }
        } else if ("PersonalComment".equals(resource)) {
            r.put("CommentContent", r.optString("Content"));
        } else if (resource.endsWith("Comment")) {
            r.put("PraiseTotal", 0).put("NotSupportTotal", 0);
        }
        list(resource).add(r);
        if (u != null) {
            taskDone(u, resource);
        }
        return answer(0, "提交成功", r);
    }

    private JSONObject byId(String resource, String id) {
        for (JSONObject r : list(resource)) {
            if (r.optString("Id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    /** The record a request names by any id-like parameter; else, where own is set, the caller's own. */
    private JSONObject target(String resource, String login, Map<String, String> p, boolean own) {
        for (JSONObject r : list(resource)) {
            for (Map.Entry<String, String> e : p.entrySet()) {
                String k = e.getKey().toLowerCase();
                if ((k.endsWith("id") || k.endsWith("guid")) && !e.getValue().isEmpty()
                        && (e.getValue().equals(r.optString("Id")) || e.getValue().equals(r.optString(e.getKey())))) {
                    return r;
                }
            }
        }
        for (JSONObject r : list(resource)) {
            if (own && login.equals(r.optString("Owner"))) {
                return r;
            }
        }
        return null;
    }

    /** Names for the ids of reference data ("XDisplay"), and a list field "X[0]" also as "X". */
    private void display(JSONObject r) throws JSONException {
        for (String k : new ArrayList<>(toList(r.keys()))) {
            String v = r.optString(k);
            if (k.endsWith("[0]")) {
                // a posted list X[0], X[1], ...: one value stays a value, more make an array
                String base = k.substring(0, k.length() - 3);
                JSONArray values = new JSONArray();
                List<String> shown = new ArrayList<>();
                for (int i = 0; r.has(base + "[" + i + "]"); i++) {
                    values.put(r.getString(base + "[" + i + "]"));
                    if (names.containsKey(values.getString(i))) {
                        shown.add(names.get(values.getString(i)));
                    }
                }
                r.put(base, values).put(base + "Display", String.join("、", shown));
            } else if (names.containsKey(v) && !k.endsWith("Id") && !k.endsWith("Guid")) {
                r.put(k + "Display", names.get(v));
            }
        }
        if (r.has("Gender")) {
            r.put("GenderDisplay", "true".equals(r.optString("Gender")) ? "男" : "女");
        }
        if (names.containsKey(r.optString("NowLivingPlace"))) {
            r.put("PlaceDisplay", names.get(r.optString("NowLivingPlace")));
        }
    }

    private static List<String> toList(java.util.Iterator<String> it) {
        List<String> l = new ArrayList<>();
        it.forEachRemaining(l::add);
        return l;
    }

    /** A praise of a comment: support/agreeorno true counts for it, else against it. */
    private JSONObject praise(String resource, String id, String yes) throws JSONException {
        for (JSONObject c : list(resource)) {
            if (c.optString("Id").equals(id)) {
                String key = "true".equalsIgnoreCase(yes) || "1".equals(yes) ? "PraiseTotal" : "NotSupportTotal";
                c.put(key, c.optInt(key) + 1);
                return answer(0, "操作成功", c);
            }
        }
        return answer(8, "记录不存在", null);
    }

    private JSONObject update(String resource, String login, Map<String, String> p) throws JSONException {
        JSONObject r = target(resource, login, p, true);
        if (r == null) {
            return add(resource, login, p);
        }
        for (String k : p.keySet()) {
            if (k.endsWith("[0]")) {
                // a list posted again replaces the old one
                String base = k.substring(0, k.length() - 3);
                for (int i = 0; r.remove(base + "[" + i + "]") != null; i++) {
                }
            }
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!meta(e.getKey())) {
                r.put(e.getKey(), e.getValue());
            }
        }
        display(r);
        return answer(0, "修改成功", r);
    }

    private JSONObject delete(String resource, String login, Map<String, String> p) throws JSONException {
        JSONObject r = target(resource, login, p, false);
        if (r == null) {
            return answer(8, "记录不存在", null);
        }
        list(resource).remove(r);
        return answer(0, "删除成功", null);
    }

    /** A record matches when every non-empty parameter it also has equals its value. */
    private static boolean matches(JSONObject r, Map<String, String> p) {
        String keyword = param(p, "keyword", "");
        if (!keyword.isEmpty() && !r.toString().contains(keyword)) {
            return false;
        }
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (meta(e.getKey()) || e.getValue().isEmpty() || "0".equals(e.getValue()) && !"RecommendState".equals(e.getKey())) {
                continue;
            }
            for (java.util.Iterator<String> it = r.keys(); it.hasNext(); ) {
                String k = it.next();
                JSONArray values = r.optJSONArray(k);
                if (k.equalsIgnoreCase(e.getKey()) && (values == null ? !r.optString(k).equals(e.getValue())
                        : !values.toString().contains("\"" + e.getValue() + "\""))) {
                    return false;
                }
            }
        }
        return true;
    }

    private static JSONArray page(JSONArray all, Map<String, String> p) {
        int index = Math.max(1, Integer.parseInt(param(p, "pageIndex", "1")));
        int size = Integer.parseInt(param(p, "pageSize", "10"));
        JSONArray out = new JSONArray();
        for (int i = (index - 1) * size; i < Math.min(all.length(), index * size); i++) {
            out.put(all.opt(i));
        }
        return out;
    }

    private int count(String resource, String key, String value) {
        int n = 0;
        for (JSONObject r : list(resource)) {
            n += value.equals(param(toMap(r), key, null)) ? 1 : 0;
        }
        return n;
    }

    private static Map<String, String> toMap(JSONObject r) {
        Map<String, String> m = new HashMap<>();
        for (String k : toList(r.keys())) {
            m.put(k, r.optString(k));
        }
        return m;
    }

    /** Counters and names that come from other records. */
    private JSONObject counted(String resource, JSONObject r, String viewer) throws JSONException {
        r.put("DeleRecTime", r.optString("CreateTime"));
        if ("ResumeDelegat".equals(resource)) {
            for (JSONObject u : users.values()) {
                if (u.optString("UserGuid").equals(param(toMap(r), "talentGuid", ""))) {
                    r.put("RealName", u.optString("RealName")).put("WorkedIndustryDisplay", u.optString("WorkedIndustryDisplay"));
                }
            }
        } else if ("ResumeRecommend".equals(resource)) {
            JSONObject talent = byId("HrResume", param(toMap(r), "DeleRecId", ""));
            for (String k : Arrays.asList("Name", "GenderDisplay", "WorkRegionDisplay", "JobstypeDisplay", "Brief", "Photo", "TalentGuid")) {
                if (talent != null && talent.has(k)) {
                    r.put(k, talent.get(k));
                }
            }
            JSONObject job = byId("Job", r.optString("JobsId"));
            if (job != null) {
                JSONObject j = counted("Job", new JSONObject(job.toString()), viewer);
                r.put("JobsName", j.optString("JobsName")).put("BountyNumber", j.optString("BountyNumber"))
                        .put("CorpName", j.optString("CorpName"))
                        .put("JobsIsWaittingEvaluate", "2".equals(j.optString("JobsStatus")) && j.optInt("CanScore") == 1 ? 0 : -1);
            }
            r.put("RecResumeScore", r.optDouble("RecResumeScore", 0));
            r.put("RecommendTime", r.optString("CreateTime"));
        } else if ("UserWithdrawals".equals(resource)) {
            // the payout is not rebuilt: a withdrawal stays waiting (0)
            r.put("WithdrawTime", r.optString("CreateTime")).put("HandlingStatus", 0).put("FailureInfo", "");
        } else if ("Article".equals(resource)) {
            r.put("CommentCounter", count("ArticleComment", "articleid", r.getString("Id")));
        } else if ("Job".equals(resource)) {
            listed(r);
            // who has recommended a resume to the position may score it, once
            boolean recommended = false;
            int unseen = 0;
            for (JSONObject rec : list("ResumeRecommend")) {
                if (rec.optString("JobsId").equals(r.getString("Id"))) {
                    recommended |= viewer.equals(rec.optString("Owner"));
                    unseen += "0".equals(rec.optString("RecommendState")) ? 1 : 0;
                }
            }
            r.put("CanScore", recommended ? 1 : -1).put("JobsScore", new JSONObject());
            List<Double> marks = new ArrayList<>();
            for (JSONObject score : list("JobScore")) {
                if (score.optString("JobsId").equals(r.getString("Id"))) {
                    marks.add((score.optDouble("ExplainDescribe") + score.optDouble("ResumeEvaluate")) / 2);
                    if (viewer.equals(score.optString("Owner"))) {
                        r.put("CanScore", 0).put("JobsScore", score);
                    }
                }
            }
            r.put("JobsAvgScore", mean(marks));
            r.put("IsRemind", unseen);
            r.put("IsPublisher", String.valueOf(viewer.equals(r.optString("Owner"))));
            r.put("RecruitDaysRemaining", r.optInt("RewardDays") - (long) (hours(r.optString("CreateTime"), now()) / 24));
            JSONArray similar = new JSONArray();
            for (JSONObject other : list("Job")) {
                if (!other.getString("Id").equals(r.getString("Id")) && other.optString("JobsType").equals(r.optString("JobsType"))) {
                    similar.put(listed(new JSONObject(other.toString())));
                }
            }
            r.put("SimilarJobs", similar);
            // its comments are the first page that JobComment/Get answers: the newest 20, newest first
            Map<String, String> first = new HashMap<>();
            first.put("jobsid", r.getString("Id"));
            first.put("pageIndex", "1");
            first.put("pageSize", "20");
            r.put("Comments", find("JobComment", viewer, first, "Get").getJSONArray("data"));
            r.put("CommentCounter", count("JobComment", "jobsid", r.getString("Id")));
        } else if ("Corp".equals(resource)) {
            JSONArray jobs = new JSONArray();
            int received = 0;
            for (JSONObject j : list("Job")) {
                if (j.optString("Owner").equals(r.optString("Owner"))) {
                    jobs.put(counted("Job", new JSONObject(j.toString()), viewer));
                    received += count("ResumeRecommend", "JobsId", j.getString("Id"));
                }
            }
            JSONObject owner = users.get(r.optString("Owner"));
            r.put("Recruitment", jobs).put("RecruitmentCount", received)
                    .put("AdminCount", count("CorpAdmin", "corpguid", r.getString("Id")))
                    .put("AccountBalance", owner == null ? 0 : owner.optDouble("CorpAccountBalance", 0))
                    .put("HasManageCorp", viewer.equals(r.optString("Owner")) ? 1 : -1);
            double[] mine = companyStats(r.optString("Owner"));
            double[] avg = new double[3];
            for (JSONObject c : list("Corp")) {
                double[] o = companyStats(c.optString("Owner"));
                for (int i = 0; i < 3; i++) {
                    avg[i] += o[i] / list("Corp").size();
                }
            }
            r.put("ResumeViewingSpeed", mine[0] + "小时").put("PaymentRate", mine[1] + "%").put("RecruitmentScore", mine[2])
                    .put("ResumeViewingSpeedAvgCompare", mine[0] - avg[0]).put("PaymentRateAvgCompare", mine[1] - avg[1])
                    .put("RecruitmentScoreAvgCompare", mine[2] - avg[2]);
        }
        return r;
    }

    /** A position with its company's name, guid and industry: a position's industry is its company's. */
    private JSONObject withCorp(JSONObject job) throws JSONException {
        for (JSONObject c : list("Corp")) {
            if (c.optString("Owner").equals(job.optString("Owner"))) {
                job.put("CorpName", c.optString("CorpName")).put("CorpGuid", c.optString("CorpGuid"))
                        .put("CorpindustryDisplay", c.optString("CorpindustryDisplay")).put("Industry", c.optString("Corpindustry"));
            }
        }
        return job;
    }

    /** A position with the fields of its row in a list: its company, the city's name, resumes received. */
    private JSONObject listed(JSONObject job) throws JSONException {
        return withCorp(job).put("WorkRegion", job.optString("WorkRegionDisplay"))
                .put("ReceivedResumeCount", count("ResumeRecommend", "JobsId", job.getString("Id")));
    }

    /** With pageIndex a page of the matching records, newest first; else the one record asked for. */
    private JSONObject find(String resource, String login, Map<String, String> p, String method)
            throws JSONException {
        if (MINE.contains(resource) && param(p, "pageIndex", null) != null) {
            p.put("Owner", login);
        }
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> records = list(resource);
        // the keyword is matched against the fields of the record as it is answered (not the records it
        // lists), the other filters against the stored one
        Map<String, String> filters = new HashMap<>(p);
        String keyword = param(filters, "keyword", "");
        filters.remove("keyword");
        for (int i = records.size() - 1; i >= 0; i--) {
            JSONObject r = new JSONObject(records.get(i).toString());
            // positions are found by their company's name and industry too
            if (matches("Job".equals(resource) ? withCorp(r) : r, filters)) {
                JSONObject answered = counted(resource, r, login);
                boolean hit = keyword.isEmpty();
                for (String k : toList(answered.keys())) {
                    Object v = answered.get(k);
                    hit |= !(v instanceof JSONArray || v instanceof JSONObject) && v.toString().contains(keyword);
                }
                if (hit) {
                    found.add(answered);
                }
            }
        }
        // bountyorder: true from the highest bounty down, false from the lowest up
        String order = param(p, "bountyorder", "");
        if (!order.isEmpty()) {
            found.sort((a, b) -> ("true".equals(order) ? -1 : 1) * Double.compare(a.optDouble("BountyNumber", 0), b.optDouble("BountyNumber", 0)));
        }
        JSONArray all = new JSONArray(found);
        if (param(p, "pageIndex", null) != null) {
            return answer(0, "", page(all, p));
        }
        // one record: the one an id names, else the caller's own or none
        boolean named = false;
        for (String k : p.keySet()) {
            named |= !meta(k) && k.toLowerCase().endsWith("id") && !p.get(k).isEmpty() && !"0".equals(p.get(k));
        }
        JSONObject one = named ? all.optJSONObject(0) : null;
        for (int i = 0; i < all.length() && !named; i++) {
            if (login.equals(all.getJSONObject(i).optString("Owner"))) {
                one = all.getJSONObject(i);
                break;
            }
        }
        if (one == null && named) {
            return answer(9, "记录不存在", null);
        }
        return answer(0, "", one);
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, String> uploads) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name");
            String file = attr(headers, "filename");
            if (name == null) {
                continue;
            }
            if (file != null) {
                String key = UUID.randomUUID() + "_" + file;
                files.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
                uploads.put(name, key);
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String headers, String name) {
        String key = " " + name + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            return null;
        }
        return headers.substring(i + key.length(), headers.indexOf('"', i + key.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
