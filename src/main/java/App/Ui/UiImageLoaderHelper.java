/*
 * Connects UiImageLoader to list rows. The bind listener starts a cover load for a row whose image
 * path changed, and the finish callback puts the result into that row's ImageView and animates the
 * page background to the computed colour. Each callback stores the row Id, view and page, and
 * drops the view and page after its first delivery.
 */
package App.Ui;

import UI.ActivityPage.ActivityPage;
import UI.ListViewHelpers.ListItemContent;
import UI.ListViewHelpers.OnViewBindListener;
import UI.Widget.ImageView;

import android.graphics.Bitmap;
import android.view.View;

public class UiImageLoaderHelper
{
	public static class OnLoadFinishedCallback implements UiImageLoader.OnLoadFinishedCallback
	{
		private int Id;
		private View View;
		private ActivityPage ActivityPage;

		public OnLoadFinishedCallback(int Id, View View, ActivityPage ActivityPage)
		{
			this.Id = Id;
			this.View = View;
			this.ActivityPage = ActivityPage;
		}

		@Override
		public void onLoadFinished(Bitmap Image, int Color)
		{
			try
			{
				// If the view's id no longer equals the row Id captured at bind time, the image is
				// cleared instead of shown.
				if (Id == View.getId())
				{
					if (Image != null && !Image.isRecycled())
					{
						((ImageView) View).setImageBitmap(Image);
					}
					else
					{
						((ImageView) View).setImageBitmap(null);
					}
				}
				else
				{
					((ImageView) View).setImageBitmap(null);
				}

				// The background colour is animated even when the image was cleared, null or
				// recycled.
				if (ActivityPage != null)
					ActivityPage.GetDecorView().AnimateColor(Color);
			}
			finally
			{
				Release();
			}
		}

		public void Release()
		{
			View = null;
			ActivityPage = null;
		}

		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				Release();
			}
			finally
			{
				super.finalize();
			}
		}
	}

	public static class CustomOnImageViewBindListener implements OnViewBindListener
	{
		private ActivityPage ActivityPage;
		private UiImageLoader UiImageLoader;

		public CustomOnImageViewBindListener(UiImageLoader UiImageLoader, ActivityPage ActivityPage)
		{
			this.UiImageLoader = UiImageLoader;
			this.ActivityPage = ActivityPage;
		}

		@Override
		public void OnBind(ListItemContent ListItemContent, View View)
		{
			ImageView Imageview = (ImageView) View;

			// The view's tag holds the path of the last load started for it, and the second
			// element of the row's Tag array holds the row's path; binding the same path again
			// returns without reloading.
			String OldPath = (String) View.getTag();
			String Path = (String) ((Object[]) ListItemContent.Tag)[1];
			if (OldPath != null && Path != null && OldPath.equals(Path))
			{
				return;
			}

			// Clears the old picture at once, so no earlier image remains in the view while the
			// new load runs.
			Imageview.setTag(Path);
			Imageview.setImageBitmap(null);

			OnLoadFinishedCallback OnLoadFinishedCallback
					= new OnLoadFinishedCallback(ListItemContent.Id, View, ActivityPage);
			// The callback must be set before Load, because Load copies it into the new request.
			UiImageLoader.SetOnLoadFinishedCallback(OnLoadFinishedCallback);
			UiImageLoader.Load(Path);
		}

		public void Release()
		{
			UiImageLoader = null;
			ActivityPage = null;
		}

		@Override
		protected void finalize() throws Throwable
		{
			try
			{
				Release();
			}
			finally
			{
				super.finalize();
			}
		}
	}
}
