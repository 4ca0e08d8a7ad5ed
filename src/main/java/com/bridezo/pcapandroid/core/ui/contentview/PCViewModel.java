package com.bridezo.pcapandroid.core.ui.contentview;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

public abstract class PCViewModel extends ViewModel {
    /**
     * A stack of screen ids whose last element is the current screen.
     */
    private ArrayList<Integer> screens = new ArrayList<>();
    private ScreenChangeListener screenChangeListener;

    public abstract void initializeModel();

    /**
     * Overrideable screen returned when no screen has been pushed.
     *
     * @return Should NOT return NULL.
     */
    @NonNull
    public Integer emptyScreen() {
        return 0;
    }

    @NonNull
    public Integer getScreen() {
        if (screens.isEmpty()) {
            return emptyScreen();
        } else {
            // Returns the top of the stack, or emptyScreen when nothing has been pushed.
            return screens.get(screens.size() - 1);
        }
    }

    /**
     * Fragments should use this method to handle back button presses.
     *
     * @return true, if the screen was popped, or false, if it wasn't.
     */
    public boolean onBackPressed() {
        return popScreen();
    }

    /**
     * Pops the current screen.
     *
     * @return true, if the screen was popped, or false, if it wasn't.
     */
    public boolean popScreen() {
        // Popping does not notify the listener; only pushScreen does.
        if (screens.isEmpty()) {
            return false;
        } else {
            screens.remove(screens.size() - 1);
            return true;
        }
    }

    /**
     * Pushes a new screen and notifies
     */
    public void pushScreen(Integer screen, boolean restart) {
        // With restart, the pushed screen becomes the only entry in the stack.
        if (restart) {
            screens.clear();
        }
        screens.add(screen);
        notifyScreenChanged();
    }

    public void setScreenChangeListener(ScreenChangeListener screenChangeListener) {
        this.screenChangeListener = screenChangeListener;
    }

    public void removeScreenChangeListener() {
        this.screenChangeListener = null;
    }

    private void notifyScreenChanged() {
        // No listener means a push is recorded silently.
        if (screenChangeListener != null && !screens.isEmpty()) {
            screenChangeListener.screenChanged(getScreen());
        }
    }

    public interface ScreenChangeListener {
        void screenChanged(Integer screen);
    }
}
