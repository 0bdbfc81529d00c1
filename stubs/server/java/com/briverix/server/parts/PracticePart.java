/*
 * Server replacement: the endpoints of the practice part (同步练习), URL group "prac".
 *
 * A teacher keeps student groups per class (a student is in at most one group; a group left
 * without students is dropped) and gives practice homework to whole classes, to chosen students
 * or to groups, each group selection with its own task (/teacher/homework/save). Saving makes one
 * submission per student (class, person) or per group and task (group): the submission is the
 * student's or group's unfinished work until handed in (/student/work/save), then finished and in
 * the teacher's checks. Handed-in works are rated by the teacher (stars and a comment) and by
 * classmates (stars), group members get stars from the teacher, and a group's stars make its
 * rank. A classmate's report makes the work "reported" (9604002) in the teacher's list until the
 * teacher shows it again (9604004) or returns it for redo (9604003: unfinished again).
 * Files are kept with State.saveFile and handed out as whole URLs under the file group.
 * Success is code "200"; a refused request gets "400" and a msg.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class PracticePart {

    static final String OK = "200";
    static final String REFUSED = "400";
    static final int PAGE_SIZE = 10;

    static final int CLASS_WORK = 9603001, GROUP_WORK = 9603002, PERSON_WORK = 9603003;
    static final String FORM_VIDEO = "9605001", FORM_AUDIO = "9605002", FORM_IMAGE = "9605003", FORM_TEXT = "9605004";
    static final String FILE_VIDEO = "9606001", FILE_AUDIO = "9606002", FILE_IMAGE = "9606003";
    static final int NORMAL = 9604001, REPORTED = 9604002, RETURNED = 9604003, RESTORED = 9604004;

    /** The homework as MakeWorkActivity sends it in "json". */
    static class HomeworkJson {
        String endTime, workName, workDescrip;
        Integer workSubject, createPersonId;
        List<String> classOrCourseId, stuIds;
        List<FileJson> practiceHomeworkFiles;
        List<FormJson> practiceHomeworkForms;
        List<TaskJson> practiceTasks;
    }

    static class FileJson {
        String fileType, filePath;
    }

    static class FormJson {
        Integer formType;
    }

    static class TaskJson {
        String taskName, taskDescrip, endTime;
        List<FormJson> practiceTaskForms;
        List<FileJson> practiceTaskFiles;
        List<GroupJson> practiceGroups;
    }

    static class GroupJson {
        String groupIdStr;
    }

    /** The teacher's stars for group members, as EvaluateGroupMemberActivity sends it in "json". */
    static class MemberScoresJson {
        String groupId, personId, submitId;
        List<MemberJson> stuList;
    }

    static class MemberJson {
        String studentId, studentName, evaluateStar;
    }

    static class Group {
        String id, classId, name;
        final List<String> stuIds = new ArrayList<>();
    }

    /** What a teacher shows on the blackboard of a homework or a task. */
    static class Board {
        String name, descrip, endTime, audio, video;
        final List<String> images = new ArrayList<>();
        final List<String> forms = new ArrayList<>();
    }

    static class Task {
        String id;
        final Board board = new Board();
        final List<String> groupIds = new ArrayList<>();
    }

    static class Work {
        String id, teacherId, createTime;
        int subject;
        final Board board = new Board();
        final List<String> classIds = new ArrayList<>();
        final List<Task> tasks = new ArrayList<>();
    }

    static class Evaluation {
        String id, personId, content, time;
        int star;
    }

    static class Inform {
        String personId, reason;
    }

    /** One student's (class, person work) or one group's (group work, per task) answer. */
    static class Submission {
        String id, workId, taskId, groupId, stuId;
        String content, audio, video, submitTime, submitterId;
        final List<String> images = new ArrayList<>();
        int informState = NORMAL;
        final List<Inform> informs = new ArrayList<>();
        final List<Evaluation> evaluations = new ArrayList<>();
        /** Group members' stars from the teacher: student id to stars. */
        final Map<String, Integer> memberStars = new LinkedHashMap<>();

        boolean handedIn() {
            return submitTime != null;
        }

        boolean informed() {
            return informState == REPORTED;
        }
    }

    private final State state;
    private final List<Group> groups = new ArrayList<>();
    private final List<Work> works = new ArrayList<>();
    private final List<Submission> submissions = new ArrayList<>();
    private String lastStamp = "";

    public PracticePart(State state) {
        this.state = state;
        state.counts.put("practiceNum", p -> {
            synchronized (state) {
                return unfinished(p.id).size();
            }
        });
    }

    public void register(Router r) {
        on(r, "/teacher/inform/count", this::informCount);
        on(r, "/teacher/course/and/class/list", this::classList);
        on(r, "/teacher/student/list", this::studentTree);
        on(r, "/teacher/student/group/list", this::groupTree);
        on(r, "/teacher/group/save", this::saveGroup);
        on(r, "/teacher/group/change", this::moveToGroup);
        on(r, "/teacher/group/del", this::deleteGroup);
        on(r, "/teacher/homework/save", this::saveHomework);
        on(r, "/teacher/homework/list", this::teacherWorks);
        on(r, "/teacher/homework/del", this::deleteHomework);
        on(r, "/teacher/homework/detail/not/group", this::workDetailNotGroup);
        on(r, "/teacher/homework/detail/group", this::workDetailGroup);
        on(r, "/teacher/task/detail", this::taskDetail);
        on(r, "/teacher/submit/detail", this::submitDetail);
        on(r, "/teacher/evaluate/list", this::evaluations);
        on(r, "/teacher/evaluate/save", this::teacherEvaluate);
        on(r, "/teacher/evaluate/del", this::deleteEvaluation);
        on(r, "/teacher/evaluate/group/student", this::memberStars);
        on(r, "/teacher/evaluate/group/student/save", this::saveMemberStars);
        on(r, "/teacher/inform/to/normal", this::showAgain);
        on(r, "/teacher/inform/to/return", this::returnWork);
        on(r, "/teacher/inform/list", this::informList);
        on(r, "/teacher/inform/detail", this::informDetail);
        on(r, "/student/work/group/rank", this::groupRank);
        r.on("prac", "/student/work/group/rank/rule", req -> Reply.html(
                "<html><body><h3>小组积分规则</h3><p>小组作业每得到老师或同学的一颗星，小组积一分。</p>"
                        + "<p>按小组总星数从高到低排名。</p></body></html>"));
        on(r, "/student/unfinish/list", this::unfinishedList);
        on(r, "/student/finish/list", this::finishedList);
        on(r, "/student/work/not/group/detail", this::studentWorkDetail);
        on(r, "/student/work/save", this::handIn);
        on(r, "/student/my/not/group/work/detail", this::myWorkDetail);
        on(r, "/student/classmate/list", this::classmates);
        on(r, "/student/classmate/detail", this::classmateDetail);
        on(r, "/student/classmate/work/inform", this::report);
        on(r, "/student/evaluate/list", this::evaluations);
        on(r, "/student/classmate/work/evaluate", this::studentEvaluate);
        on(r, "/student/work/group/detail", this::studentGroupWork);
        on(r, "/student/task/detail", this::studentTask);
        on(r, "/student/classmate/task/list", this::otherGroups);
        on(r, "/student/classmate/task/detail", this::groupSubmitDetail);
        on(r, "/student/my/group/work/detail", this::myGroupWork);
    }

    /** Every handler runs under the state's lock, as the parts share it. */
    private void on(Router r, String path, Router.Handler h) {
        r.on("prac", path, req -> {
            synchronized (state) {
                return h.handle(req);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private static Reply ok(Object data) {
        return Reply.json(Reply.obj("code", OK, "msg", "成功", "data", data));
    }

    private static Reply refuse(String msg) {
        return Reply.code(REFUSED, msg);
    }

    /** A parameter, with the texts xUtils sends for an unset value taken as none. */
    private static String param(Request req, String name) {
        String v = req.get(name);
        return v == null || v.isEmpty() || "null".equals(v) ? null : v;
    }

    /** A time stamp "yyyy-MM-dd HH:mm:ss.SSS", later than every one before: a paging cursor. */
    private String stamp() {
        long t = System.currentTimeMillis();
        String s;
        do {
            s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(t++));
        } while (s.compareTo(lastStamp) <= 0);
        lastStamp = s;
        return s;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    private static String url(Request req, String path) {
        return path == null ? null : "http://" + req.host + "/file" + path;
    }

    private static List<String> urls(Request req, List<String> paths) {
        List<String> out = new ArrayList<>();
        for (String p : paths) {
            out.add(url(req, p));
        }
        return out;
    }

    private static String baseName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private String name(String personId) {
        State.Person p = state.person(personId);
        return p == null ? "" : p.name;
    }

    private Work work(String id) {
        for (Work w : works) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    private Submission submission(String id) {
        for (Submission s : submissions) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private Group group(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    private Group groupOf(String stuId) {
        for (Group g : groups) {
            if (g.stuIds.contains(stuId)) {
                return g;
            }
        }
        return null;
    }

    private Task task(Work w, String taskId) {
        for (Task t : w.tasks) {
            if (t.id.equals(taskId)) {
                return t;
            }
        }
        return null;
    }

    private List<Submission> submissionsOf(Work w) {
        List<Submission> out = new ArrayList<>();
        for (Submission s : submissions) {
            if (s.workId.equals(w.id)) {
                out.add(s);
            }
        }
        return out;
    }

    /** The student's own submission, or the one of the student's group. */
    private boolean belongsTo(Submission s, String personId) {
        if (s.stuId != null) {
            return s.stuId.equals(personId);
        }
        Group g = group(s.groupId);
        return g != null && g.stuIds.contains(personId);
    }

    private List<String> memberNames(Submission s) {
        if (s.groupId == null) {
            return null;
        }
        List<String> out = new ArrayList<>();
        Group g = group(s.groupId);
        if (g != null) {
            for (String id : g.stuIds) {
                out.add(name(id));
            }
        }
        return out;
    }

    private String groupName(Submission s) {
        Group g = group(s.groupId);
        return g == null ? "" : g.name;
    }

    private String stars(Submission s, boolean teacher) {
        int sum = 0;
        for (Evaluation e : s.evaluations) {
            State.Person p = state.person(e.personId);
            if (p != null && p.isTeacher() == teacher) {
                sum += e.star;
            }
        }
        return String.valueOf(sum);
    }

    /** The teacher whose classes hold the student, for the class list etc. */
    private boolean teaches(State.Person teacher, String classId) {
        return teacher != null && teacher.isTeacher() && teacher.classIds.contains(classId);
    }

    private static <T> Map<String, Object> page(List<T> sorted, Predicate<T> afterCursor, List<Object> rows,
                                                java.util.function.Function<T, Object> row) {
        boolean last = true;
        for (T t : sorted) {
            if (!afterCursor.test(t)) {
                continue;
            }
            if (rows.size() == PAGE_SIZE) {
                last = false;
                break;
            }
            rows.add(row.apply(t));
        }
        return Reply.obj("content", rows, "last", last);
    }

    /** The blackboard fields under the names the class/person and student screens read. */
    private Map<String, Object> board(Request req, Board b, String prefix, String formsName, String teacherId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("workName", b.name);
        m.put("workDescrip", b.descrip);
        m.put(prefix + "Audio", url(req, b.audio));
        m.put(prefix + "Video", url(req, b.video));
        m.put(prefix + "Images", urls(req, b.images));
        m.put(formsName, b.forms);
        m.put("endTime", b.endTime);
        m.put("teacherName", name(teacherId));
        return m;
    }

    private Map<String, Object> taskBoard(Request req, Task t, String formsName, String teacherId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("taskId", t.id);
        m.put("taskName", t.board.name);
        m.put("taskDescrip", t.board.descrip);
        m.put("taskAudio", url(req, t.board.audio));
        m.put("taskVideo", url(req, t.board.video));
        m.put("taskImages", urls(req, t.board.images));
        m.put(formsName, t.board.forms);
        m.put("endTime", t.board.endTime);
        m.put("teacherName", name(teacherId));
        return m;
    }

    /** The handed-in answer of a submission, under the names the detail screens read. */
    private void answer(Request req, Submission s, Map<String, Object> m, String imagesName) {
        m.put("submitId", s.id);
        m.put("workContent", s.content);
        m.put("workAudio", url(req, s.audio));
        m.put("workVideo", url(req, s.video));
        m.put(imagesName, urls(req, s.images));
        m.put("submitTime", s.submitTime);
        m.put("teacherStars", stars(s, true));
        m.put("studentStars", stars(s, false));
        m.put("groupId", s.groupId);
        m.put("groupStuNames", memberNames(s));
        m.put("submitName", s.submitterId == null ? null : name(s.submitterId));
    }

    /** The has-flags and reported flag of one row of a submission list. */
    private Map<String, Object> flags(Submission s, Map<String, Object> m) {
        m.put("submitId", s.id);
        m.put("submitTime", s.submitTime);
        m.put("isInformed", flag(s.informed()));
        m.put("hasContent", flag(s.content != null && !s.content.isEmpty()));
        m.put("hasImage", flag(!s.images.isEmpty()));
        m.put("hasVideo", flag(s.video != null));
        m.put("hasAudio", flag(s.audio != null));
        return m;
    }

    // ------------------------------------------------------------------ groups

    private Reply classList(Request req) {
        State.Person t = state.person(req.get("personId", ""));
        if (t == null || !t.isTeacher()) {
            return refuse("只有老师可以布置作业");
        }
        List<Object> data = new ArrayList<>();
        for (String cid : t.classIds) {
            data.add(Reply.obj("classOrCourseId", cid, "classOrCoursename", state.schoolClass(cid).cname));
        }
        return ok(data);
    }

    private static Map<String, Object> node(String id, String pid, String name, boolean parent) {
        return Reply.obj("id", id, "pid", pid, "name", name, "isParent", parent ? "1" : "0");
    }

    /** Class rows, then their students: parents before their children. */
    private Reply studentTree(Request req) {
        State.Person t = state.person(req.get("personId", ""));
        if (t == null || !t.isTeacher()) {
            return refuse("只有老师可以选择学生");
        }
        List<Object> data = new ArrayList<>();
        for (String cid : t.classIds) {
            data.add(node(cid, "0", state.schoolClass(cid).cname, true));
            for (State.Person s : state.students(cid)) {
                data.add(node(s.id, cid, s.name, false));
            }
        }
        return ok(data);
    }

    /** Class rows, their groups with the members, then the students in no group. */
    private Reply groupTree(Request req) {
        State.Person t = state.person(req.get("personId", ""));
        if (t == null || !t.isTeacher()) {
            return refuse("只有老师可以管理分组");
        }
        List<Object> data = new ArrayList<>();
        for (String cid : t.classIds) {
            data.add(node(cid, "0", state.schoolClass(cid).cname, true));
            for (Group g : groups) {
                if (g.classId.equals(cid)) {
                    data.add(node(g.id, cid, g.name, true));
                    for (String stu : g.stuIds) {
                        data.add(node(stu, g.id, name(stu), false));
                    }
                }
            }
            for (State.Person s : state.students(cid)) {
                if (groupOf(s.id) == null) {
                    data.add(node(s.id, cid, s.name, false));
                }
            }
        }
        return ok(data);
    }

    /** The students among the ids sent (the app sends every checked node, classes and groups too). */
    private List<State.Person> studentsAmong(List<String> ids, State.Person teacher) {
        List<State.Person> out = new ArrayList<>();
        for (String id : ids) {
            State.Person p = state.person(id);
            if (p != null && !p.isTeacher() && !out.contains(p) && teaches(teacher, p.classIds.get(0))) {
                out.add(p);
            }
        }
        return out;
    }

    private void moveInto(Group g, List<State.Person> students) {
        for (State.Person s : students) {
            Group old = groupOf(s.id);
            if (old != null) {
                old.stuIds.remove(s.id);
            }
            g.stuIds.add(s.id);
        }
        groups.removeIf(x -> x.stuIds.isEmpty());
    }

    /** Creates a group of the students sent, or (groupIdStr) renames a group and adds them to it. */
    private Reply saveGroup(Request req) {
        State.Person t = state.person(req.get("personId", ""));
        String name = param(req, "groupName");
        if (name == null) {
            return refuse("请输入分组名字");
        }
        List<State.Person> students = studentsAmong(req.getAll("stuIds"), t);
        String groupId = param(req, "groupIdStr");
        Group g;
        if (groupId != null) {
            g = group(groupId);
            if (g == null || !teaches(t, g.classId)) {
                return refuse("分组不存在");
            }
        } else {
            if (students.isEmpty()) {
                return refuse("请选择要分组的学生");
            }
            g = new Group();
            g.id = state.newId();
            g.classId = students.get(0).classIds.get(0);
        }
        for (State.Person s : students) {
            if (!s.classIds.contains(g.classId)) {
                return refuse("只能选择同一个班级的学生");
            }
        }
        for (Group other : groups) {
            if (other != g && other.classId.equals(g.classId) && other.name.equals(name)) {
                return refuse("分组名字已存在");
            }
        }
        g.name = name;
        if (!groups.contains(g)) {
            groups.add(g);
        }
        moveInto(g, students);
        return Reply.code(OK, "成功");
    }

    private Reply moveToGroup(Request req) {
        State.Person t = state.person(req.get("personId", ""));
        Group g = group(req.get("groupId", ""));
        if (g == null || !teaches(t, g.classId)) {
            return refuse("分组不存在");
        }
        List<State.Person> students = studentsAmong(req.getAll("stuIds"), t);
        if (students.isEmpty()) {
            return refuse("请选择要移动的学生");
        }
        for (State.Person s : students) {
            if (!s.classIds.contains(g.classId)) {
                return refuse("只能选择同一个班级的学生");
            }
        }
        moveInto(g, students);
        return Reply.code(OK, "成功");
    }

    private Reply deleteGroup(Request req) {
        State.Person t = state.person(req.get("personId", ""));
        Group g = group(req.get("groupId", ""));
        if (g == null || !teaches(t, g.classId)) {
            return refuse("分组不存在");
        }
        groups.remove(g);
        return Reply.code(OK, "成功");
    }

    // ------------------------------------------------------------------ homework

    /** Keeps the files a board names: uploaded now under that name, or none. */
    private void files(Board b, List<FileJson> named, Map<String, String> saved) {
        if (named == null) {
            return;
        }
        for (FileJson f : named) {
            String path = f.filePath == null ? null : saved.get(f.filePath);
            if (path == null) {
                continue;
            }
            if (FILE_IMAGE.equals(f.fileType)) {
                b.images.add(path);
            } else if (FILE_VIDEO.equals(f.fileType)) {
                b.video = path;
            } else if (FILE_AUDIO.equals(f.fileType)) {
                b.audio = path;
            }
        }
    }

    private static List<String> forms(List<FormJson> forms) {
        List<String> out = new ArrayList<>();
        if (forms != null) {
            for (FormJson f : forms) {
                if (f.formType != null && !out.contains(String.valueOf(f.formType))) {
                    out.add(String.valueOf(f.formType));
                }
            }
        }
        return out.isEmpty() ? new ArrayList<>(Arrays.asList(FORM_VIDEO, FORM_IMAGE, FORM_AUDIO, FORM_TEXT)) : out;
    }

    private Submission newSubmission(Work w, Task t, String groupId, String stuId) {
        Submission s = new Submission();
        s.id = state.newId();
        s.workId = w.id;
        s.taskId = t == null ? null : t.id;
        s.groupId = groupId;
        s.stuId = stuId;
        return s;
    }

    private Reply saveHomework(Request req) {
        HomeworkJson h;
        try {
            h = new Gson().fromJson(req.get("json", ""), HomeworkJson.class);
        } catch (JsonSyntaxException e) {
            return refuse("作业数据格式错误");
        }
        if (h == null) {
            return refuse("作业数据格式错误");
        }
        State.Person t = h.createPersonId == null ? null : state.person(String.valueOf(h.createPersonId));
        if (t == null || !t.isTeacher()) {
            return refuse("只有老师可以布置作业");
        }
        if (h.workName == null || h.workName.isEmpty()) {
            return refuse("作业名字不能为空");
        }
        if (h.endTime == null || h.endTime.isEmpty()) {
            return refuse("截止时间不能为空");
        }
        int subject = h.workSubject == null ? 0 : h.workSubject;
        List<String> classIds = new ArrayList<>();
        if (h.classOrCourseId != null) {
            for (String cid : h.classOrCourseId) {
                if (cid != null && teaches(t, cid) && !classIds.contains(cid)) {
                    classIds.add(cid);
                }
            }
        }
        if (classIds.isEmpty()) {
            return refuse("请选择班级");
        }
        List<String> stuIds = new ArrayList<>();
        if (subject == PERSON_WORK) {
            for (State.Person p : studentsAmong(h.stuIds == null ? new ArrayList<>() : h.stuIds, t)) {
                stuIds.add(p.id);
            }
            if (stuIds.isEmpty()) {
                return refuse("请选择学生");
            }
        } else if (subject == GROUP_WORK) {
            if (h.practiceTasks == null || h.practiceTasks.isEmpty()) {
                return refuse("请选择分组");
            }
            for (TaskJson tj : h.practiceTasks) {
                if (tj.practiceGroups == null || tj.practiceGroups.isEmpty()) {
                    return refuse("请选择分组");
                }
                for (GroupJson gj : tj.practiceGroups) {
                    Group g = gj.groupIdStr == null ? null : group(gj.groupIdStr);
                    if (g == null || !classIds.contains(g.classId)) {
                        return refuse("分组不存在");
                    }
                }
                if (tj.taskName == null || tj.taskName.isEmpty()) {
                    return refuse("任务名不能为空");
                }
            }
        } else if (subject != CLASS_WORK) {
            return refuse("请选择作业布置对象");
        }
        // the files: each "file" part under the name the json refers to
        Map<String, String> saved = new LinkedHashMap<>();
        for (Request.Upload u : req.allFiles) {
            saved.put(u.fileName, state.saveFile(u));
        }
        Work w = new Work();
        w.id = state.newId();
        w.teacherId = t.id;
        w.createTime = stamp();
        w.subject = subject;
        w.classIds.addAll(classIds);
        w.board.name = h.workName;
        w.board.descrip = h.workDescrip;
        w.board.endTime = h.endTime;
        w.board.forms.addAll(forms(h.practiceHomeworkForms));
        files(w.board, h.practiceHomeworkFiles, saved);
        works.add(w);
        if (subject == CLASS_WORK) {
            for (String cid : classIds) {
                for (State.Person s : state.students(cid)) {
                    submissions.add(newSubmission(w, null, null, s.id));
                }
            }
        } else if (subject == PERSON_WORK) {
            for (String id : stuIds) {
                submissions.add(newSubmission(w, null, null, id));
            }
        } else {
            for (TaskJson tj : h.practiceTasks) {
                Task task = new Task();
                task.id = state.newId();
                task.board.name = tj.taskName;
                task.board.descrip = tj.taskDescrip;
                task.board.endTime = tj.endTime == null ? h.endTime : tj.endTime;
                task.board.forms.addAll(forms(tj.practiceTaskForms));
                List<FileJson> taskFiles = new ArrayList<>();
                if (tj.practiceTaskFiles != null) {
                    for (FileJson f : tj.practiceTaskFiles) {
                        FileJson copy = new FileJson();
                        copy.fileType = f.fileType;
                        copy.filePath = f.filePath;
                        taskFiles.add(copy);
                    }
                }
                files(task.board, taskFiles, saved);
                w.tasks.add(task);
                for (GroupJson gj : tj.practiceGroups) {
                    if (!task.groupIds.contains(gj.groupIdStr)) {
                        task.groupIds.add(gj.groupIdStr);
                        submissions.add(newSubmission(w, task, gj.groupIdStr, null));
                    }
                }
            }
        }
        return Reply.code(OK, "布置作业成功");
    }

    private int finished(List<Submission> list) {
        int n = 0;
        for (Submission s : list) {
            if (s.handedIn()) {
                n++;
            }
        }
        return n;
    }

    private String classNames(Work w) {
        StringBuilder b = new StringBuilder();
        for (String cid : w.classIds) {
            b.append(b.length() == 0 ? "" : ",").append(state.schoolClass(cid).cname);
        }
        return b.toString();
    }

    /** The teacher's homework, newest first, a page after the createTime cursor. */
    private Reply teacherWorks(Request req) {
        String me = req.get("personId", "");
        String cursor = param(req, "createTime");
        List<Work> mine = new ArrayList<>();
        for (Work w : works) {
            if (w.teacherId.equals(me)) {
                mine.add(w);
            }
        }
        mine.sort(Comparator.comparing((Work w) -> w.createTime).reversed());
        return ok(page(mine, w -> cursor == null || w.createTime.compareTo(cursor) < 0, new ArrayList<>(), w -> {
            List<Submission> subs = submissionsOf(w);
            return Reply.obj("workId", w.id, "workSubject", w.subject, "workName", w.board.name,
                    "workFinishCount", String.valueOf(finished(subs)), "workCount", String.valueOf(subs.size()),
                    "createTime", w.createTime, "endTime", w.board.endTime, "classOrCourseName", classNames(w));
        }));
    }

    private Reply deleteHomework(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null) {
            return refuse("作业不存在");
        }
        if (!w.teacherId.equals(req.get("personId", ""))) {
            return refuse("只能删除自己布置的作业");
        }
        works.remove(w);
        submissions.removeIf(s -> s.workId.equals(w.id));
        return Reply.code(OK, "删除成功");
    }

    private Reply workDetailNotGroup(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null || w.subject == GROUP_WORK) {
            return refuse("作业不存在");
        }
        Map<String, Object> data = board(req, w.board, "work", "workSubmitForm", w.teacherId);
        List<Object> list = new ArrayList<>();
        List<Submission> subs = submissionsOf(w);
        for (Submission s : subs) {
            Map<String, Object> row = flags(s, new LinkedHashMap<>());
            row.put("stuName", name(s.stuId));
            list.add(row);
        }
        data.put("workSubmitList", list);
        data.put("workFinishCount", String.valueOf(finished(subs)));
        data.put("workCount", String.valueOf(subs.size()));
        return ok(data);
    }

    private Reply workDetailGroup(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null || w.subject != GROUP_WORK) {
            return refuse("作业不存在");
        }
        Map<String, Object> data = board(req, w.board, "work", "workSubmitForm", w.teacherId);
        List<Object> tasks = new ArrayList<>();
        for (Task t : w.tasks) {
            List<Submission> subs = new ArrayList<>();
            for (Submission s : submissionsOf(w)) {
                if (t.id.equals(s.taskId)) {
                    subs.add(s);
                }
            }
            tasks.add(Reply.obj("taskId", t.id, "taskName", t.board.name,
                    "taskFinishCount", String.valueOf(finished(subs)), "taskCount", String.valueOf(subs.size())));
        }
        data.put("taskList", tasks);
        return ok(data);
    }

    private Reply taskDetail(Request req) {
        Work w = work(req.get("workId", ""));
        Task t = w == null ? null : task(w, req.get("taskId", ""));
        if (t == null) {
            return refuse("任务不存在");
        }
        Map<String, Object> data = taskBoard(req, t, "taskSubmitForm", w.teacherId);
        List<Object> list = new ArrayList<>();
        for (Submission s : submissionsOf(w)) {
            if (t.id.equals(s.taskId)) {
                Map<String, Object> row = flags(s, new LinkedHashMap<>());
                row.put("groupName", groupName(s));
                list.add(row);
            }
        }
        data.put("taskSubmitList", list);
        return ok(data);
    }

    private Reply submitDetail(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null) {
            return refuse("作业不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        answer(req, s, data, "workImages");
        data.put("isInformed", flag(s.informed()));
        return ok(data);
    }

    // ------------------------------------------------------------------ ratings

    private Map<String, Object> evaluationRow(Evaluation e, String me) {
        State.Person p = state.person(e.personId);
        return Reply.obj("evaluateId", e.id, "name", name(e.personId), "photoPath", p == null ? null : p.header,
                "evaluateTime", e.time, "evaluateContent", e.content, "evaluateStar", String.valueOf(e.star),
                "isMine", flag(e.personId.equals(me)));
    }

    /** The ratings of a submission; a student can't rate an own or the own group's work. */
    private Reply evaluations(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null) {
            return refuse("作业不存在");
        }
        String me = req.get("personId", "");
        boolean rated = false;
        List<Object> list = new ArrayList<>();
        for (Evaluation e : s.evaluations) {
            rated |= e.personId.equals(me);
            list.add(evaluationRow(e, me));
        }
        State.Person p = state.person(me);
        boolean can = p != null && (p.isTeacher() || !belongsTo(s, me)) && s.handedIn();
        return ok(Reply.obj("hasEvaluate", flag(rated), "evaluateList", list, "canEvaluate", can ? 1 : 0));
    }

    private Reply evaluate(Request req, boolean teacher) {
        Submission s = submission(req.get("submitId", ""));
        String me = req.get("personId", "");
        State.Person p = state.person(me);
        if (s == null || !s.handedIn()) {
            return refuse("作业未提交");
        }
        if (p == null || p.isTeacher() != teacher) {
            return refuse("没有权限");
        }
        if (!teacher && belongsTo(s, me)) {
            return refuse("不能评价自己的作业");
        }
        for (Evaluation e : s.evaluations) {
            if (e.personId.equals(me)) {
                return refuse("已经评价过了");
            }
        }
        int star = req.getInt("evaluateStar", 0);
        if (star < 1 || star > 5) {
            return refuse("请选择星级");
        }
        Evaluation e = new Evaluation();
        e.id = state.newId();
        e.personId = me;
        e.content = teacher ? req.get("evaluateContent", "") : null;
        e.star = star;
        e.time = stamp().substring(0, 19);
        s.evaluations.add(e);
        return Reply.code(OK, "评价成功");
    }

    private Reply teacherEvaluate(Request req) {
        return evaluate(req, true);
    }

    private Reply studentEvaluate(Request req) {
        return evaluate(req, false);
    }

    private Reply deleteEvaluation(Request req) {
        String id = req.get("evaluateId", "");
        for (Submission s : submissions) {
            for (Evaluation e : s.evaluations) {
                if (e.id.equals(id)) {
                    if (!e.personId.equals(req.get("personId", ""))) {
                        return refuse("只能删除自己的评论");
                    }
                    s.evaluations.remove(e);
                    return Reply.code(OK, "删除成功");
                }
            }
        }
        return refuse("评论不存在");
    }

    private Reply memberStars(Request req) {
        Submission s = submission(req.get("submitId", ""));
        Group g = group(req.get("groupId", ""));
        if (s == null || g == null || !g.id.equals(s.groupId)) {
            return refuse("分组不存在");
        }
        List<Object> list = new ArrayList<>();
        for (String stu : g.stuIds) {
            Integer star = s.memberStars.get(stu);
            list.add(Reply.obj("studentId", stu, "studentName", name(stu), "evaluateStar", star == null ? "" : String.valueOf(star)));
        }
        return ok(list);
    }

    private Reply saveMemberStars(Request req) {
        MemberScoresJson j;
        try {
            j = new Gson().fromJson(req.get("json", ""), MemberScoresJson.class);
        } catch (JsonSyntaxException e) {
            return refuse("评分数据格式错误");
        }
        Submission s = j == null ? null : submission(j.submitId == null ? "" : j.submitId);
        Group g = s == null || j.groupId == null ? null : group(j.groupId);
        if (g == null || !g.id.equals(s.groupId)) {
            return refuse("分组不存在");
        }
        State.Person t = j.personId == null ? null : state.person(j.personId);
        if (t == null || !t.isTeacher()) {
            return refuse("没有权限");
        }
        if (j.stuList == null || j.stuList.isEmpty()) {
            return refuse("没有组员");
        }
        Map<String, Integer> stars = new LinkedHashMap<>();
        for (MemberJson m : j.stuList) {
            int star;
            try {
                star = Integer.parseInt(m.evaluateStar);
            } catch (RuntimeException e) {
                return refuse("请给每个组员评分");
            }
            if (m.studentId == null || !g.stuIds.contains(m.studentId) || star < 1 || star > 5) {
                return refuse("请给每个组员评分");
            }
            stars.put(m.studentId, star);
        }
        s.memberStars.putAll(stars);
        return Reply.code(OK, "提交成功");
    }

    /** Groups of a group homework by the stars their submissions got, most first. */
    private Reply groupRank(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null || w.subject != GROUP_WORK) {
            return refuse("作业不存在");
        }
        Map<String, Integer> byGroup = new LinkedHashMap<>();
        for (Submission s : submissionsOf(w)) {
            int sum = Integer.parseInt(stars(s, true)) + Integer.parseInt(stars(s, false));
            byGroup.merge(s.groupId, sum, Integer::sum);
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(byGroup.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : entries) {
            Group g = group(e.getKey());
            list.add(Reply.obj("groupName", g == null ? "" : g.name, "allStar", String.valueOf(e.getValue())));
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ reports

    private List<Submission> informedOf(String teacherId) {
        List<Submission> out = new ArrayList<>();
        for (Submission s : submissions) {
            Work w = work(s.workId);
            if (w != null && w.teacherId.equals(teacherId) && !s.informs.isEmpty()) {
                out.add(s);
            }
        }
        return out;
    }

    private Reply informCount(Request req) {
        int n = 0;
        for (Submission s : informedOf(req.get("personId", ""))) {
            if (s.informed()) {
                n++;
            }
        }
        return ok(String.valueOf(n));
    }

    /** Reported works of the teacher's homework, still reported first, then by submit time. */
    private Reply informList(Request req) {
        String cursorTime = param(req, "submitTime");
        String cursorState = param(req, "informState");
        List<Submission> list = informedOf(req.get("personId", ""));
        Comparator<Submission> order = Comparator.comparing((Submission s) -> s.informed() ? 0 : 1)
                .thenComparing(s -> s.submitTime == null ? "" : s.submitTime, Comparator.reverseOrder());
        list.sort(order);
        Submission cursor = null;
        if (cursorTime != null) {
            cursor = new Submission();
            cursor.submitTime = cursorTime;
            cursor.informState = cursorState == null ? NORMAL : Integer.parseInt(cursorState);
        }
        final Submission after = cursor;
        return ok(page(list, s -> after == null || order.compare(s, after) > 0, new ArrayList<>(), s -> {
            Work w = work(s.workId);
            return Reply.obj("informState", s.informState, "submitId", s.id, "workId", w.id, "workName", w.board.name,
                    "submitTime", s.submitTime, "informCount", String.valueOf(s.informs.size()),
                    "submitName", s.submitterId == null ? (s.stuId == null ? groupName(s) : name(s.stuId)) : name(s.submitterId),
                    "workSubject", w.subject);
        }));
    }

    private Reply informDetail(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null) {
            return refuse("作业不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        answer(req, s, data, "workImages");
        data.put("isInformed", flag(s.informed()));
        List<Object> informs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Inform i : s.informs) {
            informs.add(Reply.obj("informStuName", name(i.personId), "informReason", i.reason));
            names.add(name(i.personId));
        }
        data.put("informStuNames", names);
        data.put("informs", informs);
        return ok(data);
    }

    /** Shows a work again: a reported one is restored. */
    private Reply showAgain(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null || !s.handedIn()) {
            return refuse("作业未提交");
        }
        if (!s.informs.isEmpty()) {
            s.informState = RESTORED;
        }
        return Reply.code(OK, "已显示");
    }

    /** Returns a work for redo: it is the student's (group's) unfinished work again. */
    private Reply returnWork(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null || !s.handedIn()) {
            return refuse("作业未提交");
        }
        s.informState = RETURNED;
        s.submitTime = null;
        return Reply.code(OK, "已退回");
    }

    private Reply report(Request req) {
        Submission s = submission(req.get("submitId", ""));
        String me = req.get("personId", "");
        String reason = param(req, "informReason");
        if (s == null || !s.handedIn()) {
            return refuse("作业未提交");
        }
        if (belongsTo(s, me)) {
            return refuse("不能举报自己的作业");
        }
        if (reason == null) {
            return refuse("请输入举报理由");
        }
        for (Inform i : s.informs) {
            if (i.personId.equals(me)) {
                return refuse("已经举报过了");
            }
        }
        Inform i = new Inform();
        i.personId = me;
        i.reason = reason;
        s.informs.add(i);
        s.informState = REPORTED;
        return Reply.code(OK, "举报成功");
    }

    // ------------------------------------------------------------------ student lists

    /** The student's submissions (own or the group's) with the work they belong to. */
    private List<Submission> mine(String personId, boolean handedIn) {
        List<Submission> out = new ArrayList<>();
        for (Submission s : submissions) {
            if (s.handedIn() == handedIn && belongsTo(s, personId) && work(s.workId) != null) {
                out.add(s);
            }
        }
        out.sort(Comparator.comparing((Submission s) -> work(s.workId).createTime).reversed());
        return out;
    }

    private List<Submission> unfinished(String personId) {
        return mine(personId, false);
    }

    private Map<String, Object> listRow(Submission s) {
        Work w = work(s.workId);
        return Reply.obj("workId", w.id, "submitId", s.id, "workSubject", w.subject, "workName", w.board.name,
                "endTime", w.board.endTime, "createTime", w.createTime);
    }

    private Reply unfinishedList(Request req) {
        String cursor = param(req, "createTime");
        return ok(page(unfinished(req.get("personId", "")), s -> cursor == null || work(s.workId).createTime.compareTo(cursor) < 0,
                new ArrayList<>(), this::listRow));
    }

    private Reply finishedList(Request req) {
        String cursor = param(req, "createTime");
        return ok(page(mine(req.get("personId", ""), true), s -> cursor == null || work(s.workId).createTime.compareTo(cursor) < 0,
                new ArrayList<>(), s -> {
                    Map<String, Object> row = listRow(s);
                    row.put("isInformed", flag(s.informed()));
                    return row;
                }));
    }

    private Reply studentWorkDetail(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null) {
            return refuse("作业不存在");
        }
        return ok(board(req, w.board, "work", "workSubmitForm", w.teacherId));
    }

    /** Hands in (or hands in again) a submission: text, and files named or uploaded. */
    private Reply handIn(Request req) {
        Submission s = submission(req.get("submitId", ""));
        String me = req.get("personId", "");
        if (s == null) {
            return refuse("作业不存在");
        }
        Work w = work(s.workId);
        if (!belongsTo(s, me)) {
            return refuse("不能提交别人的作业");
        }
        if (s.handedIn() && !canEdit(w, s)) {
            return refuse("作业已过截止时间，不能修改");
        }
        Map<String, Request.Upload> uploads = new LinkedHashMap<>();
        for (Request.Upload u : req.allFiles) {
            uploads.put(u.fileName, u);
        }
        List<String> images = new ArrayList<>();
        for (String n : req.getAll("workImages")) {
            String p = keepOrSave(n, s.images, uploads);
            if (p != null) {
                images.add(p);
            }
        }
        String video = null;
        for (String n : req.getAll("workVideo")) {
            video = keepOrSave(n, s.video == null ? new ArrayList<>() : Arrays.asList(s.video), uploads);
        }
        String audio = null;
        for (String n : req.getAll("workAudio")) {
            audio = keepOrSave(n, s.audio == null ? new ArrayList<>() : Arrays.asList(s.audio), uploads);
        }
        String content = req.get("workContent", "");
        if (content.trim().isEmpty() && images.isEmpty() && video == null && audio == null) {
            return refuse("请填写作业内容");
        }
        s.content = content;
        s.images.clear();
        s.images.addAll(images);
        s.video = video;
        s.audio = audio;
        s.submitTime = stamp();
        s.submitterId = me;
        if (s.informState == RETURNED) {
            s.informState = NORMAL;
        }
        return Reply.code(OK, "提交成功");
    }

    /** A file the submission already holds under that name, or the one uploaded now. */
    private String keepOrSave(String name, List<String> held, Map<String, Request.Upload> uploads) {
        for (String p : held) {
            if (baseName(p).equals(name)) {
                return p;
            }
        }
        Request.Upload u = uploads.get(name);
        return u == null ? null : state.saveFile(u);
    }

    /** A handed-in work may be changed until its end day is over, unless it was reported. */
    private boolean canEdit(Work w, Submission s) {
        Task t = s.taskId == null ? null : task(w, s.taskId);
        String end = t == null ? w.board.endTime : t.board.endTime;
        return !s.informed() && (end == null || end.compareTo(today()) >= 0);
    }

    private Reply myWorkDetail(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null || !belongsTo(s, req.get("personId", ""))) {
            return refuse("作业不存在");
        }
        Work w = work(s.workId);
        Map<String, Object> data = board(req, w.board, "homework", "workForms", w.teacherId);
        data.put("workContent", s.content);
        data.put("workAudio", url(req, s.audio));
        data.put("workVideo", url(req, s.video));
        data.put("workImages", urls(req, s.images));
        data.put("canEdit", canEdit(w, s) ? 1 : 0);
        return ok(data);
    }

    private Reply classmates(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null) {
            return refuse("作业不存在");
        }
        String me = req.get("personId", "");
        List<Object> list = new ArrayList<>();
        for (Submission s : submissionsOf(w)) {
            if (s.stuId != null && !s.stuId.equals(me)) {
                Map<String, Object> row = flags(s, new LinkedHashMap<>());
                row.put("stuName", name(s.stuId));
                list.add(row);
            }
        }
        return ok(list);
    }

    private Reply classmateDetail(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null || !s.handedIn()) {
            return refuse("作业未提交");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        answer(req, s, data, "submitImages");
        return ok(data);
    }

    // ------------------------------------------------------------------ student group work

    /** The student's group's submission of a group homework, or null. */
    private Submission groupSubmission(Work w, String personId) {
        for (Submission s : submissionsOf(w)) {
            if (s.groupId != null && belongsTo(s, personId)) {
                return s;
            }
        }
        return null;
    }

    private Reply studentGroupWork(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null || w.subject != GROUP_WORK) {
            return refuse("作业不存在");
        }
        Submission s = groupSubmission(w, req.get("personId", ""));
        if (s == null) {
            return refuse("你不在这个作业的分组里");
        }
        Map<String, Object> data = board(req, w.board, "work", "workSubmitForm", w.teacherId);
        data.put("taskName", task(w, s.taskId).board.name);
        data.put("taskId", s.taskId);
        data.put("groupId", s.groupId);
        return ok(data);
    }

    private Reply studentTask(Request req) {
        Work w = work(req.get("workId", ""));
        Task t = w == null ? null : task(w, req.get("taskId", ""));
        if (t == null) {
            return refuse("任务不存在");
        }
        Submission s = groupSubmission(w, req.get("personId", ""));
        if (s == null || !t.id.equals(s.taskId)) {
            return refuse("你不在这个任务的分组里");
        }
        Map<String, Object> data = taskBoard(req, t, "taskSubmitForm", w.teacherId);
        data.put("submitId", s.id);
        data.put("groupId", s.groupId);
        data.put("groupStuNames", memberNames(s));
        return ok(data);
    }

    /** The submissions of the other groups of a group homework (all groups when none is given). */
    private Reply otherGroups(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null || w.subject != GROUP_WORK) {
            return refuse("作业不存在");
        }
        String groupId = param(req, "groupId");
        List<Object> list = new ArrayList<>();
        for (Submission s : submissionsOf(w)) {
            if (!s.groupId.equals(groupId)) {
                Map<String, Object> row = flags(s, new LinkedHashMap<>());
                row.put("taskId", s.taskId);
                row.put("groupName", groupName(s));
                row.put("isSubmit", flag(s.handedIn()));
                list.add(row);
            }
        }
        return ok(list);
    }

    /** A group's submission with its task; canEdit for the student's own group. */
    private Reply groupSubmitDetail(Request req) {
        Submission s = submission(req.get("submitId", ""));
        if (s == null || s.groupId == null) {
            return refuse("作业不存在");
        }
        Work w = work(s.workId);
        Map<String, Object> data = taskBoard(req, task(w, s.taskId), "taskForms", w.teacherId);
        data.put("createTime", w.createTime);
        answer(req, s, data, "submitImages");
        data.put("canEdit", belongsTo(s, req.get("personId", "")) && s.handedIn() && canEdit(w, s) ? 1 : 0);
        return ok(data);
    }

    private Reply myGroupWork(Request req) {
        Work w = work(req.get("workId", ""));
        if (w == null || w.subject != GROUP_WORK) {
            return refuse("作业不存在");
        }
        String me = req.get("personId", "");
        Map<String, Object> data = board(req, w.board, "homework", "workForms", w.teacherId);
        List<Object> list = new ArrayList<>();
        for (Submission s : submissionsOf(w)) {
            list.add(Reply.obj("submitId", s.id, "submitTime", s.submitTime, "groupName", groupName(s),
                    "hasAudio", s.audio != null ? 1 : 0, "hasImage", s.images.isEmpty() ? 0 : 1,
                    "hasVideo", s.video != null ? 1 : 0, "hasContent", s.content == null || s.content.isEmpty() ? 0 : 1,
                    "isInformed", s.informed() ? 1 : 0, "isMine", belongsTo(s, me) ? 1 : 0));
        }
        data.put("workSubmitList", list);
        return ok(data);
    }
}
