/*
 * Builds three MP3s in a temporary library: one whose ID3v2.3 tag carries a red PNG cover, one
 * whose bytes are registered with the PictureRetriever shadow for a blue picture, and one with
 * neither. It then launches the app, runs the first scan and opens the song entry. CoverColor
 * polls each row's image view until a bitmap appears and reads its centre pixel. The shadow and
 * the test share the static Pictures map, which must be filled before launch so the scan's
 * retriever calls find the registered picture.
 */
package App.Ui.Page;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import music.hifistatus.Main;
import music.hifistatus.R;
import music.hifistatus.StartApp;
import music.hifistatus.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Covers in the song rows: the front cover in the file's tag; for a file whose tag has none, the
 * picture the platform's MediaMetadataRetriever finds; none for a file without either.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = RowCoverTest.PictureRetriever.class)
public class RowCoverTest
{
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * The host's part of MediaMetadataRetriever: Robolectric's shadow gives no embedded picture, so
	 * this one gives the picture the test registered for the bytes of the file it was handed.
	 */
	@Implements(MediaMetadataRetriever.class)
	public static class PictureRetriever extends ShadowMediaMetadataRetriever
	{
		/**
		 * Keyed by ByteBuffer rather than byte[] because ByteBuffer's equals and hashCode compare
		 * contents, so a fresh read of the same file finds the entry.
		 */
		static final Map<ByteBuffer, byte[]> Pictures = new HashMap<>();
		private byte[] picture;

		@Implementation
		@Override
		protected void setDataSource(FileDescriptor fd, long offset, long length)
		{
			super.setDataSource(fd, offset, length);
			try {
				// Looks the file up by its full contents; a file with no entry leaves picture
				// null, so getEmbeddedPicture reports no picture for it.
				picture = Pictures.get(ByteBuffer.wrap(new FileInputStream(fd).readAllBytes()));
			} catch (IOException e) {
				// setDataSource cannot declare IOException here, so a read failure surfaces
				// unchecked.
				throw new IllegalArgumentException(e);
			}
		}

		@Implementation
		protected byte[] getEmbeddedPicture(int pictureType)
		{
			return picture;
		}
	}

	@Test
	public void rowsShowTheTagCoverOrTheRetrieversPicture() throws Exception
	{
		File music = temp.newFolder("music");
		Files.write(new File(music, "t.mp3").toPath(), Mp3WithCover("Tagged", Png(Color.RED)));
		File retrieved = TestMusic.Mp3(music, "r.mp3", "Retrieved", "Ann", "Two", 20);
		// Registered before Launch, because the scan may ask the retriever for this file as soon
		// as the app starts.
		PictureRetriever.Pictures.put(ByteBuffer.wrap(Files.readAllBytes(retrieved.toPath())), Png(Color.BLUE));
		TestMusic.Mp3(music, "p.mp3", "Plain", "Ann", "Three", 20);
		Main main = StartApp.Launch(music.getPath());
		StartApp.FirstScan(main);
		Screen.Row(main, main.getString(R.string.song));

		assertEquals(Color.RED, CoverColor(main, "Tagged"));
		assertEquals(Color.BLUE, CoverColor(main, "Retrieved"));
		assertNull(Cover(main, "Plain"));
	}

	/** The colour of the cover shown in the row of this title, once the loader has delivered it. */
	private static int CoverColor(Main main, String title) throws InterruptedException
	{
		// Covers arrive from a loader off the main thread, so this waits up to 60 rounds of 500 ms
		// (about 30 s), settling the UI after each sleep.
		for (int i = 0; i < 60 && Cover(main, title) == null; i++) {
			Thread.sleep(500);
			StartApp.Settle();
		}
		Bitmap cover = Cover(main, title);
		if (cover == null) throw new AssertionError("no cover in the row " + title);
		// Each PNG is a single colour, so the centre pixel equals that colour even after the row
		// scales the bitmap.
		return cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2);
	}

	/** The bitmap of the row's picture as the list shows it now (null when it shows none). */
	private static Bitmap Cover(Main main, String title)
	{
		List<ListView> lists = Screen.Lists(main);
		ListView list = lists.get(lists.size() - 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (!StartApp.VisibleTexts(row).contains(title)) continue;
			UI.Widget.ImageView image = Find(row);
			Drawable drawable = image.getDrawable();
			// A drawable that is not a BitmapDrawable is treated as no cover, which is what the
			// "Plain" row must show.
			return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		}
		throw new AssertionError("no row " + title + " on the screen");
	}

	private static UI.Widget.ImageView Find(View view)
	{
		if (view instanceof UI.Widget.ImageView) return (UI.Widget.ImageView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				UI.Widget.ImageView found = Find(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** An 8×8 PNG of one colour. */
	private static byte[] Png(int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Silent MP3 frames behind an ID3v2.3 tag holding the title and an APIC front cover (picture type 3). */
	private static byte[] Mp3WithCover(String title, byte[] png)
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] text = title.getBytes(StandardCharsets.ISO_8859_1);
		// The leading 0 is the text-encoding byte, marking the title as ISO-8859-1.
		Frame(body, "TIT2", Concat(new byte[]{0}, text));
		// APIC data: encoding byte, MIME type, its 0 terminator, picture type 3, an empty
		// description ending in 0, then the PNG bytes.
		Frame(body, "APIC", Concat(new byte[]{0}, "image/png".getBytes(StandardCharsets.ISO_8859_1), new byte[]{0, 3, 0}, png));
		int size = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Header: "ID3", version 3.0, no flags, then the body size as a synchsafe integer of four
		// 7-bit groups; for a size of 300 the bytes are 0, 0, 2, 44, since 2 × 128 + 44 = 300.
		out.writeBytes(new byte[]{'I', 'D', '3', 3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
		out.writeBytes(body.toByteArray());
		// After the tag come 20 copies of one fixed 417-byte frame, a four-byte header followed by
		// zeros, giving the file audio frames to parse after the tag.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x64;
		for (int i = 0; i < 20; i++) out.writeBytes(frame);
		return out.toByteArray();
	}

	private static void Frame(ByteArrayOutputStream out, String id, byte[] data)
	{
		out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
		// An ID3v2.3 frame header is the 4-byte id, the data size as a plain big-endian int (not
		// synchsafe), and two zero flag bytes.
		out.writeBytes(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length, 0, 0});
		out.writeBytes(data);
	}

	private static byte[] Concat(byte[]... parts)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.writeBytes(part);
		return out.toByteArray();
	}
}
