/*
 * Callback that a TickTimer invokes with its stored data argument each time its period elapses.
 */
package com.tm.uone.scheduler;

public interface TickListener {
    void onTick(Object data);
}
