/*
 * Server replacement: sign-in and account endpoints. Sign-in is a plain stand-in: a password sent
 * RSA-encrypted (version=2) can't be read without the private key, which nobody has, so only the
 * login name is checked then; a plain password is checked against the seed.
 */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Request;
import com.briverix.server.Router;
import com.briverix.server.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountPart {

    /** The login name is unknown or the password wrong. */
    static final String CODE_WRONG_LOGIN = "02";
    /** The counts Login stores, each kept by its part. */
    static final String[] COUNT_NAMES = {"calculationNum", "classwork", "dictationNum", "homework"};

    private final State state;
    private final HomePart home;

    public AccountPart(State state, HomePart home) {
        this.state = state;
        this.home = home;
    }

    public void register(Router r) {
        r.on("study", "/LoginAction.a", "doLogin", this::login);
    }

    private Reply login(Request req) {
        State.Person p = state.personByLogin(req.get("loginName", ""));
        boolean encrypted = "2".equals(req.get("version"));
        if (p == null || (!encrypted && !p.password.equals(req.get("loginPwd")))) {
            return Reply.code(CODE_WRONG_LOGIN, "用户名或密码错误");
        }
        return Reply.json(Reply.obj("code", "01", "content", content(p)));
    }

    private Map<String, Object> content(State.Person p) {
        Map<String, Object> c = Reply.obj("id", p.id, "type", p.type, "name", p.name);
        for (String name : COUNT_NAMES) {
            c.put(name, state.count(name, p));
        }
        c.put("auth", state.auth);
        List<Object> classes = new ArrayList<>();
        for (String cid : p.classIds) {
            State.SchoolClass sc = state.schoolClass(cid);
            classes.add(Reply.obj("cname", sc.cname, "cid", sc.cid));
        }
        c.put("classes", classes);
        c.putAll(home.homeContent(p));
        return c;
    }
}
