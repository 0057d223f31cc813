package com.torrevan.logic.view;

/**
 * Listens to a PassView: the entry's start, changes and completion, and its number pad showing and
 * hiding (which a listener may ignore).
 */
public interface PassViewListener {
    void onInputStarted();

    void onInputChanged();

    void onInputFinished();

    default void onKeyboardShown() {
    }

    default void onKeyboardDismissed() {
    }
}
