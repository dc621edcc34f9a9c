/*
 * Builds the About page as a list of rows: an update check, the installed version name and code, a
 * group number, a project link, a sponsor entry, a thanks list and open-source project links.
 * Description-only rows head each group. Every link row shares one OpenUri listener, which opens
 * whatever text that row holds as its description, so each link row's description is also its
 * click target. Rows without an onClick are plain text.
 */
package App.Ui.Page.Settings;

import App.Application;
import App.Ui.Page.SponsorPage;
import App.Update.UpdateHelper;

import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListItemContent;

import Util.Utils;

import music.hifistatus.R;

public class AboutPage extends BaseSettingPage
{
	/**
	 * Sets the page title from a string resource when the page is constructed.
	 */
	public AboutPage()
	{
		setPageName(Application.string(R.string.about));
	}

	@Override
	protected void build()
	{
		// The base build runs first, so the rows below are added after whatever the base page sets
		// up.
		super.build();

		// 0xFF2E2E2E, dark grey background
		GetDecorView().AnimateColor(-13750738);

		// One instance is enough for every link row: it keeps no state and reads the address from
		// whichever row was clicked.
		OpenUri _OpenUri = new OpenUri();

		buildItemContent().title(Application.string(R.string.check_for_updates)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				UpdateHelper.checkUpdate(true);
			}
		});

		buildItemContent().description(Application.string(R.string.current_version));

		// The version name goes in the title and the version code in the description. The row has
		// no click handler, so it is display-only.
		buildItemContent().title(Application.INSTANCE.getPackageVersionName()).description(Application.INSTANCE.getPackageVersionCode());

		buildItemContent().title(Application.string(R.string.qq_group_number)).description("123456789");

		// OpenUri opens the row's Description, so changing this text also changes where a tap on
		// the row leads.
		buildItemContent().title("Github").description("https://code.example/Music-Player").onClick(_OpenUri);

		buildItemContent().title(Application.string(R.string.sponsor)).onClick(new Runnable()
		{
			@Override
			public void run()
			{
				// The sponsor page is started by passing its class in an Intent, not an instance.
				StartActivityPage(new Intent(SponsorPage.class));
			}
		});

		buildItemContent().description(Application.string(R.string.thanks_to_the_following_individuals));

		// Title-only rows with no handler, listed as plain text.
		buildItemContent().title("Lanyu");
		buildItemContent().title("Redmaple");
		buildItemContent().title("Tidewalker");

		// Libraries

		buildItemContent().description(Application.string(R.string.thanks_to_the_following_open_source_projects));

		buildItemContent().title("Fishnet").description("https://github.com/Kyant0/Fishnet").onClick(_OpenUri);
		buildItemContent().title("Lyric-Getter-Api").description("https://github.com/xiaowine/Lyric-Getter-Api").onClick(_OpenUri);
		buildItemContent().title("TagLib").description("https://github.com/taglib/taglib").onClick(_OpenUri);
		buildItemContent().title("libgdx").description("https://github.com/libgdx/libgdx").onClick(_OpenUri);
		buildItemContent().title("Glide").description("https://github.com/bumptech/glide").onClick(_OpenUri);
		buildItemContent().title("RBBAnimation").description("https://github.com/robb/RBBAnimation").onClick(_OpenUri);
		buildItemContent().title("ShadowLayout").description("https://github.com/FlyJingFish/ShadowLayout").onClick(_OpenUri);
		buildItemContent().title("drag-sort-listview").description("https://github.com/bauerca/drag-sort-listview").onClick(_OpenUri);
		buildItemContent().title("DSD2PCM").description("https://github.com/jagger2048/DSD2PCM").onClick(_OpenUri);

		buildItemContent().title("Nougat_dlfunctions").description("https://github.com/avs333/Nougat_dlfunctions").onClick(_OpenUri);
		buildItemContent().title("ndk_dlopen").description("https://github.com/Rprop/ndk_dlopen").onClick(_OpenUri);
		buildItemContent().title("bypass_dlfunctions").description("https://github.com/WindySha/bypass_dlfunctions").onClick(_OpenUri);
		buildItemContent().title("alvavik").description("https://github.com/fengjixuchui/alvavik").onClick(_OpenUri);
		buildItemContent().title("byopen").description("https://github.com/hack0z/byopen").onClick(_OpenUri);

		buildItemContent().title("FreeReflection").description("https://github.com/tiann/FreeReflection").onClick(_OpenUri);

		// These addresses are not on the same host as the others but still work, because the
		// listener opens the description text whatever it points to.
		buildItemContent().title("libusb").description("http://libusb.info").onClick(_OpenUri);
		buildItemContent().title("libusb-java").description("https://libusb-java.ch/start").onClick(_OpenUri);

		buildItemContent().title("xCrash").description("https://github.com/iqiyi/xCrash").onClick(_OpenUri);
	}

	/**
	 * A static nested class, so it holds no reference to the page.
	 */
	private static class OpenUri implements SettingItemContent.OnClickListener
	{
		@Override
		public void onClick(ListItemContent itemContent)
		{
			// Uses the application context rather than the page's, and the clicked row's
			// Description as the address.
			Utils.openUri(Application.context, itemContent.Description);
		}
	}
}
