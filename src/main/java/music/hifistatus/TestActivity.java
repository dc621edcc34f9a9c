/*
 * Shows a test screen that lists the tracks in AudioPlayerUsers.MusicList with lazily loaded cover
 * art, keeps a text view refilled with ViewConfiguration metrics, and passes the current track to
 * MusicCollectionManager when that text is tapped. onCreate sets up the window, then InitView
 * binds the views, then Init starts a background loop and installs the list adapter, so Init
 * relies on fields that InitView has already assigned. The background loop never touches views
 * itself: it calls _SetText and UpdateInMainThread, which post a message with what 0 to a Handler
 * on the main looper, and that Handler writes into TextView. Cover bytes come from an
 * OnImageLoadCallback set on the ImageLoader instance, and each bound row gets its own
 * CustomOnImageLoadFinishedCallback that puts the finished bitmap into that row's view.
 */
package music.hifistatus;

import App.Alert;
import App.Application;
import App.Ui.Items.ViewItem;
import App.Ui.MusicCollectionManager;
import App.Ui.Widget.MusicPlayControlButton;

import Audio.AudioFileReader;

import Library.Music;
import Library.MusicCollection;
import Library.MusicCollectionLibrary;

import UI.Dialog.BlurDialog;
import UI.Helpers.WindowHelper;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.Widget.ImageView;

import Util.FileHelper;
import Util.ImageLoaders.ImageLoader;
import Util.ImageLoaders.OnImageLoadCallback;
import Util.ImageLoaders.OnImageLoadFinishedCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TestActivity extends Activity {

    private ListContentAdapter ListContentAdapter;
    private ListView ListView;
    /**
     * Changed only by Handler on the main thread; the background loop in Init reaches it through
     * _SetText.
     */
    private TextView TextView;
    /**
     * Shows AudioPlayerUsers.AlbumBitmap with rounded corners; the bitmap is read once in
     * InitView, so later changes to that field are not shown here.
     */
    private ImageView _ImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These window changes apply to this activity only and are made before the layout is set:
        // immersive system UI, the dark status bar turned off, and the screen kept on while the
        // activity is visible.
        WindowHelper.immersiveSystemUI(
                this.getWindow());
        WindowHelper.setDarkStatusBar(
                this.getWindow(), false);
        WindowHelper.keepScreenOn(
                this.getWindow());

        this.setContentView(R.layout.activity_test_layout);
        // InitView must run first, because Init ends by calling setAdapter on the ListView field
        // that InitView assigns; with the order reversed that call would throw
        // NullPointerException.
        this.InitView();
        this.Init();
    }

    public void InitView() {
        this.ListView = (ListView) this.findViewById(R.id.ListView);
        this.ListView.setDividerHeight(0);
        this.ListView.setBackgroundColor(0);
        // The list stays empty until Init installs its adapter, and it stays empty if Init returns
        // early because there is no track collection.
        this.ListView.setAdapter(null);

        this._ImageView = (ImageView) this.findViewById(R.id._ImageView);
        this._ImageView.setRoundRadius(50);
        this._ImageView.setImageBitmap(AudioPlayerUsers.AlbumBitmap);

        MusicPlayControlButton musicPlayControlButton =
                (MusicPlayControlButton) this.findViewById(R.id.MusicPlayControlButton);
        MusicPlayControlButton.OnClickButtonListener onClickButtonListener =
                new MusicPlayControlButton.OnClickButtonListener() {
                    @Override
                    public void OnClick(View View) {

                    }
                };
        musicPlayControlButton.SetOnClickButtonListener(onClickButtonListener);

        this.TextView = (TextView) this.findViewById(R.id.Information);
        // A tap on the information text calls DialogTest, which hands the current track to the
        // music collection manager.
        this.TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTest();
            }
        });
    }

    private void Init() {

        // Builds a snapshot of ViewConfiguration values, one per line, and rebuilds it about every
        // millisecond. The loop ends once this activity is destroyed.
        Runnable test = new Runnable() {
            @Override
            public void run() {
                // The configuration is fetched once from the application context, outside the
                // loop, and the same object is queried on every pass.
                ViewConfiguration viewConfiguration =
                        ViewConfiguration.get(Application.context);

                // One buffer is reused and cleared with setLength(0) at the start of each pass, so
                // every posted string holds only the latest snapshot.
                StringBuffer content = new StringBuffer();
                while (!isDestroyed()) {
                    content.setLength(0);

                    content.append(
                            viewConfiguration.getScaledAmbiguousGestureMultiplier()).append('\n');
                    content.append(
                            viewConfiguration.getScaledDoubleTapSlop()).append('\n');
                    content.append(
                            viewConfiguration.getScaledEdgeSlop()).append('\n');
                    content.append(
                            viewConfiguration.getScaledFadingEdgeLength()).append('\n');
                    content.append(
                            viewConfiguration.getScaledHandwritingGestureLineMargin()).append('\n');
                    content.append(
                            viewConfiguration.getScaledHandwritingSlop()).append('\n');
                    content.append(
                            viewConfiguration.getScaledHorizontalScrollFactor()).append('\n');
                    content.append(
                            viewConfiguration.getScaledHoverSlop()).append('\n');
                    content.append(
                            viewConfiguration.getScaledMaximumFlingVelocity()).append('\n');
                    content.append(
                            viewConfiguration.getScaledMinimumFlingVelocity()).append('\n');
                    content.append(
                            viewConfiguration.getScaledMinimumScalingSpan()).append('\n');
                    content.append(
                            viewConfiguration.getScaledOverflingDistance()).append('\n');
                    content.append(
                            viewConfiguration.getScaledOverscrollDistance()).append('\n');
                    content.append(
                            viewConfiguration.getScaledPagingTouchSlop()).append('\n');
                    content.append(
                            viewConfiguration.getScaledTouchSlop()).append('\n');
                    content.append(
                            viewConfiguration.getScaledVerticalScrollFactor()).append('\n');
                    content.append(
                            viewConfiguration.getScaledWindowTouchSlop()).append('\n');
                    // The last two values come from static ViewConfiguration methods rather than
                    // from the instance.
                    content.append(
                            ViewConfiguration.getScrollDefaultDelay()).append('\n');
                    content.append(
                            ViewConfiguration.getScrollFriction()).append('\n');

                    // Each pass posts one message to the main thread; with a 1 ms sleep, at most
                    // about a thousand updates per second reach the main queue.
                    _SetText(content.toString());

                    try {
                        // An interrupt is swallowed and the loop carries on, so isDestroyed() is
                        // the loop's only exit.
                        Thread.sleep(1);
                    } catch (InterruptedException i) {

                    }
                }
            }
        };

        // No reference to the thread is kept, so nothing here can stop it except the isDestroyed()
        // check inside its loop.
        new Thread(test).start();

        // Turns a source into raw picture bytes, or null. The source is cast to a String file
        // path, and a missing file returns null at once. The embedded picture from AudioFileReader
        // is tried first, and MediaMetadataRetriever is used only when that gives null. Any
        // exception, including a failed cast, is swallowed and gives null, and the finally block
        // releases whichever reader was created.
        OnImageLoadCallback OnImageLoadCallback =
                new OnImageLoadCallback() {
                    @Override
                    public byte[] onLoad(ImageLoader ImageLoader, Object Source) {
                        AudioFileReader AudioFileReader = null;
                        MediaMetadataRetriever MediaMetadataRetriever = null;
                        try {
                            File File = new File((String) Source);
                            if (!File.exists()) {
                                return null;
                            }


                            AudioFileReader = new AudioFileReader(File);
                            byte[] Data = AudioFileReader.GetAudioPictureBytes();
                            if (Data == null) {
                                MediaMetadataRetriever = new MediaMetadataRetriever();
                                FileInputStream FileInputStream =
                                        FileHelper.getFileInputStream(File);
                                try {
                                    // The stream is closed as soon as setDataSource returns, which
                                    // is before getEmbeddedPicture runs; the retriever does not
                                    // need the descriptor after that call.
                                    MediaMetadataRetriever.setDataSource(FileInputStream.getFD());
                                } finally {
                                    FileInputStream.close();
                                }
                                Data = MediaMetadataRetriever.getEmbeddedPicture();
                            }
                            if (Data != null) {
                                return Data;
                            }
                        } catch (Exception E) {
                        } finally {
                            // Failures while releasing are swallowed so that they cannot replace
                            // the result already chosen, whether that is the bytes or null.
                            try {
                                if (AudioFileReader != null) {
                                    AudioFileReader.Release();
                                }
                                if (MediaMetadataRetriever != null) {
                                    MediaMetadataRetriever.release();
                                }
                            } catch (Exception E) {
                            }
                        }

                        return null;
                    }
                };

        // The loader instance is taken for the application context, and the byte callback is set
        // before the adapter exists, so it is in place before any row can be bound.
        final ImageLoader ImageLoader = Util.ImageLoaders.ImageLoader.getInstance(this.getApplicationContext());
        ImageLoader.setOnImageLoadCallback(OnImageLoadCallback);
        // Runs each time a row view is bound. A zero round radius is raised to 8, while any radius
        // already set is kept. The bitmap is cleared first so that a reused view does not keep
        // showing the previous track's cover while the new one loads. The cast of Tag.Tag to Music
        // holds because every item built below stores a Music there.
        OnViewBindListener OnImageViewBindListener =
                new OnViewBindListener() {
                    @Override
                    public void OnBind(final ListItemContent Tag, final View View) {
                        OnImageLoadFinishedCallback OnImageLoadFinishedCallback =
                                new CustomOnImageLoadFinishedCallback(Tag, View);
                        ImageView ImageView = (ImageView) View;
                        if (ImageView.getRoundRadius() == 0) {
                            ImageView.setRoundRadius(8.0F);
                        }
                        ImageView.setImageBitmap(null);

                        // The old tag must be read before setTag overwrites it. The previous key
                        // is then passed to releaseResources, and the track path becomes both the
                        // new tag and the load key.
                        Object OldKey = View.getTag();
                        String Key = ((Music) Tag.Tag).Path;
                        View.setTag(Key);
                        ImageLoader.releaseResources(OldKey);
                        ImageLoader.load(Key, View, OnImageLoadFinishedCallback);
                    }
                };

        // Row order follows the iteration order of MusicList.values(). The values are copied into
        // an array once, so later changes to the collection do not reach this adapter.
        Collection<Music> MusicList = AudioPlayerUsers.MusicList.values();
        if (MusicList == null) {
            return;
        }
        Music[] MusicArrays = MusicList.toArray(
                new Music[MusicList.size()]);


        List<ListItemContent> ListItemContentArray = new ArrayList<ListItemContent>(MusicArrays.length);
        for (int Index =0;Index<MusicArrays.length;Index++) {

            Music Music = MusicArrays[Index];
            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent =
                    ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW;
            ItemContent.Tag = Music;
            ItemContent.Title = Music.Title;
            ItemContent.Description = Music.Artist;
            // The Id is the array index. CustomOnImageLoadFinishedCallback compares it with the
            // view's getId(): for example, the row with Id 3 shows its cover only if the bound
            // view's id is also 3.
            ItemContent.Id=Index;
            ListItemContentArray.add(ItemContent);
        }

        this.ListContentAdapter = new ListContentAdapter(this.getApplicationContext(),
                ListItemContentArray);
        this.ListContentAdapter.SetOnImageViewBindListener(OnImageViewBindListener);
        // The adapter is notified before it is attached, and setAdapter then makes the list read
        // its items.
        this.ListContentAdapter.notifyDataSetChanged();
        this.ListView.setAdapter(this.ListContentAdapter);
    }

    private void DialogTest() {
        DialogInterface.OnClickListener PositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        DialogInterface.OnClickListener NegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        DialogInterface.OnClickListener NeutralButtonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        // Passes this activity and the current track, AudioPlayerUsers.Music, to
        // MusicCollectionManager.INSTANCE.
        MusicCollectionManager.INSTANCE.AddMusicToMusicCollection(this,AudioPlayerUsers.Music);
    }

    /**
     * Builds a BlurDialog that lists the music collections, one row for each, with the collection
     * name as the title and its count as the description; tapping a row shows that row's title
     * through Alert. When the library is empty, the item list stays null and the adapter is
     * created with null. When the collection array is empty, the method returns without showing a
     * dialog. Any exception is caught and shown as an Alert message.
     */
    private void AddMusicToMusicCollectionDialog(final String From, final Object Source) {
        try {

            List<ListItemContent> ListItemContentArray = null;

            if (MusicCollectionLibrary.INSTANCE.IsNotEmpty()) {

                MusicCollection[] MusicCollections =
                        MusicCollectionLibrary.INSTANCE.GetMusicCollectionList()
                        .toArray(
                                new MusicCollection[MusicCollectionLibrary.INSTANCE.GetSize()]);
                if (MusicCollections == null ||
                        MusicCollections.length <= 0) {
                    return;
                }

                ListItemContentArray =
                        new ArrayList<ListItemContent>(MusicCollections.length);
                for (int Index=0;Index<MusicCollections.length;Index++) {

                    MusicCollection MusicCollection =
                            MusicCollections[Index];
                    // Null collections are skipped, but Id keeps the array index, so Ids can have
                    // gaps: collections [A, null, B] produce rows with Id 0 and Id 2.
                    if (MusicCollection == null) {
                        continue;
                    }

                    ListItemContent ItemContent = new ListItemContent();
                    ItemContent.ViewHolderClass =
                            ViewItem.class;
                    ItemContent.Title = MusicCollection.Name;
                    // The description is the collection count, followed by two spaces and a count
                    // word.
                    ItemContent.Description =
                            MusicCollection.Count + "  首";
                    ItemContent.Id=Index;
                    ListItemContentArray.add(ItemContent);
                }
            }

            final ListContentAdapter ListContentAdapter
                    = new ListContentAdapter(
                    Application.context, ListItemContentArray);
            ListContentAdapter.notifyDataSetChanged();
            DialogInterface.OnClickListener ItemOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (ListContentAdapter == null) {
                        return;
                    }

                    // which is the tapped row's position, and that position is passed to the
                    // adapter to look up the row content.
                    ListItemContent ItemContent =
                            ListContentAdapter.getListItemContent(which);
                    Alert.showAlertMessageInUIThread(ItemContent.Title);
                }
            };

            DialogInterface.OnClickListener PositiveButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            DialogInterface.OnClickListener NegativeButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            DialogInterface.OnClickListener NeutralButtonOnClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };

            UI.Dialog.BlurDialog.Builder BlurDialogBuilder =
                    new BlurDialog.Builder(this);
            BlurDialogBuilder.setTitle("选择歌单");
            BlurDialogBuilder.setPositiveButton("确定", PositiveButtonOnClickListener);
            BlurDialogBuilder.setNegativeButton("取消", NegativeButtonOnClickListener);
            BlurDialogBuilder.setNeutralButton("创建新歌单", NeutralButtonOnClickListener);
            BlurDialogBuilder.setAdapter(ListContentAdapter, ItemOnClickListener);
            BlurDialogBuilder.setCancelable(true);
            BlurDialogBuilder.create().show();
        } catch (Exception E) {
            Alert.showAlertMessage(E.toString());
        }
    }

    /**
     * Holds one row's content and view until a load ends. A bitmap is shown only when the row Id
     * equals the view's getId() and the bitmap is non-null and not recycled; otherwise the view is
     * cleared. The class is static, so it keeps no reference to the activity.
     */
    private static class CustomOnImageLoadFinishedCallback implements OnImageLoadFinishedCallback {

        private ListItemContent ItemContent;
        private View View;

        CustomOnImageLoadFinishedCallback(ListItemContent ItemContent, View View) {
            this.ItemContent = ItemContent;
            this.View = View;
        }

        @Override
        public void onLoadFinished(Bitmap Image) {
            try {
                if (this.ItemContent.Id == this.View.getId() &&
                        (Image != null && !Image.isRecycled())) {
                    ((ImageView) this.View).setImageBitmap(Image);
                } else {
                    ((ImageView) this.View).setImageBitmap(null);
                }
            } finally {
                // release runs in finally, so both references are dropped even if setImageBitmap
                // throws.
                this.release();
            }
        }

        @Override
        public void onLoadFailed(Exception E) {
            try {
                ((ImageView) this.View).setImageBitmap(null);
            } finally {
                this.release();
            }
        }

        public void release() {
            this.ItemContent = null;
            this.View = null;
        }

        /**
         * Calls release as a backstop for a callback that was discarded before either outcome
         * method ran.
         */
        @Override
        protected void finalize() throws Throwable {
            try {
                this.release();
            } finally {
                super.finalize();
            }
        }
    }


    /**
     * Bound to the main looper, so TextView changes happen only on the UI thread. The Handler
     * accepts only messages whose obj is an Object array. For what 0 it sets TextView to
     * String.valueOf of the first element; other codes are ignored, and all exceptions are
     * swallowed.
     */
    private final Handler Handler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {

                        if (msg.obj == null) {
                            return;
                        }

                        Object[] ObjectArray = null;
                        if (msg.obj instanceof Object[]) {
                            ObjectArray = (Object[]) msg.obj;
                        }
                        if (ObjectArray == null) {
                            return;
                        }

                        switch (msg.what) {
                            case 0:

                                String O = String.valueOf(ObjectArray[0]);
                                if (TextView != null) {
                                    TextView.setText(O);
                                }
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            };

    /**
     * The varargs array becomes msg.obj. For example, _SetText("abc") sends what 0 with obj
     * ["abc"], and Handler then writes "abc". Message.obtain takes a message from the pool instead
     * of allocating a new one.
     */
    private void UpdateInMainThread(final int what, final Object... args) {
        if (this.Handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = args;
        this.Handler.sendMessage(msg);
    }

    private void _SetText(Object Content) {
        // The content is turned into a String before it is posted, so a null argument is displayed
        // as the text "null".
        UpdateInMainThread(0, String.valueOf(Content));
    }
}
