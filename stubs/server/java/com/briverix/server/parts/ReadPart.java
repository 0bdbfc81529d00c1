/* Server replacement: the endpoints of the read part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class ReadPart {

    private final State state;

    public ReadPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
