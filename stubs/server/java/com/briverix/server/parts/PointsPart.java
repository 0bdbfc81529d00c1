/*
 * Server replacement: the endpoints of the points part (积分). Every score is summed from the
 * points ledger (State.points), which the other parts fill with state.award when homework is
 * set, done, praised or answered. Types: 1000 read (and analysis), 2000 dictation, 3000 arithmetic.
 *
 *   study /IntegralRankingAction.a?oneStudentIntegralRanking  personId, type → {code, myRank, myScore} among classmates
 *   study /IntegralRankingAction.a?oneTeacherIntegralRanking  personId, type → the same among the teachers
 *   study /IntegralRankingAction.a?personId=..&type=..        (no action) the student's class ranking → {code, rankList}
 *   study /IntegralRankingAction.a?teacherIntegralRanking     personId, type → the teachers' ranking
 *   study /IntegralRankingAction.a?studentIntegralRankingByClassId  classId, type → ranking of one class
 *   study /IntegralRankingAction.a?studentIntegralDetail / ?teacherIntegralDetail  personId, type, pageNo, pageSize
 *                                                              → {code, pageObj{lastPage, pageElements}} newest first
 *   study /IntegralRuleInstructionAction.a                    personType, ruleType → the rules as an HTML page
 * The rule lines are this part's seed (points.json), written as the other parts award.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PointsPart {

    static final String OK = "01", BAD_PARAMS = "03", NOT_FOUND = "04";
    static final String STUDENT = "1001001", TEACHER = "1001002";

    private static class Seed {
        Map<String, String> partNames;
        List<Map<String, String>> rules;
    }

    private final State state;
    private final Seed seed;

    public PointsPart(State state) {
        this.state = state;
        this.seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("points.json"), StandardCharsets.UTF_8), Seed.class);
    }

    public void register(Router r) {
        r.on("study", "/IntegralRankingAction.a", "oneStudentIntegralRanking", req -> myRanking(req, false));
        r.on("study", "/IntegralRankingAction.a", "oneTeacherIntegralRanking", req -> myRanking(req, true));
        r.on("study", "/IntegralRankingAction.a", req -> ranking(req, false));
        r.on("study", "/IntegralRankingAction.a", "teacherIntegralRanking", req -> ranking(req, true));
        r.on("study", "/IntegralRankingAction.a", "studentIntegralRankingByClassId", this::classRanking);
        r.on("study", "/IntegralRankingAction.a", "studentIntegralDetail", this::detail);
        r.on("study", "/IntegralRankingAction.a", "teacherIntegralDetail", this::detail);
        r.on("study", "/IntegralRuleInstructionAction.a", this::rules);
    }

    /** The sum of a person's ledger lines of one type. */
    private int score(String personId, int type) {
        synchronized (state) {
            int sum = 0;
            for (State.PointEntry e : state.points) {
                if (e.type == type && e.personId != null && e.personId.equals(personId)) {
                    sum += e.score;
                }
            }
            return sum;
        }
    }

    /** Whom a person is ranked against: all teachers, or the students of the person's classes. */
    private List<State.Person> peers(State.Person p, boolean teachers) {
        List<State.Person> out = new ArrayList<>();
        synchronized (state) {
            for (State.Person q : state.persons) {
                if (teachers ? q.isTeacher() : !q.isTeacher() && shareClass(p, q)) {
                    out.add(q);
                }
            }
        }
        return out;
    }

    private static boolean shareClass(State.Person a, State.Person b) {
        for (String cid : a.classIds) {
            if (b.classIds.contains(cid)) {
                return true;
            }
        }
        return false;
    }

    /** Rows ordered by score (highest first); equal scores share a rank (1, 1, 3). */
    private List<Map<String, Object>> rankList(List<State.Person> persons, int type) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<State.Person, Integer> scores = new LinkedHashMap<>();
        for (State.Person p : persons) {
            scores.put(p, score(p.id, type));
        }
        List<State.Person> sorted = new ArrayList<>(persons);
        sorted.sort((a, b) -> Integer.compare(scores.get(b), scores.get(a)));
        for (int i = 0; i < sorted.size(); i++) {
            State.Person p = sorted.get(i);
            int rank = i + 1;
            if (i > 0 && scores.get(p).equals(scores.get(sorted.get(i - 1)))) {
                rank = Integer.parseInt((String) rows.get(i - 1).get("rank"));
            }
            rows.add(Reply.obj("rank", String.valueOf(rank), "personId", p.id, "personName", p.name,
                    "photoPath", p.header == null ? "" : p.header, "intgralScore", String.valueOf(scores.get(p))));
        }
        return rows;
    }

    private Integer type(Request req) {
        try {
            return Integer.valueOf(req.get("type", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The caller's own score and place. */
    private Reply myRanking(Request req, boolean teacher) {
        Integer type = type(req);
        if (type == null) {
            return Reply.code(BAD_PARAMS, "参数错误");
        }
        State.Person p = state.person(req.get("personId", ""));
        if (p == null || p.isTeacher() != teacher) {
            return Reply.code(NOT_FOUND, "用户不存在");
        }
        for (Map<String, Object> row : rankList(peers(p, teacher), type)) {
            if (p.id.equals(row.get("personId"))) {
                return Reply.json(Reply.obj("code", OK, "myRank", row.get("rank"), "myScore", row.get("intgralScore")));
            }
        }
        return Reply.code(NOT_FOUND, "用户不存在");
    }

    /** The ranking the caller is in: the teachers, or the caller's classmates. */
    private Reply ranking(Request req, boolean teacher) {
        Integer type = type(req);
        if (type == null) {
            return Reply.code(BAD_PARAMS, "参数错误");
        }
        State.Person p = state.person(req.get("personId", ""));
        if (p == null || p.isTeacher() != teacher) {
            return Reply.code(NOT_FOUND, "用户不存在");
        }
        return Reply.json(Reply.obj("code", OK, "rankList", rankList(peers(p, teacher), type)));
    }

    /** A teacher's view of one class. */
    private Reply classRanking(Request req) {
        Integer type = type(req);
        if (type == null) {
            return Reply.code(BAD_PARAMS, "参数错误");
        }
        if (state.schoolClass(req.get("classId", "")) == null) {
            return Reply.code(NOT_FOUND, "班级不存在");
        }
        return Reply.json(Reply.obj("code", OK, "rankList", rankList(state.students(req.get("classId")), type)));
    }

    /** A person's ledger lines of one type, newest first, one page at a time. */
    private Reply detail(Request req) {
        Integer type = type(req);
        int pageNo = req.getInt("pageNo", 1), pageSize = req.getInt("pageSize", 15);
        if (type == null || pageNo < 1 || pageSize < 1) {
            return Reply.code(BAD_PARAMS, "参数错误");
        }
        State.Person p = state.person(req.get("personId", ""));
        if (p == null) {
            return Reply.code(NOT_FOUND, "用户不存在");
        }
        List<Map<String, Object>> lines = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        synchronized (state) {
            for (int i = state.points.size() - 1; i >= 0; i--) {
                State.PointEntry e = state.points.get(i);
                if (e.type == type && p.id.equals(e.personId)) {
                    lines.add(Reply.obj("paramsName", e.reason, "integralScore", String.valueOf(e.score),
                            "integralDate", format.format(new Date(e.time)), "ruleInstruction", e.reason,
                            "detailId", String.valueOf(i + 1)));
                }
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, lines.size());
        int to = Math.min(from + pageSize, lines.size());
        return Reply.json(Reply.obj("code", OK, "pageObj",
                Reply.obj("lastPage", to >= lines.size(), "pageElements", new ArrayList<>(lines.subList(from, to)))));
    }

    /** The rules of one study part for students or teachers, as a plain page. */
    private Reply rules(Request req) {
        String ruleType = req.get("ruleType", "");
        String personType = req.get("personType", "");
        String part = seed.partNames.get(ruleType);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>积分规则</title></head><body>");
        if (part == null) {
            html.append("<h3>积分规则</h3><p>没有这类积分的规则。</p>");
        } else {
            html.append("<h3>").append(part).append("积分规则（")
                    .append(TEACHER.equals(personType) ? "老师" : STUDENT.equals(personType) ? "学生" : "全部")
                    .append("）</h3><table border=\"1\"><tr><th>行为</th><th>积分</th></tr>");
            for (Map<String, String> rule : seed.rules) {
                if (rule.get("ruleType").equals(ruleType)
                        && (personType.isEmpty() || rule.get("personType").equals(personType))) {
                    html.append("<tr><td>").append(rule.get("rule")).append("</td><td>+")
                            .append(rule.get("score")).append("</td></tr>");
                }
            }
            html.append("</table>");
        }
        return Reply.html(html.append("</body></html>").toString());
    }
}
