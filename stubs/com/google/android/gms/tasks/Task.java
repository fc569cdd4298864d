/*
 * Stand-in for the Play services Task, which no registry here serves: a task that is already
 * complete with its result when it is made.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    /**
     * This is always true here, unlike a real Task, which can fail.
     */
    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
