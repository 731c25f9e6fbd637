/*
 * Switches the host activity in and out of immersive mode on the UI thread. Layout fitting is set
 * first, through DecorFitting from API 30 up or through legacy decor view flags below that. An
 * insets controller chosen by SDK level then hides or shows the system bars, and the call resolves
 * with the requested state.
 */
package cn.belrilor.reader.android;

import android.os.Build;
import android.view.View;
import android.view.Window;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import insets.DecorFitting;
import insets.InsetsControllerApi26;
import insets.InsetsControllerApi35;
import insets.InsetsControllerImpl;

import support.SharedBase;

import viewsupport.ViewHandle;

/**
 * 自定义沉浸式插件。
 *
 * API：
 *   setImmersive({ on: true })   // 隐藏状态栏+手势条
 *   setImmersive({ on: false })  // 退出沉浸式
 */
@CapacitorPlugin(name = "BelrilorFullscreen")
public class FullscreenPlugin extends Plugin {

    @PluginMethod
    public void setImmersive(PluginCall call) {
      // A missing or null "on" counts as false, so the call leaves immersive mode.
      boolean on = Boolean.TRUE.equals(call.getBoolean("on", false));
      // Without an activity there is no window, so the call resolves empty and nothing changes.
      if (getActivity() == null) {
        call.resolve();
        return;
      }

      getActivity().runOnUiThread(() -> applyImmersive(on, call));
    }

    private void applyImmersive(boolean on, PluginCall call) {
      try {
        Window window = getActivity().getWindow();

        // 内容是否避让系统栏：沉浸式时铺满全屏
        boolean fits = !on;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 35) {
          DecorFitting.applyApi35(window, fits);
        } else if (sdk >= 30) {
          DecorFitting.applyApi30(window, fits);
        } else {
          View decorView = window.getDecorView();
          int visibility = decorView.getSystemUiVisibility();
          // 0x700：LAYOUT_STABLE | LAYOUT_HIDE_NAVIGATION | LAYOUT_FULLSCREEN
          decorView.setSystemUiVisibility(!on ? visibility & ~0x700 : visibility | 0x700);
        }

        // 配合使用：通过 insetsController 隐藏/显示状态栏与手势条
        ViewHandle handle = new ViewHandle(window.getDecorView());
        // The controller class is picked by SDK level across four ranges, and the same hide or
        // show call follows for each.
        SharedBase controller;
        if (sdk >= 35) {
          controller = new InsetsControllerApi35(window, handle, 1);
        } else if (sdk >= 30) {
          controller = new InsetsControllerImpl(window, handle, 1);
        } else if (sdk >= 26) {
          controller = new InsetsControllerApi26(window, handle, 0);
        } else {
          controller = new InsetsControllerImpl(window, handle, 0);
        }
        // 519：系统栏类型掩码
        if (on) {
          controller.hide(519);
          // Applied only when hiding; the show path leaves this behavior as it is.
          controller.setTransientBehavior();
        } else {
          controller.show(519);
        }

        JSObject ret = new JSObject();
        ret.put("immersive", on);
        call.resolve(ret);
      } catch (Exception e) {
        call.reject("immersive failed: " + e.getMessage(), null, null);
      }
    }
}
