/*
 * Wraps one ScoringClient reference so it can be passed around as a single dependency.
 */
package ru.rustore.sdk.pay.internal.security.data;

public final class ScoringHolder {
    public final ru.rustore.sdk.scoring.internal.ScoringClient scoring;

    public ScoringHolder(ru.rustore.sdk.scoring.internal.ScoringClient scoringClient) {
        this.scoring = scoringClient;
    }
}
