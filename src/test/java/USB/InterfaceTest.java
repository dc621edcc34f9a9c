package USB;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** An interface's alternate settings, as a DAC lists them: one interface number, several settings. */
public class InterfaceTest
{
	@Test
	public void anAlternateSettingIsFoundByItsOwnNumber()
	{
		List<InterfaceDescriptor> settings = new ArrayList<>();
		for (int setting = 0; setting < 3; setting++)
			settings.add(new InterfaceDescriptor(new ArrayList<>(), 9, 4, 1, setting, 0, 1, 2, 0, 0, new byte[0], 0));

		assertEquals(2, new Interface(settings, 3).GetAlternateSetting(2).AlternateSetting);
	}
}
