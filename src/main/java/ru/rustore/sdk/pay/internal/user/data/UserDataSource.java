/*
 * Answers questions about the user from the current session state held by SessionProvider. Each
 * call reads that state once and never changes it.
 */
package ru.rustore.sdk.pay.internal.user.data;

import ru.rustore.sdk.pay.internal.network.session.ActiveSession;
import ru.rustore.sdk.pay.internal.network.session.AuthorizedSession;
import ru.rustore.sdk.pay.internal.network.session.SessionProvider;
import ru.rustore.sdk.pay.internal.network.session.SessionState;

public final class UserDataSource {
    public final SessionProvider sessionHolder;

    public UserDataSource(SessionProvider sessionProvider) {
        this.sessionHolder = sessionProvider;
    }

    public final ru.rustore.sdk.pay.internal.user.domain.User getCurrentUser() {
        SessionState sessionState = this.sessionHolder.sessionState.state.get();
        // Only an AuthorizedSession carries a user, so any other state, including null, gives
        // null.
        AuthorizedSession authorizedSession = sessionState instanceof AuthorizedSession ? (AuthorizedSession) sessionState : null;
        if (authorizedSession != null) {
            return authorizedSession.user;
        }
        return null;
    }

    public final boolean hasSession() {
        // Returns true only when the state is an ActiveSession; a null state gives false.
        return this.sessionHolder.sessionState.state.get() instanceof ActiveSession;
    }
}
