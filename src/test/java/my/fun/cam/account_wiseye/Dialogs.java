package my.fun.cam.account_wiseye;

import android.app.Dialog;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;

/** The app's own dialogs (a Dialog with one of the account_dialog layouts) as a user reads and answers them. */
public final class Dialogs {

    /** The newest of the app's message dialogs showing now (progress dialogs aside), or null. */
    public static Dialog latest() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.textView2) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The message of the dialog showing now. */
    public static String message() {
        return ((TextView) latest().findViewById(R.id.textView2)).getText().toString();
    }

    public static void click(int id) {
        latest().findViewById(id).performClick();
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Does the step, waits for the message the app answers with, closes it with its button and returns it. */
    public static String answer(Step step) throws Exception {
        step.run();
        UserFlow.waitUntil(() -> latest() != null);
        String message = message();
        click(R.id.button1);
        return message;
    }
}
