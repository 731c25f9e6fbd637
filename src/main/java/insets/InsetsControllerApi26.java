/*
 * Adds nothing to InsetsControllerImpl; the mode passed in selects its behaviour.
 */
package insets;

import android.view.Window;

import viewsupport.ViewHandle;

public final class InsetsControllerApi26 extends InsetsControllerImpl {
    public InsetsControllerApi26(Window window, ViewHandle handle, int mode) {
        super(window, handle, mode);
    }
}
