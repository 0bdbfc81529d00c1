/* Server replacement: the endpoints of the hearing part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class HearingPart {

    private final State state;

    public HearingPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
