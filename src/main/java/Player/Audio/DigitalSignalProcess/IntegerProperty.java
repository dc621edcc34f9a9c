/*
 * Integer property whose get clamps a value into [minValue, maxValue]. The short constructor
 * allows the whole int range.
 */
package Player.Audio.DigitalSignalProcess;

public class IntegerProperty extends Property<Integer>
{
	public IntegerProperty(String name, String description)
	{
		this(name, description, Integer.MIN_VALUE, Integer.MAX_VALUE);
	}

	public IntegerProperty(String name, String description, int minValue, int maxValue)
	{
		super(name, description, minValue, maxValue);
	}

	@Override
	public Integer get(Integer value)
	{
		// Example: with range 0 to 10, get(15) returns 10 and get(-3) returns 0. A null argument
		// fails on unboxing.
		return Math.min(maxValue, Math.max(minValue, value));
	}
}
