/*
 * Passes its arguments straight to InsetsControllerImpl and adds no behaviour of its own.
 */
package insets;

import android.view.Window;

import viewsupport.ViewHandle;

public final class InsetsControllerApi35 extends InsetsControllerImpl {
    public InsetsControllerApi35(Window window, ViewHandle handle, int mode) {
        super(window, handle, mode);
    }
}
