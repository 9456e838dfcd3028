/*
 * Carries runHeartbeat's state across suspensions: result and label drive resumption, and runner
 * keeps the HeartbeatSender in use between steps.
 */
package app.bridge;

import com.pelronex.app.LayananLive;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Resume frame for LayananLive.runHeartbeat. It re-enters it on the same service with this frame.
 */
public final class RunHeartbeatContinuation extends ContinuationImpl {
    /**
     * Written and read only by runHeartbeat; nothing else in this frame touches it.
     */
    public HeartbeatSender runner;

    public Object result;

    public final LayananLive service;

    public int label;

    public RunHeartbeatContinuation(LayananLive layananLive, ContinuationImpl continuation) {
        super(continuation);
        this.service = layananLive;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.service.runHeartbeat(this);
    }
}
