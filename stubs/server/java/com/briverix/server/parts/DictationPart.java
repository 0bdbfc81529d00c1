/* Server replacement: the endpoints of the dictation part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class DictationPart {

    private final State state;

    public DictationPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
