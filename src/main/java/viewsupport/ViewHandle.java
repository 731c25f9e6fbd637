/*
 * Holds the view whose system UI flags InsetsControllerImpl edits.
 */
package viewsupport;

import android.view.View;

public final class ViewHandle {
    public final View view;

    public ViewHandle(View view) {
        this.view = view;
    }
}
