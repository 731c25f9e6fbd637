/*
 * Sets whether the window's decor fits system windows; applyApi30 also clears the layout-stable
 * flag when fitting and sets it when not fitting.
 */
package insets;

import android.view.View;
import android.view.Window;

public final class DecorFitting {
    public static void applyApi35(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }

    public static void applyApi30(Window window, boolean fits) {
        applyApi35(window, fits);
        View decor = window.getDecorView();
        int visibility = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(fits ? visibility & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE : visibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
