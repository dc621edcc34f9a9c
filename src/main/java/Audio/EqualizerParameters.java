/*
 * Parses an equalizer preset from JSON into a name, an author, a preamp and a flat array of F, G,
 * Q triples. Failures are recorded in Error and ExceptionInfo instead of being thrown.
 */
package Audio;

import org.json.JSONArray;
import org.json.JSONObject;

public class EqualizerParameters {

	public String Name;
	public String Author;

	public double Preamp = 1;
	public double[] Parameters;
	public boolean Error = false;
	public String ExceptionInfo;

	public EqualizerParameters(final String EQJSON) {
		// A null or empty string leaves every field at its default.
		if (EQJSON == null || EQJSON.length() == 0)
			return;
		try {
			final JSONObject Root = new JSONObject(EQJSON);
			if (Root.has("name"))
				Name = Root.getString("name");
			if (Root.has("author"))
				Author = Root.getString("author");
			if (Root.has("preamp"))
				Preamp = Root.getDouble("preamp");
			if (Root.has("items")) {
				final JSONArray Items = Root.getJSONArray("items");
				if (Items.length() > 0) {
					//每个频段依次保存 F、G、Q 三个参数
					Parameters = new double[Items.length() * 3];
					for (int I = 0, P = 0; I < Items.length(); I++, P += 3) {
						final JSONObject Item = Items.getJSONObject(I);
						// An item missing F, G or Q clears everything parsed so far, so Parameters
						// ends up null.
						if (Item.has("F") == false || Item.has("G") == false || Item.has("Q") == false) {
							Error = true;
							ExceptionInfo = "输入的文本内容出错";
							Release();
							return;
						}
						final double F = Item.getDouble("F");
						final double G = Item.getDouble("G");
						final double Q = Item.getDouble("Q");
						Parameters[P] = F;
						Parameters[P + 1] = G;
						Parameters[P + 2] = Q;
					}
				}
			}
		} catch (Exception E) {
			// Malformed JSON or a wrong value type lands here. Fields set before the failure are
			// kept, and Parameters may be only partly filled.
			Error = true;
			ExceptionInfo = E.getMessage();
		}
	}

	public void Release() {
		Name = null;
		Author = null;
		Preamp = 1;
		Parameters = null;
		ExceptionInfo = null;
	}

	@Override
	protected void finalize() throws Throwable {
		Release();
		super.finalize();
	}
}
