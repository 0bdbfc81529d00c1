/*
 * Server replacement: the endpoints of the dictation part (听写, points type 2000).
 *
 * A teacher sets a dictation homework (ListeningAction.a?doSave) from words of the textbook tree
 * (state.nodes, plus the extra words of dictation.json) for one or more classes: one Work per
 * class, and for each student of that class a Dispose, the student's copy. Each word of a work is
 * an Item whose parts are its characters (语文, subType "1") or the whole word (英语, "33"); every
 * part has its own id, and the student marks each part right or wrong (ListeningAction.a, the
 * multipart submit "wordid@writeid@1|2,..."). Those marks make the teacher's per-student and
 * per-word counts and the error books: a word is in a student's error book while the latest
 * marking of it (homework or free practice) has a wrong part. A free practice (ListeningActionThree.a)
 * is the same without a class: made by the student from chosen words, marked "word#wordid#1|2,...".
 * Word audio recorded by a teacher (ListenWordAction.a) is kept with State.saveFile and set as the
 * url of the lesson's word of that text (a new word when the lesson has none).
 * Shared endpoints (registered by ReadPart) reach this part through state.delegates:
 * ResourceAction.a?showTree type 2 (the word tree) and WorkAction.a?delHomeWork workType 2.
 * Success is code "01"; "03" is a missing parameter, "04" an unknown id, "06" another teacher's
 * homework, "07" a homework a student has handed in.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DictationPart {

    static final String OK = "01";
    static final String MISSING = "03";
    static final String UNKNOWN = "04";
    static final String NOT_OWNER = "06";
    static final String DONE_BY_STUDENT = "07";
    static final int POINTS_TYPE = 2000;
    /** Points for a teacher per class a dictation is set for, and for a student per dictation done. */
    static final int POINTS_SET = 2;
    static final int POINTS_DONE = 2;
    static final int POINTS_FREE_DONE = 1;
    static final String CHINESE = "1";
    static final String ENGLISH = "33";

    /** One part of a word the student marks: a character of a Chinese word, or a whole English word. */
    static class Part {
        String id, text;
    }

    /** One word of a dictation, taken from a word node of the tree. */
    static class Item {
        String id, nodeId, name, spell, url;
        final List<Part> parts = new ArrayList<>();
    }

    /** A dictation homework of one class. */
    static class Work {
        String id, teacherId, cid, subType, remark;
        long time;
        final List<Item> items = new ArrayList<>();
    }

    /** A student's copy of a homework (disposeId), or a student's free practice (work is null). */
    static class Dispose {
        String id, studentId, subType, title;
        Work work;
        List<Item> items;
        long time, doneTime;
        boolean done;
        /** part id -> written right */
        final Map<String, Boolean> marks = new LinkedHashMap<>();
        final List<String> images = new ArrayList<>();
    }

    private static class Seed {
        List<State.Node> nodes;
    }

    private final State state;
    private final List<Work> works = new ArrayList<>();
    private final List<Dispose> disposes = new ArrayList<>();
    private final List<Dispose> frees = new ArrayList<>();

    public DictationPart(State state) {
        this.state = state;
        Seed seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("dictation.json"), StandardCharsets.UTF_8), Seed.class);
        synchronized (state) {
            state.nodes.addAll(seed.nodes);
        }
        state.counts.put("dictationNum", this::unfinishedCount);
    }

    public void register(Router r) {
        state.delegates.put("/ResourceAction.a?showTree&type=2", this::showTree);
        state.delegates.put("/WorkAction.a?delHomeWork&workType=2", this::delete);
        r.on("study", "/ResourceAction.a", "showTree1", this::showLessonTree);
        r.on("study", "/ListeningAction.a", "doSave", this::doSave);
        r.on("study", "/ListeningAction.a", "searchListToPage", req -> teacherList(req, false));
        r.on("study", "/ListeningAction.a", "searchListToPageThree", req -> teacherList(req, true));
        r.on("study", "/ListeningAction.a", "searchDetail", this::workDetail);
        r.on("study", "/ListeningAction.a", "countByStu", this::countByStudent);
        r.on("study", "/ListeningAction.a", "countByWord", this::countByWord);
        r.on("study", "/ListeningAction.a", "getWrongNameByParameter", this::wrongNames);
        r.on("study", "/ListeningAction.a", "detailByStu", req -> marked(req, disposes));
        r.on("study", "/ListeningAction.a", "searchUnFinishedListByStu", req -> studentList(req, false));
        r.on("study", "/ListeningAction.a", "searchFinishedListByStu", req -> studentList(req, true));
        r.on("study", "/ListeningAction.a", "seekMyWork", req -> toDo(req, disposes));
        r.on("study", "/ListeningAction.a", "wrongWordsBook", this::studentErrorBook);
        r.on("study", "/ListeningAction.a", "personalizeWrongWords", this::classErrorBook);
        r.on("study", "/ListeningAction.a", "deleteListenFileById", this::deleteAudio);
        r.on("study", "/ListeningAction.a", req -> submit(req, disposes, "@"));
        r.on("study", "/ListeningActionThree.a", "submitFreedomExercise", this::makeFree);
        r.on("study", "/ListeningActionThree.a", "queryFreedomUnFinishedWorkList", req -> freeList(req, false));
        r.on("study", "/ListeningActionThree.a", "queryFreedomFinishedWorkList", req -> freeList(req, true));
        r.on("study", "/ListeningActionThree.a", "toBeginListenFreedomWork", req -> toDo(req, frees));
        r.on("study", "/ListeningActionThree.a", "queryOneOfTheFreedomWorkDetail", req -> marked(req, frees));
        r.on("study", "/ListeningActionThree.a", this::freeSubmitOrExport);
        r.on("study", "/ListenWordAction.a", this::uploadAudio);
    }

    // ---- the textbook trees

    /**
     * The tree of one subject/publisher/grade ("publisher" = "语文(人教版)"): units and lessons
     * (isparent "1") before their words, all with id, pid, isparent, name, spell, url.
     */
    private Reply showTree(Request req) {
        synchronized (state) {
            List<Object> out = new ArrayList<>();
            for (State.Node unit : units(req)) {
                out.add(row(unit, "1"));
                for (State.Node lesson : state.children(unit.id)) {
                    out.add(row(lesson, "1"));
                    for (State.Node leaf : state.children(lesson.id)) {
                        out.add(row(leaf, "0"));
                    }
                }
            }
            return Reply.json(Reply.obj("code", OK, "content", out));
        }
    }

    /** The lessons to record word audio for (Record_select_tree), with the words that have audio. */
    private Reply showLessonTree(Request req) {
        synchronized (state) {
            List<Object> out = new ArrayList<>();
            for (State.Node unit : units(req)) {
                out.add(row(unit, "1"));
                for (State.Node lesson : state.children(unit.id)) {
                    out.add(row(lesson, "1"));
                    for (State.Node word : state.children(lesson.id)) {
                        if (word.url != null && !word.url.isEmpty()) {
                            out.add(row(word, "0"));
                        }
                    }
                }
            }
            return Reply.json(Reply.obj("code", OK, "content", out));
        }
    }

    private List<State.Node> units(Request req) {
        String publisher = req.get("publisher", "");
        int open = publisher.indexOf('(');
        String subject = open < 0 ? publisher : publisher.substring(0, open);
        String pub = open < 0 ? null : publisher.substring(open + 1, publisher.length() - 1);
        return state.units(subject, pub, req.get("grade"));
    }

    private static Map<String, Object> row(State.Node n, String isparent) {
        return Reply.obj("id", n.id, "pid", n.pid, "isparent", isparent, "name", n.name,
                "spell", n.spell == null ? "" : n.spell, "url", n.url == null ? "" : n.url);
    }

    /** "1" for a word of 语文, "33" for 英语, found from its unit. */
    private String subTypeOf(State.Node n) {
        while (n != null && !"unit".equals(n.kind)) {
            n = state.node(n.pid);
        }
        if (n == null) {
            return "";
        }
        return "英语".equals(n.subject) ? ENGLISH : CHINESE;
    }

    // ---- homework: the teacher

    private Reply doSave(Request req) {
        State.Person teacher = state.person(req.get("id", ""));
        String rids = req.get("rids", "");
        String cids = req.get("cids", "");
        if (teacher == null || rids.isEmpty() || cids.isEmpty()) {
            return Reply.code(MISSING, "请选择班级和词汇");
        }
        synchronized (state) {
            long now = System.currentTimeMillis();
            for (String cid : cids.split(",")) {
                if (state.schoolClass(cid) == null) {
                    return Reply.code(UNKNOWN, "班级不存在");
                }
                Work w = new Work();
                w.id = state.newId();
                w.teacherId = teacher.id;
                w.cid = cid;
                w.subType = req.get("subType", CHINESE);
                w.remark = req.get("remark", "");
                w.time = now;
                List<Item> items = items(rids, w.subType);
                if (items == null) {
                    return Reply.code(UNKNOWN, "词汇不存在");
                }
                w.items.addAll(items);
                works.add(0, w);
                List<Dispose> copies = new ArrayList<>();
                for (State.Person s : state.students(cid)) {
                    Dispose d = new Dispose();
                    d.id = state.newId();
                    d.studentId = s.id;
                    d.work = w;
                    d.items = w.items;
                    d.subType = w.subType;
                    d.title = title(w);
                    d.time = now;
                    copies.add(d);
                }
                disposes.addAll(0, copies);
                state.award(teacher.id, POINTS_TYPE, POINTS_SET, "布置听写作业");
            }
            return Reply.code(OK, "保存成功");
        }
    }

    /** The words of the node ids rids, or null when one is not a word. */
    private List<Item> items(String rids, String subType) {
        List<Item> out = new ArrayList<>();
        for (String rid : rids.split(",")) {
            State.Node n = state.node(rid.trim());
            if (n == null || !"word".equals(n.kind)) {
                return null;
            }
            Item it = new Item();
            it.id = state.newId();
            it.nodeId = n.id;
            it.name = n.name;
            it.spell = n.spell == null ? "" : n.spell;
            it.url = n.url == null ? "" : n.url;
            if (ENGLISH.equals(subType)) {
                it.parts.add(part(n.name));
            } else {
                n.name.codePoints().forEach(c -> it.parts.add(part(new String(Character.toChars(c)))));
            }
            out.add(it);
        }
        return out;
    }

    private Part part(String text) {
        Part p = new Part();
        p.id = state.newId();
        p.text = text;
        return p;
    }

    private static String title(Work w) {
        if (!w.remark.isEmpty()) {
            return w.remark;
        }
        List<String> names = new ArrayList<>();
        for (Item it : w.items) {
            names.add(it.name);
        }
        return String.join(",", names);
    }

    /** The works of the teacher's classes, newest first; the search screen filters by name. */
    private Reply teacherList(Request req, boolean search) {
        State.Person teacher = state.person(req.get("id", ""));
        if (teacher == null) {
            return Reply.json(Reply.obj("code", MISSING, "lastPage", true, "content", new ArrayList<>()));
        }
        String name = search ? req.get("homeWorkName", "") : "";
        synchronized (state) {
            List<Object> rows = new ArrayList<>();
            for (Work w : works) {
                if (teacher.classIds.contains(w.cid) && title(w).contains(name)) {
                    int done = 0;
                    int total = 0;
                    for (Dispose d : disposes) {
                        if (d.work == w) {
                            total++;
                            done += d.done ? 1 : 0;
                        }
                    }
                    rows.add(Reply.obj("id", w.id, "classname", state.schoolClass(w.cid).cname, "worktitle", title(w),
                            "completed", String.valueOf(done), "total", String.valueOf(total),
                            "timestamp", time(w.time), "subType", w.subType, "personId", w.teacherId));
                }
            }
            Page page = new Page(rows, req);
            return Reply.json(Reply.obj("code", OK, "lastPage", page.last, "content", page.rows));
        }
    }

    /** WorkAction.a?delHomeWork&workType=2: only the teacher who set it, and only while no student has handed it in. */
    private Reply delete(Request req) {
        synchronized (state) {
            Work w = work(req.get("workid", ""));
            if (w == null) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            if (!w.teacherId.equals(req.get("teacherId"))) {
                return Reply.code(NOT_OWNER, "没有权限");
            }
            for (Dispose d : disposes) {
                if (d.work == w && d.done) {
                    return Reply.code(DONE_BY_STUDENT, "已有学生完成作业,无法删除");
                }
            }
            works.remove(w);
            disposes.removeIf(d -> d.work == w);
            return Reply.code(OK, "删除成功");
        }
    }

    private Work work(String id) {
        for (Work w : works) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    private Reply workDetail(Request req) {
        synchronized (state) {
            Work w = work(req.get("id", ""));
            if (w == null) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            List<Object> resources = new ArrayList<>();
            for (Item it : w.items) {
                List<String> texts = new ArrayList<>();
                for (Part p : it.parts) {
                    texts.add(p.text);
                }
                resources.add(Reply.obj("hanzi", String.join("-", texts), "pinyin", it.spell, "url", it.url));
            }
            return Reply.json(Reply.obj("code", OK, "content",
                    Reply.obj("workDesc", w.remark, "deployTime", time(w.time), "resources", resources)));
        }
    }

    /** One row per student of the work's class: id is the student's disposeId. */
    private Reply countByStudent(Request req) {
        synchronized (state) {
            Work w = work(req.get("id", ""));
            if (w == null) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            List<Object> rows = new ArrayList<>();
            for (Dispose d : disposes) {
                if (d.work != w) {
                    continue;
                }
                String percent = "";
                String error = "未完成";
                if (d.done) {
                    int wrong = 0;
                    for (Boolean right : d.marks.values()) {
                        wrong += right ? 0 : 1;
                    }
                    percent = percent(d.marks.size() - wrong, d.marks.size());
                    error = "错误" + wrong + "个";
                }
                rows.add(Reply.obj("name", state.person(d.studentId).name, "id", d.id, "corPercent", percent, "error", error));
            }
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources", rows)));
        }
    }

    /** One row per word, one entry per part: the share of finished students who wrote it right. */
    private Reply countByWord(Request req) {
        synchronized (state) {
            Work w = work(req.get("id", ""));
            if (w == null) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            List<Object> rows = new ArrayList<>();
            for (Item it : w.items) {
                List<Object> zi = new ArrayList<>();
                for (Part p : it.parts) {
                    int marked = 0;
                    int wrong = 0;
                    for (Dispose d : disposes) {
                        Boolean right = d.work == w ? d.marks.get(p.id) : null;
                        if (right != null) {
                            marked++;
                            wrong += right ? 0 : 1;
                        }
                    }
                    zi.add(Reply.obj("word", p.text, "corPercent", percent(marked - wrong, marked),
                            "error", String.valueOf(wrong), "parameter", p.id));
                }
                rows.add(Reply.obj("zi", zi));
            }
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources", rows)));
        }
    }

    /** The names of the students who wrote the part "parameter" wrong. */
    private Reply wrongNames(Request req) {
        String partId = req.get("parameter", "");
        synchronized (state) {
            List<String> names = new ArrayList<>();
            for (Dispose d : disposes) {
                if (Boolean.FALSE.equals(d.marks.get(partId))) {
                    names.add(state.person(d.studentId).name);
                }
            }
            return Reply.json(Reply.obj("code", OK, "content", names));
        }
    }

    // ---- homework and free practice: the student

    private Reply studentList(Request req, boolean finished) {
        String studentId = req.get("id", "");
        synchronized (state) {
            List<Object> rows = new ArrayList<>();
            for (Dispose d : disposes) {
                if (d.studentId.equals(studentId) && d.done == finished) {
                    rows.add(Reply.obj("id", d.id, "subType", d.subType, "worktitle", d.title));
                }
            }
            Page page = new Page(rows, req);
            Map<String, Object> list = Reply.obj("lastPage", page.last, "pageElements", page.rows);
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj(finished ? "finish" : "unfinish", list)));
        }
    }

    private int unfinishedCount(State.Person p) {
        synchronized (state) {
            int n = 0;
            for (Dispose d : disposes) {
                n += d.studentId.equals(p.id) && !d.done ? 1 : 0;
            }
            return n;
        }
    }

    private static Dispose find(List<Dispose> list, String id) {
        for (Dispose d : list) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    /** The words to play: desc, deployTime and one entry per word with its parts as a JSON text. */
    private Reply toDo(Request req, List<Dispose> list) {
        synchronized (state) {
            Dispose d = find(list, req.get("disposeId", req.get("id", "")));
            if (d == null) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            List<Object> work = new ArrayList<>();
            for (Item it : d.items) {
                List<Object> words = new ArrayList<>();
                for (Part p : it.parts) {
                    words.add(Reply.obj("word", p.text, "wordid", p.id));
                }
                work.add(Reply.obj("words", Reply.toJson(words), "wordPhonetic", it.spell, "id", it.id,
                        "wordDetail", it.name, "url", it.url));
            }
            String desc = d.work == null ? d.title : d.work.remark;
            return Reply.json(Reply.obj("code", OK, "content",
                    Reply.obj("desc", desc, "deployTime", time(d.time), "work", work)));
        }
    }

    /**
     * A marked dictation: "hiddeninputvalue" lists every part as "wordid@writeid@1|2" (homework,
     * sep "@") or "word#wordid#1|2" (free practice, sep "#"); 1 is right, 2 wrong.
     */
    private Reply submit(Request req, List<Dispose> list, String sep) {
        String marks = req.get("hiddeninputvalue", req.get("listenWords", ""));
        synchronized (state) {
            Dispose d = find(list, req.get("disposeId", req.get("id", "")));
            if (d == null || !d.studentId.equals(req.get("personId", ""))) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            if (marks.isEmpty()) {
                return Reply.code(MISSING, "没有批改结果");
            }
            Set<String> partIds = new LinkedHashSet<>();
            for (Item it : d.items) {
                for (Part p : it.parts) {
                    partIds.add(p.id);
                }
            }
            Map<String, Boolean> read = new LinkedHashMap<>();
            for (String entry : marks.split(",")) {
                String[] f = entry.split(java.util.regex.Pattern.quote(sep));
                String partId = f.length != 3 ? null : "@".equals(sep) ? f[0] : f[1];
                if (partId == null || !partIds.contains(partId)) {
                    return Reply.code(MISSING, "批改结果不对");
                }
                read.put(partId, "1".equals(f[2]));
            }
            d.marks.clear();
            d.marks.putAll(read);
            d.images.clear();
            for (int i = 1; i <= 3; i++) {
                Request.Upload img = req.files.get("imagefile" + i);
                if (img != null) {
                    d.images.add(state.saveFile(img));
                }
            }
            if (!d.done) {
                state.award(d.studentId, POINTS_TYPE, d.work == null ? POINTS_FREE_DONE : POINTS_DONE,
                        d.work == null ? "完成听写自由练习" : "完成听写作业");
            }
            d.done = true;
            d.doneTime = System.currentTimeMillis();
            return Reply.code(OK, "提交成功");
        }
    }

    /** A marked dictation shown again: one text per word, "part-1" right or "part-0" wrong. */
    private Reply marked(Request req, List<Dispose> list) {
        synchronized (state) {
            Dispose d = find(list, req.get("disposeId", req.get("id", "")));
            if (d == null) {
                return Reply.code(UNKNOWN, "作业不存在");
            }
            List<Object> rows = new ArrayList<>();
            for (Item it : d.items) {
                List<String> texts = new ArrayList<>();
                for (Part p : it.parts) {
                    texts.add(p.text + "-" + (Boolean.FALSE.equals(d.marks.get(p.id)) ? "0" : "1"));
                }
                rows.add(Reply.obj("text", String.join(",", texts)));
            }
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources", rows, "wordImgUrl", d.images)));
        }
    }

    private Reply makeFree(Request req) {
        State.Person p = state.person(req.get("personId", ""));
        String rids = req.get("rids", "");
        if (p == null || rids.isEmpty()) {
            return Reply.code(MISSING, "请选择词汇");
        }
        synchronized (state) {
            Dispose d = new Dispose();
            d.subType = req.get("subType", CHINESE);
            d.items = items(rids, d.subType);
            if (d.items == null) {
                return Reply.code(UNKNOWN, "词汇不存在");
            }
            d.id = state.newId();
            d.studentId = p.id;
            d.title = req.get("title", "");
            d.time = System.currentTimeMillis();
            frees.add(0, d);
            return Reply.json(Reply.obj("code", OK, "disposeId", d.id));
        }
    }

    private Reply freeList(Request req, boolean finished) {
        String personId = req.get("personId", "");
        synchronized (state) {
            List<Object> rows = new ArrayList<>();
            for (Dispose d : frees) {
                if (d.studentId.equals(personId) && d.done == finished) {
                    rows.add(Reply.obj("disposeid", d.id, "subType", d.subType, "title", d.title,
                            "createTime", time(d.time)));
                }
            }
            Page page = new Page(rows, req);
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("lastPage", page.last, "pageElements", page.rows)));
        }
    }

    /** ListeningActionThree.a with no method: the print sheet (exportFreedomExercise=1) or a marked free practice. */
    private Reply freeSubmitOrExport(Request req) {
        if (req.get("exportFreedomExercise") == null) {
            return submit(req, frees, "#");
        }
        List<Item> items;
        synchronized (state) {
            items = items(req.get("rids", ""), CHINESE);
        }
        if (items == null || req.get("rids", "").isEmpty()) {
            return Reply.code(MISSING, "请选择词汇");
        }
        return new Reply(200, "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                sheet(req.get("title", ""), items));
    }

    /** A Word document: the title, then each word's pinyin over a blank to write it in. */
    private static byte[] sheet(String title, List<Item> items) {
        StringBuilder body = new StringBuilder(paragraph(title));
        int n = 1;
        for (Item it : items) {
            body.append(paragraph(n++ + ". " + it.spell + "  (            )"));
        }
        String document = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                + body + "</w:body></w:document>";
        String types = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                + "</Types>";
        String rels = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
                + "</Relationships>";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "[Content_Types].xml", types);
            entry(zip, "_rels/.rels", rels);
            entry(zip, "word/document.xml", document);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String paragraph(String text) {
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<w:p><w:r><w:t xml:space=\"preserve\">" + escaped + "</w:t></w:r></w:p>";
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    // ---- error books

    /** Node id -> whether the latest marking of that word by the student had a wrong part. */
    private Map<String, Boolean> wrongWords(String studentId) {
        List<Dispose> done = new ArrayList<>();
        for (Dispose d : disposes) {
            if (d.done && d.studentId.equals(studentId)) {
                done.add(d);
            }
        }
        for (Dispose d : frees) {
            if (d.done && d.studentId.equals(studentId)) {
                done.add(d);
            }
        }
        done.sort((a, b) -> Long.compare(a.doneTime, b.doneTime));
        Map<String, Boolean> latest = new LinkedHashMap<>();
        for (Dispose d : done) {
            for (Item it : d.items) {
                boolean wrong = false;
                for (Part p : it.parts) {
                    wrong |= Boolean.FALSE.equals(d.marks.get(p.id));
                }
                latest.put(it.nodeId, wrong);
            }
        }
        return latest;
    }

    /** The error-book tree: each lesson (isparent "1") before its wrong words of the subType ("" = any). */
    private List<Object> bookTree(Set<String> nodeIds, String subType) {
        Map<String, List<State.Node>> byLesson = new LinkedHashMap<>();
        for (String id : nodeIds) {
            State.Node word = state.node(id);
            if (word != null && (subType.isEmpty() || subType.equals(subTypeOf(word)))) {
                byLesson.computeIfAbsent(word.pid, k -> new ArrayList<>()).add(word);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<State.Node>> e : byLesson.entrySet()) {
            State.Node lesson = state.node(e.getKey());
            Map<String, Object> top = row(lesson, "1");
            top.put("pid", "0");
            out.add(top);
            for (State.Node word : e.getValue()) {
                out.add(row(word, "0"));
            }
        }
        return out;
    }

    private static Set<String> wrongOnes(Map<String, Boolean> latest) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, Boolean> e : latest.entrySet()) {
            if (e.getValue()) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    private Reply studentErrorBook(Request req) {
        synchronized (state) {
            Set<String> ids = wrongOnes(wrongWords(req.get("stuId", "")));
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources", bookTree(ids, req.get("subType", "")))));
        }
    }

    /** The wrong words of every student of the classes classIds. */
    private Reply classErrorBook(Request req) {
        String classIds = req.get("classIds", "");
        if (classIds.isEmpty()) {
            return Reply.code(MISSING, "请选择班级");
        }
        synchronized (state) {
            Set<String> ids = new LinkedHashSet<>();
            for (String cid : classIds.split(",")) {
                for (State.Person s : state.students(cid)) {
                    ids.addAll(wrongOnes(wrongWords(s.id)));
                }
            }
            return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources", bookTree(ids, req.get("subType", "")))));
        }
    }

    // ---- recorded word audio

    /** mp3file for the word "fileName" (URL-encoded by the app) of the lesson lessonId. */
    private Reply uploadAudio(Request req) {
        Request.Upload mp3 = req.files.get("mp3file");
        String name = decode(req.get("fileName", ""));
        synchronized (state) {
            State.Node lesson = state.node(req.get("lessonId", ""));
            if (mp3 == null || name.isEmpty() || lesson == null || !"lesson".equals(lesson.kind)) {
                return Reply.code(MISSING, "请选择课程并录音");
            }
            State.Node word = null;
            for (State.Node n : state.children(lesson.id)) {
                if ("word".equals(n.kind) && n.name.equals(name)) {
                    word = n;
                }
            }
            if (word == null) {
                word = new State.Node();
                word.id = state.newId();
                word.pid = lesson.id;
                word.kind = "word";
                word.name = name;
                word.spell = "";
                state.nodes.add(word);
            }
            word.url = state.saveFile(mp3);
            return Reply.code(OK, "上传成功");
        }
    }

    private Reply deleteAudio(Request req) {
        synchronized (state) {
            for (String id : req.get("writeIds", "").split(",")) {
                State.Node word = state.node(id);
                if (word == null || !"word".equals(word.kind)) {
                    return Reply.code(UNKNOWN, "录音不存在");
                }
                word.url = null;
            }
            return Reply.code(OK, "删除成功");
        }
    }

    private static String decode(String s) {
        try {
            return s.contains("%") ? URLDecoder.decode(s, "UTF-8") : s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- helpers

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String percent(int right, int total) {
        return total == 0 ? "" : Math.round(100.0 * right / total) + "%";
    }

    /** One page (pageNo from 1, pageSize) of rows. */
    private static class Page {
        final List<Object> rows;
        final boolean last;

        Page(List<Object> all, Request req) {
            int size = Math.max(1, req.getInt("pageSize", 20));
            int from = Math.max(0, (req.getInt("pageNo", 1) - 1) * size);
            int to = Math.min(all.size(), from + size);
            rows = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, to));
            last = to >= all.size();
        }
    }
}
