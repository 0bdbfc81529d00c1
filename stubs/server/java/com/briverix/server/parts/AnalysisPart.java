/*
 * Server replacement: the endpoints of the analysis part (解题分析). Analysis homework and the
 * answers students record are kept by ReadPart beside the reading homework (the app reaches them
 * through the same WorkAction.a / Recording.a / ReadReplyAction.a calls); this part keeps the redo
 * recordings a student makes of an answer, with the teacher's replies and who has heard what.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AnalysisPart {

    /**
     * The points type of analysis work. Every analysis screen asks for its points and rankings with
     * type 1000 (the reading type: analysis answers are recordings handled like reading homework),
     * so they are booked under 1000; State lists 4000 for analysis, which no screen asks for.
     */
    static final int POINTS_ANALYSIS = 1000;
    private static final Map<State, AnalysisPart> PARTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** A redo: a new recording of one answer, and the teacher's reply to it. */
    static class Redo {
        String id, disposeId, url, fileLength, replyUrl = "", replyLength = "";
        long time;
        boolean teacherHeard, studentHeardReply;
    }

    private final State state;
    private final List<Redo> redos = new ArrayList<>();

    public AnalysisPart(State state) {
        this.state = state;
        PARTS.put(state, this);
        state.counts.put("analysisMathNum", p -> read().unfinished(p.id, ReadPart.ANALYSIS));
        state.counts.put("analysisMathReplyUnreadNum", this::unheardReplies);
        state.counts.put("analysisMathRedoUnreadNum", this::unheardRedos);
    }

    static AnalysisPart of(State state) {
        return PARTS.get(state);
    }

    private ReadPart read() {
        return ReadPart.of(state);
    }

    public void register(Router r) {
        r.on("study", "/AnalysisMathAction.a", this::setHomework);
        r.on("study", "/AnalysisMathAction.a", "searchHomeWorkListToPage", req -> read().teacherList(req, ReadPart.ANALYSIS));
        r.on("study", "/AnalysisMathAction.a", "searchDetail", req -> read().teacherDetail(req, true));
        r.on("study", "/AnalysisMathAction.a", "doPraise", req -> read().praise(req));
        r.on("study", "/AnalysisMathAction.a", "myUnfinishedWork", req -> read().studentList(req, ReadPart.ANALYSIS, false));
        r.on("study", "/AnalysisMathAction.a", "myFinishedWork", req -> read().studentList(req, ReadPart.ANALYSIS, true));
        r.on("study", "/AnalysisMathAction.a", "workDetail", req -> read().studentDetail(req, true));
        r.on("study", "/AnalysisMathAction.a", "seekMatesWork", req -> read().mates(req, true));
        r.on("study", "/AnalysisMathAction.a", "redoHomeworkList", this::redoList);
        r.on("study", "/AnalysisMathAction.a", "editReadStatus", this::heard);
        r.on("study", "/AnalysisMathUploadAction.a", req -> read().handIn(req, ReadPart.ANALYSIS));
        r.on("study", "/AnalysisMathUploadStuAction.a", this::redo);
        r.on("study", "/AnalysisMathUploadTeaAction.a", this::reply);
        r.on("study", "/AnalysisMathUploadTeaAction.a", "deleteTeacherReplyTapes", this::deleteReply);
    }

    /** AnalysisMathAction.a (multipart): a homework for each chosen class, with its problem photos file1..fileN. */
    private Reply setHomework(Request req) {
        List<String> pics = new ArrayList<>();
        for (int i = 1; req.files.containsKey("file" + i); i++) {
            pics.add(state.saveFile(req.files.get("file" + i)));
        }
        String remark = req.get("remark", "");
        if (read().createWorks(ReadPart.ANALYSIS, req.get("id"), req.get("cid", ""), remark, remark, "1",
                new ArrayList<>(), pics) == 0) {
            return Reply.code(ReadPart.NOT_FOUND, "班级不存在");
        }
        state.award(req.get("id"), POINTS_ANALYSIS, 2, "布置解题分析作业");
        return Reply.code(ReadPart.OK, "保存成功");
    }

    /** AnalysisMathUploadStuAction.a: a student records an answer again (stuFile, fileLength, id = the answer). */
    private Reply redo(Request req) {
        Request.Upload file = req.files.get("stuFile");
        ReadPart.Dispose d = read().dispose(req.get("id"));
        if (d == null || file == null || d.url.isEmpty()) {
            return Reply.code(ReadPart.NOT_FOUND, "作业不存在");
        }
        Redo r = new Redo();
        r.id = state.newId();
        r.disposeId = d.id;
        r.url = state.saveFile(file);
        r.fileLength = req.get("fileLength", "");
        r.time = System.currentTimeMillis();
        synchronized (this) {
            redos.add(r);
        }
        state.award(d.studentId, POINTS_ANALYSIS, 1, "订正解题分析");
        return Reply.code(ReadPart.OK, "上传成功");
    }

    /** AnalysisMathAction.a?redoHomeworkList: the redos of one answer; isReaded is what the asker (role t / s) has heard. */
    private synchronized Reply redoList(Request req) {
        boolean teacher = "t".equals(req.get("role"));
        List<Object> rows = new ArrayList<>();
        for (Redo r : redos) {
            if (r.disposeId.equals(req.get("id"))) {
                rows.add(Reply.obj("id", r.id, "stuRecordUrl", r.url, "stuFileLength", r.fileLength,
                        "stuSubmitTime", ReadPart.time(r.time), "teaReplyUrl", r.replyUrl, "teaFileLength", r.replyLength,
                        "isReaded", (teacher ? r.teacherHeard : r.studentHeardReply) ? 1 : 0));
            }
        }
        return Reply.json(Reply.obj("code", ReadPart.OK, "content", rows));
    }

    /** AnalysisMathAction.a?editReadStatus: the teacher has heard a redo (role t) or the student the reply (role s). */
    private synchronized Reply heard(Request req) {
        Redo r = redo(req.get("id"));
        if (r == null) {
            return Reply.code(ReadPart.NOT_FOUND, "录音不存在");
        }
        if ("t".equals(req.get("role"))) {
            r.teacherHeard = true;
        } else {
            r.studentHeardReply = true;
        }
        return Reply.code(ReadPart.OK, "已读");
    }

    /** AnalysisMathUploadTeaAction.a: the teacher's recorded reply to a redo (id, teaFile, fileLength). */
    private Reply reply(Request req) {
        Request.Upload file = req.files.get("teaFile");
        synchronized (this) {
            Redo r = redo(req.get("id"));
            if (r == null || file == null) {
                return Reply.code(ReadPart.NOT_FOUND, "录音不存在");
            }
            r.replyUrl = state.saveFile(file);
            r.replyLength = req.get("fileLength", "");
            r.studentHeardReply = false;
        }
        return Reply.code(ReadPart.OK, "回复成功");
    }

    /** AnalysisMathUploadTeaAction.a?deleteTeacherReplyTapes: removes the reply to a redo. */
    private synchronized Reply deleteReply(Request req) {
        Redo r = redo(req.get("id"));
        if (r == null) {
            return Reply.code(ReadPart.NOT_FOUND, "录音不存在");
        }
        r.replyUrl = "";
        r.replyLength = "";
        return Reply.code(ReadPart.OK, "删除成功");
    }

    synchronized int redoCount(String disposeId) {
        int n = 0;
        for (Redo r : redos) {
            if (r.disposeId.equals(disposeId)) {
                n++;
            }
        }
        return n;
    }

    /** Redos of these answers the teacher has not heard yet. */
    synchronized int unreadRedos(List<ReadPart.Dispose> answers) {
        int n = 0;
        for (Redo r : redos) {
            for (ReadPart.Dispose d : answers) {
                if (r.disposeId.equals(d.id) && !r.teacherHeard) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Teacher replies to the redos of one answer the student has not heard yet. */
    synchronized int unreadReplies(String disposeId) {
        int n = 0;
        for (Redo r : redos) {
            if (r.disposeId.equals(disposeId) && !r.replyUrl.isEmpty() && !r.studentHeardReply) {
                n++;
            }
        }
        return n;
    }

    private int unheardReplies(State.Person p) {
        int n = 0;
        for (ReadPart.Dispose d : answers(p, false)) {
            n += unreadReplies(d.id);
        }
        return n;
    }

    private int unheardRedos(State.Person p) {
        return unreadRedos(answers(p, true));
    }

    /** The analysis answers of a student, or of the homework set in a teacher's classes. */
    private List<ReadPart.Dispose> answers(State.Person p, boolean teacher) {
        ReadPart read = read();
        List<ReadPart.Dispose> out = new ArrayList<>();
        synchronized (read) {
            for (ReadPart.Dispose d : read.disposes) {
                ReadPart.Work w = read.work(d.workId);
                if (w != null && ReadPart.ANALYSIS.equals(w.kind)
                        && (teacher ? p.classIds.contains(w.cid) : d.studentId.equals(p.id))) {
                    out.add(d);
                }
            }
        }
        return out;
    }

    private Redo redo(String id) {
        for (Redo r : redos) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }
}
