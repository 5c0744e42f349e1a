/*
 * Checks DialogManager in both forms. The five-argument constructor takes a title, a message and
 * two button texts, and the four-argument one takes a null title and a single button text. Each
 * test records listener calls through recorder into the shared calls list, shows the dialog,
 * fetches it with ShadowDialog.getLatestDialog, and clicks the right button. That click must both
 * report to the listener and dismiss the dialog.
 */
package zalribex.com.zk.kids.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    /**
     * JUnit creates a new test instance per test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each callback appends its side and the which value, so the list shows both which button
     * fired and the code it passed.
     */
    private DialogManager.OnDialogListener recorder() {
        return new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View contentView, DialogInterface dialog, int which) {
                calls.add("right " + which);
            }

            @Override
            public void dialogBtnLeftListener(View contentView, DialogInterface dialog, int which) {
                calls.add("left " + which);
            }
        };
    }

    @Test
    public void twoButtonDialogShowsItsTextsAndTheRightButtonConfirmsAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last text, Cancel, ends up on the left button, as the assertion below matches.
        DialogManager manager = new DialogManager(activity, "Delete", "Delete this device?", "OK", "Cancel");
        manager.setVerticalScreen(true);
        manager.setOnDiaLogListener(recorder());
        manager.showDialog();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Delete", ((TextView) dialog.findViewById(R.id.dialog_manager_title)).getText().toString());
        assertEquals("Delete this device?", ((TextView) dialog.findViewById(R.id.dialog_manager_message)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.dialog_manager_left)).getText().toString());

        dialog.findViewById(R.id.dialog_manager_right).performClick();

        // The right button passes DialogInterface.BUTTON_POSITIVE as which, so the list reads
        // right -1.
        assertEquals("[right " + DialogInterface.BUTTON_POSITIVE + "]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void singleButtonDialogHasNoTitleOrLeftButtonAndItsButtonCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null title hides the title view, and with one button text the left button is GONE and
        // the text lands on the right button.
        DialogManager manager = new DialogManager(activity, null, "Turn on the probe", "OK");
        manager.setOnDiaLogListener(recorder());
        manager.showDialog();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_manager_title).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_manager_left).getVisibility());
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.dialog_manager_right)).getText().toString());

        dialog.findViewById(R.id.dialog_manager_right).performClick();
        // Exactly one callback for one click.
        assertEquals(1, calls.size());
        assertFalse(dialog.isShowing());
    }
}
