package com.prisato.entity.order;

import com.prisato.entity.WorkerEntity;

public interface WorkerOrder {

    enum Status { RUNNING, DONE, FAILED }

    /** Called once when the order is given. */
    void start(WorkerEntity worker);

    /** Called once per tick while active. */
    Status tick(WorkerEntity worker);

    /** Called when the order ends, by completion, failure, or cancellation. */
    void stop(WorkerEntity worker);

    /** Why {@link #tick} last returned {@link Status#FAILED}, or null when unknown. */
    default String failureReason() {
        return null;
    }

    String describe();
}
