/* Server replacement: the endpoints of the arithmetic part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class ArithmeticPart {

    private final State state;

    public ArithmeticPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
