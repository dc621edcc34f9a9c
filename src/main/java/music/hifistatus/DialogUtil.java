/*
 * Builds AlertDialog instances from an Activity for four kinds of body: a plain message, a
 * tappable item list, a supplied View, or a layout resource. Each full overload runs the same
 * steps on one AlertDialog.Builder: apply each text or view only when it is non-null, add up to
 * three buttons, set cancelability and create the dialog without showing it, so callers must call
 * show() themselves. The two short overloads forward to the message overload with no buttons.
 */
package music.hifistatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtil {
    /**
     * Message dialog with a title and no buttons; with Cancelable false it cannot be closed by the
     * back key or an outside touch, so the caller must dismiss it in code.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, String Message, boolean Cancelable) {
        return DialogUtil.NewDialog(Activity, Title, Message, null, null, null, null, null, null, Cancelable);
    }

    /**
     * Same as above with no title; the typed Message variable selects the message overload, since
     * a bare null in the third position would match the item, View and message overloads alike and
     * fail to compile.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Message, boolean Cancelable) {
        return DialogUtil.NewDialog(Activity, null, Message, null, null, null, null, null, null, Cancelable);
    }

    /**
     * A button appears only when its label is non-null; its listener may be null, and tapping the
     * button then just dismisses the dialog, as AlertDialog buttons dismiss after any listener
     * runs.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, String Message, // 标题内容
                                        String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener,
                                        String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener,
                                        String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, // 按钮
                                        boolean Cancelable) {
        AlertDialog.Builder Builder = new AlertDialog.Builder(Activity);
        if (Title != null) {
            Builder.setTitle(Title);
        }
        if (Message != null) {
            Builder.setMessage(Message);
        }
        if (PositiveButton != null) {
            Builder.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }
        if (NegativeButton != null) {
            Builder.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }
        if (NeutralButton != null) {
            Builder.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }
        // False blocks dismissal by the back key and by touches outside the dialog.
        Builder.setCancelable(Cancelable);
        // create() builds the dialog but does not display it.
        return Builder.create();
    }

    /**
     * Item taps reach OnClickItemsListener with the tapped index as its which argument; a null
     * Items array leaves only the title and buttons.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, String[] Items, DialogInterface.OnClickListener OnClickItemsListener,
                                        String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener,
                                        String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener,
                                        String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, // 按钮
                                        boolean Cancelable) {
        AlertDialog.Builder Builder = new AlertDialog.Builder(Activity);
        if (Title != null) {
            Builder.setTitle(Title);
        }
        // No message is set in this overload; on AlertDialog a message would be shown in place of
        // the list.
        if (Items != null) {
            Builder.setItems(Items, OnClickItemsListener);
        }
        if (PositiveButton != null) {
            Builder.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }
        if (NegativeButton != null) {
            Builder.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }
        if (NeutralButton != null) {
            Builder.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }
        Builder.setCancelable(Cancelable);
        return Builder.create();
    }

    /**
     * The caller's View becomes the body; it must not already have a parent, since the dialog adds
     * it to its own layout.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, View View, // 标题内容
                                        String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener,
                                        String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener,
                                        String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, // 按钮
                                        boolean Cancelable) {
        AlertDialog.Builder Builder = new AlertDialog.Builder(Activity);
        if (Title != null) {
            Builder.setTitle(Title);
        }
        if (View != null) {
            Builder.setView(View);
        }
        if (PositiveButton != null) {
            Builder.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }
        if (NegativeButton != null) {
            Builder.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }
        if (NeutralButton != null) {
            Builder.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }
        Builder.setCancelable(Cancelable);
        return Builder.create();
    }

    public static AlertDialog NewDialog(final Activity Activity, String Title, int LayoutResId, // 标题内容
                                        String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener,
                                        String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener,
                                        String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, // 按钮
                                        boolean Cancelable) {
        AlertDialog.Builder Builder = new AlertDialog.Builder(Activity);
        if (Title != null) {
            Builder.setTitle(Title);
        }
        // Unlike the other bodies, the layout id is applied without any check and is inflated by
        // the dialog itself, so its views are reached through findViewById on the dialog after
        // show().
        Builder.setView(LayoutResId);
        if (PositiveButton != null) {
            Builder.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }
        if (NegativeButton != null) {
            Builder.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }
        if (NeutralButton != null) {
            Builder.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }
        Builder.setCancelable(Cancelable);
        return Builder.create();
    }


}
