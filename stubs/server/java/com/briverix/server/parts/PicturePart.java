/*
 * Server replacement: the endpoints of the picture part (作品展播), URL group "picture".
 *
 * A work is uploaded by a student into the own gallery (/picturegallery/updateStu) with the audit
 * state the app sends: "0" (keep it in the gallery) or "3" (the 直接发布 switch: released at
 * once). Works waiting for an art teacher's audit ("0", "3") make the audit list, audited ones
 * ("1" passed, "2" refused) the processed list; no screen of this app audits, so audited works
 * come from picture.json only. A student releases gallery works (up to nine at a time, none
 * refused); released works make the browse lists, the search and the rank lists. The group and
 * campus lists hold released works a teacher recommended (seeded). Praises and comments are
 * counted per work; a segment's works of one type are ranked by praises, then comments, then
 * the earlier release. Pictures are kept with State.saveFile and handed out as whole URLs under
 * the file group. Success is code "01"; a refused request gets "02" and a msg.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class PicturePart {

    static final String OK = "01";
    static final String REFUSED = "02";
    static final int PAGE_SIZE = 10;
    static final int MAX_RELEASE = 9;
    static final int MAX_NAME = 10;
    static final int MAX_COMMENT = 50;
    static final String TEACHER_TYPE = "1001002";
    static final String STUDENT_TYPE = "1001001";

    /** One dictionary entry of picture.json (campus, school segment, work type). */
    static class Dict {
        String dId, dName, key;
    }

    static class ClassPlace {
        String cid, campusId, schoolSegmentId;
    }

    static class ArtTeacher {
        String personId, attribute;
    }

    static class Praise {
        String personId;
        long time;
    }

    static class Comment {
        String id, personId, content;
        long time;
    }

    static class Work {
        String id, stuId, teaId, workName, typeId, campusId, schoolSegmentId, className;
        String auditState, releaseState = "0", groupState = "0", campusState = "0", refusalReasons;
        String primitivePath, thumbnailPath;
        long submitTime, auditTime, releaseTime;
        final List<Praise> praises = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        boolean released() {
            return "1".equals(releaseState);
        }

        boolean praisedBy(String personId) {
            for (Praise p : praises) {
                if (p.personId.equals(personId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private static class Seed {
        List<Dict> campus, schoolSegment, type;
        List<ClassPlace> classes;
        List<ArtTeacher> artTeachers;
        List<SeedWork> works;
    }

    private static class SeedWork {
        String stuId, teaId, workName, typeId, image, auditState, releaseState, groupState, campusState, refusalReasons;
        String submitTime, auditTime, releaseTime;
        List<String> praises;
        List<SeedComment> comments;
    }

    private static class SeedComment {
        String personId, content, time;
    }

    private final State state;
    private final List<Dict> campus;
    private final List<Dict> schoolSegment;
    private final List<Dict> types;
    private final List<ClassPlace> places;
    private final List<ArtTeacher> artTeachers;
    private final List<Work> works = new ArrayList<>();

    public PicturePart(State state) {
        this.state = state;
        Seed seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("picture.json"), StandardCharsets.UTF_8), Seed.class);
        campus = seed.campus;
        schoolSegment = seed.schoolSegment;
        types = seed.type;
        places = seed.classes;
        artTeachers = seed.artTeachers;
        for (SeedWork s : seed.works) {
            State.Person stu = state.person(s.stuId);
            Work w = newWork(stu);
            w.teaId = s.teaId;
            w.workName = s.workName;
            w.typeId = s.typeId;
            w.auditState = s.auditState;
            w.releaseState = s.releaseState;
            w.groupState = s.groupState;
            w.campusState = s.campusState;
            w.refusalReasons = s.refusalReasons;
            w.submitTime = parseTime(s.submitTime);
            w.auditTime = parseTime(s.auditTime);
            w.releaseTime = parseTime(s.releaseTime);
            w.primitivePath = state.saveFile(seedImage(s.image));
            w.thumbnailPath = w.primitivePath;
            for (String p : s.praises) {
                Praise praise = new Praise();
                praise.personId = p;
                praise.time = w.releaseTime;
                w.praises.add(praise);
            }
            for (SeedComment sc : s.comments) {
                Comment c = new Comment();
                c.id = state.newId();
                c.personId = sc.personId;
                c.content = sc.content;
                c.time = parseTime(sc.time);
                w.comments.add(c);
            }
            works.add(w);
        }
    }

    public void register(Router r) {
        r.on("picture", "/artWorks/initData", this::initData);
        r.on("picture", "/artWorks/artWorksList", req -> browse(req, w -> true));
        r.on("picture", "/artWorks/artWorksGroupList", req -> browse(req, w -> "1".equals(w.groupState)));
        r.on("picture", "/artWorks/artWorksCampusList", this::campusList);
        r.on("picture", "/artWorks/searchArtWorks", this::search);
        r.on("picture", "/artWorks/praise", req -> praise(req, true));
        r.on("picture", "/artWorks/praiseCancel", req -> praise(req, false));
        r.on("picture", "/artWorks/commentsList", this::comments);
        r.on("picture", "/artWorks/submitComment", this::submitComment);
        r.on("picture", "/artWorks/deleteComment", this::deleteComment);
        r.on("picture", "/artWorks/myCommentPraise", this::myCommentPraise);
        r.on("picture", "/artWorks/getArtWorksChooseStuList", this::chooseList);
        r.on("picture", "/artWorks/releaseArtWorks", this::release);
        r.on("picture", "/artWorks/cancelRelease", this::cancelRelease);
        r.on("picture", "/artWorks/artWorksStuList", this::myWorks);
        r.on("picture", "/picturegallery/praiseList", this::praiseList);
        r.on("picture", "/picturegallery/getStuInfo", this::stuInfo);
        r.on("picture", "/picturegallery/getTeaChooseList", req -> choosePersons(req, true));
        r.on("picture", "/picturegallery/getStuChooseList", req -> choosePersons(req, false));
        r.on("picture", "/picturegallery/updateStu", this::upload);
        r.on("picture", "/picturegallery/stuList", this::gallery);
        r.on("picture", "/audit/stuList", req -> auditList(req, false));
        r.on("picture", "/audit/auditedStuList", req -> auditList(req, true));
        r.on("picture", "/rank/rankSchoolSegment", this::rankSegment);
        r.on("picture", "/rank/rankMore", this::rankMore);
        r.on("picture", "/rank/myRankingStu", this::myRanking);
    }

    // ---- filters and browsing -----------------------------------------------------------------

    private Reply initData(Request req) {
        List<Object> typeList = new ArrayList<>();
        for (Dict t : types) {
            typeList.add(Reply.obj("dId", t.dId, "dName", t.dName));
        }
        boolean artTeacher = artTeacher(req.get("personId")) != null;
        return Reply.json(Reply.obj("code", OK, "data", Reply.obj("campus", dicts(campus),
                "schoolSegment", dicts(schoolSegment), "type", typeList, "artTeacher", artTeacher ? "1" : "0")));
    }

    /** Released works that pass the filter, newest release first, one page. */
    private Reply browse(Request req, Predicate<Work> filter) {
        synchronized (state) {
            List<Work> list = new ArrayList<>();
            for (Work w : works) {
                if (w.released() && filter.test(w)) {
                    list.add(w);
                }
            }
            sortNewest(list, w -> w.releaseTime);
            return artPage(list, req, req.get("personId"));
        }
    }

    /** 校区推荐: the recommended works of the asker's campus (of every campus if the asker has none). */
    private Reply campusList(Request req) {
        ClassPlace place = place(state.person(req.get("personId", "")));
        return browse(req, w -> "1".equals(w.campusState) && (place == null || place.campusId.equals(w.campusId)));
    }

    private Reply search(Request req) {
        String key = req.get("search", "").trim();
        String campusId = req.get("campusId", "");
        String segmentId = req.get("schoolSegmentId", "");
        Dict type = type(req.get("pictureType"));
        String typeWanted = req.get("pictureType", "");
        return browse(req, w -> (campusId.isEmpty() || campusId.equals(w.campusId))
                && (segmentId.isEmpty() || segmentId.equals(w.schoolSegmentId))
                && (typeWanted.isEmpty() || (type != null && type.dId.equals(w.typeId)))
                && (key.isEmpty() || w.workName.contains(key) || name(w.stuId).contains(key) || name(w.teaId).contains(key)));
    }

    /** The asker's own released works, or those the asker guided as art teacher. */
    private Reply myWorks(Request req) {
        String who = req.get("stuId", "");
        return browse(req, w -> who.equals(w.stuId) || who.equals(w.teaId));
    }

    // ---- praise and comments ------------------------------------------------------------------

    private Reply praise(Request req, boolean add) {
        synchronized (state) {
            Work w = work(req.get("picId"));
            State.Person p = state.person(req.get("personId", ""));
            if (w == null || p == null) {
                return Reply.code(REFUSED, "作品或用户不存在");
            }
            boolean had = w.praisedBy(p.id);
            if (add && !had) {
                Praise praise = new Praise();
                praise.personId = p.id;
                praise.time = System.currentTimeMillis();
                w.praises.add(praise);
            } else if (!add && had) {
                w.praises.removeIf(x -> x.personId.equals(p.id));
            }
            return Reply.json(Reply.obj("code", OK, "msg", "", "praiseCount", String.valueOf(w.praises.size())));
        }
    }

    private Reply praiseList(Request req) {
        synchronized (state) {
            Work w = work(req.get("picId"));
            if (w == null) {
                return Reply.code(REFUSED, "作品不存在");
            }
            List<Praise> list = new ArrayList<>(w.praises);
            sortNewest(list, x -> x.time);
            List<Object> rows = new ArrayList<>();
            for (Praise p : page(list, req)) {
                State.Person who = state.person(p.personId);
                rows.add(Reply.obj("campus", campusName(who), "name", who.name,
                        "personType", who.isTeacher() ? TEACHER_TYPE : STUDENT_TYPE, "photoPath", header(who), "time", time(p.time)));
            }
            return listReply(rows, last(list, req));
        }
    }

    private Reply comments(Request req) {
        synchronized (state) {
            Work w = work(req.get("picId"));
            if (w == null) {
                return Reply.code(REFUSED, "作品不存在");
            }
            List<Comment> list = new ArrayList<>(w.comments);
            sortNewest(list, c -> c.time);
            List<Object> rows = new ArrayList<>();
            for (Comment c : page(list, req)) {
                State.Person who = state.person(c.personId);
                rows.add(Reply.obj("campus", campusName(who), "comment", c.content, "comment_time", time(c.time),
                        "id", c.id, "name", who.name, "photo_path", header(who)));
            }
            return listReply(rows, last(list, req));
        }
    }

    private Reply submitComment(Request req) {
        synchronized (state) {
            Work w = work(req.get("picId"));
            State.Person p = state.person(req.get("personId", ""));
            String content = req.get("content", "").trim();
            if (w == null || p == null) {
                return Reply.code(REFUSED, "作品或用户不存在");
            }
            if (content.isEmpty() || content.length() > MAX_COMMENT) {
                return Reply.code(REFUSED, "评论限制1到" + MAX_COMMENT + "字");
            }
            Comment c = new Comment();
            c.id = state.newId();
            c.personId = p.id;
            c.content = content;
            c.time = System.currentTimeMillis();
            w.comments.add(c);
            return Reply.code(OK, "评论成功");
        }
    }

    private Reply deleteComment(Request req) {
        synchronized (state) {
            String id = req.get("id", "");
            for (Work w : works) {
                if (w.comments.removeIf(c -> c.id.equals(id))) {
                    return Reply.code(OK, "删除成功");
                }
            }
            return Reply.code(REFUSED, "评论不存在");
        }
    }

    /** The asker's comments and praises, newest first; a praise row has an empty comment. */
    private Reply myCommentPraise(Request req) {
        synchronized (state) {
            State.Person me = state.person(req.get("personId", ""));
            if (me == null) {
                return Reply.code(REFUSED, "用户不存在");
            }
            List<Object[]> entries = new ArrayList<>();
            for (Work w : works) {
                for (Comment c : w.comments) {
                    if (c.personId.equals(me.id)) {
                        entries.add(new Object[]{c.time, w, c});
                    }
                }
                for (Praise p : w.praises) {
                    if (p.personId.equals(me.id)) {
                        entries.add(new Object[]{p.time, w, null});
                    }
                }
            }
            sortNewest(entries, e -> (Long) e[0]);
            List<Object> rows = new ArrayList<>();
            for (Object[] e : page(entries, req)) {
                Work w = (Work) e[1];
                Comment c = (Comment) e[2];
                rows.add(Reply.obj("comment", c == null ? "" : c.content, "commentId", c == null ? "" : c.id,
                        "name", me.name, "photoPath", header(me), "picId", w.id, "pictureType", typeName(w.typeId),
                        "stuName", name(w.stuId), "teaName", name(w.teaId), "thumbnailPath", url(req, w.thumbnailPath),
                        "time", time((Long) e[0]), "workName", w.workName));
            }
            return listReply(rows, last(entries, req));
        }
    }

    // ---- the student's gallery, upload and release ----------------------------------------------

    private Reply stuInfo(Request req) {
        State.Person p = state.person(req.get("personId", ""));
        if (p == null) {
            return Reply.code(REFUSED, "用户不存在");
        }
        return Reply.json(Reply.obj("code", OK, "data", chooseBean(p)));
    }

    /** Teachers (tea) or students whose name holds the search text; all of them for none. */
    private Reply choosePersons(Request req, boolean tea) {
        String key = req.get("search", "").trim();
        List<Object> rows = new ArrayList<>();
        synchronized (state) {
            for (State.Person p : state.persons) {
                if (p.isTeacher() == tea && p.name.contains(key)) {
                    rows.add(chooseBean(p));
                }
            }
        }
        return Reply.json(Reply.obj("code", OK, "data", rows));
    }

    private Reply upload(Request req) {
        synchronized (state) {
            State.Person stu = state.person(req.get("stuId", ""));
            State.Person tea = state.person(req.get("teaId", ""));
            String name = req.get("workName", "").trim();
            Dict type = type(req.get("pictureType"));
            Request.Upload img = req.files.get("imgFile");
            if (stu == null) {
                return Reply.code(REFUSED, "学生不存在");
            }
            if (name.isEmpty() || name.length() > MAX_NAME) {
                return Reply.code(REFUSED, "作品名字为1到" + MAX_NAME + "个字");
            }
            if (tea == null || !tea.isTeacher()) {
                return Reply.code(REFUSED, "请选择指导教师");
            }
            if (type == null) {
                return Reply.code(REFUSED, "请选择作品分类");
            }
            if (img == null || img.data.length == 0) {
                return Reply.code(REFUSED, "请选择作品");
            }
            Work w = newWork(stu);
            w.teaId = tea.id;
            w.workName = name;
            w.typeId = type.dId;
            w.campusId = req.get("schoolzoneId", w.campusId);
            w.schoolSegmentId = req.get("schoolSegmentId", w.schoolSegmentId);
            w.className = req.get("className", w.className);
            w.auditState = "3".equals(req.get("auditState")) ? "3" : "0";
            w.submitTime = System.currentTimeMillis();
            w.primitivePath = state.saveFile(img);
            Request.Upload thumb = req.files.get("imgThumFile");
            w.thumbnailPath = thumb == null || thumb.data.length == 0 ? w.primitivePath : state.saveFile(thumb);
            if ("3".equals(w.auditState)) {
                w.releaseState = "1";
                w.releaseTime = w.submitTime;
            }
            works.add(w);
            return Reply.code(OK, "上传成功");
        }
    }

    /** Every work of the student, newest upload first. */
    private Reply gallery(Request req) {
        String stuId = req.get("stuId", "");
        return galleryPage(req, w -> w.stuId.equals(stuId));
    }

    /** The student's works that can still be released: not released, not refused, filtered. */
    private Reply chooseList(Request req) {
        String stuId = req.get("stuId", "");
        String campusId = req.get("campusId", "");
        String segmentId = req.get("schoolSegmentId", "");
        String typeWanted = req.get("pictureType", "");
        Dict type = type(typeWanted);
        return galleryPage(req, w -> w.stuId.equals(stuId) && !w.released() && !"2".equals(w.auditState)
                && (campusId.isEmpty() || campusId.equals(w.campusId))
                && (segmentId.isEmpty() || segmentId.equals(w.schoolSegmentId))
                && (typeWanted.isEmpty() || (type != null && type.dId.equals(w.typeId))));
    }

    private Reply release(Request req) {
        synchronized (state) {
            String personId = req.get("personId", "");
            List<String> ids = req.getAll("picIds");
            if (ids.isEmpty()) {
                return Reply.code(REFUSED, "请选择作品");
            }
            if (ids.size() > MAX_RELEASE) {
                return Reply.code(REFUSED, "最多发布" + MAX_RELEASE + "个作品");
            }
            List<Work> chosen = new ArrayList<>();
            for (String id : ids) {
                Work w = work(id);
                if (w == null || !w.stuId.equals(personId) || w.released() || "2".equals(w.auditState)) {
                    return Reply.code(REFUSED, "作品" + id + "不能发布");
                }
                chosen.add(w);
            }
            long now = System.currentTimeMillis();
            for (Work w : chosen) {
                w.releaseState = "1";
                w.releaseTime = now;
            }
            return Reply.code(OK, "发布成功");
        }
    }

    private Reply cancelRelease(Request req) {
        synchronized (state) {
            Work w = work(req.get("picId"));
            if (w == null || !w.released()) {
                return Reply.code(REFUSED, "作品未发布");
            }
            w.releaseState = "0";
            return Reply.code(OK, "已取消发布");
        }
    }

    private Reply auditList(Request req, boolean audited) {
        synchronized (state) {
            String stuId = req.get("stuId", "");
            List<Work> list = new ArrayList<>();
            for (Work w : works) {
                boolean done = "1".equals(w.auditState) || "2".equals(w.auditState);
                if (w.stuId.equals(stuId) && done == audited) {
                    list.add(w);
                }
            }
            sortNewest(list, w -> audited ? w.auditTime : w.submitTime);
            List<Object> rows = new ArrayList<>();
            for (Work w : page(list, req)) {
                rows.add(Reply.obj("auditState", w.auditState, "auditTime", w.auditTime == 0 ? "" : time(w.auditTime),
                        "campus", campusName(w.campusId), "className", w.className, "id", w.id,
                        "pictureType", typeName(w.typeId), "primitivePath", url(req, w.primitivePath),
                        "refusalReasons", w.refusalReasons == null ? "" : w.refusalReasons, "stuName", name(w.stuId),
                        "submitTime", time(w.submitTime), "teaName", name(w.teaId),
                        "thumbnailPath", url(req, w.thumbnailPath), "workName", w.workName));
            }
            return listReply(rows, last(list, req));
        }
    }

    // ---- ranks ------------------------------------------------------------------------------------

    /** Per type with works: the top three of the segment, under the type's key (banHua, guoHua, ...). */
    private Reply rankSegment(Request req) {
        synchronized (state) {
            String segmentId = req.get("schoolSegmentId", "");
            Map<String, Object> data = new LinkedHashMap<>();
            for (Dict t : types) {
                List<Work> ranked = ranked(segmentId, t);
                if (!ranked.isEmpty()) {
                    List<Object> top = new ArrayList<>();
                    for (int i = 0; i < Math.min(3, ranked.size()); i++) {
                        top.add(rankBean(req, ranked.get(i), i + 1, null));
                    }
                    data.put(t.key, top);
                }
            }
            return Reply.json(Reply.obj("code", OK, "msg", "", "data", data));
        }
    }

    private Reply rankMore(Request req) {
        synchronized (state) {
            Dict t = type(req.get("pictureType"));
            if (t == null) {
                return Reply.code(REFUSED, "作品分类不存在");
            }
            List<Work> ranked = ranked(req.get("schoolSegmentId", ""), t);
            List<Object> rows = new ArrayList<>();
            for (int i = 0; i < ranked.size(); i++) {
                rows.add(rankBean(req, ranked.get(i), i + 1, req.get("personId")));
            }
            return Reply.json(Reply.obj("code", OK, "msg", "", "last", true, "data", rows));
        }
    }

    /** The student's own works in the ranking of one segment and type, with their places, paged. */
    private Reply myRanking(Request req) {
        synchronized (state) {
            Dict t = type(req.get("pictureType"));
            if (t == null) {
                return Reply.code(REFUSED, "作品分类不存在");
            }
            String stuId = req.get("stuId", "");
            List<Work> ranked = ranked(req.get("schoolSegmentId", ""), t);
            List<Object[]> mine = new ArrayList<>();
            for (int i = 0; i < ranked.size(); i++) {
                if (ranked.get(i).stuId.equals(stuId)) {
                    mine.add(new Object[]{ranked.get(i), i + 1});
                }
            }
            List<Object> rows = new ArrayList<>();
            for (Object[] m : page(mine, req)) {
                rows.add(rankBean(req, (Work) m[0], (Integer) m[1], stuId));
            }
            return Reply.json(Reply.obj("code", OK, "msg", "", "last", last(mine, req), "data", rows));
        }
    }

    /** Released works of a segment and type: most praises first, then most comments, then the earlier release. */
    private List<Work> ranked(String segmentId, Dict t) {
        List<Work> list = new ArrayList<>();
        for (Work w : works) {
            if (w.released() && w.typeId.equals(t.dId) && w.schoolSegmentId.equals(segmentId)) {
                list.add(w);
            }
        }
        list.sort(Comparator.<Work>comparingInt(w -> -w.praises.size())
                .thenComparingInt(w -> -w.comments.size())
                .thenComparingLong(w -> w.releaseTime)
                .thenComparingLong(w -> Long.parseLong(w.id)));
        return list;
    }

    private Map<String, Object> rankBean(Request req, Work w, int ranking, String viewer) {
        State.Person stu = state.person(w.stuId);
        return Reply.obj("campus", campusName(w.campusId), "className", w.className,
                "commentCount", String.valueOf(w.comments.size()), "id", w.id,
                "ispraise", viewer != null && w.praisedBy(viewer) ? "1" : "0", "photoPath", header(stu),
                "pictureType", typeName(w.typeId), "praiseCount", String.valueOf(w.praises.size()),
                "primitivePath", url(req, w.primitivePath), "ranking", String.valueOf(ranking),
                "releaseTime", time(w.releaseTime), "stuId", w.stuId, "stuName", stu.name, "teaId", w.teaId,
                "teaName", name(w.teaId), "thumbnailPath", url(req, w.thumbnailPath), "workName", w.workName);
    }

    // ---- replies ----------------------------------------------------------------------------------

    private Reply artPage(List<Work> list, Request req, String viewer) {
        List<Object> rows = new ArrayList<>();
        for (Work w : page(list, req)) {
            rows.add(artBean(req, w, viewer));
        }
        return listReply(rows, last(list, req));
    }

    private Map<String, Object> artBean(Request req, Work w, String viewer) {
        State.Person stu = state.person(w.stuId);
        return Reply.obj("auditState", w.auditState, "campus", campusName(w.campusId), "campusState", w.campusState,
                "groupState", w.groupState, "releaseState", w.releaseState, "className", w.className,
                "commentCount", String.valueOf(w.comments.size()), "id", w.id,
                "ispraise", viewer != null && w.praisedBy(viewer) ? "1" : "0", "photoPath", header(stu),
                "pictureType", typeName(w.typeId), "praiseCount", String.valueOf(w.praises.size()),
                "primitivePath", url(req, w.primitivePath), "stuName", stu.name, "submitTime", time(w.submitTime),
                "teaName", name(w.teaId), "thumbnailPath", url(req, w.thumbnailPath), "workName", w.workName);
    }

    private Reply galleryPage(Request req, Predicate<Work> filter) {
        synchronized (state) {
            List<Work> list = new ArrayList<>();
            for (Work w : works) {
                if (filter.test(w)) {
                    list.add(w);
                }
            }
            sortNewest(list, w -> w.submitTime);
            List<Object> rows = new ArrayList<>();
            for (Work w : page(list, req)) {
                Map<String, Object> bean = artBean(req, w, req.get("stuId"));
                bean.remove("auditState");
                bean.remove("submitTime");
                rows.add(bean);
            }
            return listReply(rows, last(list, req));
        }
    }

    private Map<String, Object> chooseBean(State.Person p) {
        ClassPlace place = place(p);
        ArtTeacher art = artTeacher(p.id);
        State.SchoolClass c = p.classIds.isEmpty() ? null : state.schoolClass(p.classIds.get(0));
        return Reply.obj("attribute", art != null ? art.attribute : (p.isTeacher() ? "教师" : "学生"),
                "campusId", place == null ? "" : place.campusId, "campusName", campusName(p),
                "name", p.name, "personId", p.id,
                "schoolSegmentId", place == null ? "" : place.schoolSegmentId,
                "schoolSegmentName", place == null ? "" : dictName(schoolSegment, place.schoolSegmentId),
                "className", c == null ? "" : c.cname, "stuName", p.name);
    }

    private static Reply listReply(List<Object> rows, boolean last) {
        return Reply.json(Reply.obj("code", OK, "msg", "", "last", last, "data", rows));
    }

    private static <T> List<T> page(List<T> list, Request req) {
        int from = (Math.max(1, req.getInt("pageNo", 1)) - 1) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static boolean last(List<?> list, Request req) {
        return Math.max(1, req.getInt("pageNo", 1)) * PAGE_SIZE >= list.size();
    }

    // ---- lookups ------------------------------------------------------------------------------------

    private Work newWork(State.Person stu) {
        Work w = new Work();
        w.id = state.newId();
        w.stuId = stu.id;
        ClassPlace place = place(stu);
        w.campusId = place == null ? "" : place.campusId;
        w.schoolSegmentId = place == null ? "" : place.schoolSegmentId;
        State.SchoolClass c = stu.classIds.isEmpty() ? null : state.schoolClass(stu.classIds.get(0));
        w.className = c == null ? "" : c.cname;
        return w;
    }

    private Work work(String id) {
        for (Work w : works) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** A work type by its id or by its name (the app sends either). */
    private Dict type(String idOrName) {
        for (Dict t : types) {
            if (t.dId.equals(idOrName) || t.dName.equals(idOrName)) {
                return t;
            }
        }
        return null;
    }

    private String typeName(String typeId) {
        return dictName(types, typeId);
    }

    private static String dictName(List<Dict> dicts, String id) {
        for (Dict d : dicts) {
            if (d.dId.equals(id)) {
                return d.dName;
            }
        }
        return "";
    }

    private static List<Object> dicts(List<Dict> list) {
        List<Object> out = new ArrayList<>();
        for (Dict d : list) {
            out.add(Reply.obj("dId", d.dId, "dName", d.dName));
        }
        return out;
    }

    private ClassPlace place(State.Person p) {
        if (p == null) {
            return null;
        }
        for (String cid : p.classIds) {
            for (ClassPlace c : places) {
                if (c.cid.equals(cid)) {
                    return c;
                }
            }
        }
        return null;
    }

    private String campusName(State.Person p) {
        ClassPlace place = place(p);
        return place == null ? "" : campusName(place.campusId);
    }

    private String campusName(String campusId) {
        return dictName(campus, campusId);
    }

    private ArtTeacher artTeacher(String personId) {
        for (ArtTeacher a : artTeachers) {
            if (a.personId.equals(personId)) {
                return a;
            }
        }
        return null;
    }

    private String name(String personId) {
        State.Person p = state.person(personId);
        return p == null ? "" : p.name;
    }

    private static String header(State.Person p) {
        return p == null || p.header == null ? "" : p.header;
    }

    /** The whole URL of a stored file, as the app loads picture paths as given. */
    private static String url(Request req, String path) {
        return "http://" + req.host + "/file" + path;
    }

    /** Newest first; of two at the same time, the one added later first. */
    private static <T> void sortNewest(List<T> list, java.util.function.ToLongFunction<T> time) {
        java.util.Collections.reverse(list);
        list.sort(Comparator.comparingLong(time).reversed());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(millis));
    }

    private static long parseTime(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("picture.json: bad time " + s, e);
        }
    }

    private static Request.Upload seedImage(String name) {
        try (InputStream in = State.class.getResourceAsStream("picture/" + name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            Request.Upload u = new Request.Upload();
            u.fileName = name;
            u.data = out.toByteArray();
            return u;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
