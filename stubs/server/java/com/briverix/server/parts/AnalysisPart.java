/* Server replacement: the endpoints of the analysis part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class AnalysisPart {

    private final State state;

    public AnalysisPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
