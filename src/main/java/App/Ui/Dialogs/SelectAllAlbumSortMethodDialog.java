/*
 * Shows a dialog with two radio groups for the album list: one picks the sort order, the other the
 * connection combination. On open, the stored order string is parsed into two numeric codes that
 * preselect the matching buttons. Each change in either group builds an "Order,Combination" string
 * from the new choice and the other part's stored value. That string is written to the database
 * under sort method id 1. A background job is then started that re-sorts the album list and sends
 * control codes to the main screen.
 */
package App.Ui.Dialogs;

import App.Alert;
import App.Application;
import App.AsynchronousProcessing;

import Library.MusicLibrary;

import UI.Dialog.AlertDialogLayoutHelper;
import UI.Dialog.BlurDialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import music.hifistatus.AudioPlayerUsers;
import music.hifistatus.Main;
import music.hifistatus.R;

public class SelectAllAlbumSortMethodDialog
{
    public SelectAllAlbumSortMethodDialog(Context context)
    {
        final int AlertDialogLayout = R.layout.alertdialog_sortmethod_byallalbum_layout;
        try
        {
            final LayoutInflater Inflater = (LayoutInflater)Application.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ViewGroup AlertDialogView = (ViewGroup)Inflater.inflate(AlertDialogLayout, null);
            // The helper is applied to the whole inflated view before any button is checked or any
            // listener is attached.
            AlertDialogLayoutHelper.ChangeColor(AlertDialogView, Color.WHITE);
            // Buttons are preselected only when stored orders exist; otherwise the checked state
            // defined in the layout is left as it is.
            if(MusicLibrary.BaseMusicListOrder != null && MusicLibrary.BaseMusicListOrder.size() > 0)
            {
                final String TemporaryBaseOrder = MusicLibrary.BaseMusicListOrder
                        .get(1);
                // 这里是 根据 庞杂的字符串 得到的顺序方式和连续组合方式
                final int[] BaseOrder = MusicLibrary.GetIntOrder(TemporaryBaseOrder);
                // 这里 分割好了 顺序方式和连续组合方式 就用来 选择 对应的 单选框
                // 当然啦。如果 后面的用户 再修改 数字的对应 无奈这里也要相应的修改
                int SortOrderRadioButtonId = R.id.Album;
                // Codes not listed keep the Album default; for example, a stored code 7 checks
                // YearDescendingOrder, and code 1 or 5 falls back to Album.
                switch(BaseOrder[0])
                {
                    case 2:
                        SortOrderRadioButtonId = R.id.Artist;
                        break;
                    case 3:
                        SortOrderRadioButtonId = R.id.Album;
                        break;
                    case 4:
                        SortOrderRadioButtonId = R.id.AlbumArtist;
                        break;
                    case 6:
                        SortOrderRadioButtonId = R.id.Year;
                        break;
                    case 7:
                        SortOrderRadioButtonId = R.id.YearDescendingOrder;
                        break;
                    case 8:
                        SortOrderRadioButtonId = R.id.ModificationTime;
                        break;
                    case 9:
                        SortOrderRadioButtonId = R.id.ModificationTimeDescendingOrder;
                        break;
                    case 10:
                        SortOrderRadioButtonId = R.id.AdditionTime;
                        break;
                    case 11:
                        SortOrderRadioButtonId = R.id.AdditionTimeDescendingOrder;
                        break;
                }
                final RadioButton SortOrderRadioButton = (RadioButton)AlertDialogView
                        .findViewById(SortOrderRadioButtonId);
                // findViewById returns null when the layout has no view with that id, so the check
                // avoids calling setChecked on null.
                if(SortOrderRadioButton != null)
                {
                    SortOrderRadioButton.setChecked(true);
                }
                int ConnectionCombinationRadioButtonId = R.id.ConnectionCombination_None;
                // Codes other than 0, 2 and 3 leave None checked; no code here selects the Album
                // combination button, which only the listener below handles.
                switch(BaseOrder[1])
                {
                    case 0:
                        ConnectionCombinationRadioButtonId = R.id.ConnectionCombination_None;
                        break;
                    case 2:
                        ConnectionCombinationRadioButtonId = R.id.ConnectionCombination_Artist;
                        break;
                    case 3:
                        ConnectionCombinationRadioButtonId = R.id.ConnectionCombination_AlbumArtist;
                        break;
                }
                final RadioButton ConnectionCombinationRadioButton = (RadioButton)AlertDialogView
                        .findViewById(ConnectionCombinationRadioButtonId);
                if(ConnectionCombinationRadioButton != null)
                {
                    ConnectionCombinationRadioButton.setChecked(true);
                }
            }
            // The preselection above runs before these listeners are attached, so checking buttons
            // from code does not trigger a database write or a re-sort.
            final RadioGroup SortOrderRadioGroup = (RadioGroup)AlertDialogView
                    .findViewById(R.id.SortOrderRadioGroup);
            SortOrderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // The combination half is read back from the stored order for the same id, so
                    // changing the sort keeps the current combination.
                    final int SortMethodId = 1;
                    String OrderMethod = null;
                    String ConnectionCombinationMethod = MusicLibrary
                            .GetConnectionCombinationString(SortMethodId);
                    final int Id = group.getCheckedRadioButtonId();
                    // Uses the group's current checked id rather than checkedId; each case gives
                    // the name written into the first half of the order string.
                    switch(Id)
                    {
                        case R.id.FileName:
                            OrderMethod = "FileName";
                            break;
                        case R.id.AdditionTime:
                            OrderMethod = "AdditionTime";
                            break;
                        case R.id.AdditionTimeDescendingOrder:
                            OrderMethod = "AdditionTimeDescendingOrder";
                            break;
                        case R.id.Album:
                            OrderMethod = "Album";
                            break;
                        case R.id.AlbumArtist:
                            OrderMethod = "AlbumArtist";
                            break;
                        case R.id.Artist:
                            OrderMethod = "Artist";
                            break;
                        case R.id.ModificationTime:
                            OrderMethod = "ModificationTime";
                            break;
                        case R.id.ModificationTimeDescendingOrder:
                            OrderMethod = "ModificationTimeDescendingOrder";
                            break;
                        case R.id.MusicName:
                            OrderMethod = "MusicName";
                            break;
                        case R.id.PlaybackCountOrder:
                            OrderMethod = "PlaybackCountOrder";
                            break;
                        case R.id.Year:
                            OrderMethod = "Year";
                            break;
                        case R.id.YearDescendingOrder:
                            OrderMethod = "YearDescendingOrder";
                            break;
                    }
                    final StringBuilder builder = new StringBuilder();
                    // The fallbacks make sure both halves are present; for example, checking Year
                    // with no stored combination writes "Year,ConnectionCombination_None".
                    if(OrderMethod == null)
                    {
                        OrderMethod = "Album";
                    }
                    if(ConnectionCombinationMethod == null)
                    {
                        // 如果没设置 那就给一个默认值
                        // 连续组合方式 默认没有
                        ConnectionCombinationMethod = "ConnectionCombination_None";
                    }
                    builder.append(OrderMethod).append(',').append(ConnectionCombinationMethod);
                    final String Order = builder.toString();
                    // 下面就是 更新数据库
                    MusicLibrary.UpdateListOrderInDatabase(Application.context, SortMethodId, Order);
                    // 数据库改变后。要更新数据
                    startAsynchronousProcessing();
                }
            });
            final RadioGroup ConnectionCombinationRadioGroup = (RadioGroup)AlertDialogView
                    .findViewById(R.id.ConnectionCombinationRadioGroup);
            ConnectionCombinationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    final int SortMethodId = 1;
                    // Mirrors the sort listener: the stored sort order is kept and only the
                    // combination is replaced, so a stored Artist plus the AlbumArtist button
                    // writes "Artist,ConnectionCombination_AlbumArtist".
                    final String OrderMethod = MusicLibrary.GetSortOrderString(SortMethodId);
                    String ConnectionCombinationMethod = null;
                    final int Id = group.getCheckedRadioButtonId();
                    switch(Id)
                    {
                        case R.id.ConnectionCombination_None:
                            ConnectionCombinationMethod = "ConnectionCombination_None";
                            break;
                        case R.id.ConnectionCombination_Artist:
                            ConnectionCombinationMethod = "ConnectionCombination_Artist";
                            break;
                        case R.id.ConnectionCombination_AlbumArtist:
                            ConnectionCombinationMethod = "ConnectionCombination_AlbumArtist";
                            break;
                        case R.id.ConnectionCombination_Album:
                            ConnectionCombinationMethod = "ConnectionCombination_Album";
                            break;
                    }
                    final StringBuilder builder = new StringBuilder();
                    String SortOrder = OrderMethod;
                    if(SortOrder == null)
                    {
                        // 如果没设置 那就给一个默认值
                        // 默认选择 专辑
                        SortOrder = "Album";
                    }
                    if(ConnectionCombinationMethod == null)
                    {
                        // 如果没设置 那就给一个默认值
                        // 连续组合方式 默认没有
                        ConnectionCombinationMethod = "ConnectionCombination_None";
                    }
                    builder.append(SortOrder).append(',').append(ConnectionCombinationMethod);
                    final String Order = builder.toString();
                    // 下面就是 更新数据库
                    MusicLibrary.UpdateListOrderInDatabase(Application.context, SortMethodId, Order);
                    // 数据库改变后。要更新数据
                    startAsynchronousProcessing();
                }
            });
            // The confirm button gets no listener because each choice is saved and applied as soon
            // as a radio button changes.
            final BlurDialog.Builder builder = new BlurDialog.Builder(context);
            builder.setView(AlertDialogView, 24, 0, 24, 0);
            builder.setPositiveButton(Application.string(R.string.sure), null);
            builder.setCancelable(true);
            builder.create().show();
        } catch(Exception e)
        {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Re-sorting is wrapped in a runnable passed to AsynchronousProcessing rather than run here,
     * which is why errors are reported through showAlertMessageInUIThread.
     */
    private void startAsynchronousProcessing()
    {
        final Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    AudioPlayerUsers.SortOrderForMusicLibrary("AlbumList");
                    // Control code 403 is sent only after the sort succeeds, while 108 in the
                    // finally block is sent whether or not it failed.
                    Main.SendAudioPlayActivityControl(403);
                    System.gc();
                } catch(Exception e)
                {
                    Alert.showAlertMessageInUIThread(e.toString());
                } finally
                {
                    Main.SendAudioPlayActivityControl(108);
                    System.gc();
                }
            }
        };
        AsynchronousProcessing.GetInstance().Start(runnable);
    }
}
