/*
 * Keeps one platform MediaSession for the player, built on first GetInstance and torn down by
 * Release. Building it registers a callback that runs on AudioPlayerUsers.ThreadHandler and points
 * media buttons at MediaButtonReceiver. It then makes the session active. Commands from
 * controllers go through the callback into AudioPlayerUsers. Player state flows back out through
 * Update, UpdateMediaMetadata, _UpdateLyrics and UpdateQueue, which read static fields of
 * AudioPlayerUsers and AudioPlayerService. The playback-state and metadata builders are created
 * lazily and reused, so values set in one call carry into later builds unless they are
 * overwritten.
 */
package music.hifistatus;

import App.Alert;
import App.Application;
import App.Ui.Settings;

import Library.Music;
import Library.MusicPlayListLibrary;

import Util.MathUtils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MediaSessionManager
{
    /**
     * The nested class holds custom action names and extra keys that onCustomAction compares
     * against and reads from.
     */
    private static final String TAG="music.hifistatus.MediaSessionManager";  private final static class MediaSessionSupport
{
	public static final String ACTION_SET_SHUFFLE_MODE_ENABLED="android.support.v4.media.session.action.SET_SHUFFLE_MODE_ENABLED";
	public static final String ACTION_SET_RATING="android.support.v4.media.session.action.SET_RATING";
	public static final String ACTION_SET_REPEAT_MODE="android.support.v4.media.session.action.SET_REPEAT_MODE";
	public static final String ACTION_SET_SHUFFLE_MODE="android.support.v4.media.session.action.SET_SHUFFLE_MODE";
	public static final String ACTION_ARGUMENT_EXTRAS="android.support.v4.media.session.action.ARGUMENT_EXTRAS";
	public static final String ACTION_ARGUMENT_RATING="android.support.v4.media.session.action.ARGUMENT_RATING";
	public static final String ACTION_ARGUMENT_SHUFFLE_MODE_ENABLED="android.support.v4.media.session.action.ARGUMENT_SHUFFLE_MODE_ENABLED";
	public static final String ACTION_ARGUMENT_REPEAT_MODE="android.support.v4.media.session.action.ARGUMENT_REPEAT_MODE";
	public static final String ACTION_ARGUMENT_SHUFFLE_MODE="android.support.v4.media.session.action.ARGUMENT_SHUFFLE_MODE";

}
 /**
  * Local shuffle and repeat constants. This class shadows the platform PlaybackState simple name,
  * so platform state types and constants below are written fully qualified.
  */
 private final static class PlaybackState
{
	public static final int SHUFFLE_MODE_GROUP=2;
	public static final int SHUFFLE_MODE_ALL=1;
	public static final int SHUFFLE_MODE_INVALID=-1;
	public static final int SHUFFLE_MODE_NONE=0;
	public static final int REPEAT_MODE_ONE=1;
	public static final int REPEAT_MODE_GROUP=3;
	public static final long ACTION_SET_SHUFFLE_MODE=2097152;
	public static final int REPEAT_MODE_NONE=0;
	public static final int REPEAT_MODE_ALL=2;
	public static final long ACTION_SET_REPEAT_MODE=262144;
	public static final int REPEAT_MODE_INVALID=-1;

}
    // all basic transport actions plus set repeat mode and set shuffle mode
    private static final long MEDIA_SESSION_ACTIONS=2363391L;
    /**
     * Static, and reloaded from Settings each time an instance is built. When true, metadata
     * updates attach the current small bitmap as album art.
     */
    public static boolean ShowMusicPicture=false;
    /**
     * Cleared by Release so the next GetInstance builds a fresh session.
     */
    private static MediaSessionManager instance;
    private final Context Context;
    private MediaSession MediaSession;
    private MediaSession.Callback Callback;
    private android.media.session.PlaybackState.Builder PlaybackStateBuilder;
    private MediaMetadata.Builder MediaMetadataBuilder;
    /**
     * Filled by UpdatePlaybackMode. The shuffle custom actions read it to restore the repeat
     * setting when shuffle is turned off.
     */
    private int RepeatMode=PlaybackState.REPEAT_MODE_NONE;
    private boolean ShuffleModeEnable=false;
    private int ShuffleMode=PlaybackState.SHUFFLE_MODE_NONE;
    /**
     * Last published state. The one-argument Update overloads take the missing value from here.
     */
    private int PlayState=android.media.session.PlaybackState.STATE_STOPPED;
    private boolean IsPlaying=false;
    /**
     * The constructor stores the Handler it is given, but InitMediaSession replaces it with
     * AudioPlayerUsers.ThreadHandler.
     */
    private long CurrentPosition=0; private Handler Handler;

    /**
     * Always true; UpdateLyrics checks it before touching the instance.
     */
    public static boolean CanUseMediaSession()
    {
        return true;
    }

    /**
     * Returns the current instance unchanged when C is null. An exception thrown while building
     * the session is swallowed, leaving instance null so a later call tries again.
     */
    public static MediaSessionManager GetInstance(Context C)
    {
        if(instance == null && C != null)
        {
            try
            {
                synchronized(MediaSessionManager.class)
                {
                    // Checked again under the class lock so two threads racing past the outer
                    // check build only one session. The application context keeps the session from
                    // holding on to a short-lived caller's context.
                    if(instance == null) instance = new MediaSessionManager(C.getApplicationContext(), null);
                }
            }
            catch(Exception E)
            {
            }

        }
        return instance;
    }

    public static MediaSessionManager GetInstance()
    {
        return GetInstance(Application.context);
    }

    public MediaSessionManager(Context C, Handler Handler)
    {
        this.Context = C;
        this.Handler = Handler;
        ShowMusicPicture = Settings.GetEnableMediaSessionShowMusicPicture(C);
        InitMediaSession();
    }

    /**
     * Other components build controllers for this session from its token. It must not be called
     * after Release, because the session is null then.
     */
    public android.media.session.MediaSession.Token GetMediaSessionToken()
    {
        return MediaSession.getSessionToken();
    }

    /**
     * After this call, MediaSession is null. Only UpdateQueue checks for that, so no other method
     * may run after Release; the next GetInstance builds a new session.
     */
    public void Release()
    {
        // Cleared before teardown so the next GetInstance creates a new manager instead of
        // returning this released one.
        instance = null;
        // The callback is detached before the session is released so no further transport command
        // reaches the player.
        MediaSession.setCallback(null);
        MediaSession.setActive(false);
        MediaSession.release();
        MediaSession = null;
        Callback = null;
        PlaybackStateBuilder = null;
        MediaMetadataBuilder = null;
    }

    protected boolean IsPlaying()
    {
        return AudioPlayerUsers.IsPlaying();
    }

    /**
     * Maps a session repeat constant to the player's PlaybackMode. GROUP and NONE become 1, ALL
     * becomes 0 and ONE becomes 2; for example REPEAT_MODE_ALL (2) sets mode 0. Any other value,
     * such as REPEAT_MODE_INVALID, re-applies the current mode unchanged.
     */
    public void SetPlaybackRepeatMode(final int RepeatMode)
    {
        int PlaybackMode = AudioPlayerUsers.PlaybackMode;
        switch(RepeatMode)
        {
            case PlaybackState.REPEAT_MODE_GROUP:
            case PlaybackState.REPEAT_MODE_NONE:
            {
                PlaybackMode = 1;
            }
            break;
            case PlaybackState.REPEAT_MODE_ALL:
            {
                PlaybackMode = 0;
            }
        break;
            case PlaybackState.REPEAT_MODE_ONE:
            {
                PlaybackMode = 2;
            }
            break;
        }
        AudioPlayerUsers.SetPlaybackMode(PlaybackMode);
    }

    private void InitMediaSession()
    {
        MediaSession = new MediaSession(Context, Application.string(R.string.app_name));
        // Asks the session to deliver transport controls and media buttons to the callback below.
        int flags = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
        MediaSession.setFlags(flags);
        // Only one callback object is created per instance; it reaches this instance's fields
        // through MediaSessionManager.this.
        if(Callback == null)
        {
            Callback = new MediaSession.Callback()
            {
                @Override
                public void onPlay()
                {
                    super.onPlay();
                    AudioPlayerUsers.PlayMusic();
                    // Publishes the new state right away with the last known position, so
                    // controllers show the change without waiting for the player.
                    MediaSessionManager.this.Update(true, MediaSessionManager.this.CurrentPosition);
                }
                @Override
                public void onPause()
                {
                    super.onPause();
                    AudioPlayerUsers.PauseMusic();
                    MediaSessionManager.this.Update(false, MediaSessionManager.this.CurrentPosition);
                }
                @Override
                public void onSkipToNext()
                {
                    super.onSkipToNext();
                    AudioPlayerUsers.PlayNextMusic();
                }
                @Override
                public void onSkipToPrevious()
                {
                    super.onSkipToPrevious();
                    AudioPlayerUsers.PlayPreviousMusic();
                }
                @Override
                public void onStop()
                {
                    super.onStop();
                    AudioPlayerUsers.PauseMusic(true);
                }
                @Override
                public void onSeekTo(long Position)
                {
                    super.onSeekTo(Position);
                    // Session positions are milliseconds, while the player works in microseconds;
                    // for example 30000 ms becomes 30,000,000.
                    AudioPlayerUsers.SeekTo(Position *1000);
                }
                @Override
                public void onRewind()
                {
                    super.onRewind();
                    // 5,000,000 microseconds is five seconds back from the current presentation
                    // time.
                    long Position = AudioPlayerUsers.PlayingMusicPresentationTimeUs - 5000000;
                    AudioPlayerUsers.SeekTo(Position);
                }
                @Override
                public void onFastForward()
                {
                    super.onFastForward();
                    // Jumps five seconds forward.
                    long Position = AudioPlayerUsers.PlayingMusicPresentationTimeUs + 5000000;
                    AudioPlayerUsers.SeekTo(Position);
                }
                @Override
                public void onPlayFromMediaId(String MediaID, Bundle Extras)
                {
                    super.onPlayFromMediaId(MediaID, Extras);
                    if(MediaID != null)
                    {
                        try
                        {
                            // The media id is the decimal music Id that _UpdateMediaMetadata and
                            // UpdateQueue publish. A string that fails to parse is reported as an
                            // alert.
                            int ID = MathUtils.parseNumber(MediaID);
                            AudioPlayerUsers.PlayMusicFromID(ID);
                        }
                        catch(Exception E)
                        {
                            Alert.showAlertMessage(E.toString());
                        }

                    }
                }
                @Override
                public void onPlayFromUri(Uri uri, Bundle Extras)
                {
                    super.onPlayFromUri(uri, Extras);
                }
                @Override
                public void onPlayFromSearch(String Search, Bundle Extras)
                {
                    super.onPlayFromSearch(Search, Extras);
                    AudioPlayerUsers.PlayMusicFromSearch(Search);
                }
                @Override
                    public void onCustomAction(String Action, Bundle Extras)
                    {
                        // An action without an extras bundle is ignored, since each branch reads
                        // its argument from the extras.
                        if(Action == null || Extras == null) return;
                        switch(Action)
                        {
                            case MediaSessionSupport.ACTION_SET_SHUFFLE_MODE:
                            {
                                int ShuffleMode = Extras.getInt(MediaSessionSupport.ACTION_ARGUMENT_SHUFFLE_MODE);
                                // Any positive shuffle mode (ALL or GROUP) selects player mode 3.
                                if(ShuffleMode > 0)
                                {
                                    AudioPlayerUsers.SetPlaybackMode(3);
                                }
                                else
                                {
                                    // Inside this case no local RepeatMode is in scope, so this
                                    // passes the cached field that UpdatePlaybackMode last set.
                                    SetPlaybackRepeatMode(RepeatMode);
                                }
                                // Sends control code 200 through Main after each mode change made
                                // by a custom action.
                                Main.SendAudioPlayActivityControl(200);
                            }
                            break;
                            case MediaSessionSupport.ACTION_SET_REPEAT_MODE:
                            {
                                // This local shadows the field for the rest of this case only.
                                int RepeatMode = Extras.getInt(MediaSessionSupport.ACTION_ARGUMENT_REPEAT_MODE);
                                SetPlaybackRepeatMode(RepeatMode);
                                Main.SendAudioPlayActivityControl(200);
                            }
                            break;
                            case MediaSessionSupport.ACTION_SET_SHUFFLE_MODE_ENABLED:
                            {
                                boolean Enable = Extras.getBoolean(MediaSessionSupport.ACTION_ARGUMENT_SHUFFLE_MODE_ENABLED);
                                if(Enable)
                                {
                                    AudioPlayerUsers.SetPlaybackMode(3);
                                }
                                else
                                {
                                    SetPlaybackRepeatMode(RepeatMode);
                                }
                                Main.SendAudioPlayActivityControl(200);
                            }
                            break;
                        }
                    }
                @Override
                public boolean onMediaButtonEvent(final Intent Intent)
                {
                    // Applies the same filtering as MediaButtonReceiver.onReceive. A non-button
                    // action, a missing key event or a key-down returns false, which tells the
                    // session the event was not handled.
                    if(Intent == null) return false;
                    String Action = Intent.getAction();
                    if(Action == null) return false;
                    try
                    {
                        if(!android.content.Intent.ACTION_MEDIA_BUTTON.equals(Action))
                        {
                            return false;
                        }
                        if(!Intent.hasExtra(android.content.Intent.EXTRA_KEY_EVENT)) return false;
                        Object o = Intent.getParcelableExtra(android.content.Intent.EXTRA_KEY_EVENT);
                        if(o == null || !(o instanceof android.view.KeyEvent))
                        {
                            return false;
                        }
                        final KeyEvent KeyEvent = (KeyEvent) o;
                        if(KeyEvent == null) return false;
                        boolean IsActionUp = KeyEvent.getAction() == android.view.KeyEvent.ACTION_UP;
                        if(!IsActionUp)
                        {
                            return false;
                        }
                        int KeyCode = KeyEvent.getKeyCode();
                        // a press held for at least one second counts as a long press
                        boolean IsLongPress = (KeyEvent.getEventTime() - KeyEvent.getDownTime()) >= 1000L;
                        // Play/pause and the headset hook send code 1, next sends 3 and previous
                        // sends 2. Next or previous held for 1000 ms or more is dropped.
                        switch(KeyCode)
                        {
                            case android.view.KeyEvent.KEYCODE_MEDIA_PLAY:
                            {
                                AudioPlayerUsers.PlayMusic();
                            }
                            break;
                            case android.view.KeyEvent.KEYCODE_MEDIA_PAUSE:
                            {
                                AudioPlayerUsers.PauseMusic();
                            }
                            break;
                            case android.view.KeyEvent.KEYCODE_HEADSETHOOK:
                            case android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            {
                                AudioPlayerUsers.SendAudioPlayerControl(1);
                            }
                            break;
                            case android.view.KeyEvent.KEYCODE_MEDIA_NEXT:
                            {
                                if(!IsLongPress) AudioPlayerUsers.SendAudioPlayerControl(3);
                            }
                            break;
                            case android.view.KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            {
                                if(!IsLongPress) AudioPlayerUsers.SendAudioPlayerControl(2);
                            }
                            break;
                        }
                        // Any released media key returns true, including codes not listed, so the
                        // session treats it as handled.
                        return true;
                    }
                    catch(Exception E)
                    {
                        // The UI-thread variant is used because callbacks run on the player's
                        // thread handler, not the main thread.
                        Alert.showAlertMessageInUIThread(E.toString());
                    }
                    return false;
                }
            };
        }
        // All callback methods are posted to the player's thread handler.
        Handler = AudioPlayerUsers.ThreadHandler;
        MediaSession.setCallback(Callback, Handler);
        // Declares local music playback. The legacy STREAM_MUSIC type ties volume keys to the
        // music stream while this session is active.
        android.media.AudioAttributes.Builder AudioAttributesBuilder = new android.media.AudioAttributes.Builder();
        AudioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        AudioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
        AudioAttributesBuilder.setLegacyStreamType(android.media.AudioManager.STREAM_MUSIC);
        android.media.AudioAttributes AudioAttributes = AudioAttributesBuilder.build();
        MediaSession.setPlaybackToLocal(AudioAttributes);
        // Media buttons that arrive when the session cannot take them directly are sent as a
        // broadcast to MediaButtonReceiver.
        ComponentName Receiver = new ComponentName(Application.context, music.hifistatus.MediaButtonReceiver.class);
        android.content.Intent mediaButtonIntent = new android.content.Intent(android.content.Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(Receiver);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilt
        // sessions; FLAG_IMMUTABLE keeps the intent from being changed by whoever holds it.
        PendingIntent MediaButtonPendingIntent = PendingIntent.getBroadcast(Application.context, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        MediaSession.setMediaButtonReceiver(MediaButtonPendingIntent);
        // The session receives media buttons and appears to controllers only while active.
        MediaSession.setActive(true);
    }

    /**
     * Derives shuffle and repeat fields from PlaybackMode but does not publish them. For example,
     * mode 2 gives shuffle off and REPEAT_MODE_ONE, mode 3 gives SHUFFLE_MODE_ALL with
     * REPEAT_MODE_NONE, and an unknown mode leaves RepeatMode as it was.
     */
    public void UpdatePlaybackMode()
    {
        int PlaybackMode = AudioPlayerUsers.PlaybackMode;
        if(PlaybackMode == 3)
        {
            ShuffleModeEnable = true;
            ShuffleMode = PlaybackState.SHUFFLE_MODE_ALL;
            RepeatMode = PlaybackState.REPEAT_MODE_NONE;
        }
        else
        {
            ShuffleModeEnable = false;
            ShuffleMode = PlaybackState.SHUFFLE_MODE_NONE;
        }
        switch(PlaybackMode)
        {
            case 2:
            {
                RepeatMode = PlaybackState.REPEAT_MODE_ONE;
            }
            break;
            case 1:
            case 3:
            {
                RepeatMode = PlaybackState.REPEAT_MODE_NONE;
            }
            break;
            case 0:
            {
                RepeatMode = PlaybackState.REPEAT_MODE_ALL;
            }
            break;
        }
    }

    private void CreatePlaybackStateBuilder()
    {
        if(PlaybackStateBuilder == null)
        {
            PlaybackStateBuilder = new android.media.session.PlaybackState.Builder();
            // Actions are set only when the builder is created; every later state built from this
            // builder keeps them.
            PlaybackStateBuilder.setActions(MEDIA_SESSION_ACTIONS);
        }
    }

    private void CreateMediaMetadataBuilder()
    {
        if(MediaMetadataBuilder == null)
        {
            MediaMetadataBuilder = new MediaMetadata.Builder();
        }
    }

    /**
     * With ShowLyricsInTitle on and a current lyric line, the lyric becomes the title and the
     * artist field shows "Title - Artist". Otherwise title and artist are shown plainly.
     */
    private void _UpdateMediaMetadataForTitleAndArtist()
    {
        if(AudioPlayerService.ShowLyricsInTitle)
        {
            if(AudioPlayerService.CurrentLyrics != null)
            {
                MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, AudioPlayerService.CurrentLyrics);
                MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, AudioPlayerUsers.GetTitleName() + " - " + AudioPlayerUsers.GetArtistName());
            }
            else
            {
                MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, AudioPlayerUsers.GetTitleName());
                MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, AudioPlayerUsers.GetArtistName());
            }
        }
        else
        {
            MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, AudioPlayerUsers.GetTitleName());
            MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, AudioPlayerUsers.GetArtistName());
        }
    }

    private void _UpdateMediaMetadata()
    {
        String MusicID = null;
        // Divided by 1000 to give the milliseconds the duration key uses, the inverse of the
        // scaling in onSeekTo.
        long Duration = AudioPlayerUsers.PlayingMusicDuration / 1000;
        Music Music = AudioPlayerUsers.GetMusic();
        if(Music != null)
        {
            MusicID = String.valueOf(Music.Id);
        }
        MediaMetadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, Duration);
        // With no current music the id is put as null, which overwrites any id left in the reused
        // builder.
        MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, MusicID);
        MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, AudioPlayerUsers.GetAlbumName());
        MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST, AudioPlayerUsers.GetAlbumArtistName());
    }

    /**
     * Like Update, but also marks the current music Id as the active queue item, matching the item
     * ids UpdateQueue assigns. The builder keeps that id for later Update calls.
     */
    public void _SetPlaybackState(final boolean IsPlaying, final long Position)
    {
        this.IsPlaying = IsPlaying;
        this.CurrentPosition = Position;
        CreatePlaybackStateBuilder();
        if(PlaybackStateBuilder == null) return;
        this.PlayState = IsPlaying ? android.media.session.PlaybackState.STATE_PLAYING : android.media.session.PlaybackState.STATE_PAUSED;
        // Speed is always 1.0, paused or playing; controllers advance the position from it only in
        // the playing state.
        PlaybackStateBuilder.setState(this.PlayState, this.CurrentPosition, 1.0f);
        Music Music = AudioPlayerUsers.GetMusic();
        if(Music != null)
        {
            PlaybackStateBuilder.setActiveQueueItemId(Music.Id);
        }
        android.media.session.PlaybackState PlaybackState = PlaybackStateBuilder.build();
        MediaSession.setPlaybackState(PlaybackState);
    }

    /**
     * Publishes play state and position without touching the active queue item. The reused builder
     * still carries the id last set by _SetPlaybackState.
     */
    public void Update(final boolean IsPlaying, final long Position)
    {
        this.IsPlaying = IsPlaying;
        this.CurrentPosition = Position;
        CreatePlaybackStateBuilder();
        if(PlaybackStateBuilder == null) return;
        this.PlayState = IsPlaying ? android.media.session.PlaybackState.STATE_PLAYING : android.media.session.PlaybackState.STATE_PAUSED;
        PlaybackStateBuilder.setState(this.PlayState, this.CurrentPosition, 1.0f);
        android.media.session.PlaybackState PlaybackState = PlaybackStateBuilder.build();
        MediaSession.setPlaybackState(PlaybackState);
    }

    public void Update(final long Position)
    {
        Update(IsPlaying, Position);
    }

    public void Update(final boolean IsPlaying)
    {
        Update(IsPlaying, CurrentPosition);
    }

    /**
     * Rewrites every text field, duration and id, then tries to attach album art. Publishing ends
     * by reporting playing from position 0, so each metadata update is treated as the start of a
     * track.
     */
    public void UpdateMediaMetadata()
    {
        CreateMediaMetadataBuilder();
        if(MediaMetadataBuilder == null) return;
        _UpdateMediaMetadataForTitleAndArtist();
        _UpdateMediaMetadata();
        MediaMetadata _MediaMetadata = null;
        boolean Result = false;
        try
        {
            if(ShowMusicPicture)
            {
                Bitmap SmallMusicPicture = AudioPlayerUsers.SmallMusicPicture;
                if(SmallMusicPicture != null)
                {
                    // Locks the bitmap so that code which also locks it before recycling cannot
                    // recycle it while it is added and the metadata is built.
                    synchronized(SmallMusicPicture)
                    {
                        if(SmallMusicPicture != null && !SmallMusicPicture.isRecycled())
                        {
                            MediaMetadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, SmallMusicPicture);
                            _MediaMetadata = MediaMetadataBuilder.build();
                            Result = true;
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
        }
        // If art is off, missing, recycled or failed to attach, the art key is cleared so no
        // picture from an earlier track stays in the reused builder.
        if(Result == false || _MediaMetadata == null)
        {
            MediaMetadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, null);
            _MediaMetadata = MediaMetadataBuilder.build();
        }
        MediaSession.setMetadata(_MediaMetadata);
        _SetPlaybackState(true, 0);
        MediaSession.setActive(true);
    }

    /**
     * Refreshes only title, artist and art. Duration, id and album stay as the last
     * UpdateMediaMetadata left them in the shared builder, and playback state is not touched.
     */
    public void _UpdateLyrics()
    {
        CreateMediaMetadataBuilder();
        if(MediaMetadataBuilder == null) return;
        _UpdateMediaMetadataForTitleAndArtist();
        MediaMetadata _MediaMetadata = null;
        boolean Result = false;
        try
        {
            if(ShowMusicPicture)
            {
                Bitmap SmallMusicPicture = AudioPlayerUsers.SmallMusicPicture;
                if(SmallMusicPicture != null)
                {
                    synchronized(SmallMusicPicture)
                    {
                        if(SmallMusicPicture != null && !SmallMusicPicture.isRecycled())
                        {
                            MediaMetadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, SmallMusicPicture);
                            _MediaMetadata = MediaMetadataBuilder.build();
                            Result = true;
                        }
                    }
                }
            }
        }
        catch(Exception E)
        {
        }
        if(Result == false || _MediaMetadata == null)
        {
            MediaMetadataBuilder.putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, null);
            _MediaMetadata = MediaMetadataBuilder.build();
        }
        MediaSession.setMetadata(_MediaMetadata);
        MediaSession.setActive(true);
    }

    /**
     * Builds the session queue from the playlist's music ids, resolving each through
     * AudioPlayerUsers.MusicList. Ids with no entry are skipped, and each item's queue id is the
     * music Id.
     */
    public void UpdateQueue()
    {
        try
        {
            if(MediaSession == null) return;
            ArrayList<Integer> Queue = MusicPlayListLibrary.INSTANCE.GetPlayList();
            LinkedHashMap<Integer,Music> MusicList=AudioPlayerUsers.MusicList;
            if(Queue == null || Queue.isEmpty() || MusicList == null || MusicList.isEmpty()) return;
            int QueueLength = MusicPlayListLibrary.INSTANCE.GetSize();
            Integer[] MusicIDArray = Queue.toArray(new Integer[QueueLength]);
            if(MusicIDArray == null || MusicIDArray.length == 0) return;
            ArrayList<MediaSession.QueueItem> QueueLtemList = new ArrayList<MediaSession.QueueItem>(MusicIDArray.length);
            // One builder serves every item. All five keys are written for each song, so no field
            // leaks from the previous one.
            MediaMetadata.Builder MediaMetadataBuilder = new MediaMetadata.Builder();
            for(int Index = 0; Index < MusicIDArray.length; Index++)
            {
                int ID = MusicIDArray[Index];
                Music Music=MusicList.get(ID);
                if(Music!=null)
                {
                    MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(Music.Id));
                    MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, Music.Title);
                    MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, Music.Artist);
                    MediaMetadataBuilder.putString(MediaMetadata.METADATA_KEY_ALBUM, Music.Album);
                    MediaMetadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, Music.Duration / 1000);
                    MediaMetadata MediaMetadata = MediaMetadataBuilder.build();
                    MediaSession.QueueItem QueueItem = new MediaSession.QueueItem(MediaMetadata.getDescription(), Music.Id);
                    QueueLtemList.add(QueueItem);
                }
            }
            MediaSession.setQueue(QueueLtemList);
            // The queue title is a fixed string.
            MediaSession.setQueueTitle("播放列表");
        }
        catch(Exception ex)
        {
        }
    }

    /**
     * Does nothing when no instance exists; it never creates a session just to show lyrics.
     */
    public static void UpdateLyrics()
    {

        if(CanUseMediaSession())
        {
            if(instance != null)
            {
                instance._UpdateLyrics();
            }
        }
    }
}
