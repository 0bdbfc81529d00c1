/*
 * Server replacement: the state every part shares, seeded from seed.json: persons, classes,
 * the textbook tree, uploaded files and the points ledger. Parts keep their own records beside
 * it; every method is synchronized on this object, and parts lock it the same way.
 */
package com.briverix.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class State {

    public static class Person {
        public String id, loginName, password, type, name, phone, header;
        public List<String> classIds = new ArrayList<>();

        public boolean isTeacher() {
            return "1".equals(type);
        }
    }

    public static class SchoolClass {
        public String cid, cname;
    }

    public static class Auth {
        public String subject, publisher, grade;
    }

    /** A node of the textbook tree: unit (with subject/publisher/grade), lesson, word or equation. */
    public static class Node {
        public String id, pid, kind, name, subject, publisher, grade, spell, answer, url;
    }

    /** One line of the points ledger: who, which study part (1000 read, 2000 dictation, 3000 arithmetic, 4000 analysis), how many, why. */
    public static class PointEntry {
        public String personId, reason;
        public int type, score;
        public long time;
    }

    private static class Seed {
        List<Person> persons;
        List<SchoolClass> classes;
        List<Auth> auth;
        List<Node> nodes;
    }

    public final List<Person> persons;
    public final List<SchoolClass> classes;
    public final List<Auth> auth;
    public final List<Node> nodes;
    public final List<PointEntry> points = new ArrayList<>();
    /**
     * Counts a part keeps for a person and the login reply hands on (classwork, homework,
     * dictationNum, calculationNum, analysisMathNum, practiceNum, listenNum, ...): each part
     * registers its own in its constructor.
     */
    public final Map<String, java.util.function.Function<Person, Integer>> counts = new LinkedHashMap<>();
    /**
     * Endpoints several parts answer, told apart by one parameter: a part puts its handler under
     * path?action&param=value (e.g. "/WorkAction.a?delHomeWork&workType=3",
     * "/ResourceAction.a?showTree&type=4"); whichever part registers the endpoint hands each
     * request on with {@link #delegate}.
     */
    public final Map<String, Router.Handler> delegates = new java.util.concurrent.ConcurrentHashMap<>();

    /** The handler a part put under req.path?req.action&param=value, or null. */
    public Router.Handler delegate(Request req, String param) {
        return delegates.get(req.path + "?" + req.action + "&" + param + "=" + req.get(param, ""));
    }
    /** The SMS gateway's outbox: the latest text (a verification code) sent to each phone number. */
    public final Map<String, String> sms = new LinkedHashMap<>();
    private final Map<String, Path> files = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(10000);
    private final Path fileDir;

    public State() {
        Seed seed = new Gson().fromJson(new InputStreamReader(
                State.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        persons = seed.persons;
        classes = seed.classes;
        auth = seed.auth;
        nodes = seed.nodes;
        try {
            fileDir = Files.createTempDirectory("school-files");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A new id, unique in this server. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public synchronized Person person(String id) {
        for (Person p : persons) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public synchronized Person personByLogin(String loginName) {
        for (Person p : persons) {
            if (p.loginName.equals(loginName)) {
                return p;
            }
        }
        return null;
    }

    public synchronized SchoolClass schoolClass(String cid) {
        for (SchoolClass c : classes) {
            if (c.cid.equals(cid)) {
                return c;
            }
        }
        return null;
    }

    /** The students of a class. */
    public synchronized List<Person> students(String cid) {
        List<Person> out = new ArrayList<>();
        for (Person p : persons) {
            if (!p.isTeacher() && p.classIds.contains(cid)) {
                out.add(p);
            }
        }
        return out;
    }

    public synchronized Node node(String id) {
        for (Node n : nodes) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    public synchronized List<Node> children(String pid) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes) {
            if (n.pid.equals(pid)) {
                out.add(n);
            }
        }
        return out;
    }

    /** The units of one subject/publisher/grade (any of them null matches all). */
    public synchronized List<Node> units(String subject, String publisher, String grade) {
        List<Node> out = new ArrayList<>();
        for (Node n : nodes) {
            if ("unit".equals(n.kind) && (subject == null || subject.equals(n.subject))
                    && (publisher == null || publisher.equals(n.publisher)) && (grade == null || grade.equals(n.grade))) {
                out.add(n);
            }
        }
        return out;
    }

    /** The count a part registered under name for p, or 0 when no part keeps it. */
    public int count(String name, Person p) {
        java.util.function.Function<Person, Integer> f = counts.get(name);
        return f == null ? 0 : f.apply(p);
    }

    public synchronized void award(String personId, int type, int score, String reason) {
        PointEntry e = new PointEntry();
        e.personId = personId;
        e.type = type;
        e.score = score;
        e.reason = reason;
        e.time = System.currentTimeMillis();
        points.add(e);
    }

    /** Keeps an uploaded file; returns its path under the file group, e.g. /upload/10001.mp3 */
    public synchronized String saveFile(Request.Upload upload) {
        String name = upload.fileName == null ? "" : upload.fileName;
        String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "";
        String path = "/upload/" + newId() + ext;
        try {
            Path f = fileDir.resolve(path.substring(path.lastIndexOf('/') + 1));
            Files.write(f, upload.data);
            files.put(path, f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return path;
    }

    /** Serves a file of this server's resources (e.g. "func/1001.png") at path. */
    public synchronized void putResource(String path, String resource) {
        try (java.io.InputStream in = State.class.getResourceAsStream(resource)) {
            Path f = fileDir.resolve(newId() + "-" + resource.replace('/', '-'));
            Files.copy(in, f);
            files.put(path, f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored file at a path saveFile returned, or null. */
    public synchronized Path file(String path) {
        return files.get(path);
    }
}
