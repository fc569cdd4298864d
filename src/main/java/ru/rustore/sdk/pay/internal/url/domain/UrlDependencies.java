/*
 * Groups four collaborators (app data, app context source, theme repository and scoring client)
 * into one object passed as a single dependency. It holds them by reference and adds no logic.
 */
package ru.rustore.sdk.pay.internal.url.domain;

import ru.rustore.sdk.pay.internal.app.data.AppContextSource;
import ru.rustore.sdk.pay.internal.theme.ThemeRepository;

public final class UrlDependencies {
    public final ru.rustore.sdk.pay.internal.app.data.AppDataSource appData;
    public final AppContextSource appInfo;
    public final ThemeRepository themeRepository;
    public final ru.rustore.sdk.scoring.internal.ScoringClient scoring;

    public UrlDependencies(ru.rustore.sdk.pay.internal.app.data.AppDataSource appDataSource, AppContextSource appContextSource, ThemeRepository themeRepository, ru.rustore.sdk.scoring.internal.ScoringClient scoringClient) {
        this.appData = appDataSource;
        this.appInfo = appContextSource;
        this.themeRepository = themeRepository;
        this.scoring = scoringClient;
    }
}
