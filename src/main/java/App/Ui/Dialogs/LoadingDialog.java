/*
 * Shows one non-cancelable blur dialog shared by nested callers, counting show requests so that
 * only the matching last hide dismisses it. The public show, hide and setMessage do the work
 * directly on the main thread. From any other thread they post a message to a handler bound to the
 * main looper, which calls the same private methods. Those private methods share the dialog, its
 * count and the stored message under one lock. The stored message is also applied to any dialog
 * created later, and exceptions from these steps are swallowed.
 */
package App.Ui.Dialogs;

import App.Application;

import UI.Dialog.BlurDialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import music.hifistatus.R;

public class LoadingDialog
{
    /**
     * Created by showDialog on the first show and set back to null once hideDialog dismisses it,
     * or when creating or showing it throws.
     */
    private BlurDialog					dialog;
    private final Object				lock				= new Object();
    /**
     * Number of show requests not yet matched by a hide; for example, two shows and one hide leave
     * 1, so the dialog stays on screen until a second hide brings it to 0.
     */
    private int							dialogCount			= 0;
    /**
     * Text applied whenever the dialog is created or reused, so a setMessage call made before show
     * still takes effect.
     */
    private String						messageContent		= Application
                .string(R.string.one_moment_please_dialog);
    private static final int			Message_Hide		= 0;
    private static final int			Message_Show		= 1;
    private static final int			Message_SetMessage	= 2;

    /**
     * Returns the given instance unchanged, or a new one when it is null, so a caller can keep one
     * lazily created field.
     */
    public static LoadingDialog createIfNeeded(final LoadingDialog LoadingDialog)
    {
        if(LoadingDialog == null)
        {
            return new LoadingDialog();
        }
        return LoadingDialog;
    }

    private void sendMessage(final int what)
    {
        if(handler != null)
        {
            final Message message = Message.obtain();
            message.what = what;
            handler.sendMessage(message);
        }
    }

    private void sendMessage(final int what, final Object object)
    {
        if(handler != null)
        {
            final Message message = Message.obtain();
            message.what = what;
            message.obj = object;
            handler.sendMessage(message);
        }
    }

    /**
     * Runs on the main thread; the message code picks the private method, and obj carries the
     * Activity for show or the String for a message change.
     */
    private Handler	handler	= new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            final Object Object = msg.obj;
            switch(msg.what)
            {
                case Message_Show:
                    showDialog((Activity)Object);
                    break;
                case Message_Hide:
                    hideDialog();
                    break;
                case Message_SetMessage:
                    _setMessage((String)Object);
                    break;
            }
        }
    };

    private static boolean isMainThread()
    {
        final Thread currentThread = Thread.currentThread();
        final Looper mainLooper = Looper.getMainLooper();
        return currentThread == mainLooper.getThread();
    }

    /**
     * A null activity is ignored later by showDialog, whether it is called directly or through the
     * handler.
     */
    public void show(Activity activity)
    {
        try
        {
            if(isMainThread())
            {
                showDialog(activity);
            } else
            {
                sendMessage(Message_Show, activity);
            }
        } catch(Exception e)
        {
        }
    }

    public void hide()
    {
        try
        {
            if(isMainThread())
            {
                hideDialog();
            } else
            {
                sendMessage(Message_Hide);
            }
        } catch(Exception e)
        {
        }
    }

    /**
     * Null becomes an empty string; the text is stored before the dialog check so a later show
     * uses it, and an existing dialog is updated now or through the handler.
     */
    public void setMessage(String message)
    {
        if(message == null)
        {
            message = "";
        }
        try
        {
            messageContent = message;
            if(dialog != null)
            {
                if(isMainThread())
                {
                    _setMessage(message);
                } else
                {
                    sendMessage(Message_SetMessage, message);
                }
            }
        } catch(Exception e)
        {
        }
    }

    /**
     * Also calls show, so the dialog is displayed again with the new text.
     */
    private void _setMessage(String message)
    {
        if(message == null)
        {
            return;
        }
        synchronized(lock)
        {
            try
            {
                if(dialog != null)
                {
                    dialog.setMessage(message);
                    dialog.show();
                }
            } catch(Exception e)
            {
            }
        }
    }

    private void showDialog(Activity activity)
    {
        if(activity == null)
        {
            return;
        }
        synchronized(lock)
        {
            if(dialog == null)
            {
                dialog = new BlurDialog(activity);
                dialog.setMessage(messageContent);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // If the first show throws, one retry is made with a fresh dialog; if that also
                // fails the dialog stays null and the count is not raised, so a later hide has
                // nothing to dismiss.
                try
                {
                    dialog.show();
                    dialogCount++;
                } catch(Exception e)
                {
                    dialog = null;
                    try
                    {
                        dialog = new BlurDialog(activity);
                        dialog.setMessage(messageContent);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                        dialogCount++;
                    } catch(Exception e1)
                    {
                        dialog = null;
                    }
                }
            } else
            {
                // An existing dialog is reused: only its text is refreshed and the count rises, so
                // it needs one more hide before it closes.
                dialog.setMessage(messageContent);
                dialogCount++;
            }
        }
    }

    private void hideDialog()
    {
        synchronized(lock)
        {
            // The count never drops below zero, so an unmatched hide still reaches the dismiss
            // check.
            if(dialogCount > 0)
            {
                dialogCount--;
            }
            if(dialogCount > 0)
            {
                return;
            }
            try
            {
                if(dialog == null)
                {
                    return;
                }
                // The reference is cleared only after a showing dialog is dismissed, or when that
                // step throws.
                if(dialog.isShowing())
                {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch(Exception e)
            {
                dialog = null;
            }
        }
    }
}
