/*
 * Holds an sp text size and converts it to pixels by multiplying by Unit.scaledDensity.
 */
package UI.Core.Units;

/*
 * SP 尺寸单位 （文本像素）
 * 
 * 并非所有强调文本大小都需要使用SP来指定，
 * 但是如果希望文本大小随系统设置而缩放，那么SP是必须使用的单位。
 * 
 ****************************************/
public class SP {
	public float value;

	public SP(float v) {
		this.value = v;
	}

	public float px() {
		return value * Unit.scaledDensity;
	}
}
