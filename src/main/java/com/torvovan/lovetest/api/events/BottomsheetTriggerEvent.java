package com.torvovan.lovetest.api.events;

/**
 * Asks the home screen to open its bottom sheet.
 */
public class BottomsheetTriggerEvent {

    public BottomsheetTriggerEvent() {
    }
}
