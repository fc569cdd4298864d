/*
 * Logout support over the session, login and token states shared through SessionProvider.
 */
package ru.rustore.sdk.pay.internal.user.domain;

import ru.rustore.sdk.pay.internal.network.session.AuthorizedSession;
import ru.rustore.sdk.pay.internal.network.session.SessionProvider;
import ru.rustore.sdk.pay.internal.network.session.SessionState;
import ru.rustore.sdk.pay.model.Url;

public final class UserUrlProvider {
    public final SessionProvider session;

    public UserUrlProvider(SessionProvider sessionProvider) {
        this.session = sessionProvider;
    }

    // clears the stored session and returns the URL of the session that was authorized
    public final Url getLogoutUrl() {
        SessionProvider sessionProvider = this.session;
        // The state is read before the three resets, because reading it afterwards would always
        // find null and the URL would be lost.
        SessionState sessionState = sessionProvider.sessionState.state.get();
        AuthorizedSession authorizedSession = sessionState instanceof AuthorizedSession ? (AuthorizedSession) sessionState : null;
        sessionProvider.tokenState.state.set(null);
        sessionProvider.loginState.state.set(null);
        sessionProvider.sessionState.state.set(null);
        // The states are cleared even when the session was not authorized, and in that case null
        // is returned.
        if (authorizedSession != null) {
            return authorizedSession.url;
        }
        return null;
    }
}
