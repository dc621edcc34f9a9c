/*
 * Builds configured AlertDialog objects for an Activity without showing them, so the caller must
 * still call show() on the result. The three short overloads pass null for every part they omit
 * and delegate to the full text-message variant. The item-list, custom-View and layout-resource
 * variants repeat one pattern: create a builder, apply only the non-null parts, set cancelability,
 * then create.
 */
package Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtil {
    /**
     * Has no buttons, so with Cancelable false the user has no way to close it: back presses and
     * outside touches are ignored.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, String Message, boolean Cancelable) {
        return NewDialog(Activity, Title, Message, null, null, null, null, null, null, Cancelable);
    }

    /**
     * Passing null as Title means setTitle is never called, so the dialog has no title.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Message, boolean Cancelable) {
        return NewDialog(Activity, null, Message, null, null, null, null, null, null, Cancelable);
    }

    /**
     * A null listener still gives a visible button; tapping any AlertDialog button dismisses the
     * dialog after the listener runs, if there is one.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, String Message, String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener, boolean Cancelable) {
        return NewDialog(Activity, Title, Message, PositiveButton, PositiveButtonOnClickListener, null, null, null, null, Cancelable);
    }

    /**
     * Each null argument skips its builder call. For example, Title "Save?", Message null,
     * PositiveButton "OK" and the rest null give a titled dialog with one OK button and no body
     * text.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, String Message, String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener, String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener, String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, boolean Cancelable) {
        AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(Activity);
        if (Title != null) {
            AlertDialog1.setTitle(Title);
        }

        if (Message != null) {
            AlertDialog1.setMessage(Message);
        }

        // A listener is used only when its label is non-null; a listener passed with a null label
        // is dropped.
        if (PositiveButton != null) {
            AlertDialog1.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }

        if (NegativeButton != null) {
            AlertDialog1.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }

        if (NeutralButton != null) {
            AlertDialog1.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }

        // Applied last and in every variant; false blocks dismissal by both back press and outside
        // touch.
        AlertDialog1.setCancelable(Cancelable);
        return AlertDialog1.create();
    }

    public static AlertDialog NewDialog(final Activity Activity, String Title, String[] Items, DialogInterface.OnClickListener OnClickItemsListener, String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener, String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener, String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, boolean Cancelable) {
        AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(Activity);
        if (Title != null) {
            AlertDialog1.setTitle(Title);
        }

        // Tapping row i calls OnClickItemsListener with which = i and then dismisses the dialog.
        // With a null Items array no list is shown and the listener goes unused.
        if (Items != null) {
            AlertDialog1.setItems(Items, OnClickItemsListener);
        }

        if (PositiveButton != null) {
            AlertDialog1.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }

        if (NegativeButton != null) {
            AlertDialog1.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }

        if (NeutralButton != null) {
            AlertDialog1.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }

        AlertDialog1.setCancelable(Cancelable);
        return AlertDialog1.create();
    }

    /**
     * The View becomes the body in place of a message, so it must not already have a parent view.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, View View, String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener, String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener, String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, boolean Cancelable) {
        AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(Activity);
        if (Title != null) {
            AlertDialog1.setTitle(Title);
        }

        if (View != null) {
            AlertDialog1.setView(View);
        }

        if (PositiveButton != null) {
            AlertDialog1.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }

        if (NegativeButton != null) {
            AlertDialog1.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }

        if (NeutralButton != null) {
            AlertDialog1.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }

        AlertDialog1.setCancelable(Cancelable);
        return AlertDialog1.create();
    }

    /**
     * The builder inflates LayoutResId itself, so the caller gets no View reference and must look
     * up child views through the returned dialog.
     */
    public static AlertDialog NewDialog(final Activity Activity, String Title, int LayoutResId, String PositiveButton, DialogInterface.OnClickListener PositiveButtonOnClickListener, String NegativeButton, DialogInterface.OnClickListener NegativeButtonOnClickListener, String NeutralButton, DialogInterface.OnClickListener NeutralButtonOnClickListener, boolean Cancelable) {
        AlertDialog.Builder AlertDialog1 = new AlertDialog.Builder(Activity);
        if (Title != null) {
            AlertDialog1.setTitle(Title);
        }

        // Unlike the other variants there is no null check: the layout is always applied.
        AlertDialog1.setView(LayoutResId);
        if (PositiveButton != null) {
            AlertDialog1.setPositiveButton(PositiveButton, PositiveButtonOnClickListener);
        }

        if (NegativeButton != null) {
            AlertDialog1.setNegativeButton(NegativeButton, NegativeButtonOnClickListener);
        }

        if (NeutralButton != null) {
            AlertDialog1.setNeutralButton(NeutralButton, NeutralButtonOnClickListener);
        }

        AlertDialog1.setCancelable(Cancelable);
        return AlertDialog1.create();
    }
}
