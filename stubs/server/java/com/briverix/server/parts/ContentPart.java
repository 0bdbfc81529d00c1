/* Server replacement: the endpoints of the content part. */
package com.briverix.server.parts;

import com.briverix.server.Router;
import com.briverix.server.State;

public class ContentPart {

    private final State state;

    public ContentPart(State state) {
        this.state = state;
    }

    public void register(Router r) {
    }
}
