/*
 * Disposable for one subscription to a subject; disposing it detaches its backpressure processor
 * from the host's subscriber set.
 */
package ru.rustore.sdk.reactive.subject;

import androidx.media3.extractor.ogg.j;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import ru.rustore.sdk.reactive.backpressure.processor.BackpressureProcessor;
import ru.rustore.sdk.reactive.core.Disposable;

public final class SubscriptionDisposable implements Disposable {

    public final j subjectHost;
    public final AtomicBoolean disposed;
    public final AtomicReference<BackpressureProcessor> currentProcessor;

    public SubscriptionDisposable(j hostSubjectSubscribers) {
        this.subjectHost = hostSubjectSubscribers;
        this.disposed = new AtomicBoolean();
        this.currentProcessor = new AtomicReference<>(null);
    }

    @Override
    public final void dispose() {
        // compareAndSet lets only the first dispose call proceed, so later or concurrent calls
        // return at once.
        if (!this.disposed.compareAndSet(false, true)) {
            return;
        }
        // getAndSet(null) takes the processor exactly once. If none is stored, the call ends after
        // marking itself disposed.
        BackpressureProcessor processor = this.currentProcessor.getAndSet(null);
        if (processor == null) {
            return;
        }
        // The processor is disposed before it is removed from subjectHost.e, which is cast to a
        // CopyOnWriteArraySet.
        processor.dispose();
        ((CopyOnWriteArraySet) this.subjectHost.e).remove(processor);
    }
}
