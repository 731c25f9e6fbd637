/*
 * Hides or shows system bars and sets the transient swipe behaviour. Mode 1 calls the window's
 * WindowInsetsController, and any other mode edits the view's system UI visibility flags.
 */
package insets;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import support.SharedBase;
import viewsupport.ViewHandle;

public class InsetsControllerImpl extends SharedBase {
    private final Window window;
    private final View view;
    private final int mode;

    public InsetsControllerImpl(Window window, ViewHandle handle, int mode) {
        this.window = window;
        // The view is taken once, here; the flag path writes only to this view.
        this.view = handle.view;
        this.mode = mode;
    }

    @Override
    public void hide(int types) {
        if (mode == 1) {
            window.getInsetsController().hide(types);
        } else {
            setFlags(flagsOf(types), 0);
        }
    }

    @Override
    public void show(int types) {
        if (mode == 1) {
            window.getInsetsController().show(types);
        } else {
            setFlags(0, flagsOf(types));
        }
    }

    @Override
    public void setTransientBehavior() {
        if (mode == 1) {
            window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            // Sets sticky immersive and clears plain immersive, so the two flags are not left set
            // together.
            setFlags(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    // WindowInsets.Type bits: status bars 1, navigation bars 2
    private static int flagsOf(int types) {
        // Example: types 3 gives FULLSCREEN | HIDE_NAVIGATION and types 1 gives only FULLSCREEN;
        // all other bits are ignored.
        return ((types & 1) != 0 ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0) | ((types & 2) != 0 ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
    }

    private void setFlags(int set, int clear) {
        // A bit named in both clear and set ends up cleared, because the mask is applied last.
        view.setSystemUiVisibility((view.getSystemUiVisibility() | set) & ~clear);
    }
}
