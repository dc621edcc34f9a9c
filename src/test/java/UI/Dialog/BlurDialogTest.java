/*
 * Checks BlurDialog as the app builds it. In a create-playlist style dialog, the title and edit
 * text show, the empty message and the neutral button stay gone, and each button calls its
 * listener before the dismiss listener. In list dialogs, single-choice rows report their position
 * and close the dialog, while multiple-choice rows toggle the given array and keep the dialog
 * open. Each dialog is shown and the main looper idled before its views are looked up.
 */
package UI.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BlurDialogTest {
    private Activity activity;
    /**
     * Listener calls are kept in order, as text, so one assertion can check both which ones ran
     * and in what order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Built as CreatePlaylistDialog builds it: title, edit text, sure and cancel. */
    private BlurDialog createPlaylistDialog(EditText editText) {
        BlurDialog.Builder builder = new BlurDialog.Builder(activity);
        builder.setTitle("Create");
        builder.setView(editText, 72, 72, 72, 72);
        builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The app casts the dialog to AlertDialog to reach its window.
                ((AlertDialog) dialog).getWindow().getDecorView();
                events.add("positive " + which + " " + editText.getText());
            }
        });
        // A null listener leaves this button with only the closing behaviour checked below.
        builder.setNegativeButton("Cancel", null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                events.add("dismiss");
            }
        });
        builder.setCancelable(true);
        BlurDialog dialog = builder.create();
        dialog.show();
        // This lets the posted show work run, so the decor view holds the built layout.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void buttonsCallListenerThenDismiss() {
        EditText editText = AlertDialogLayoutHelper.CreateEditText(activity);
        BlurDialog dialog = createPlaylistDialog(editText);
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertEquals("Create", ((TextView) root.findViewById(AlertDialogLayoutHelper.Id.alertTitle)).getText().toString());
        assertTrue(editText.isShown());
        // No message and no neutral button were given, so neither is shown.
        assertEquals(View.GONE, root.findViewById(AlertDialogLayoutHelper.Id.contentPanel).getVisibility());
        // button3 is the neutral button, button1 the positive button and button2 the negative
        // button.
        assertEquals(View.GONE, root.findViewById(android.R.id.button3).getVisibility());

        editText.setText("Road");
        root.findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        // The positive listener gets BUTTON_POSITIVE and sees the typed text, and dismiss follows
        // it.
        assertEquals(List.of("positive " + DialogInterface.BUTTON_POSITIVE + " Road", "dismiss"), events);
        assertFalse(dialog.isShowing());

        // A button without a listener only closes the dialog.
        events.clear();
        BlurDialog second = createPlaylistDialog(AlertDialogLayoutHelper.CreateEditText(activity));
        second.getWindow().getDecorView().findViewById(android.R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("dismiss"), events);
        assertFalse(second.isShowing());
    }

    @Test
    public void listRowsReportTheirPosition() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b", "c"));
        BlurDialog.Builder builder = new BlurDialog.Builder(activity);
        builder.setAdapter(adapter, (dialog, position) -> events.add("item " + position));
        BlurDialog dialog = builder.create();
        dialog.show();
        ShadowLooper.idleMainLooper();
        ListView list = dialog.getWindow().getDecorView().findViewById(AlertDialogLayoutHelper.Id.dialogListView);
        assertSame(adapter, list.getAdapter());
        // The arguments are the row view, its position and its id; the listener receives only the
        // position.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(List.of("item 2"), events);
        // A plain adapter row closes the dialog after its listener runs.
        assertFalse(dialog.isShowing());

        // In a multiple choice list a click toggles the row and the dialog stays open.
        events.clear();
        // The dialog writes the new state of each clicked row back into this array.
        boolean[] checked = {false, true, false};
        builder = new BlurDialog.Builder(activity);
        builder.setMultiChoiceAdapter(adapter, checked, (d, position, isChecked) -> events.add(position + " " + isChecked));
        BlurDialog multi = builder.create();
        multi.show();
        ShadowLooper.idleMainLooper();
        list = multi.getWindow().getDecorView().findViewById(AlertDialogLayoutHelper.Id.dialogListView);
        list.performItemClick(list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Row 1 starts checked, so its click turns it off; row 0 starts unchecked, so its click
        // turns it on.
        assertEquals(List.of("1 false", "0 true"), events);
        assertTrue(checked[0]);
        assertFalse(checked[1]);
        assertTrue(multi.isShowing());
    }
}
