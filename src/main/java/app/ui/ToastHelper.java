/*
 * Shows short toasts with the application context, so callers need no activity.
 */
package app.ui;

import android.widget.Toast;

import com.game_archive.tool.app.App;

public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
