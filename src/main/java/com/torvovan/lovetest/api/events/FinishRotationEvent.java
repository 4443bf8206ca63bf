package com.torvovan.lovetest.api.events;

/**
 * Posted by the lucky wheel when a spin has stopped.
 */
public class FinishRotationEvent {

    public boolean finish;

    public FinishRotationEvent(boolean finish) {
        this.finish = finish;
    }

    public boolean isFinish() {
        return finish;
    }
}
