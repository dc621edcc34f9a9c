/*
 * Holds a dp length and converts it to pixels using Unit.density.
 */
package UI.Core.Units;

/*
 * DP 尺寸单位 （像素）
 * 
 ****************************************/
public class DP {
	public float value;

	public DP(float v) {
		this.value = v;
	}

	public float px() {
		return value * Unit.density;
	}
}
