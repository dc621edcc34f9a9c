/*
 * Opens a blur dialog where the user picks how the full music list is sorted and how tracks are
 * grouped, and saves each change to the library database at once. The constructor inflates the
 * layout and pre-checks the radio buttons that match the first stored order entry. It then
 * attaches two group listeners. Each listener joins its own new choice with the other half, read
 * back from MusicLibrary, into one 'Sort,Combination' string. It saves that string for list 0 and
 * starts a background re-sort that signals the main player screen.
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

/**
 * All work happens in the constructor: creating an instance builds and shows the dialog, and no
 * fields are kept.
 */
public class SelectAllMusicSortMethodDialog {

    public SelectAllMusicSortMethodDialog(Context Context) {
        int ViewId = R.layout.alertdialog_sortmethod_layout;

        try {
            // The inflater comes from the application-wide context; the Context argument is used
            // only by the dialog builder.
            LayoutInflater Inflater    = (LayoutInflater)Application.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup      Root        = (ViewGroup)Inflater.inflate(ViewId, null);
            RadioButton    RadioButton = null;

            AlertDialogLayoutHelper.ChangeColor(Root, Color.WHITE);

            // Pre-checking runs only when at least one stored order exists; otherwise both groups
            // stay as the layout defines them.
            if (MusicLibrary.BaseMusicListOrder != null && MusicLibrary.BaseMusicListOrder.size() > 0) {
                // GetIntOrder splits the first stored entry into two codes: index 0 is the sort
                // method and index 1 the connection combination. For example, {7, 2} checks
                // YearDescendingOrder and ConnectionCombination_Artist.
                int[] BaseMusicOrderMethod =  MusicLibrary.GetIntOrder(MusicLibrary.BaseMusicListOrder.get(0));

                int int_BaseMusicOrderMethod   = BaseMusicOrderMethod[0];
                int int_ConnectionCombination  = BaseMusicOrderMethod[1];

                // Starts at MusicName, so a code outside 1 to 12 still checks the name button.
                int i_ResId    = R.id.MusicName;
                switch(int_BaseMusicOrderMethod) {
                    case 1:  {i_ResId = R.id.MusicName;         break;}
                    case 2:  {i_ResId = R.id.Artist;            break;}
                    case 3:  {i_ResId = R.id.Album;             break;}
                    case 4:  {i_ResId = R.id.AlbumArtist;       break;}

                    case 5:  {i_ResId = R.id.FileName;          break;}
                    case 6:  {i_ResId = R.id.Year;              break;}
                    case 7:  {i_ResId = R.id.YearDescendingOrder; break;}

                    case 8:  {i_ResId = R.id.ModificationTime; break;}
                    case 9:  {i_ResId = R.id.ModificationTimeDescendingOrder; break;}

                    case 10: {i_ResId = R.id.AdditionTime;       break;}
                    case 11: {i_ResId = R.id.AdditionTimeDescendingOrder;break;}

                    case 12: {i_ResId = R.id.PlaybackCountOrder;   break;}
                }
                RadioButton = (RadioButton)Root.findViewById(i_ResId);
                if (RadioButton != null)
                    RadioButton.setChecked(true);

                // Reset to None so an unknown combination code falls back to
                // ConnectionCombination_None instead of reusing the sort button id.
                i_ResId    = R.id.ConnectionCombination_None;
                switch(int_ConnectionCombination) {
                    case 0: {i_ResId = R.id.ConnectionCombination_None;break;}
                    case 1: {i_ResId = R.id.ConnectionCombination_Album;break;}
                    case 2: {i_ResId = R.id.ConnectionCombination_Artist;break;}
                    case 3: {i_ResId = R.id.ConnectionCombination_AlbumArtist;break;}
                }
                RadioButton = (RadioButton)Root.findViewById(i_ResId);
                if (RadioButton != null)
                    RadioButton.setChecked(true);
            }


            // Listeners are attached only after the pre-checking above, so those setChecked calls
            // do not write to the database or start a re-sort when the dialog opens.
            RadioGroup SortOrderRadioGroup = (RadioGroup)Root.findViewById(R.id.SortOrderRadioGroup);
            SortOrderRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    String Order = null;
                    // Index 0 is used both to fetch the unchanged combination half and as the
                    // target of the database update.
                    int BaseMusicListSortMethod = 0;

                    String ConnectionCombinationMethod = MusicLibrary.GetConnectionCombinationString(BaseMusicListSortMethod);
                    // Reads the group's checked id, not checkedId; an id not listed leaves Order
                    // null, which becomes MusicName below.
                    switch(group.getCheckedRadioButtonId()) {
                        case R.id.MusicName:         {Order = "MusicName";         break;}
                        case R.id.Artist:            {Order = "Artist";            break;}
                        case R.id.Album:             {Order = "Album";             break;}
                        case R.id.AlbumArtist:       {Order = "AlbumArtist";       break;}

                        case R.id.FileName:          {Order = "FileName";          break;}
                        case R.id.Year:              {Order = "Year";              break;}
                        case R.id.YearDescendingOrder: {Order = "YearDescendingOrder"; break;}

                        case R.id.ModificationTime: {Order = "ModificationTime"; break;}
                        case R.id.ModificationTimeDescendingOrder: {Order = "ModificationTimeDescendingOrder"; break;}

                        case R.id.AdditionTime:       {Order = "AdditionTime";       break;}
                        case R.id.AdditionTimeDescendingOrder:{Order = "AdditionTimeDescendingOrder";break;}

                        case R.id.PlaybackCountOrder:    {Order = "PlaybackCountOrder";   break;}
                    }

                    // Builds the stored form 'Sort,Combination'. For example, choosing Year while
                    // the lookup returns ConnectionCombination_Album gives
                    // 'Year,ConnectionCombination_Album'. A null half falls back to MusicName or
                    // ConnectionCombination_None.
                    StringBuilder sb = new StringBuilder();
                    String FinalOrder = sb
                            .append(Order != null ? Order : "MusicName")
                            .append(',')
                            .append(ConnectionCombinationMethod != null ? ConnectionCombinationMethod : "ConnectionCombination_None")
                            .toString();
                    // The write happens on the UI thread before the background re-sort is handed
                    // off.
                    MusicLibrary.UpdateListOrderInDatabase(Application.context, BaseMusicListSortMethod, FinalOrder);

                    startAsynchronousProcessing();// 排序顺序变更后,开启异步线程更新列表
                }
            });

            RadioGroup ConnectionCombinationRadioGroup = (RadioGroup)Root.findViewById(R.id.ConnectionCombinationRadioGroup);
            // Mirror of the sort listener: the combination comes from the checked button, and the
            // sort half is read back through GetSortOrderString for list 0.
            ConnectionCombinationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    String ConnectionCombinationMethod = null;
                    int BaseMusicListSortMethod = 0;

                    String Order = MusicLibrary.GetSortOrderString(BaseMusicListSortMethod);
                    switch(group.getCheckedRadioButtonId()) {
                        case R.id.ConnectionCombination_None: {ConnectionCombinationMethod = "ConnectionCombination_None"; break;}
                        case R.id.ConnectionCombination_Album: {ConnectionCombinationMethod = "ConnectionCombination_Album"; break;}
                        case R.id.ConnectionCombination_Artist: {ConnectionCombinationMethod = "ConnectionCombination_Artist"; break;}
                        case R.id.ConnectionCombination_AlbumArtist: {ConnectionCombinationMethod = "ConnectionCombination_AlbumArtist"; break;}
                    }

                    StringBuilder sb = new StringBuilder();
                    String FinalOrder = sb
                            .append(Order != null ? Order : "MusicName")
                            .append(',')
                            .append(ConnectionCombinationMethod != null ?  ConnectionCombinationMethod : "ConnectionCombination_None")
                            .toString();
                    MusicLibrary.UpdateListOrderInDatabase(Application.context, BaseMusicListSortMethod, FinalOrder);

                    startAsynchronousProcessing();// 排序顺序变更后,开启异步线程更新列表
                }
            });


            BlurDialog.Builder Builder = new BlurDialog.Builder(Context);
            // Padding of 24 on the left and right, none on the top and bottom.
            Builder.setView(Root, 24, 0, 24, 0);
            // The confirm button has no click handler; choices are already saved as each radio
            // button changes.
            Builder.setPositiveButton(Application.string(R.string.sure), null);
            Builder.setCancelable(true);

            BlurDialog Create = Builder.create();
            Create.show();

        } catch(Exception e) {
            Alert.showAlertMessage(e.toString());
        }
    }

    /**
     * Hands one re-sort task to the shared AsynchronousProcessing instance on every radio change
     * in either group.
     */
    private void startAsynchronousProcessing() {
        Runnable Task = new Runnable() {

            @Override
            public void run() {// RUN ON THREAD
                try {

                    // Re-sorts the library's music list, then sends control code 402 to the main
                    // activity and requests a garbage collection.
                    AudioPlayerUsers.SortOrderForMusicLibrary("MusicList");
                    Main.SendAudioPlayActivityControl(402);
                    System.gc();
                } catch(Exception e) {
                    // This runs off the UI thread, so the error goes through the UI-thread alert
                    // variant.
                    Alert.showAlertMessageInUIThread(e.toString());
                } finally {
                    // Code 108 is sent in finally, so it goes out whether the sort succeeded or
                    // threw.
                    Main.SendAudioPlayActivityControl(108);
                    System.gc();
                }
            }
        };
        AsynchronousProcessing.GetInstance().Start(Task);
    }
}
