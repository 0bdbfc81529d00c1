/*
 * Server replacement: the home part (ice group): what the home, information, office and "my"
 * tabs show (the function lists of core.json, the notice, blog and news lists of the content
 * part, scores and moral evaluations, the points total), the avatar upload, and the account
 * pages: password change and the phone / forgotten-password steps with their SMS codes.
 *
 * The SMS gateway is the state's outbox: a code "sent" to a phone is the latest text kept there
 * for that number (State.sms). The phone steps answer code "200" on success and "400" with a msg
 * otherwise; the password change answers "01", or "03"/"04". A password sent RSA-encrypted can't
 * be read without the private key, which nobody has, so the change is kept as sent and the plain
 * password of the seed stays the one sign-in checks. The teacher's reading homework search is
 * answered here from the read part's records (the dictation and arithmetic parts answer theirs).
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HomePart {

    static final String OK = "01";
    static final String PHONE_OK = "200";
    static final String PHONE_REFUSED = "400";
    static final String STUDENT_TYPE = "1001001";
    static final String TEACHER_TYPE = "1001002";
    /** The counts a student's home badge adds up, each kept by its part. */
    static final String[] NEED_NUM = {"classwork", "homework", "dictationNum", "calculationNum", "analysisMathNum",
            "analysisMathReplyUnreadNum", "practiceNum", "listenNum"};

    static class Function {
        String funcId, showWord, imgUrl, linkUrl, place;
        List<String> types;
    }

    static class Score {
        String personId, exam, subject;
        int score;
    }

    static class Evaluation {
        String personId, item, grade;
    }

    static class Day {
        String cid, day;
        List<String> lessons;
    }

    private static class Seed {
        List<Function> functions;
        List<Score> scores;
        List<Evaluation> evaluations;
        List<Day> timetable;
    }

    private final State state;
    private final ContentPart content;
    private final List<Function> functions;
    private final List<Score> scores;
    private final List<Evaluation> evaluations;
    private final List<Day> timetable;
    /** The changed passwords as the app sent them (RSA, hex), by person id. */
    public final Map<String, String> sentPasswords = new LinkedHashMap<>();
    private final Random random = new Random();

    public HomePart(State state, ContentPart content) {
        this.state = state;
        this.content = content;
        Seed seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("core.json"), StandardCharsets.UTF_8), Seed.class);
        functions = seed.functions;
        for (Function f : functions) {
            state.putResource(f.imgUrl, "func/" + f.funcId + ".png");
        }
        scores = seed.scores;
        evaluations = seed.evaluations;
        timetable = seed.timetable;
    }

    public void register(Router r) {
        r.on("ice", "/me/info", this::myInfo);
        r.on("ice", "/me/upload", this::uploadHead);
        r.on("ice", "/me/points", this::pointsPage);
        r.on("ice", "/xkcc/compelEditPassWord", this::changePassword);
        r.on("ice", "/forget/password/getUserPhone", this::userPhone);
        r.on("ice", "/forget/password/change/code", this::changeCode);
        r.on("ice", "/forget/password/changemobile", this::changePhone);
        r.on("ice", "/forget/password/code", this::resetCode);
        r.on("ice", "/forget/password/resetPassword", this::resetPassword);
        r.on("ice", "/index/findInSchoolNotice", req -> noticesPage(false));
        r.on("ice", "/index/findNotice", req -> noticesPage(true));
        r.on("ice", "/index/findNewBlog", this::blogsPage);
        r.on("ice", "/index/findNews", req -> newsPage("校园新闻"));
        r.on("ice", "/im/info", req -> newsPage("校内资讯"));
        r.on("ice", "/app/info", this::officePage);
        r.on("ice", "/app/timetable", this::timetablePage);
        r.on("ice", "/app/findScoreInfo", this::scorePage);
        r.on("ice", "/app/findEvaluationInfo", this::evaluationPage);
        r.on("study", "/WorkAction.a", "searchWorkListToPageThree", this::searchReading);
    }

    // ---- homework search (SearchActivity; dictation and arithmetic answer their own) -----------

    /**
     * WorkAction.a?searchWorkListToPageThree: one page of the teacher's reading homework of one
     * type (1 in class, 2 out of class) whose title holds homeWorkName.
     */
    private Reply searchReading(Request req) {
        State.Person t = state.person(req.get("id", ""));
        if (t == null || !t.isTeacher()) {
            return Reply.code("03", "参数错误");
        }
        List<Map<String, Object>> rows = ReadPart.of(state).teacherHomework(t.id, req.get("type", "1"),
                req.get("homeWorkName", "").trim());
        int size = Math.max(1, req.getInt("pageSize", 20));
        int from = Math.max(0, (req.getInt("pageNo", 1) - 1) * size);
        List<Map<String, Object>> page = rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
        return Reply.json(Reply.obj("code", OK, "lastPage", from + size >= rows.size(), "content", page));
    }

    // ---- what the login reply hands to the home tab -------------------------------------------

    /**
     * The home tab's data for p, merged into the login reply's content: info.userType, the home
     * functions; for a teacher the attendance times and the analysis redo count, for a student
     * the score and evaluation panel and the counts of work to do.
     */
    public Map<String, Object> homeContent(State.Person p) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("info", Reply.obj("userType", p.isTeacher() ? "老师" : "同学", "name", p.name));
        c.put("funcData", functions(p, "home"));
        if (p.isTeacher()) {
            c.put("attendanceData", content.attendance(p.id));
            c.put("analysisMathRedoUnreadNum", state.count("analysisMathRedoUnreadNum", p));
        } else {
            List<Object> panel = new ArrayList<>();
            String scoreText = scoreText(p.id);
            if (!scoreText.isEmpty()) {
                panel.add(Reply.obj("type", "考试成绩", "describe", scoreText));
            }
            String evaluationText = evaluationText(p.id);
            if (!evaluationText.isEmpty()) {
                panel.add(Reply.obj("type", "德育评价", "describe", evaluationText));
            }
            c.put("panel", panel);
            Map<String, Object> need = new LinkedHashMap<>();
            for (String name : NEED_NUM) {
                need.put(name, state.count(name, p));
            }
            c.put("needNum", need);
        }
        return c;
    }

    private List<Object> functions(State.Person p, String place) {
        List<Object> out = new ArrayList<>();
        for (Function f : functions) {
            if (f.place.equals(place) && f.types.contains(p.type)) {
                out.add(Reply.obj("funcId", f.funcId, "showWord", f.showWord, "imgUrl", f.imgUrl, "linkUrl", f.linkUrl));
            }
        }
        return out;
    }

    private String scoreText(String personId) {
        StringBuilder s = new StringBuilder();
        for (Score sc : scores) {
            if (sc.personId.equals(personId)) {
                s.append(s.length() == 0 ? sc.exam + "：" : "，").append(sc.subject).append(sc.score);
            }
        }
        return s.toString();
    }

    private String evaluationText(String personId) {
        StringBuilder s = new StringBuilder();
        for (Evaluation e : evaluations) {
            if (e.personId.equals(personId)) {
                s.append(s.length() == 0 ? "" : "，").append(e.item).append(e.grade);
            }
        }
        return s.toString();
    }

    private int points(String personId) {
        synchronized (state) {
            int sum = 0;
            for (State.PointEntry e : state.points) {
                if (e.personId.equals(personId)) {
                    sum += e.score;
                }
            }
            return sum;
        }
    }

    // ---- my tab -------------------------------------------------------------------------------

    private Reply myInfo(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        if (p == null) {
            return Reply.code("04", "用户不存在");
        }
        return Reply.json(Reply.obj("code", OK, "jf", String.valueOf(points(p.id)), "funcData", functions(p, "me")));
    }

    private Reply uploadHead(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        Request.Upload file = req.files.get("file");
        if (p == null) {
            return Reply.code("04", "用户不存在");
        }
        if (file == null || file.data.length == 0) {
            return Reply.code("03", "没有收到图片");
        }
        synchronized (state) {
            p.header = state.saveFile(file);
        }
        return Reply.json(Reply.obj("code", OK, "headname", p.header));
    }

    private Reply pointsPage(Request req) {
        String userId = req.get("userId", "");
        StringBuilder body = new StringBuilder("<h3>积分明细</h3><p>合计 ").append(points(userId)).append(" 分</p><ul>");
        synchronized (state) {
            for (State.PointEntry e : state.points) {
                if (e.personId.equals(userId)) {
                    body.append("<li>").append(ContentPart.esc(e.reason)).append(" +").append(e.score).append("</li>");
                }
            }
        }
        return Reply.html(ContentPart.page("积分明细", body.append("</ul>").toString()));
    }

    // ---- password and phone -------------------------------------------------------------------

    private Reply changePassword(Request req) {
        State.Person p = state.person(req.get("personId", ""));
        String password = req.get("passWord", "");
        if (p == null) {
            return Reply.code("04", "用户不存在");
        }
        if (password.isEmpty()) {
            return Reply.code("03", "密码不能为空");
        }
        synchronized (state) {
            sentPasswords.put(p.id, password);
        }
        return Reply.code(OK, "修改成功");
    }

    private Reply userPhone(Request req) {
        State.Person p = state.personByLogin(req.get("userName", ""));
        if (p == null) {
            return Reply.code(PHONE_REFUSED, "登录名不存在");
        }
        return Reply.json(Reply.obj("code", PHONE_OK, "msg", "", "phone", p.phone == null ? "" : p.phone,
                "personType", p.isTeacher() ? TEACHER_TYPE : STUDENT_TYPE));
    }

    /** A code for binding a new phone: sent to that phone, which no one else may hold. */
    private Reply changeCode(Request req) {
        State.Person p = state.personByLogin(req.get("userName", ""));
        String phone = req.get("telephone", "");
        if (p == null) {
            return Reply.code(PHONE_REFUSED, "登录名不存在");
        }
        if (!phone.matches("1\\d{10}")) {
            return Reply.code(PHONE_REFUSED, "手机号码格式不正确");
        }
        synchronized (state) {
            for (State.Person other : state.persons) {
                if (phone.equals(other.phone)) {
                    return Reply.code(PHONE_REFUSED, other == p ? "新手机号与原手机号相同" : "该手机号已被绑定");
                }
            }
            sendCode(phone);
        }
        return Reply.code(PHONE_OK, "验证码已发送");
    }

    private Reply changePhone(Request req) {
        State.Person p = state.personByLogin(req.get("userName", ""));
        String phone = req.get("telephone", "");
        if (p == null) {
            return Reply.code(PHONE_REFUSED, "登录名不存在");
        }
        synchronized (state) {
            if (!takeCode(phone, req.get("code", ""))) {
                return Reply.code(PHONE_REFUSED, "验证码错误");
            }
            p.phone = phone;
        }
        return Reply.code(PHONE_OK, "修改成功");
    }

    /** A code for resetting the password: sent only to the phone the account is bound to. */
    private Reply resetCode(Request req) {
        State.Person p = state.personByLogin(req.get("userName", ""));
        String phone = req.get("telephone", "");
        if (p == null) {
            return Reply.code(PHONE_REFUSED, "登录名不存在");
        }
        if (!phone.equals(p.phone)) {
            return Reply.code(PHONE_REFUSED, "手机号与登录名不匹配");
        }
        synchronized (state) {
            sendCode(phone);
        }
        return Reply.code(PHONE_OK, "验证码已发送");
    }

    private Reply resetPassword(Request req) {
        State.Person p = state.personByLogin(req.get("userName", ""));
        String phone = req.get("telephone", "");
        if (p == null || !phone.equals(p.phone)) {
            return Reply.code(PHONE_REFUSED, "手机号与登录名不匹配");
        }
        if (!p.name.equals(req.get("name", "").trim())) {
            return Reply.code(PHONE_REFUSED, "姓名不正确");
        }
        synchronized (state) {
            if (!takeCode(phone, req.get("code", ""))) {
                return Reply.code(PHONE_REFUSED, "验证码错误");
            }
            p.password = "123456";
        }
        return Reply.code(PHONE_OK, "密码已重置");
    }

    private void sendCode(String phone) {
        state.sms.put(phone, String.format("%06d", random.nextInt(1000000)));
    }

    /** True when code is the one last sent to phone; a code is good once. */
    private boolean takeCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(state.sms.get(phone))) {
            return false;
        }
        state.sms.remove(phone);
        return true;
    }

    // ---- pages --------------------------------------------------------------------------------

    private Reply noticesPage(boolean schoolOnly) {
        StringBuilder body = new StringBuilder("<ul>");
        List<ContentPart.News> list = content.notices(schoolOnly);
        if (list.isEmpty()) {
            body.append("<li>暂无公告</li>");
        }
        for (ContentPart.News n : list) {
            body.append(content.newsItem("/ice", n));
        }
        return Reply.html(ContentPart.page("公告", body.append("</ul>").toString()));
    }

    private Reply newsPage(String title) {
        StringBuilder body = new StringBuilder("<ul>");
        List<ContentPart.News> list = content.schoolNews();
        if (list.isEmpty()) {
            body.append("<li>暂无新闻</li>");
        }
        for (ContentPart.News n : list) {
            body.append(content.newsItem("/ice", n));
        }
        return Reply.html(ContentPart.page(title, body.append("</ul>").toString()));
    }

    private Reply blogsPage(Request req) {
        StringBuilder body = new StringBuilder("<ul>");
        List<ContentPart.Blog> list = content.publishedBlogs();
        if (list.isEmpty()) {
            body.append("<li>暂无博客</li>");
        }
        for (ContentPart.Blog b : list) {
            State.Person a = state.person(b.userId);
            body.append("<li><a href=\"").append(content.blogLink("/ice", b)).append("\">").append(ContentPart.esc(b.title))
                    .append("</a> ").append(a == null ? "" : ContentPart.esc(a.name)).append("</li>");
        }
        return Reply.html(ContentPart.page("博客", body.append("</ul>").toString()));
    }

    /** The office portal: the portal pages a person may open. */
    private Reply officePage(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        if (p == null) {
            return Reply.html(ContentPart.page("综合", "<p>用户不存在</p>"));
        }
        StringBuilder body = new StringBuilder("<h3>综合</h3><ul>");
        if (p.isTeacher()) {
            body.append("<li><a href=\"/ice/app/attendance?userId=").append(p.id).append("\">考勤打卡</a></li>");
        } else {
            body.append("<li><a href=\"/ice/app/findScoreInfo?userId=").append(p.id).append("\">考试成绩</a></li>")
                    .append("<li><a href=\"/ice/app/findEvaluationInfo?userId=").append(p.id).append("\">德育评价</a></li>");
        }
        body.append("<li><a href=\"/ice/app/timetable?userId=").append(p.id).append("\">课程表</a></li>")
                .append("<li><a href=\"/ice/me/points?userId=").append(p.id).append("\">积分明细</a></li>");
        return Reply.html(ContentPart.page("综合", body.append("</ul>").toString()));
    }

    private Reply timetablePage(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        StringBuilder body = new StringBuilder("<h3>课程表</h3><table>");
        for (Day d : timetable) {
            if (p != null && p.classIds.contains(d.cid)) {
                body.append("<tr><th>").append(d.day).append("</th>");
                for (String lesson : d.lessons) {
                    body.append("<td>").append(ContentPart.esc(lesson)).append("</td>");
                }
                body.append("</tr>");
            }
        }
        return Reply.html(ContentPart.page("课程表", body.append("</table>").toString()));
    }

    private Reply scorePage(Request req) {
        String userId = req.get("userId", "");
        StringBuilder body = new StringBuilder("<h3>考试成绩</h3><table>");
        for (Score s : scores) {
            if (s.personId.equals(userId)) {
                body.append("<tr><td>").append(ContentPart.esc(s.exam)).append("</td><td>").append(ContentPart.esc(s.subject))
                        .append("</td><td>").append(s.score).append("</td></tr>");
            }
        }
        return Reply.html(ContentPart.page("考试成绩", body.append("</table>").toString()));
    }

    private Reply evaluationPage(Request req) {
        String userId = req.get("userId", "");
        StringBuilder body = new StringBuilder("<h3>德育评价</h3><table>");
        for (Evaluation e : evaluations) {
            if (e.personId.equals(userId)) {
                body.append("<tr><td>").append(ContentPart.esc(e.item)).append("</td><td>").append(ContentPart.esc(e.grade))
                        .append("</td></tr>");
            }
        }
        return Reply.html(ContentPart.page("德育评价", body.append("</table>").toString()));
    }
}
