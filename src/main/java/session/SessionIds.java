/*
 * Exposes a fixed single-entry list of session id strings.
 */
package session;

import java.util.Collections;
import java.util.List;

public final class SessionIds {

    private final List sessionIds;

    {
        // singletonList is immutable, so callers cannot change the shared list.
        sessionIds = Collections.singletonList("asid");
    }

    public final List getSessionIds() {
        return sessionIds;
    }
}
