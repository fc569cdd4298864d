/*
 * Container for scoring dependencies: a MetricsHub created on class load and shared by the class,
 * and a per-instance tracer uploader built from the context. INSTANCE is not assigned here.
 */
package ru.rustore.sdk.scoring.internal.di;

import android.content.Context;

import kotlin.m;

import ru.ok.tracer.lite.upload.a;
import ru.rustore.sdk.metrics.internal.MetricsHub;

public final class ScoringDiContainer {
    public static ScoringDiContainer INSTANCE;
    public static final MetricsHub metricsHub = new MetricsHub();
    public final m tracerUploader;

    public ScoringDiContainer(Context context) {
        this.tracerUploader = new m(new a(context, 4));
    }
}
