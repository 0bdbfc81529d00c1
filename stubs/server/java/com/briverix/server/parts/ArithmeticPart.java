/*
 * Server replacement: the endpoints of the arithmetic part (口算, points type 3000). A teacher sets
 * homework for classes from equations picked in the textbook tree (showTree type 3) or generated
 * from rules (showTree type 4, produceCalc); every student of a class gets a record of it
 * (disposeId). Students answer it or their own free-practice sets; answers are graded against the
 * equations, and scores, times and wrong equations are kept for the teacher's views and the
 * student's error book. Equations are written as the app sends them: "*" for ×, "\div" for ÷. A
 * picked equation travels as "answer_equation", e.g. "12_3*4" (the error book's form too).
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
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArithmeticPart {

    static final String OK = "01";
    /** A parameter is missing or wrong. */
    static final String CODE_BAD_PARAMS = "03";
    /** The homework, record or equation does not exist. */
    static final String CODE_NOT_FOUND = "04";
    /** The homework belongs to another teacher. */
    static final String CODE_NOT_ALLOWED = "06";
    /** The homework or practice set was already handed in, or a student has already done it. */
    static final String CODE_DONE = "00";
    static final int POINTS_TYPE = 3000;

    /** One equation of a homework or practice set. */
    static class Question {
        String id, equation, answer;
    }

    /** A homework the teacher set for one class. */
    static class Work {
        String id, teacherId, cid, name, remark, timeLimit, taskType;
        long deployed;
        List<Question> questions = new ArrayList<>();
    }

    /**
     * One student's copy of a homework (workId set) or a free-practice set of the student's own
     * (questions, title and time limit of its own).
     */
    static class Dispose {
        String id, workId, personId, title, timeLimit, usedTime, score;
        List<Question> questions = new ArrayList<>();
        /** question id -> the student's answer, once handed in */
        Map<String, String> answers = new LinkedHashMap<>();
        long submitted;

        boolean done() {
            return submitted != 0;
        }
    }

    /** An equation a student answered wrong, and how often. */
    static class Wrong {
        String equation, answer;
        int number;
    }

    /** A student's report that an equation's standard answer is wrong. */
    static class Report {
        String equationId, equation, standardAnswer;
        long time;
    }

    /** A generation rule (arithmetic.json). */
    static class Rule {
        String id, name, op;
        int[] a, b, q, result;
        int aTimes;
        boolean noCarry;
    }

    static class RuleUnit {
        String id, name, subject, publisher, grade;
        List<Rule> rules;
    }

    private static class Seed {
        List<RuleUnit> units;
    }

    private final State state;
    private final List<RuleUnit> ruleUnits;
    private final List<Work> works = new ArrayList<>();
    private final List<Dispose> disposes = new ArrayList<>();
    private final Map<String, List<Wrong>> errorBooks = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final Random random = new Random();

    public ArithmeticPart(State state) {
        this.state = state;
        ruleUnits = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("arithmetic.json"), StandardCharsets.UTF_8), Seed.class).units;
        state.counts.put("calculationNum", p -> {
            synchronized (state) {
                int n = 0;
                for (Dispose d : disposes) {
                    if (d.workId != null && d.personId.equals(p.id) && !d.done()) {
                        n++;
                    }
                }
                return n;
            }
        });
    }

    public void register(Router r) {
        on(r, "/ArithmeticAction.a", "doSaveThree", this::setHomework);
        on(r, "/ArithmeticAction.a", "doSearchListToPage", req -> teacherList(req, ""));
        on(r, "/ArithmeticAction.a", "doSearchListToPageThree", req -> teacherList(req, req.get("homeWorkName", "").trim()));
        on(r, "/ArithmeticAction.a", "workDetail", this::workDetail);
        on(r, "/ArithmeticAction.a", "workDetailByEquation", this::workDetailByEquation);
        on(r, "/ArithmeticAction.a", "workDetailByEqu", this::answersOfEquation);
        on(r, "/ArithmeticAction.a", "workDetailByStu", this::recordDetail);
        on(r, "/ArithmeticAction.a", "searchMyUnFinishedWorkList", req -> studentList(req, false));
        on(r, "/ArithmeticAction.a", "searchMyFinishedWorkList", req -> studentList(req, true));
        on(r, "/ArithmeticAction.a", "searchMyWorkDetail", this::homeworkToDo);
        on(r, "/ArithmeticAction.a", "saveMyWork", req -> handIn(req, false));
        on(r, "/ArithmeticAction.a", "produceCalc", this::produce);
        on(r, "/ArithmeticThreeAction.a", "querySelfTestArithmeticWorkUnFinishedList", req -> practiceList(req, false));
        on(r, "/ArithmeticThreeAction.a", "querySelfTestArithmeticWorkFinishedList", req -> practiceList(req, true));
        on(r, "/ArithmeticThreeAction.a", "saveSelfTestArithmeticWork", this::newPractice);
        on(r, "/ArithmeticThreeAction.a", "queryOneSelfTestArithmeticWorkDetail", this::practiceDetail);
        on(r, "/ArithmeticThreeAction.a", "saveFreedomWork", req -> handIn(req, true));
        on(r, "/ArithmeticThreeAction.a", "signWrongEquation", this::report);
        on(r, "/ArithmeticEditAction.a", "findWrongTopic", this::errorBook);
        on(r, "/ArithmeticEditAction.a", "", this::printSheet);

        state.delegates.put("/WorkAction.a?delHomeWork&workType=3", locked(this::delete));
        state.delegates.put("/ResourceAction.a?showTree&type=3", locked(this::equationTree));
        state.delegates.put("/ResourceAction.a?showTree&type=4", locked(this::ruleTree));
    }

    private void on(Router r, String path, String action, Router.Handler h) {
        r.on("study", path, action, locked(h));
    }

    private Router.Handler locked(Router.Handler h) {
        return req -> {
            synchronized (state) {
                return h.handle(req);
            }
        };
    }

    // ---------------------------------------------------------------- teacher

    /** doSaveThree: one homework per chosen class, a record for every student of it. */
    private Reply setHomework(Request req) {
        State.Person teacher = state.person(req.get("id", ""));
        List<Question> questions = parseRids(req.get("rids", ""));
        List<String> cids = split(req.get("cids", ""));
        if (teacher == null || !teacher.isTeacher() || questions.isEmpty() || cids.isEmpty()) {
            return Reply.code(CODE_BAD_PARAMS, "参数错误");
        }
        for (String cid : cids) {
            if (state.schoolClass(cid) == null) {
                return Reply.code(CODE_BAD_PARAMS, "参数错误");
            }
        }
        String remark = decodeAgain(req.get("remark", "")).trim();
        String limit = req.get("timeLimit", "").trim();
        long now = System.currentTimeMillis();
        for (String cid : cids) {
            Work w = new Work();
            w.id = state.newId();
            w.teacherId = teacher.id;
            w.cid = cid;
            w.remark = remark;
            w.name = remark.isEmpty() ? "口算作业 " + new SimpleDateFormat("MM-dd HH:mm").format(new Date(now)) : remark;
            w.timeLimit = limit.matches("\\d+") ? String.valueOf(Integer.parseInt(limit)) : "0";
            w.taskType = req.get("taskType", "1");
            w.deployed = now;
            for (Question q : questions) {
                w.questions.add(question(q.equation, q.answer));
            }
            works.add(0, w);
            List<Dispose> records = new ArrayList<>();
            for (State.Person s : state.students(cid)) {
                Dispose d = new Dispose();
                d.id = state.newId();
                d.workId = w.id;
                d.personId = s.id;
                records.add(d);
            }
            disposes.addAll(0, records);
            state.award(teacher.id, POINTS_TYPE, 1, "布置口算作业");
        }
        return Reply.code(OK, "保存成功");
    }

    /** doSearchListToPage(Three): the homework of the teacher's classes, newest first, by name. */
    private Reply teacherList(Request req, String name) {
        State.Person teacher = state.person(req.get("id", ""));
        if (teacher == null) {
            return Reply.code(CODE_BAD_PARAMS, "参数错误");
        }
        List<Object> rows = new ArrayList<>();
        for (Work w : works) {
            if (teacher.classIds.contains(w.cid) && w.name.contains(name)) {
                int done = 0, total = 0;
                for (Dispose d : recordsOf(w)) {
                    total++;
                    done += d.done() ? 1 : 0;
                }
                rows.add(Reply.obj("id", w.id, "classname", state.schoolClass(w.cid).cname, "workdesc", w.name,
                        "completed", String.valueOf(done), "total", String.valueOf(total), "personId", w.teacherId));
            }
        }
        Page page = new Page(rows, req);
        return Reply.json(Reply.obj("code", OK, "lastPage", page.last, "content", Reply.obj("Resources", page.elements)));
    }

    /** workDetail: the homework and every student's score and time (id: their record). */
    private Reply workDetail(Request req) {
        Work w = work(req.get("id", ""));
        if (w == null) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        List<Object> mates = new ArrayList<>();
        for (Dispose d : recordsOf(w)) {
            mates.add(Reply.obj("name", state.person(d.personId).name, "id", d.id,
                    "score", d.done() ? d.score : "", "usedtime", d.done() ? d.usedTime : ""));
        }
        Map<String, Object> content = header(w);
        content.put("teacherName", nameOf(w.teacherId));
        content.put("timeLimit", w.timeLimit);
        content.put("cmates", mates);
        return Reply.json(Reply.obj("code", OK, "content", content));
    }

    /** workDetailByEquation: every equation with the share of handed-in answers that are right. */
    private Reply workDetailByEquation(Request req) {
        Work w = work(req.get("id", ""));
        if (w == null) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        List<Object> rows = new ArrayList<>();
        for (Question q : w.questions) {
            int right = 0, done = 0;
            for (Dispose d : recordsOf(w)) {
                if (d.done()) {
                    done++;
                    right += isRight(q, d.answers.get(q.id)) ? 1 : 0;
                }
            }
            rows.add(Reply.obj("name", q.equation, "id", q.id, "accuracy", (done == 0 ? 0 : right * 100 / done) + "%"));
        }
        Map<String, Object> content = header(w);
        content.put("cmates", rows);
        return Reply.json(Reply.obj("code", OK, "content", content));
    }

    /** workDetailByEqu: every student's handed-in answer to one equation of a homework. */
    private Reply answersOfEquation(Request req) {
        String qid = req.get("id", "");
        for (Work w : works) {
            for (Question q : w.questions) {
                if (q.id.equals(qid)) {
                    List<Object> rows = new ArrayList<>();
                    for (Dispose d : recordsOf(w)) {
                        if (d.done()) {
                            String a = d.answers.get(q.id);
                            rows.add(Reply.obj("name", nameOf(d.personId), "answer", a,
                                    "iscorrect", isRight(q, a) ? "1" : "0"));
                        }
                    }
                    return Reply.json(Reply.obj("code", OK, "content",
                            Reply.obj("name", q.equation, "correctAnswer", q.answer, "equation", rows)));
                }
            }
        }
        return Reply.code(CODE_NOT_FOUND, "数据不存在");
    }

    /** WorkAction.a?delHomeWork&workType=3: the teacher's own homework while no student has done it. */
    private Reply delete(Request req) {
        Work w = work(req.get("workid", ""));
        if (w == null) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        if (!w.teacherId.equals(req.get("teacherId"))) {
            return Reply.code(CODE_NOT_ALLOWED, "没有权限");
        }
        for (Dispose d : recordsOf(w)) {
            if (d.done()) {
                return Reply.code(CODE_DONE, "已有学生完成作业");
            }
        }
        disposes.removeAll(recordsOf(w));
        works.remove(w);
        return Reply.code(OK, "删除成功");
    }

    // ---------------------------------------------------------------- student

    /** searchMy(Un)FinishedWorkList: the student's homework records, newest first. */
    private Reply studentList(Request req, boolean finished) {
        List<Object> rows = new ArrayList<>();
        for (Dispose d : disposes) {
            if (d.workId != null && d.personId.equals(req.get("id")) && d.done() == finished) {
                Work w = work(d.workId);
                rows.add(Reply.obj("disposeId", d.id, "homeWorkName", w.name, "timeLimit", w.timeLimit));
            }
        }
        Page page = new Page(rows, req);
        return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources",
                Reply.obj(finished ? "finish" : "unfinish", Reply.obj("lastPage", page.last, "pageElements", page.elements)))));
    }

    /** searchMyWorkDetail: the equations of a homework record still to be done. */
    private Reply homeworkToDo(Request req) {
        Dispose d = record(req.get("disposeId", req.get("id", "")));
        if (d == null || d.workId == null) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        if (d.done()) {
            return Reply.code(CODE_DONE, "作业已完成");
        }
        Work w = work(d.workId);
        List<Object> rows = new ArrayList<>();
        for (Question q : w.questions) {
            rows.add(Reply.obj("answer", q.answer, "id", q.id, "equation", q.equation));
        }
        return Reply.json(Reply.obj("code", OK, "content", Reply.obj("reason", w.remark, "timeLimit", w.timeLimit,
                "teacherName", nameOf(w.teacherId), "Resources", rows)));
    }

    /**
     * saveMyWork / saveFreedomWork: answers (comma list, " " for a blank) in the order of
     * hiddenAnswers (question ids); each is graded against its equation, the wrong ones go to the
     * student's error book, and points are awarded.
     */
    private Reply handIn(Request req, boolean practice) {
        Dispose d = record(req.get("disposeId", req.get("id", "")));
        if (d == null || (d.workId == null) != practice) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        if (d.done()) {
            return Reply.code(CODE_DONE, "已经提交过了");
        }
        String[] answers = req.get("answers", "").split(",", -1);
        String[] ids = req.get("hiddenAnswers", "").split(",", -1);
        Map<String, String> given = new LinkedHashMap<>();
        for (int i = 0; i < ids.length && i < answers.length; i++) {
            given.put(ids[i].trim(), answers[i].trim());
        }
        List<Question> questions = questionsOf(d);
        int right = 0;
        for (Question q : questions) {
            String a = given.containsKey(q.id) ? given.get(q.id) : "";
            d.answers.put(q.id, a);
            if (isRight(q, a)) {
                right++;
            } else {
                addWrong(d.personId, q);
            }
        }
        d.score = String.valueOf(Math.round(right * 100f / questions.size()));
        d.usedTime = req.get("usedTime", "00-00");
        d.submitted = System.currentTimeMillis();
        if (practice) {
            state.award(d.personId, POINTS_TYPE, 1, "完成口算自由练习");
        } else {
            state.award(d.personId, POINTS_TYPE, right == questions.size() ? 3 : 2, "完成口算作业");
        }
        return Reply.code(OK, "提交成功");
    }

    /** workDetailByStu: a handed-in homework record (id: the record). */
    private Reply recordDetail(Request req) {
        Dispose d = record(req.get("id", ""));
        if (d == null || d.workId == null) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        Work w = work(d.workId);
        return Reply.json(Reply.obj("code", OK, "content", Reply.obj("score", d.done() ? d.score : "",
                "usedtime", d.done() ? d.usedTime : "", "submittime", d.done() ? time(d.submitted) : "",
                "name", nameOf(w.teacherId), "equation", answerRows(d))));
    }

    /** produceCalc: count equations from each chosen rule (id and count: parallel comma lists). */
    private Reply produce(Request req) {
        List<String> ids = split(req.get("id", ""));
        List<String> counts = split(req.get("count", ""));
        if (ids.isEmpty() || ids.size() != counts.size()) {
            return Reply.code(CODE_BAD_PARAMS, "参数错误");
        }
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            Rule rule = rule(ids.get(i));
            if (rule == null || !counts.get(i).matches("\\d+")) {
                return Reply.code(CODE_BAD_PARAMS, "参数错误");
            }
            List<String[]> all = equations(rule);
            Collections.shuffle(all, random);
            for (String[] e : all.subList(0, Math.min(Integer.parseInt(counts.get(i)), all.size()))) {
                rows.add(Reply.obj("equation", e[0], "answer", e[1], "ename", e[1] + "_" + e[0]));
            }
        }
        return Reply.json(Reply.obj("code", OK, "content", Reply.obj("Resources", rows)));
    }

    /** query...FinishedList / UnFinishedList: the student's own practice sets, newest first. */
    private Reply practiceList(Request req, boolean finished) {
        List<Object> rows = new ArrayList<>();
        for (Dispose d : disposes) {
            if (d.workId == null && d.personId.equals(req.get("personId")) && d.done() == finished) {
                rows.add(Reply.obj("disposeId", d.id, "homeWorkName", d.title, "timeLimit", d.timeLimit));
            }
        }
        Page page = new Page(rows, req);
        return Reply.json(Reply.obj("code", OK, finished ? "finishList" : "unFinishList",
                Reply.obj("lastPage", page.last, "pageElements", page.elements)));
    }

    /** saveSelfTestArithmeticWork: a practice set of the picked equations ("answer_equation"). */
    private Reply newPractice(Request req) {
        State.Person p = state.person(req.get("personId", ""));
        List<Question> picked = parseRids(req.get("rids", ""));
        String limit = req.get("timeLimit", "").trim();
        if (p == null || picked.isEmpty() || !limit.matches("\\d+")) {
            return Reply.code(CODE_BAD_PARAMS, "参数错误");
        }
        Dispose d = new Dispose();
        d.id = state.newId();
        d.personId = p.id;
        d.title = req.get("title", "").trim();
        d.timeLimit = String.valueOf(Integer.parseInt(limit));
        for (Question q : picked) {
            d.questions.add(question(q.equation, q.answer));
        }
        disposes.add(0, d);
        return Reply.json(Reply.obj("code", OK, "disposeId", d.id));
    }

    /** queryOneSelfTestArithmeticWorkDetail: a practice set, with the answers once handed in. */
    private Reply practiceDetail(Request req) {
        Dispose d = record(req.get("disposeId", req.get("id", "")));
        if (d == null || d.workId != null) {
            return Reply.code(CODE_NOT_FOUND, "数据不存在");
        }
        return Reply.json(Reply.obj("code", OK, "content", Reply.obj("timeLimit", d.timeLimit, "name", nameOf(d.personId),
                "title", d.title, "usedtime", d.done() ? d.usedTime : "", "score", d.done() ? d.score : "",
                "equation", answerRows(d))));
    }

    /** signWrongEquation: keeps the report of an equation whose standard answer looks wrong. */
    private Reply report(Request req) {
        String equation = raw(req.get("equation", ""));
        if (equation.isEmpty()) {
            return Reply.code(CODE_BAD_PARAMS, "参数错误");
        }
        Report r = new Report();
        r.equationId = req.get("equationId", "");
        r.equation = equation;
        r.standardAnswer = req.get("standardAnswer", "");
        r.time = System.currentTimeMillis();
        reports.add(r);
        return Reply.code(OK, "纠错提交成功");
    }

    /** findWrongTopic: the student's wrong equations, most often wrong first. */
    private Reply errorBook(Request req) {
        List<Wrong> book = new ArrayList<>(errorBooks.getOrDefault(req.get("personId", ""), new ArrayList<>()));
        book.sort((x, y) -> y.number - x.number);
        List<Object> rows = new ArrayList<>();
        for (Wrong w : book) {
            rows.add(Reply.obj("equation", w.equation, "answer", w.answer, "number", String.valueOf(w.number)));
        }
        Page page = new Page(rows, req);
        return Reply.json(Reply.obj("code", OK, "content", Reply.obj("lastPage", page.last, "pageElements", page.elements)));
    }

    /** ArithmeticEditAction.a with exportWrongTopic=1: a Word sheet of the picked equations. */
    private Reply printSheet(Request req) {
        List<Question> picked = parseRids(req.get("rids", ""));
        if (!"1".equals(req.get("exportWrongTopic")) || picked.isEmpty()) {
            return Reply.code(CODE_BAD_PARAMS, "参数错误");
        }
        List<String> lines = new ArrayList<>();
        for (Question q : picked) {
            lines.add(q.equation.replace("*", "×").replace("\\div", "÷") + " =");
        }
        State.Person p = state.person(req.get("personId", ""));
        return new Reply(200, "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                docx("口算练习" + (p == null ? "" : " " + p.name), lines));
    }

    // ---------------------------------------------------------------- trees

    /** showTree type 3: the units, lessons and equations of one subject(publisher) and grade. */
    private Reply equationTree(Request req) {
        String[] sp = subjectAndPublisher(req);
        List<Object> rows = new ArrayList<>();
        for (State.Node unit : state.units(sp[0], sp[1], decodeAgain(req.get("grade", "")))) {
            rows.add(treeRow(unit.id, "0", true, unit.name, ""));
            for (State.Node lesson : state.children(unit.id)) {
                rows.add(treeRow(lesson.id, unit.id, true, lesson.name, ""));
                for (State.Node e : state.children(lesson.id)) {
                    if ("equation".equals(e.kind)) {
                        rows.add(treeRow(e.id, lesson.id, false, e.name, e.answer + "_" + e.name));
                    }
                }
            }
        }
        return Reply.json(Reply.obj("code", OK, "content", rows));
    }

    /** showTree type 4: the generation rules of one subject(publisher) and grade. */
    private Reply ruleTree(Request req) {
        String[] sp = subjectAndPublisher(req);
        String grade = decodeAgain(req.get("grade", ""));
        List<Object> rows = new ArrayList<>();
        for (RuleUnit u : ruleUnits) {
            if (u.subject.equals(sp[0]) && u.publisher.equals(sp[1]) && u.grade.equals(grade)) {
                rows.add(treeRow(u.id, "0", true, u.name, ""));
                for (Rule rule : u.rules) {
                    rows.add(treeRow(rule.id, u.id, false, rule.name, rule.id));
                }
            }
        }
        return Reply.json(Reply.obj("code", OK, "content", rows));
    }

    private static Map<String, Object> treeRow(String id, String pid, boolean parent, String name, String ename) {
        return Reply.obj("id", id, "pid", pid, "isparent", parent ? "1" : "0", "name", name, "eanme", ename);
    }

    /** The publisher parameter reads "subject(publisher)", URL-encoded once more by the app. */
    private static String[] subjectAndPublisher(Request req) {
        String v = decodeAgain(req.get("publisher", ""));
        int open = v.indexOf('(');
        if (open < 0 || !v.endsWith(")")) {
            return new String[]{v, ""};
        }
        return new String[]{v.substring(0, open), v.substring(open + 1, v.length() - 1)};
    }

    /** Every equation a rule allows, as {equation, answer}. */
    private static List<String[]> equations(Rule r) {
        List<String[]> out = new ArrayList<>();
        if ("\\div".equals(r.op)) {
            for (int b = r.b[0]; b <= r.b[1]; b++) {
                for (int q = r.q[0]; q <= r.q[1]; q++) {
                    out.add(new String[]{(b * q) + "\\div" + b, String.valueOf(q)});
                }
            }
            return out;
        }
        for (int a = r.a[0]; a <= r.a[1]; a++) {
            int x = r.aTimes > 0 ? a * r.aTimes : a;
            for (int b = r.b[0]; b <= r.b[1]; b++) {
                int v = "+".equals(r.op) ? x + b : "-".equals(r.op) ? x - b : x * b;
                boolean carry = "+".equals(r.op) && x % 10 + b % 10 >= 10;
                if ((r.result == null || (v >= r.result[0] && v <= r.result[1])) && !(r.noCarry && carry)) {
                    out.add(new String[]{x + r.op + b, String.valueOf(v)});
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** Pages of pageNo (from 1) and pageSize from the request. */
    private static class Page {
        final List<Object> elements;
        final boolean last;

        Page(List<Object> all, Request req) {
            int size = Math.max(1, req.getInt("pageSize", 15));
            int from = Math.max(0, (req.getInt("pageNo", 1) - 1) * size);
            elements = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
            last = from + size >= all.size();
        }
    }

    private Question question(String equation, String answer) {
        Question q = new Question();
        q.id = state.newId();
        q.equation = equation;
        q.answer = answer;
        return q;
    }

    /** "answer_equation" items of a comma list, in display or raw form, duplicates dropped. */
    private static List<Question> parseRids(String rids) {
        List<Question> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (String rid : split(rids)) {
            int cut = rid.indexOf('_');
            if (cut <= 0 || cut == rid.length() - 1) {
                return new ArrayList<>();
            }
            Question q = new Question();
            q.answer = rid.substring(0, cut);
            q.equation = raw(rid.substring(cut + 1));
            if (!seen.contains(q.equation)) {
                seen.add(q.equation);
                out.add(q);
            }
        }
        return out;
    }

    /** The stored form of an equation: "*" and "\div" for the display signs. */
    private static String raw(String equation) {
        return equation.trim().replace("×", "*").replace("÷", "\\div");
    }

    private static boolean isRight(Question q, String answer) {
        return answer != null && q.answer.equals(answer.trim());
    }

    private void addWrong(String personId, Question q) {
        List<Wrong> book = errorBooks.computeIfAbsent(personId, k -> new ArrayList<>());
        for (Wrong w : book) {
            if (w.equation.equals(q.equation)) {
                w.number++;
                return;
            }
        }
        Wrong w = new Wrong();
        w.equation = q.equation;
        w.answer = q.answer;
        w.number = 1;
        book.add(w);
    }

    private List<Question> questionsOf(Dispose d) {
        return d.workId == null ? d.questions : work(d.workId).questions;
    }

    private List<Object> answerRows(Dispose d) {
        List<Object> rows = new ArrayList<>();
        for (Question q : questionsOf(d)) {
            String a = d.answers.get(q.id);
            rows.add(Reply.obj("answer", q.answer, "recordid", q.id, "equation", q.equation, "stuanswer", a == null ? "" : a));
        }
        return rows;
    }

    private Map<String, Object> header(Work w) {
        return Reply.obj("workdesc", w.name, "deploytime", time(w.deployed), "classname", state.schoolClass(w.cid).cname);
    }

    private Work work(String id) {
        for (Work w : works) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    private Dispose record(String id) {
        for (Dispose d : disposes) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private List<Dispose> recordsOf(Work w) {
        List<Dispose> out = new ArrayList<>();
        for (Dispose d : disposes) {
            if (w.id.equals(d.workId)) {
                out.add(d);
            }
        }
        return out;
    }

    private Rule rule(String id) {
        for (RuleUnit u : ruleUnits) {
            for (Rule r : u.rules) {
                if (r.id.equals(id)) {
                    return r;
                }
            }
        }
        return null;
    }

    private String nameOf(String personId) {
        State.Person p = state.person(personId);
        return p == null ? "" : p.name;
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        for (String s : list.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    /** The app URL-encodes some values before its HTTP library encodes them again. */
    private static String decodeAgain(String v) {
        if (!v.contains("%")) {
            return v;
        }
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return v;
        }
    }

    /** A minimal Word document: a title and one paragraph per line. */
    private static byte[] docx(String title, List<String> lines) {
        StringBuilder body = new StringBuilder();
        body.append(paragraph(title));
        for (String line : lines) {
            body.append(paragraph(line));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "[Content_Types].xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Types xmlns=\"http://schemas.openxmlformats.org/package/2006/content-types\">"
                    + "<Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                    + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                    + "<Override PartName=\"/word/document.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml\"/>"
                    + "</Types>");
            entry(zip, "_rels/.rels", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">"
                    + "<Relationship Id=\"rId1\" Type=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument\" Target=\"word/document.xml\"/>"
                    + "</Relationships>");
            entry(zip, "word/document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                    + "<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body>"
                    + body + "</w:body></w:document>");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String paragraph(String text) {
        return "<w:p><w:r><w:t xml:space=\"preserve\">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</w:t></w:r></w:p>";
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
