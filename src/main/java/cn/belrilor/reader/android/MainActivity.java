/*
 * App entry activity; it registers the update and fullscreen plugins before super.onCreate, which
 * builds the bridge that loads them.
 */
package cn.belrilor.reader.android;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(ApkUpdatePlugin.class);
        registerPlugin(FullscreenPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
