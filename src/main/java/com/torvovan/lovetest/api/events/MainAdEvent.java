/*
 * Carries one visibility flag, fixed at construction and read back through getVisible.
 */
package com.torvovan.lovetest.api.events;

public class MainAdEvent {

    public boolean visible;

    public MainAdEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean getVisible() {
        return visible;
    }

}
