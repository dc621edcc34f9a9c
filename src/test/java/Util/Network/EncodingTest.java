/*
 * Round trip over every constant: createFromInt of its type code must return that same constant.
 */
package Util.Network;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Text encodings by their numeric codes. */
public class EncodingTest
{
	@Test
	public void eachCodeGivesItsOwnEncoding()
	{
		for (Encoding encoding : Encoding.values())
			assertEquals(encoding, Encoding.createFromInt(encoding.type));
	}
}
