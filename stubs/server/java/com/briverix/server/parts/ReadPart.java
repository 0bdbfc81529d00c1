/*
 * Server replacement: the endpoints of the read part (朗读), and the homework/recording records
 * the analysis part (解题分析) shares with it, because the app reaches analysis homework through
 * the same WorkAction.a / Recording.a / ReadReplyAction.a calls.
 *
 * Routes that serve several parts go through State.delegates (Parts registers them):
 *   study /WorkAction.a?delHomeWork   workType 1 (read) and 4 (analysis) answered here
 *   study /ResourceAction.a?showTree  type 1, 5 (reading library) and 6, 7 (lessons) answered here
 * For the search screens:
 *   ReadPart.of(state).teacherHomework(teacherId, "1" or "2", nameFilter)  rows of the teacher's reading homework
 *   ReadPart.of(state).deleteHomework(teacherId, workId)                   "01", or "07" when a student has done it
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ReadPart {

    /** Kinds of homework kept here: in-class reading, out-of-class reading, analysis. */
    static final String IN_CLASS = "1", OUT_OF_CLASS = "2", ANALYSIS = "4";
    static final String OK = "01", NOT_FOUND = "04", DONE_BY_STUDENT = "07", PRAISE_WITHDRAWN = "34";
    static final int POINTS_READ = 1000;

    private static final Map<State, ReadPart> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** One homework for one class. */
    static class Work {
        String id, kind, teacherId, cid, remark, title, subType;
        long time;
        List<String> rids = new ArrayList<>();
        List<String> pics = new ArrayList<>();
    }

    /** One student's place in a homework: the recording handed in, its praises and the teacher's reply. */
    static class Dispose {
        String id, workId, studentId, url = "", fileLength = "", score = "", replyUrl = "", replyLength = "";
        long submitTime;
        Set<String> praisers = new LinkedHashSet<>();
    }

    /** A model recording in the teachers' library, under one lesson. */
    static class LibRecording {
        String id, lessonId, name, url, fileLength, teacherId;
    }

    private static class Seed {
        List<Map<String, String>> library;
    }

    private final State state;
    final List<Work> works = new ArrayList<>();
    final List<Dispose> disposes = new ArrayList<>();
    final List<LibRecording> library = new ArrayList<>();

    public ReadPart(State state) {
        this.state = state;
        PARTS.put(state, this);
        state.counts.put("classwork", p -> unfinished(p.id, IN_CLASS));
        state.counts.put("homework", p -> unfinished(p.id, OUT_OF_CLASS));
        Seed seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("read.json"), StandardCharsets.UTF_8), Seed.class);
        for (Map<String, String> m : seed.library) {
            Request.Upload audio = new Request.Upload();
            audio.fileName = m.get("name") + ".mp3";
            audio.data = m.get("audio").getBytes(StandardCharsets.UTF_8);
            LibRecording r = new LibRecording();
            r.id = state.newId();
            r.lessonId = m.get("lessonId");
            r.name = m.get("name");
            r.fileLength = m.get("fileLength");
            r.teacherId = m.get("teacherId");
            r.url = state.saveFile(audio);
            library.add(r);
        }
    }

    /** The ReadPart of the server that keeps this state. */
    public static ReadPart of(State state) {
        return PARTS.get(state);
    }

    public void register(Router r) {
        r.on("study", "/RecordingAction.a", "doSave", this::setHomework);
        r.on("study", "/RecordingAction.a", req -> handIn(req, OUT_OF_CLASS));
        r.on("study", "/RecordingActionThree.a", req -> handIn(req, IN_CLASS));
        r.on("study", "/Recording.a", this::uploadFile);
        r.on("study", "/Recording.a", "saveLib", this::saveLib);
        r.on("study", "/Recording.a", "deleteLib", this::deleteLib);
        r.on("study", "/Recording.a", "doBatchUpvote", this::praiseAll);
        r.on("study", "/Recording.a", "deleteMyRecordInfo", this::deleteRecording);
        r.on("study", "/ReadReplyAction.a", this::reply);
        r.on("study", "/WorkAction.a", "searchWorkListToPage", req -> teacherList(req, req.get("type", IN_CLASS)));
        for (String workType : new String[]{"1", ANALYSIS}) {
            state.delegates.put("/WorkAction.a?delHomeWork&workType=" + workType, this::delHomeWork);
        }
        for (String type : new String[]{"1", "5", "6", "7"}) {
            state.delegates.put("/ResourceAction.a?showTree&type=" + type, this::showTree);
        }
        r.on("study", "/WorkAction.a", "searchDetailNew", req -> teacherDetail(req, false));
        r.on("study", "/WorkAction.a", "doPraise", this::praise);
        r.on("study", "/WorkAction.a", "delReadReply", this::deleteReply);
        r.on("study", "/WorkAction.a", "myUnfinishedWork", req -> studentList(req, req.get("type", IN_CLASS), false));
        r.on("study", "/WorkAction.a", "myFinishedWork", req -> studentList(req, req.get("type", IN_CLASS), true));
        r.on("study", "/WorkAction.a", "workDetail", req -> studentDetail(req, false));
        r.on("study", "/WorkAction.a", "seekMatesWork", req -> mates(req, false));
        r.on("study", "/WorkAction.a", "findPraiseDes", this::praisers);
    }

    // ---------------------------------------------------------------- teacher

    /** RecordingAction.a?doSave: a reading homework for each chosen class (type 1 with library recordings, type 2 without). */
    private Reply setHomework(Request req) {
        String type = req.get("type", IN_CLASS);
        String remark = decodeTwice(req.get("remark", ""));
        List<String> rids = split(req.get("rid", ""));
        synchronized (this) {
            List<String> names = new ArrayList<>();
            String subType = "1";
            for (String rid : rids) {
                LibRecording lr = libRecording(rid);
                if (lr == null) {
                    return Reply.code(NOT_FOUND, "录音不存在");
                }
                names.add(lr.name);
                subType = "英语".equals(subjectOf(lr.lessonId)) ? "5" : "1";
            }
            if (IN_CLASS.equals(type) && names.isEmpty()) {
                return Reply.code("03", "请选择录音");
            }
            String title = IN_CLASS.equals(type) ? String.join(",", names) : remark;
            if (createWorks(type, req.get("id"), req.get("cid", ""), remark, title, subType, rids, new ArrayList<>()) == 0) {
                return Reply.code(NOT_FOUND, "班级不存在");
            }
        }
        state.award(req.get("id"), POINTS_READ, 2, "布置朗读作业");
        return Reply.code(OK, "保存成功");
    }

    /** Creates one homework per class, with an empty place for each of its students; returns how many classes. */
    synchronized int createWorks(String kind, String teacherId, String cids, String remark, String title,
                                 String subType, List<String> rids, List<String> pics) {
        int n = 0;
        for (String cid : split(cids)) {
            if (state.schoolClass(cid) == null) {
                continue;
            }
            Work w = new Work();
            w.id = state.newId();
            w.kind = kind;
            w.teacherId = teacherId;
            w.cid = cid;
            w.remark = remark;
            w.title = title;
            w.subType = subType;
            w.rids.addAll(rids);
            w.pics.addAll(pics);
            w.time = System.currentTimeMillis();
            works.add(w);
            for (State.Person s : state.students(cid)) {
                Dispose d = new Dispose();
                d.id = state.newId();
                d.workId = w.id;
                d.studentId = s.id;
                disposes.add(d);
            }
            n++;
        }
        return n;
    }

    /** WorkAction.a?searchWorkListToPage (and AnalysisMathAction.a?searchHomeWorkListToPage): the homework of the teacher's classes. */
    synchronized Reply teacherList(Request req, String kind) {
        List<Map<String, Object>> rows = rows(req.get("id"), kind, null, ANALYSIS.equals(kind));
        return page(rows, req, (content, last) -> Reply.json(Reply.obj("code", OK, "lastPage", last, "content", content)));
    }

    /** The rows of the homework set in a teacher's classes, newest first, optionally filtered by title. */
    public synchronized List<Map<String, Object>> teacherHomework(String teacherId, String type, String nameFilter) {
        return rows(teacherId, type, nameFilter, false);
    }

    private List<Map<String, Object>> rows(String teacherId, String kind, String nameFilter, boolean analysis) {
        State.Person t = state.person(teacherId);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = works.size() - 1; i >= 0; i--) {
            Work w = works.get(i);
            if (!w.kind.equals(kind) || t == null || !t.classIds.contains(w.cid)
                    || (nameFilter != null && !nameFilter.isEmpty() && !w.title.contains(nameFilter))) {
                continue;
            }
            List<Dispose> ds = disposesOf(w.id);
            int done = 0;
            for (Dispose d : ds) {
                if (!d.url.isEmpty()) {
                    done++;
                }
            }
            Map<String, Object> row = Reply.obj("id", w.id, "classname", state.schoolClass(w.cid).cname,
                    "worktitle", w.title, "completed", String.valueOf(done), "total", String.valueOf(ds.size()),
                    "timestamp", time(w.time), "personId", w.teacherId);
            if (analysis) {
                AnalysisPart a = AnalysisPart.of(state);
                row.put("redoUnreadNum", String.valueOf(a == null ? 0 : a.unreadRedos(ds)));
            }
            rows.add(row);
        }
        return rows;
    }

    /** WorkAction.a?delHomeWork for workType 1, 2 (reading) and 4 (analysis). */
    private Reply delHomeWork(Request req) {
        String code = deleteHomework(req.get("teacherId"), req.get("workid"));
        return Reply.code(code, OK.equals(code) ? "删除成功" : "已有学生完成作业,无法删除");
    }

    /** Deletes a homework nobody has handed in yet: "01"; "07" when a student has done it, "04" when there is none. */
    public synchronized String deleteHomework(String teacherId, String workId) {
        Work w = work(workId);
        if (w == null) {
            return NOT_FOUND;
        }
        for (Dispose d : disposesOf(w.id)) {
            if (!d.url.isEmpty()) {
                return DONE_BY_STUDENT;
            }
        }
        works.remove(w);
        disposes.removeIf(d -> d.workId.equals(w.id));
        return OK;
    }

    /** WorkAction.a?searchDetailNew (and AnalysisMathAction.a?searchDetail): a homework with every student of its class. */
    synchronized Reply teacherDetail(Request req, boolean analysis) {
        Work w = work(req.get("workid"));
        if (w == null) {
            return Reply.code(NOT_FOUND, "作业不存在");
        }
        List<Object> students = new ArrayList<>();
        for (Dispose d : disposesOf(w.id)) {
            Map<String, Object> row = studentRow(d, req.get("id"), analysis);
            if (d.url.isEmpty()) {
                row.put("id", "0"); // no recording yet: the screens offer nothing on such a row
            }
            students.add(row);
        }
        return Reply.json(Reply.obj("code", OK, "content", content(w, students, analysis)));
    }

    /** Recording.a?doBatchUpvote: the teacher praises every recording handed in for a homework. */
    private Reply praiseAll(Request req) {
        String teacherId = req.get("personId");
        List<String> owners = new ArrayList<>();
        synchronized (this) {
            Work w = work(req.get("workid"));
            if (w == null) {
                return Reply.code(NOT_FOUND, "作业不存在");
            }
            for (Dispose d : disposesOf(w.id)) {
                if (!d.url.isEmpty() && d.praisers.add(teacherId)) {
                    owners.add(d.studentId);
                }
            }
        }
        for (String owner : owners) {
            state.award(owner, pointsOf(req.get("workid")), 1, "作业被点赞");
        }
        return Reply.code(OK, "点赞成功");
    }

    /** ReadReplyAction.a: the teacher's recorded reply to one student's recording. */
    private Reply reply(Request req) {
        Request.Upload file = req.files.get("file");
        synchronized (this) {
            Dispose d = dispose(req.get("disposeid"));
            if (d == null || file == null) {
                return Reply.code(NOT_FOUND, "作业不存在");
            }
            d.replyUrl = state.saveFile(file);
            d.replyLength = req.get("fileLength", "");
        }
        state.award(req.get("personTeaId"), pointsOf(workOf(req.get("disposeid"))), 1, "语音点评");
        return Reply.code(OK, "回复成功");
    }

    /** WorkAction.a?delReadReply: removes the teacher's reply. */
    private synchronized Reply deleteReply(Request req) {
        Dispose d = dispose(req.get("disposeid"));
        if (d == null) {
            return Reply.code(NOT_FOUND, "作业不存在");
        }
        d.replyUrl = "";
        d.replyLength = "";
        return Reply.code(OK, "删除成功");
    }

    /** Recording.a?deleteMyRecordInfo: removes a handed-in recording; the homework is unfinished again. */
    private synchronized Reply deleteRecording(Request req) {
        Dispose d = dispose(req.get("id"));
        if (d == null) {
            return Reply.code(NOT_FOUND, "录音不存在");
        }
        d.url = "";
        d.fileLength = "";
        d.score = "";
        d.submitTime = 0;
        d.praisers.clear();
        d.replyUrl = "";
        d.replyLength = "";
        return Reply.code(OK, "删除成功");
    }

    // ---------------------------------------------------------------- library

    /** Recording.a (multipart "file"): keeps an uploaded recording; content is its path under {file}. */
    private Reply uploadFile(Request req) {
        Request.Upload file = req.files.get("file");
        if (file == null) {
            return Reply.code("03", "没有文件");
        }
        return Reply.json(Reply.obj("code", OK, "content", state.saveFile(file)));
    }

    /** Recording.a?saveLib: files an uploaded recording ("path-seconds") in the library under a lesson. */
    private Reply saveLib(Request req) {
        String fileName = req.get("fileName", "");
        int dash = fileName.lastIndexOf('-');
        String path = dash < 0 ? fileName : fileName.substring(0, dash);
        synchronized (this) {
            State.Node lesson = state.node(req.get("treeid", ""));
            if (lesson == null || state.file(path) == null) {
                return Reply.code(NOT_FOUND, "课文或录音不存在");
            }
            LibRecording r = new LibRecording();
            r.id = state.newId();
            r.lessonId = lesson.id;
            r.name = decodeTwice(req.get("name", ""));
            r.url = path;
            r.fileLength = dash < 0 ? "0" : fileName.substring(dash + 1);
            r.teacherId = req.get("id");
            library.add(r);
        }
        state.award(req.get("id"), POINTS_READ, 3, "上传范读录音");
        return Reply.code(OK, "上传成功");
    }

    /** Recording.a?deleteLib: takes a recording out of the library. */
    private synchronized Reply deleteLib(Request req) {
        LibRecording r = libRecording(req.get("id", ""));
        if (r == null) {
            return Reply.code(NOT_FOUND, "录音不存在");
        }
        library.remove(r);
        return Reply.code(OK, "删除成功");
    }

    /**
     * ResourceAction.a?showTree types 1, 5, 6, 7: units and lessons of one subject/publisher/grade
     * with their library recordings.
     */
    private Reply showTree(Request req) {
        String publisher = decodeTwice(req.get("publisher", ""));
        String grade = decodeTwice(req.get("grade", ""));
        int open = publisher.indexOf('(');
        String subject = open < 0 ? publisher : publisher.substring(0, open);
        String pub = open < 0 ? null : publisher.substring(open + 1, publisher.lastIndexOf(')') < 0
                ? publisher.length() : publisher.lastIndexOf(')'));
        List<Object> tree = new ArrayList<>();
        synchronized (this) {
            for (State.Node unit : state.units(subject, pub, grade.isEmpty() ? null : grade)) {
                tree.add(Reply.obj("id", unit.id, "pid", "0", "isparent", "1", "name", unit.name, "url", ""));
                for (State.Node lesson : state.children(unit.id)) {
                    if (!"lesson".equals(lesson.kind)) {
                        continue;
                    }
                    tree.add(Reply.obj("id", lesson.id, "pid", unit.id, "isparent", "1", "name", lesson.name, "url", ""));
                    for (LibRecording r : library) {
                        if (r.lessonId.equals(lesson.id)) {
                            tree.add(Reply.obj("id", r.id, "pid", lesson.id, "isparent", "0", "name", r.name, "url", r.url));
                        }
                    }
                }
            }
        }
        return Reply.json(Reply.obj("code", OK, "content", Reply.toJson(tree)));
    }

    // ---------------------------------------------------------------- student

    /** WorkAction.a?myUnfinishedWork / myFinishedWork (and the analysis ones): the student's homework of one kind. */
    synchronized Reply studentList(Request req, String kind, boolean finished) {
        String studentId = req.get("id");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = disposes.size() - 1; i >= 0; i--) {
            Dispose d = disposes.get(i);
            Work w = work(d.workId);
            if (!d.studentId.equals(studentId) || w == null || !w.kind.equals(kind) || d.url.isEmpty() == finished) {
                continue;
            }
            AnalysisPart a = AnalysisPart.of(state);
            rows.add(Reply.obj("id", d.id, "workid", w.id, "worktitle", w.title, "up", String.valueOf(d.praisers.size()),
                    "isFinished", finished ? "1" : "0",
                    "replyUnreadNum", ANALYSIS.equals(kind) && a != null ? a.unreadReplies(d.id) : 0));
        }
        String key = finished ? "finish" : "unfinish";
        return page(rows, req, (content, last) -> Reply.json(Reply.obj("code", OK, "content",
                Reply.obj(key, Reply.obj("lastPage", last, "pageElements", content)))));
    }

    /**
     * WorkAction.a?workDetail (and AnalysisMathAction.a?workDetail): a homework as a student sees it,
     * with the classmates' recordings (unionMates=1 also the student's own).
     */
    synchronized Reply studentDetail(Request req, boolean analysis) {
        Work w = work(req.get("workid"));
        if (w == null) {
            return Reply.code(NOT_FOUND, "作业不存在");
        }
        String me = req.get("id");
        boolean withMine = "1".equals(req.get("unionMates"));
        List<Object> students = new ArrayList<>();
        for (Dispose d : disposesOf(w.id)) {
            if (!d.url.isEmpty() && (withMine || !d.studentId.equals(me))) {
                students.add(studentRow(d, me, analysis || ANALYSIS.equals(w.kind)));
            }
        }
        return Reply.json(Reply.obj("code", OK, "content", content(w, students, analysis || ANALYSIS.equals(w.kind))));
    }

    /** WorkAction.a?seekMatesWork (and the analysis one): the classmates' recordings of a homework. */
    synchronized Reply mates(Request req, boolean analysis) {
        Work w = work(req.get("workid"));
        if (w == null) {
            return Reply.code(NOT_FOUND, "作业不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Dispose d : disposesOf(w.id)) {
            if (!d.url.isEmpty() && !d.studentId.equals(req.get("id"))) {
                rows.add(studentRow(d, req.get("id"), analysis));
            }
        }
        return Reply.json(Reply.obj("code", OK, "content", rows));
    }

    /** RecordingAction.a / RecordingActionThree.a (and AnalysisMathUploadAction.a): a student hands in a recording. */
    Reply handIn(Request req, String kind) {
        Request.Upload file = req.files.get("file");
        String studentId;
        synchronized (this) {
            Dispose d = dispose(req.get("id"));
            Work w = d == null ? null : work(d.workId);
            if (w == null || file == null || !w.kind.equals(kind)) {
                return Reply.code(NOT_FOUND, "作业不存在");
            }
            d.url = state.saveFile(file);
            d.fileLength = req.get("fileLength", "");
            d.score = req.get("score", "");
            d.submitTime = System.currentTimeMillis();
            studentId = d.studentId;
        }
        state.award(studentId, ANALYSIS.equals(kind) ? AnalysisPart.POINTS_ANALYSIS : POINTS_READ, 2, "完成作业");
        return Reply.code(OK, "上传成功");
    }

    /** WorkAction.a?doPraise (and AnalysisMathAction.a?doPraise): praise a recording, or take the praise back ("34"). */
    Reply praise(Request req) {
        String me = req.get("id");
        String owner;
        boolean added;
        synchronized (this) {
            Dispose d = dispose(req.get("disposeid"));
            if (d == null || d.url.isEmpty()) {
                return Reply.code(NOT_FOUND, "录音不存在");
            }
            added = d.praisers.add(me);
            if (!added) {
                d.praisers.remove(me);
            }
            owner = d.studentId;
        }
        state.award(owner, pointsOf(workOf(req.get("disposeid"))), added ? 1 : -1, added ? "作业被点赞" : "点赞被取消");
        return added ? Reply.code(OK, "点赞成功") : Reply.code(PRAISE_WITHDRAWN, "取消点赞");
    }

    /** WorkAction.a?findPraiseDes: who praised a recording. */
    private synchronized Reply praisers(Request req) {
        Dispose d = dispose(req.get("disposeid"));
        if (d == null) {
            return Reply.code(NOT_FOUND, "录音不存在");
        }
        List<String> names = new ArrayList<>();
        for (String id : d.praisers) {
            State.Person p = state.person(id);
            names.add(p == null ? id : p.name);
        }
        return Reply.json(Reply.obj("code", OK, "content", names));
    }

    // ---------------------------------------------------------------- records

    private Map<String, Object> content(Work w, List<Object> students, boolean analysis) {
        List<Object> examples = new ArrayList<>();
        for (String rid : w.rids) {
            LibRecording r = libRecording(rid);
            if (r != null) {
                examples.add(Reply.obj("decs", r.name, "fileLength", r.fileLength, "url", r.url));
            }
        }
        State.Person teacher = state.person(w.teacherId);
        Map<String, Object> c = Reply.obj("classname", state.schoolClass(w.cid).cname, "deploytime", time(w.time),
                "teacherName", teacher == null ? "" : teacher.name, "work", w.remark, "subType", w.subType,
                "examples", examples, "students", students);
        if (analysis) {
            c.put("picList", w.pics);
        }
        return c;
    }

    private Map<String, Object> studentRow(Dispose d, String viewer, boolean analysis) {
        State.Person p = state.person(d.studentId);
        Map<String, Object> row = Reply.obj("id", d.id, "personId", d.studentId, "name", p == null ? "" : p.name,
                "url", d.url, "fileLength", d.fileLength, "up", String.valueOf(d.praisers.size()),
                "flag", d.praisers.contains(viewer) ? "1" : "0", "score", d.score,
                "fileReplyUrl", d.replyUrl, "fileReplyLength", d.replyLength);
        if (analysis) {
            AnalysisPart a = AnalysisPart.of(state);
            row.put("redoNum", a == null ? 0 : a.redoCount(d.id));
            row.put("redoUnreadNum", a == null ? 0 : a.unreadRedos(Collections.singletonList(d)));
            row.put("replyUnreadNum", a == null ? 0 : a.unreadReplies(d.id));
        }
        return row;
    }

    synchronized Work work(String id) {
        for (Work w : works) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    synchronized Dispose dispose(String id) {
        for (Dispose d : disposes) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    synchronized List<Dispose> disposesOf(String workId) {
        List<Dispose> out = new ArrayList<>();
        for (Dispose d : disposes) {
            if (d.workId.equals(workId)) {
                out.add(d);
            }
        }
        return out;
    }

    private synchronized String workOf(String disposeId) {
        Dispose d = dispose(disposeId);
        return d == null ? null : d.workId;
    }

    private synchronized int pointsOf(String workId) {
        Work w = work(workId);
        return w != null && ANALYSIS.equals(w.kind) ? AnalysisPart.POINTS_ANALYSIS : POINTS_READ;
    }

    /** Homework of one kind a student has not handed in yet. */
    synchronized int unfinished(String studentId, String kind) {
        int n = 0;
        for (Dispose d : disposes) {
            Work w = work(d.workId);
            if (d.studentId.equals(studentId) && d.url.isEmpty() && w != null && w.kind.equals(kind)) {
                n++;
            }
        }
        return n;
    }

    private LibRecording libRecording(String id) {
        for (LibRecording r : library) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    private String subjectOf(String lessonId) {
        State.Node lesson = state.node(lessonId);
        State.Node unit = lesson == null ? null : state.node(lesson.pid);
        return unit == null ? "" : unit.subject;
    }

    interface PageReply {
        Reply make(List<Map<String, Object>> content, boolean lastPage);
    }

    /** One page (pageNo from 1, pageSize) of rows. */
    static Reply page(List<Map<String, Object>> rows, Request req, PageReply reply) {
        int size = Math.max(1, req.getInt("pageSize", 20));
        int no = Math.max(1, req.getInt("pageNo", 1));
        int from = Math.min(rows.size(), (no - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return reply.make(new ArrayList<>(rows.subList(from, to)), to >= rows.size());
    }

    static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Values the app URL-encodes itself before its HTTP library encodes them again. */
    static String decodeTwice(String s) {
        if (s == null || !(s.contains("%") || s.contains("+"))) {
            return s;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
