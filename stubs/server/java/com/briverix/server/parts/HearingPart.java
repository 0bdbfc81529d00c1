/*
 * Server replacement: the endpoints of the hearing part (听力). A teacher's listening homework
 * arrives as JSON (HearingWorkBeans) with its pictures, video and recorded voice; the teacher's and
 * the student's listening lists are plain HTML pages built from the homework kept here.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

public class HearingPart {

    static final int SINGLE = 9950010, MULTIPLE = 9950020, FILL_IN = 9950030;

    /** The homework as the app sends it in the "json" part. */
    static class Task {
        String teacherId, taskContent;
        List<Question> listenQuestions = new ArrayList<>();
        List<Integer> classIds = new ArrayList<>();
        transient String id, audio, video;
        transient List<String> images = new ArrayList<>();
        transient long time;
    }

    static class Question {
        int queType;
        String queContent, queNum;
        List<Option> listenOptions = new ArrayList<>();
    }

    static class Option {
        String queNum, queOption, queAnswer, queOptionOk;
    }

    private final State state;
    private final List<Task> tasks = new ArrayList<>();

    public HearingPart(State state) {
        this.state = state;
        state.counts.put("listenNum", p -> forPerson(p).size());
    }

    public void register(Router r) {
        r.on("prac", "/listen/tea/task/setTask", this::setTask);
        r.on("prac", "/listen/tea/list", this::teacherList);
        r.on("prac", "/listen/stu/list", this::studentList);
    }

    /** /listen/tea/task/setTask (multipart): json, fileImgs*, fileVideo, fileAudio. */
    private Reply setTask(Request req) {
        Task t;
        try {
            t = new Gson().fromJson(req.get("json", ""), Task.class);
        } catch (JsonParseException e) {
            t = null;
        }
        if (t == null) {
            return Reply.code("400", "作业内容有误");
        }
        State.Person teacher = state.person(t.teacherId);
        if (teacher == null || !teacher.isTeacher()) {
            return Reply.code("400", "没有这位老师");
        }
        if (t.classIds == null || t.classIds.isEmpty()) {
            return Reply.code("400", "请添加班级");
        }
        for (Integer cid : t.classIds) {
            if (state.schoolClass(String.valueOf(cid)) == null) {
                return Reply.code("400", "班级不存在");
            }
        }
        if (t.listenQuestions == null || t.listenQuestions.isEmpty()) {
            return Reply.code("400", "请添加试题");
        }
        Request.Upload video = req.files.get("fileVideo");
        Request.Upload audio = req.files.get("fileAudio");
        for (Request.Upload u : req.allFiles) {
            if (u != video && u != audio) {
                t.images.add(state.saveFile(u));
            }
        }
        t.video = video == null ? null : state.saveFile(video);
        t.audio = audio == null ? null : state.saveFile(audio);
        t.id = state.newId();
        t.time = System.currentTimeMillis();
        synchronized (this) {
            tasks.add(t);
        }
        return Reply.code("200", "布置作业成功");
    }

    /** /listen/tea/list?cId=0&personId=: the listening homework of the teacher's classes (cId 0 = all). */
    private Reply teacherList(Request req) {
        State.Person p = state.person(req.get("personId", ""));
        String cId = req.get("cId", "0");
        List<Task> shown = new ArrayList<>();
        for (Task t : forPerson(p)) {
            if ("0".equals(cId) || t.classIds.contains(parse(cId))) {
                shown.add(t);
            }
        }
        return Reply.html(page("听力作业", p, shown, true));
    }

    /** /listen/stu/list?personId=: the listening homework of the student's classes. */
    private Reply studentList(Request req) {
        State.Person p = state.person(req.get("personId", ""));
        return Reply.html(page("我的听力作业", p, forPerson(p), false));
    }

    /** Homework set in any class of this person, newest first. */
    private synchronized List<Task> forPerson(State.Person p) {
        List<Task> out = new ArrayList<>();
        for (int i = tasks.size() - 1; p != null && i >= 0; i--) {
            Task t = tasks.get(i);
            for (Integer cid : t.classIds) {
                if (p.classIds.contains(String.valueOf(cid))) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    private String page(String title, State.Person p, List<Task> list, boolean teacher) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
        if (p == null) {
            return b.append("<p>没有这个用户</p></body></html>").toString();
        }
        if (list.isEmpty()) {
            b.append("<p>暂无听力作业</p>");
        }
        b.append("<ul>");
        for (Task t : list) {
            State.Person by = state.person(t.teacherId);
            b.append("<li class=\"task\" id=\"task-").append(t.id).append("\"><h2>").append(esc(t.taskContent)).append("</h2>")
                    .append("<p>").append(esc(classNames(t))).append(" · ").append(by == null ? "" : esc(by.name))
                    .append(" · ").append(ReadPart.time(t.time)).append("</p>");
            for (String img : t.images) {
                b.append("<img src=\"../../../file").append(esc(img)).append("\" width=\"120\">");
            }
            if (t.audio != null) {
                b.append("<p><audio controls src=\"../../../file").append(esc(t.audio)).append("\"></audio></p>");
            }
            if (t.video != null) {
                b.append("<p><video controls width=\"240\" src=\"../../../file").append(esc(t.video)).append("\"></video></p>");
            }
            b.append("<ol>");
            for (Question q : t.listenQuestions) {
                b.append("<li>").append(typeName(q.queType)).append(" ").append(esc(q.queContent)).append("<ul>");
                for (Option o : q.listenOptions) {
                    String text = q.queType == FILL_IN ? o.queAnswer : o.queOption;
                    boolean right = "1".equals(o.queOptionOk);
                    if (q.queType == FILL_IN && !teacher) {
                        text = "[ " + o.queNum + " ]";
                    }
                    b.append("<li>").append(esc(text)).append(teacher && right && q.queType != FILL_IN ? " ✔" : "")
                            .append("</li>");
                }
                b.append("</ul></li>");
            }
            b.append("</ol></li>");
        }
        return b.append("</ul></body></html>").toString();
    }

    private String classNames(Task t) {
        List<String> names = new ArrayList<>();
        for (Integer cid : t.classIds) {
            State.SchoolClass c = state.schoolClass(String.valueOf(cid));
            names.add(c == null ? String.valueOf(cid) : c.cname);
        }
        return String.join(",", names);
    }

    private static String typeName(int type) {
        return type == SINGLE ? "(单选)" : type == MULTIPLE ? "(多选)" : type == FILL_IN ? "(填空)" : "";
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
