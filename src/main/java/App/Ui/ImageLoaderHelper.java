/*
 * Loads album-art bitmaps into list rows. CreateImageViewBindListener installs the byte reader on
 * the ImageLoader and returns a bind listener. On each bind, the listener clears the view, tags it
 * with the song path, frees the previous tag's resources and asks the loader to load the new path.
 * The loader's bytes come from CustomOnImageLoadCallback.onLoad, which tries the front-cover tag
 * first and then MediaMetadataRetriever. Each bind also creates a one-shot finished callback that
 * sets or clears the bitmap.
 */
package App.Ui;

import Audio.AudioFile;
import Audio.Metadata.PictureTag;

import Library.Music;

import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.Widget.ImageView;

import Util.ImageLoaders.ImageLoader;
import Util.ImageLoaders.OnImageLoadCallback;
import Util.ImageLoaders.OnImageLoadFinishedCallback;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;

public class ImageLoaderHelper
{
  /**
   * Singleton object.
   */
  public static final ImageLoaderHelper INSTANCE = new ImageLoaderHelper();

  /**
   * Default custom OnImageLoadCallback.
   */
  private CustomOnImageLoadCallback DefaultCustomOnImageLoadCallback = new CustomOnImageLoadCallback();

  /**
   * Create image view bind listener.
   */
  public OnViewBindListener CreateImageViewBindListener(Context context)
  {
    final ImageLoader imageLoader = ImageLoader.getInstance(context);
    // The callback is set each time a listener is created, so images for this loader are read by
    // CustomOnImageLoadCallback.
    imageLoader.setOnImageLoadCallback(DefaultCustomOnImageLoadCallback);

    return new CustomOnImageViewBindListener(imageLoader);
  }
  
  /**
   * CustomOnImageViewBindListener class
   *
   */
  public static class CustomOnImageViewBindListener implements OnViewBindListener
  {
    /**
     * Image loader.
     */
    private ImageLoader imageLoader;

    /**
     * Constructor method.
     * 
     * @param imageLoader
     */
    public CustomOnImageViewBindListener(ImageLoader imageLoader)
    {
      this.imageLoader = imageLoader;
    }


    @Override
    public void OnBind(ListItemContent ListItemContent, View view)
    {
      // Captures the item Id so a late result can be checked against the view's id before it is
      // shown.
      CustomOnImageLoadFinishedCallback imageLoadFinishedCallback = new CustomOnImageLoadFinishedCallback(ListItemContent.Id, view);

      ImageView imageView = (ImageView) view;
      // Clearing first keeps a reused row from showing the previous song's art while the new image
      // loads.
      imageView.setImageBitmap(null);

      Object OldTag = view.getTag();
      // The item's Tag must be a Music, or this cast throws.
      Music Music = (Music) ListItemContent.Tag;
      String Tag = Music.Path;

      // Save image flag
      imageView.setTag(Tag);

      // Frees what the loader holds for the path previously shown in this view before requesting
      // the new one.
      imageLoader.releaseResources(OldTag);
      // The path serves as the load key and is the object later handed to onLoad.
      imageLoader.load(Tag, view, imageLoadFinishedCallback);
    }

    /**
     * Release resource.
     */
    public void release()
    {
      // After release the loader is null, so OnBind must not be called again on this listener.
      imageLoader = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
      try
      {
        release();
      }
      finally
      {
        super.finalize();
      }
    }
  }

  /**
   * CustomOnImageLoadFinishedCallback class
   *
   */
  public static class CustomOnImageLoadFinishedCallback implements OnImageLoadFinishedCallback
  {
    /**
     * Image view.
     */
    private View view;

    private int id;

    /**
     * Constructor method.
     * 
     * @param id
     * @param view
     */
    public CustomOnImageLoadFinishedCallback(int id, View view)
    {
      this.id = id;
      this.view = view;
    }

    @Override
    public void onLoadFinished(Bitmap Image)
    {
      try
      {
        // Shows the bitmap only when the captured item id still equals the view's id and the
        // bitmap is not recycled; otherwise the view is cleared.
        if (id == this.view.getId() && Image != null && Image.isRecycled() == false)
          ((ImageView) this.view).setImageBitmap(Image);
        else
          ((ImageView) this.view).setImageBitmap(null);
      }
      finally
      {
        // The view reference is dropped after the first result, so each callback serves exactly
        // one load.
        release();
      }
    }

    @Override
    public void onLoadFailed(Exception ex)
    {
      try
      {
        ((ImageView) this.view).setImageBitmap(null);
      }
      finally
      {
        release();
      }
    }

    /**
     * Release resource.
     */
    public void release()
    {
      this.view = null;
    }

    @Override
    protected void finalize() throws Throwable
    {
      try
      {
        release();
      }
      finally
      {
        super.finalize();
      }
    }
  }

  /**
   * CustomOnImageLoadCallback class
   */
  public static class CustomOnImageLoadCallback implements OnImageLoadCallback
  {

    @Override
    public byte[] onLoad(ImageLoader imageLoader, Object object)
    {
      AudioFile audioFile = null;

      MediaMetadataRetriever retriever = null;

      FileInputStream fis = null;

      byte[] imageBuffer = null;

      try
      {
        // The object is the song path that OnBind passed to load.
        String imageResourceUrl = (String) object;

        File file = new File(imageResourceUrl);

        // A missing file yields null, meaning no image.
        if (!file.exists())
          return null;

        audioFile = new AudioFile(file, false);

        // 3: front cover picture type
        PictureTag Picture = PictureTag.getPicture(audioFile, 3);
        if (Picture != null)
          imageBuffer = Picture.data;

        // An empty picture tag counts as absent and falls through to the retriever.
        if (imageBuffer != null && imageBuffer.length != 0)
          return imageBuffer;

        // 三方方式
        retriever = new MediaMetadataRetriever();

        fis = new FileInputStream(file);

        retriever.setDataSource(fis.getFD());

        // The stream is closed as soon as the retriever has read the descriptor; closing it again
        // in finally does nothing.
        fis.close();

        imageBuffer = retriever.getEmbeddedPicture();

        if (imageBuffer != null)
          return imageBuffer;
      }
      catch (Exception E)
      {

      }
      finally
      {
        try
        {
          if (fis != null)
            fis.close();

          if (audioFile != null)
            audioFile.destroy();

          if (retriever != null)
            retriever.release();
        }
        catch (Exception e)
        {
        }
      }
      // Reached when no picture was found or any step threw, since the catch ignores errors.
      return null;
    }

  }
}
