/*
 * Adds songs to playlists, called music collections. The Context overload only opens the picker
 * dialog. The single-collection overload wraps its argument in an array for the array form. The
 * array form runs on a background worker, turns Data (a Music, a Music[] or an Album) into songs,
 * and writes them to each collection by name. It then alerts on the UI thread and sends control
 * code 108 to the player activity.
 */
package App.Ui;

import App.Alert;
import App.Application;
import App.AsynchronousProcessing;
import App.Ui.Dialogs.AddMusicToPlaylistDialog;

import Library.Album;
import Library.AlbumLibrary;
import Library.Music;
import Library.MusicCollection;
import Library.MusicCollectionLibrary;

import android.content.Context;

import music.hifistatus.Main;

public class MusicCollectionManager {
  /**
   * Singleton object.
   */
  public static final MusicCollectionManager INSTANCE = new MusicCollectionManager();

  public void AddMusicToMusicCollection(Context context, Object Data) {
    new AddMusicToPlaylistDialog(context, Data);
  }

  public void AddMusicToMusicCollection(final MusicCollection MusicCollection, final Object Data) {
    final MusicCollection MusicCollections[] = new MusicCollection[]
      {MusicCollection};

    AddMusicToMusicCollection(MusicCollections, Data);
  }

  public void AddMusicToMusicCollection(final MusicCollection MusicCollections[], final Object Data) {
    // With no target collection or no data, nothing is queued and no alert or control code is
    // sent.
    if (MusicCollections == null || MusicCollections.length == 0 || Data == null) {
      return;
    }

    AsynchronousProcessing asynchronousProcessing = AsynchronousProcessing.GetInstance();
    asynchronousProcessing.Start(new Runnable() {
      @Override
      public void run() {
        try {
          Music Musics[] = null;
          // 添加单首歌
          if (Data instanceof Music) {
            Music Music = (Music) Data;
            if (Music == null)
              return;

            Musics = new Music[]
              {Music};
          }
          else if (Data instanceof Music[]) {
            Musics = (Music[]) Data;
          }
          else if (Data instanceof Album) {
            Album Album = (Album) Data;
            if (Album == null)
              return;

            // An album is expanded into its songs through AlbumLibrary.
            Musics = AlbumLibrary.GetMusicArraysForAlbum(Album);
          }

          if (Musics != null) {

            for (MusicCollection MusicCollection : MusicCollections)
              MusicCollectionLibrary.INSTANCE.AddMusicToMusicCollectionDataBase(Application.context, MusicCollection.Name, Musics);

            // One success alert is shown after all collections are written, not one per
            // collection.
            Alert.showAlertMessageInUIThread("添加成功");
          }
        }
        catch (Exception E) {
          Alert.showAlertMessageInUIThread(E.toString());
        }
        finally {
          // Runs after success, failure or an unsupported type alike, so code 108 is always sent
          // once the task runs.
          Main.SendAudioPlayActivityControl(108);
          System.gc();
        }
      }
    });
  }

}
