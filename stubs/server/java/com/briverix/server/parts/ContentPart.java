/*
 * Server replacement: the content part: school news and notices (news group, mobile_*.jsp),
 * blogs and their categories, comments on both, the plain HTML pages the app's web views show
 * for them (ice group), and duty sign-in with the attendance page that asks for it.
 *
 * The attendance page also offers face sign-in for the subjects seeded in signSubjects and
 * shows today's sign code, which the server issues anew each day; the app's sign screen sends a
 * photo to /duty/faceSign or the text of a code read from a photo to /duty/scanSign. Face
 * recognition is a service that can't be had here: this stand-in accepts any photo as the face
 * of the person who sends it. A scan sign is accepted only for today's sign code.
 *
 * News: Activity_News asks mobile_interface.jsp for the columns, types and a fresh article id
 * (TID); pictures are uploaded against that TID, and mobile_submit.jsp turns the TID into an
 * article in its column (and a copy in the group column when saveToOtherGroup is "1").
 * Column 1 holds the notices (公告); an article with saveToSchoolNews "1" is school news, shown
 * to everyone (students see only such notices). An article seeded with critic true takes no
 * comments. Blogs are drafts (status "5") or published ("0"); only published ones are listed to
 * others and take comments; a post's pictures are uploaded to /blog/upload and served under the
 * file group. Success is code "01"; a refused request gets "03" (missing or wrong
 * value), "04" (no such record) or "06" (not allowed), each with a msg.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContentPart {

    static final String OK = "01";
    static final String BAD = "03";
    static final String MISSING = "04";
    static final String NOT_ALLOWED = "06";
    /** The column that holds the notices. */
    static final String NOTICE_COLUMN = "1";
    static final String BLOG_DRAFT = "5";
    static final String BLOG_PUBLISHED = "0";
    /** A sign-in farther than this from the school is refused. */
    static final int SIGN_RADIUS = 500;

    static class Named {
        String id, name;
    }

    static class Catalog {
        String catalogId, catalogName;
    }

    public static class News {
        public String tid, columnId, typeId, authorId, title, keyWord, content, time;
        public boolean toSchoolNews, critic;
        public List<String> pics = new ArrayList<>();
    }

    public static class Blog {
        public String diaryId, userId, catalogId, title, content, status, time;
    }

    public static class Comment {
        public String userId, userName, content, time;
    }

    /** One duty sign-in: who, which kind ("1" start of work, "2" end of work), where, when. */
    public static class Sign {
        public String userId, dutyType, position, photo;
        public double longitude, latitude;
        public int distance;
        public long time;
    }

    /**
     * One sign on the app's sign screen: by face for a subject (type "1" sign in, "2" sign out)
     * with its photo, or by scanning the sign code (subjectId null, code set).
     */
    public static class CheckSign {
        public String userId, subjectId, type, photo, code;
        public long time;
    }

    /** One law-enforcement check-in (执法打卡). */
    public static class Inspection {
        public String position, photo;
        public double longitude, latitude;
        public long time;
    }

    static class School {
        String name, phone;
        double longitude, latitude;
    }

    private static class Seed {
        School school;
        List<Named> columns, newsTypes, signSubjects;
        List<Catalog> catalogs;
        List<News> news;
        List<Blog> blogs;
    }

    private final State state;
    private final School school;
    private final List<Named> columns;
    private final List<Named> newsTypes;
    private final List<Named> signSubjects;
    private final List<Catalog> catalogs;
    public final List<News> news;
    public final List<Blog> blogs;
    /** Comments by "news:TID:columnId" or "blog:diaryId". */
    public final Map<String, List<Comment>> comments = new LinkedHashMap<>();
    /** Article ids handed out by mobile_interface.jsp and not submitted yet, with their pictures. */
    private final Map<String, List<String>> drafts = new LinkedHashMap<>();
    public final List<Sign> signs = new ArrayList<>();
    public final List<Inspection> inspections = new ArrayList<>();
    public final List<CheckSign> checkSigns = new ArrayList<>();
    /** Today's sign code and the day (yyyyMMdd) it was issued for. */
    private String signCode, signCodeDay;

    public ContentPart(State state) {
        this.state = state;
        Seed seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("core.json"), StandardCharsets.UTF_8), Seed.class);
        school = seed.school;
        columns = seed.columns;
        newsTypes = seed.newsTypes;
        signSubjects = seed.signSubjects;
        catalogs = seed.catalogs;
        news = seed.news;
        blogs = seed.blogs;
    }

    public void register(Router r) {
        r.on("news", "/mobile_interface.jsp", this::newsForm);
        r.on("news", "/mobile_image_upload.jsp", this::newsPicture);
        r.on("news", "/mobile_submit.jsp", this::submitNews);
        r.on("ice", "/me/getBlogCatalogByUserId", this::blogCatalogs);
        r.on("ice", "/me/doSaveOrBlog", this::saveBlog);
        r.on("ice", "/me/getBlogDetail", this::blogDetail);
        r.on("ice", "/me/blogList", this::blogListPage);
        r.on("ice", "/me/noticeList", this::noticeListPage);
        r.on("ice", "/me/blogDetail", this::blogPage);
        r.on("ice", "/blog/upload", this::blogPicture);
        r.on("ice", "/im/newsDetail", this::newsPage);
        r.on("ice", "/im/lookNewsComments", this::newsCommentsPage);
        r.on("ice", "/im/lookBlogComments", this::blogCommentsPage);
        r.on("ice", "/im/submitNewsComment", this::commentNews);
        r.on("ice", "/im/submitBlogComment", this::commentBlog);
        r.on("ice", "/app/attendance", this::attendancePage);
        r.on("ice", "/duty/sign", this::dutySign);
        r.on("ice", "/duty/inspection", this::inspection);
        r.on("ice", "/duty/faceSign", this::faceSign);
        r.on("ice", "/duty/scanSign", this::scanSign);
    }

    // ---- news -------------------------------------------------------------------------------

    private Reply newsForm(Request req) {
        State.Person p = state.personByLogin(req.get("username", ""));
        if (p == null || !p.isTeacher()) {
            return Reply.code(NOT_ALLOWED, "没有发布新闻的权限");
        }
        String tid = state.newId();
        List<Object> columnList = new ArrayList<>();
        for (Named c : columns) {
            columnList.add(Reply.obj("ColumnID", c.id, "ColumnName", c.name));
        }
        List<Object> typeList = new ArrayList<>();
        for (Named t : newsTypes) {
            typeList.add(Reply.obj("typeId", t.id, "typeName", t.name));
        }
        synchronized (state) {
            drafts.put(tid, new ArrayList<>());
        }
        return Reply.json(Reply.obj("code", OK, "content",
                Reply.obj("TID", tid, "columnList", columnList, "newsTypeList", typeList)));
    }

    private Reply newsPicture(Request req) {
        Request.Upload file = req.files.get("file");
        synchronized (state) {
            List<String> pics = drafts.get(req.get("TID", ""));
            if (pics == null) {
                return Reply.code(MISSING, "文章不存在");
            }
            if (file == null || named(columns, req.get("ColumnID")) == null) {
                return Reply.code(BAD, "缺少图片或栏目");
            }
            String path = state.saveFile(file);
            pics.add(path);
            return Reply.json(Reply.obj("code", OK, "headname", path));
        }
    }

    private Reply submitNews(Request req) {
        State.Person author = state.personByLogin(req.get("AgentID", ""));
        String tid = req.get("TID", "");
        String title = req.get("Title", "").trim();
        String columnId = req.get("ColumnID", "");
        boolean toGroup = "1".equals(req.get("saveToOtherGroup"));
        synchronized (state) {
            List<String> uploaded = drafts.get(tid);
            if (uploaded == null) {
                return Reply.code(MISSING, "文章不存在");
            }
            if (author == null || !author.isTeacher()) {
                return Reply.code(NOT_ALLOWED, "没有发布新闻的权限");
            }
            if (title.isEmpty() || named(columns, columnId) == null || named(newsTypes, req.get("TypeId")) == null
                    || (toGroup && named(columns, req.get("otherColumnID")) == null)) {
                return Reply.code(BAD, "标题、栏目或类型有误");
            }
            List<String> pics = new ArrayList<>();
            for (int i = 1; i <= 8; i++) {
                String pic = req.get("pic" + i + "Url", "");
                if (!pic.isEmpty()) {
                    if (!uploaded.contains(pic)) {
                        return Reply.code(BAD, "图片不属于这篇文章");
                    }
                    pics.add(pic);
                }
            }
            drafts.remove(tid);
            news.add(article(tid, columnId, title, req, author, pics));
            if (toGroup && !req.get("otherColumnID").equals(columnId)) {
                news.add(article(tid, req.get("otherColumnID"), title, req, author, pics));
            }
        }
        return Reply.code(OK, "发布成功");
    }

    private News article(String tid, String columnId, String title, Request req, State.Person author, List<String> pics) {
        News n = new News();
        n.tid = tid;
        n.columnId = columnId;
        n.typeId = req.get("TypeId");
        n.authorId = author.id;
        n.title = title;
        n.keyWord = req.get("KeyWord", "");
        n.content = req.get("content", "");
        n.toSchoolNews = "1".equals(req.get("saveToSchoolNews"));
        n.pics = pics;
        n.time = now();
        return n;
    }

    /** The entry of list (columns, news types, sign subjects) with this id, or null. */
    private static Named named(List<Named> list, String id) {
        for (Named n : list) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    private News findNews(String tid, String columnId) {
        for (News n : news) {
            if (n.tid.equals(tid) && n.columnId.equals(columnId)) {
                return n;
            }
        }
        return null;
    }

    /** Notices (column 1), newest first; only school-wide ones when schoolOnly. */
    public List<News> notices(boolean schoolOnly) {
        synchronized (state) {
            List<News> out = new ArrayList<>();
            for (int i = news.size() - 1; i >= 0; i--) {
                News n = news.get(i);
                if (NOTICE_COLUMN.equals(n.columnId) && (!schoolOnly || n.toSchoolNews)) {
                    out.add(n);
                }
            }
            return out;
        }
    }

    /** School news of the other columns, newest first. */
    public List<News> schoolNews() {
        synchronized (state) {
            List<News> out = new ArrayList<>();
            for (int i = news.size() - 1; i >= 0; i--) {
                News n = news.get(i);
                if (!NOTICE_COLUMN.equals(n.columnId) && n.toSchoolNews) {
                    out.add(n);
                }
            }
            return out;
        }
    }

    /** The link a list page gives an article: its detail page. */
    public String newsLink(String ice, News n) {
        return ice + "/im/newsDetail?TID=" + n.tid + "&columnId=" + n.columnId + "&isCritic=" + n.critic;
    }

    // ---- blogs ------------------------------------------------------------------------------

    private Reply blogCatalogs(Request req) {
        if (state.person(req.get("userId", "")) == null) {
            return Reply.code(MISSING, "用户不存在");
        }
        List<Object> list = new ArrayList<>();
        for (Catalog c : catalogs) {
            list.add(Reply.obj("catalogId", c.catalogId, "catalogName", c.catalogName));
        }
        return Reply.json(Reply.obj("code", OK, "content", list));
    }

    private Reply saveBlog(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        String status = req.get("status", "");
        String content = req.get("content", "");
        if ("true".equals(req.get("isEncoder"))) {
            try {
                content = URLDecoder.decode(content, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return Reply.code(BAD, "内容编码有误");
            }
        }
        if (p == null) {
            return Reply.code(MISSING, "用户不存在");
        }
        if (!catalogExists(req.get("catalogId")) || !(BLOG_DRAFT.equals(status) || BLOG_PUBLISHED.equals(status))) {
            return Reply.code(BAD, "分类或状态有误");
        }
        synchronized (state) {
            Blog b;
            String diaryId = req.get("diaryId", "");
            if (diaryId.isEmpty()) {
                b = new Blog();
                b.diaryId = state.newId();
                b.userId = p.id;
                blogs.add(b);
            } else {
                b = blog(diaryId);
                if (b == null) {
                    return Reply.code(MISSING, "博客不存在");
                }
                if (!b.userId.equals(p.id)) {
                    return Reply.code(NOT_ALLOWED, "只能修改自己的博客");
                }
            }
            b.catalogId = req.get("catalogId");
            b.title = req.get("title", "");
            b.content = content;
            b.status = status;
            b.time = now();
            return Reply.json(Reply.obj("code", OK, "msg", "保存成功", "diaryId", b.diaryId));
        }
    }

    /** A picture for a blog post; its headname is the path under the file group without the leading "/". */
    private Reply blogPicture(Request req) {
        Request.Upload file = req.files.get("file");
        if (file == null) {
            return Reply.code(BAD, "缺少图片");
        }
        return Reply.json(Reply.obj("code", OK, "headname", state.saveFile(file).substring(1)));
    }

    private Reply blogDetail(Request req) {
        synchronized (state) {
            Blog b = blog(req.get("logId", ""));
            if (b == null) {
                return Reply.code(MISSING, "博客不存在");
            }
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("title", b.title, "status", b.status,
                    "catalogId", b.catalogId, "diaryId", b.diaryId, "content", b.content)));
        }
    }

    private boolean catalogExists(String id) {
        for (Catalog c : catalogs) {
            if (c.catalogId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    private String catalogName(String id) {
        for (Catalog c : catalogs) {
            if (c.catalogId.equals(id)) {
                return c.catalogName;
            }
        }
        return "";
    }

    private Blog blog(String diaryId) {
        for (Blog b : blogs) {
            if (b.diaryId.equals(diaryId)) {
                return b;
            }
        }
        return null;
    }

    /** Published blogs of everyone, newest first. */
    public List<Blog> publishedBlogs() {
        synchronized (state) {
            List<Blog> out = new ArrayList<>();
            for (int i = blogs.size() - 1; i >= 0; i--) {
                if (BLOG_PUBLISHED.equals(blogs.get(i).status)) {
                    out.add(blogs.get(i));
                }
            }
            return out;
        }
    }

    public String blogLink(String ice, Blog b) {
        return ice + "/me/blogDetail?logId=" + b.diaryId + "&sid=" + b.userId;
    }

    // ---- pages ------------------------------------------------------------------------------

    /** Pages link to each other under the ice group's path on this server. */
    private static String ice(Request req) {
        return "/ice";
    }

    /** The notices a teacher keeps (我的公告): every notice, each linked to its page. */
    private Reply noticeListPage(Request req) {
        StringBuilder body = new StringBuilder("<h3>通知公告</h3><ul>");
        for (News n : notices(false)) {
            body.append(newsItem(ice(req), n));
        }
        return Reply.html(page("通知公告", body.append("</ul>").toString()));
    }

    /** The blogs of one person (我的博客): drafts too, with an edit link. */
    private Reply blogListPage(Request req) {
        String userId = req.get("userId", "");
        StringBuilder body = new StringBuilder("<h3>我的博客</h3><ul>");
        synchronized (state) {
            for (int i = blogs.size() - 1; i >= 0; i--) {
                Blog b = blogs.get(i);
                if (b.userId.equals(userId)) {
                    body.append("<li><a href=\"").append(blogLink(ice(req), b)).append("\">").append(esc(b.title))
                            .append("</a> ").append(BLOG_DRAFT.equals(b.status) ? "（草稿）" : "").append(esc(b.time))
                            .append(" <button onclick=\"window.JavascriptInterface.toEditBlog('").append(b.userId)
                            .append("','").append(b.diaryId).append("')\">编辑</button></li>");
                }
            }
        }
        return Reply.html(page("我的博客", body.append("</ul>").toString()));
    }

    private Reply newsPage(Request req) {
        synchronized (state) {
            News n = findNews(req.get("TID", ""), req.get("columnId", ""));
            if (n == null) {
                return Reply.html(page("新闻", "<p>文章不存在</p>"));
            }
            State.Person a = state.person(n.authorId);
            StringBuilder body = new StringBuilder("<h3>").append(esc(n.title)).append("</h3><p>")
                    .append(esc(named(columns, n.columnId).name)).append(" ").append(a == null ? "" : esc(a.name)).append(" ")
                    .append(esc(n.time)).append("</p><p>关键字：").append(esc(n.keyWord)).append("</p><p>").append(esc(n.content)).append("</p>");
            for (String pic : n.pics) {
                body.append("<img src=\"/file").append(pic).append("\"/>");
            }
            body.append("<p>评论 ").append(comments("news:" + n.tid + ":" + n.columnId).size()).append(" 条</p>");
            return Reply.html(page(n.title, body.toString()));
        }
    }

    private Reply blogPage(Request req) {
        synchronized (state) {
            Blog b = blog(req.get("logId", ""));
            if (b == null) {
                return Reply.html(page("博客", "<p>博客不存在</p>"));
            }
            State.Person a = state.person(b.userId);
            return Reply.html(page(b.title, "<h3>" + esc(b.title) + "</h3><p>" + esc(catalogName(b.catalogId)) + " "
                    + (a == null ? "" : esc(a.name)) + " " + esc(b.time) + "</p><div>" + b.content + "</div><p>评论 "
                    + comments("blog:" + b.diaryId).size() + " 条</p>"));
        }
    }

    private Reply newsCommentsPage(Request req) {
        return commentsPage("news:" + req.get("tId", "") + ":" + req.get("columnId", ""));
    }

    private Reply blogCommentsPage(Request req) {
        return commentsPage("blog:" + req.get("diaryId", ""));
    }

    private Reply commentsPage(String key) {
        StringBuilder body = new StringBuilder("<h3>评论</h3><ul>");
        synchronized (state) {
            List<Comment> list = comments(key);
            if (list.isEmpty()) {
                body.append("<li>还没有评论</li>");
            }
            for (Comment c : list) {
                body.append("<li><b>").append(esc(c.userName)).append("</b> ").append(esc(c.time))
                        .append("<p>").append(esc(c.content)).append("</p></li>");
            }
        }
        return Reply.html(page("评论", body.append("</ul>").toString()));
    }

    private List<Comment> comments(String key) {
        List<Comment> list = comments.get(key);
        return list == null ? new ArrayList<>() : list;
    }

    // ---- comments ---------------------------------------------------------------------------

    private Reply commentNews(Request req) {
        synchronized (state) {
            News n = findNews(req.get("tId", ""), req.get("columnId", ""));
            if (n == null) {
                return Reply.code(MISSING, "文章不存在");
            }
            if (n.critic) {
                return Reply.code(NOT_ALLOWED, "不可评论");
            }
            return addComment("news:" + n.tid + ":" + n.columnId, req);
        }
    }

    private Reply commentBlog(Request req) {
        synchronized (state) {
            Blog b = blog(req.get("logId", ""));
            if (b == null || !BLOG_PUBLISHED.equals(b.status)) {
                return Reply.code(MISSING, "博客不存在");
            }
            return addComment("blog:" + b.diaryId, req);
        }
    }

    private Reply addComment(String key, Request req) {
        State.Person p = state.person(req.get("userId", ""));
        String content = req.get("content", "").trim();
        if (p == null) {
            return Reply.code(MISSING, "用户不存在");
        }
        if (content.isEmpty() || content.length() > 100) {
            return Reply.code(BAD, "评论内容为空或超过100字");
        }
        Comment c = new Comment();
        c.userId = p.id;
        c.userName = p.name;
        c.content = content;
        c.time = now();
        comments.computeIfAbsent(key, k -> new ArrayList<>()).add(c);
        return Reply.code(OK, "评论成功");
    }

    // ---- duty sign-in -----------------------------------------------------------------------

    /** The attendance page: today's signs and sign code, and the buttons that ask the app to sign. */
    private Reply attendancePage(Request req) {
        String userId = req.get("userId", "");
        StringBuilder body = new StringBuilder("<h3>考勤打卡</h3><p>").append(esc(school.name)).append("</p><ul>");
        synchronized (state) {
            for (Sign s : signs) {
                if (s.userId.equals(userId) && sameDay(s.time, 0)) {
                    body.append("<li>").append("1".equals(s.dutyType) ? "上班" : "下班").append(" ")
                            .append(clock(s.time)).append(" ").append(esc(s.position)).append("</li>");
                }
            }
            for (CheckSign s : checkSigns) {
                if (s.userId.equals(userId) && sameDay(s.time, 0)) {
                    body.append("<li>").append(s.subjectId == null ? "扫码签到"
                            : esc(named(signSubjects, s.subjectId).name) + ("1".equals(s.type) ? " 签到" : " 签退") + " 面部识别")
                            .append(" ").append(clock(s.time)).append("</li>");
                }
            }
            body.append("</ul><p>今日签到码：<b>").append(todaysSignCode()).append("</b></p><ul>");
            for (Named subject : signSubjects) {
                body.append("<li>").append(esc(subject.name))
                        .append(" <button onclick=\"window.JavascriptInterface.gosign('").append(subject.id).append("','1')\">签到</button>")
                        .append("<button onclick=\"window.JavascriptInterface.gosign('").append(subject.id).append("','2')\">签退</button></li>");
            }
        }
        String point = "'" + school.longitude + "','" + school.latitude + "'";
        body.append("</ul><button onclick=\"window.JavascriptInterface.dutySign('1',").append(point).append(")\">上班签到</button>")
                .append("<button onclick=\"window.JavascriptInterface.dutySign('2',").append(point).append(")\">下班签退</button>")
                .append("<button onclick=\"window.JavascriptInterface.administrative('/duty/inspection')\">执法打卡</button>")
                .append("<button onclick=\"window.JavascriptInterface.scanCodeSign()\">扫码签到</button>")
                .append("<button onclick=\"window.JavascriptInterface.callPhone('").append(school.phone).append("')\">联系学校</button>")
                .append("<script>function signCallback(r){alert(r.msg);}</script>");
        return Reply.html(page("考勤打卡", body.toString()));
    }

    private Reply dutySign(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        String dutyType = req.get("dutyType", "");
        int distance = req.getInt("distance", -1);
        if (p == null) {
            return Reply.text("签到失败：用户不存在");
        }
        if (!"1".equals(dutyType) && !"2".equals(dutyType)) {
            return Reply.text("签到失败：签到类型有误");
        }
        if (req.files.get("file") == null) {
            return Reply.text("签到失败：缺少现场照片");
        }
        if (distance < 0 || distance > SIGN_RADIUS) {
            return Reply.text("签到失败：距离学校" + SIGN_RADIUS + "米以外");
        }
        Sign s = new Sign();
        s.userId = p.id;
        s.dutyType = dutyType;
        s.position = req.get("position", "");
        s.longitude = parse(req.get("longitude"));
        s.latitude = parse(req.get("latitude"));
        s.distance = distance;
        s.time = System.currentTimeMillis();
        synchronized (state) {
            s.photo = state.saveFile(req.files.get("file"));
            signs.add(s);
        }
        return Reply.text(("1".equals(dutyType) ? "上班签到" : "下班签退") + "成功：" + clock(s.time) + "，距离学校" + distance + "米");
    }

    /**
     * Face sign-in for a subject. Face recognition can't be had here: any photo is taken as the
     * face of the person who sends it.
     */
    private Reply faceSign(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        String subjectId = req.get("subjectId", "");
        String type = req.get("type", "");
        if (p == null) {
            return Reply.code(BAD, "签到失败：用户不存在");
        }
        Named subject = named(signSubjects, subjectId);
        if (subject == null || (!"1".equals(type) && !"2".equals(type))) {
            return Reply.code(BAD, "签到失败：签到项目有误");
        }
        if (req.files.get("file") == null) {
            return Reply.code(BAD, "签到失败：缺少面部照片");
        }
        CheckSign s = new CheckSign();
        s.userId = p.id;
        s.subjectId = subjectId;
        s.type = type;
        s.time = System.currentTimeMillis();
        synchronized (state) {
            s.photo = state.saveFile(req.files.get("file"));
            checkSigns.add(s);
        }
        return Reply.code(OK, subject.name + ("1".equals(type) ? "签到" : "签退") + "成功：" + clock(s.time));
    }

    /** Sign-in by the code scanned from today's sign code. */
    private Reply scanSign(Request req) {
        State.Person p = state.person(req.get("userId", ""));
        if (p == null) {
            return Reply.code(BAD, "签到失败：用户不存在");
        }
        CheckSign s = new CheckSign();
        s.userId = p.id;
        s.code = req.get("code", "");
        s.time = System.currentTimeMillis();
        synchronized (state) {
            if (!s.code.equals(todaysSignCode())) {
                return Reply.code(BAD, "签到失败：签到码无效或已过期");
            }
            checkSigns.add(s);
        }
        return Reply.code(OK, "扫码签到成功：" + clock(s.time));
    }

    /** Today's sign code, issued anew on the first ask of each day; the caller holds state. */
    private String todaysSignCode() {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        if (!today.equals(signCodeDay)) {
            signCodeDay = today;
            signCode = "QD" + today + "-" + Integer.toString(new Random().nextInt(Integer.MAX_VALUE), 36);
        }
        return signCode;
    }

    private Reply inspection(Request req) {
        if (req.files.get("file") == null || req.get("position", "").isEmpty()) {
            return Reply.json(Reply.obj("code", BAD, "msg", "打卡失败：缺少照片或地点"));
        }
        Inspection i = new Inspection();
        i.position = req.get("position");
        i.longitude = parse(req.get("longitude"));
        i.latitude = parse(req.get("latitude"));
        i.time = System.currentTimeMillis();
        synchronized (state) {
            i.photo = state.saveFile(req.files.get("file"));
            inspections.add(i);
        }
        return Reply.json(Reply.obj("code", OK, "msg", "执法打卡成功：" + i.position, "time", clock(i.time)));
    }

    /**
     * The first and last sign of a person today and yesterday, as HomeFragment shows them
     * (todayStart, todayEnd, yesterdayStart, yesterdayEnd); a day without signs has none.
     */
    public Map<String, Object> attendance(String personId) {
        Map<String, Object> out = new LinkedHashMap<>();
        String[][] keys = {{"todayStart", "todayEnd"}, {"yesterdayStart", "yesterdayEnd"}};
        synchronized (state) {
            for (int day = 0; day < 2; day++) {
                Sign first = null, last = null;
                for (Sign s : signs) {
                    if (s.userId.equals(personId) && sameDay(s.time, day)) {
                        first = first == null ? s : first;
                        last = s;
                    }
                }
                if (first != null) {
                    out.put(keys[day][0], clock(first.time));
                    out.put(keys[day][1], clock(last.time));
                }
            }
        }
        return out;
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static boolean sameDay(long time, int daysAgo) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        return day.format(new Date(time)).equals(day.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
    }

    private static String clock(long time) {
        return new SimpleDateFormat("HH:mm").format(new Date(time));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** One article as a list item linked to its page. */
    public String newsItem(String ice, News n) {
        return "<li><a href=\"" + newsLink(ice, n) + "\">" + esc(n.title) + "</a> " + esc(n.time) + "</li>";
    }

    public static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    public static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
