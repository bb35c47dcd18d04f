package session;

import java.util.List;

import kotlin.collections.m_2;

public final class SessionIds {

    private final List sessionIds;

    {
        // Built once per instance from "asid". The getter returns this same reference on every
        // call.
        sessionIds = m_2.e("asid");
    }

    public final List getSessionIds() {
        return sessionIds;
    }
}
