/*
 * Defines integer window types and layer levels, plus a Configuration that pairs one of each and
 * defaults to Type.NORMAL at LayerLevel.NORMAL. getDefaultConfiguration builds a fresh default
 * Configuration, while getConfiguration returns null.
 */
package UI.Core.View;

public class WindowUI {
	/*
	 * Type 类型时，决定了窗口在层级上的位置使用什么LayoutParams参数类型
	 ****************************************/
	public static final class Type {
		/** ComponentApplication 的顶级窗口 **/
		public static final int NORMAL = 0;
		/** ComponentActivity 的顶级窗口 **/
		public static final int PAGE = 1;
		/** 总是在最顶层，总是在现在窗口前面的窗口，但在系统窗口的背后 **/
		public static final int OVERLAY = 2;
		/** 对话框，总是在当前窗口前面弹出窗口 **/
		public static final int POPUP = 3;
		/** NORMAl 类尽可能使用顶级应用程序容器，而FLOATING将窗口附加到子容器 **/
		public static final int FLOATING = 4;
	}

	/** 窗口层级定义 ****************************************/
	public static final class LayerLevel {
		/** Type.NORMAL 的窗口层级 **/
		public static final int NORMAL = 0;
		/** Type.PAGE 的窗口层级 **/
		public static final int PAGE = 1;
		/** Type.OVERLAY 覆盖窗口，总是在当前窗口前面，但在系统窗口的背后 **/
		public static final int OVERLAY = 10;
		/** Type.FLOATING 弹出窗口 **/
		public static final int FLOATING = 1000;
	}

	/** 配置 *********************************** **/
	public static class Configuration {
		/**
		 * Type and layer are independent ints, and nothing checks that they match; for example
		 * Type.OVERLAY (2) corresponds to LayerLevel.OVERLAY (10) only by convention.
		 */
		public int type = Type.NORMAL;
		public int layerLevel = LayerLevel.NORMAL;

		/** 默认配置（将请求从所支持的类型和级别配置返回到的 WindowUI） */
		public Configuration() {
		}

		/** 配置 */
		public Configuration(int type, int layerLevel) {
			this.type = type;
			this.layerLevel = layerLevel;
		}
	}

	// 获得默认的配置
	public Configuration getDefaultConfiguration() {
		// A new instance is made on each call, so a caller that changes its fields does not affect
		// later defaults.
		return new Configuration();
	}

	// 获得配置
	public Configuration getConfiguration() {
		return null;
	}

}
