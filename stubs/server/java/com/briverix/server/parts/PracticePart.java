/* Server replacement: the endpoints of the practice part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class PracticePart {

    private final State state;

    public PracticePart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
