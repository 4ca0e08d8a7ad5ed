package com.bridezo.pcapandroid.core.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Test helpers for the shared screens: a dialog's own window as a screenshot, a page the server serves. */
public final class SharedScreens {
    private SharedScreens() {
    }

    /** Writes the dialog's window (a sheet over the screen) to target/screens/&lt;name&gt;.png. */
    public static File screenshot(Dialog dialog, String name) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The page at that URL, as a web view loading it gets it. */
    public static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
