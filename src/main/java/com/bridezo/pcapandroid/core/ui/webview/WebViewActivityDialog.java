/*
 * Shows WebViewActivity as a dimmed floating window by sizing the window inside initialize, before
 * the base class builds its content.
 */
package com.bridezo.pcapandroid.core.ui.webview;

import android.app.ActionBar;
import android.view.Display;
import android.view.WindowManager;

public class WebViewActivityDialog extends WebViewActivity {

    @Override
    public void initialize() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        Display display = getWindowManager().getDefaultDisplay();
        // Ninety percent of each display dimension, truncated; e.g. 1080 by 1920 gives 972 by
        // 1728.
        int width = (int) (display.getWidth() * 0.9);
        int height = (int) (display.getHeight() * 0.9);

        getWindow().setLayout(width, height);
        // Called after the window is sized so the base setup runs on the final layout.
        super.initialize();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
