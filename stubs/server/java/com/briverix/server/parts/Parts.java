/* Server replacement: every part's endpoints, one class per part of the app. */
package com.briverix.server.parts;

import com.briverix.server.Reply;
import com.briverix.server.Router;
import com.briverix.server.State;

public class Parts {

    public static void registerAll(Router r, State s) {
        // endpoints several parts answer, each for its own value of one parameter (State.delegates)
        shared(r, s, "/WorkAction.a", "delHomeWork", "workType");
        shared(r, s, "/ResourceAction.a", "showTree", "type");
        ContentPart content = new ContentPart(s);
        HomePart home = new HomePart(s, content);
        new AccountPart(s, home).register(r);
        content.register(r);
        home.register(r);
        new PointsPart(s).register(r);
        new ReadPart(s).register(r);
        new DictationPart(s).register(r);
        new ArithmeticPart(s).register(r);
        new HearingPart(s).register(r);
        new AnalysisPart(s).register(r);
        new PicturePart(s).register(r);
        new PracticePart(s).register(r);
    }

    private static void shared(Router r, State s, String path, String action, String param) {
        r.on("study", path, action, req -> {
            Router.Handler h = s.delegate(req, param);
            return h == null ? Reply.code("03", "参数错误") : h.handle(req);
        });
    }
}
