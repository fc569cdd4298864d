/*
 * Single-method interface that maps a BackpressureSource to a ComponentNameResolver.
 */
package ru.rustore.sdk.reactive.subject;

import ru.rustore.sdk.install.identifier.internal.di.ComponentNameResolver;
import ru.rustore.sdk.reactive.backpressure.BackpressureSource;

public interface ProcessorFactory {
    ComponentNameResolver toIdentifier(BackpressureSource processor);
}
