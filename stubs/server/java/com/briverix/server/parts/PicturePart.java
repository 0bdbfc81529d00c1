/* Server replacement: the endpoints of the picture part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class PicturePart {

    private final State state;

    public PicturePart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
