/*
 * Speaker positions as bit flags, with named layouts built by OR-ing positions. For example,
 * STEREO is 0x4|0x8 = 0xC. channelCount returns fixed counts for the named layouts and a bit count
 * for anything else. fromChannelCount maps a count back to a layout.
 */
package Player.Audio.Base;

public enum ChannelLayout {
	INVALID(0x0),
	DEFAULT(0x1),
	FRONT_LEFT(0x4),
	FRONT_RIGHT(0x8),
	FRONT_CENTER(0x10),
	LOW_FREQUENCY(0x20),
	BACK_LEFT(0x40),
	BACK_RIGHT(0x80),
	FRONT_LEFT_OF_CENTER(0x100),
	FRONT_RIGHT_OF_CENTER(0x200),
	BACK_CENTER(0x400),
	SIDE_LEFT(0x800),
	SIDE_RIGHT(0x1000),
	/**
	 * Shares FRONT_LEFT's value, so a value alone does not identify the constant.
	 */
	MONO(FRONT_LEFT.value),
	STEREO(FRONT_LEFT.value | FRONT_RIGHT.value),
	QUAD(FRONT_LEFT.value | FRONT_RIGHT.value | BACK_LEFT.value | BACK_RIGHT.value),
	SURROUND(FRONT_LEFT.value | FRONT_RIGHT.value | FRONT_CENTER.value | BACK_CENTER.value),
	SURROUND_5POINT1(FRONT_LEFT.value | FRONT_RIGHT.value | FRONT_CENTER.value | LOW_FREQUENCY.value | BACK_LEFT.value | BACK_RIGHT.value),
	SURROUND_6POINT1(SURROUND_5POINT1.value | BACK_CENTER.value),
	SURROUND_7POINT1(FRONT_LEFT.value | FRONT_CENTER.value | FRONT_RIGHT.value | SIDE_LEFT.value | SIDE_RIGHT.value | BACK_LEFT.value | BACK_RIGHT.value | LOW_FREQUENCY.value);
	
	public final int value;
	
	ChannelLayout(int value) {
		this.value = value;
	}
	
	public int channelCount() {
		switch (this) {
			case INVALID:
				return 0;
			
			case DEFAULT:
			case MONO:
				return 1;
				
			case STEREO:
				return 2;
				
			case QUAD:
			case SURROUND:
				// Front left, right, center and back center give four bits.
				return 4; // SURROUND is 4.0
				
			case SURROUND_5POINT1:
				return 6;
			case SURROUND_6POINT1:
				return 7;
			case SURROUND_7POINT1:
				return 8;
				
			default:
				// Reached by the single-position constants, each one bit, so they count as 1.
				return Integer.bitCount(value);
		}
	}
	
	/**
	 * Counts 0, 3, 5 and above 8 all fall back to MONO.
	 */
	public static ChannelLayout fromChannelCount(int channelCount, boolean isSurround) {
		switch (channelCount) {
		case 1:
			return MONO;
		case 2:
			return STEREO;
		case 4:
			// Four channels are ambiguous, so the flag chooses between the two 4-bit layouts.
			return isSurround ? SURROUND : QUAD;
		case 6:
			return SURROUND_5POINT1;
		case 7:
			return SURROUND_6POINT1;
		case 8:
			return SURROUND_7POINT1;
		default:
			return MONO;
		}
	}
}
