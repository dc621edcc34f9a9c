/*
 * Lists sample encodings with numeric codes. bitDepth gives the bits per sample, and isPCM picks
 * out the five PCM formats. fromBitDepth maps a source bit depth back to a format, using isFloat
 * only to split 32 bits between float and integer.
 */
package Player.Audio.Base;

/**
 * Name   			: SampleFormat
 * Description		: Enumerates available sample formats
 */
public enum SampleFormat {
	INVALID(0x0),
	DEFAULT(0x1),
	PCM_16BIT(0x2),
	PCM_8BIT(0x3),
	PCM_FLOAT(0x4),
	PCM_24BIT_PACKED(0x15),
	PCM_32BIT(0x16),
	DSD_1_BIT(0x1f);
	
	public final int value;

	SampleFormat(int value) {
		this.value = value;
	}
	
	/**
	 * PCM_FLOAT and PCM_32BIT both report 32, so bitDepth alone cannot tell them apart. INVALID
	 * and DEFAULT report 0.
	 */
	public int bitDepth() {
		switch(this) {
		case PCM_16BIT:
			return 16;
			
		case PCM_24BIT_PACKED:
			return 24;
			
		case PCM_32BIT:
			return 32;
			
		case PCM_8BIT:
			return 8;
			
		case PCM_FLOAT:
			return 32;
			
		case DSD_1_BIT:
			return 1;
		default:
			return 0;
		}
	}
	
	/**
	 * DSD_1_BIT, DEFAULT and INVALID return false.
	 */
	public boolean isPCM() {
		switch (this) {
		case PCM_16BIT:
		case PCM_8BIT:
		case PCM_FLOAT:
		case PCM_24BIT_PACKED:
		case PCM_32BIT:
			return true;
		default:
			break;
		}
		
		return false;
	}

	/**
	 * Depths outside 1, 8, 16, 24 and 32, such as 20 or 64, give INVALID whatever isFloat says.
	 */
	public static SampleFormat fromBitDepth(int BitDepth, boolean isFloat) {
		switch (BitDepth) {
		case 1: // DSD
			return DSD_1_BIT;
		case 8:
			return PCM_8BIT;
		case 16:
			return PCM_16BIT;
		case 24:
			return PCM_24BIT_PACKED;
		case 32:
			return isFloat ? PCM_FLOAT : PCM_32BIT;
		default:
			return INVALID;
		}
	}
}
