/* Server replacement: the endpoints of the points part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class PointsPart {

    private final State state;

    public PointsPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
