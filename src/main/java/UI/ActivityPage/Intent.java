/*
 * Names a page to open by its class name, plus an optional Bundle of extras that the first
 * PutExtra creates. The copy constructor, clone and GetExtras each duplicate the bundle, so later
 * puts on one object do not reach the other, though the value objects stay shared. Removing the
 * last extra or clearing sets Extras back to null, so getters treat an emptied intent like one
 * that never had extras.
 */
package UI.ActivityPage;

/**
 * ActivityPage页面启动意图
 */
public class Intent {
    public Bundle Extras;
    public String ClassName;

    public Intent() {
    }

    public Intent(Class<?> $Class) {
        // Stores the fully qualified name from Class.getName; a null class throws
        // NullPointerException.
        ClassName = $Class.getName();
    }

    public Intent(Intent $Source) {
        ClassName = $Source.ClassName;
        if ($Source.Extras != null) {
            // Copies the bundle so the two intents do not share one map.
            Extras = new Bundle($Source.Extras);
        }
    }

    @Override
    public Object clone() {
        // Returns a new Intent through the copy constructor, not through Object.clone.
        return new Intent(this);
    }

    /**
     * 设置意图数据的类
     */
    public Intent SetClass(Class<?> $Class) {
        ClassName = $Class.getName();
        return this;
    }

    /**
     * 设置意图数据包
     */
    public Intent PutExtra(String Name, int Value) {
        // The bundle is created on the first put, so Extras stays null until then.
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutInt(Name, Value);
        return this;
    }

    public Intent PutExtra(String Name, long Value) {
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutLong(Name, Value);
        return this;
    }

    public Intent PutExtra(String Name, short Value) {
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutShort(Name, Value);
        return this;
    }

    public Intent PutExtra(String Name, float Value) {
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutFloat(Name, Value);
        return this;
    }

    public Intent PutExtra(String Name, double Value) {
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutDouble(Name, Value);
        return this;
    }

    public Intent PutExtra(String Name, String Value) {
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutString(Name, Value);
        return this;
    }

    public Intent PutExtra(String Name, Object Value) {
        if (Extras == null)
            Extras = new Bundle();
        Extras.PutObject(Name, Value);
        return this;
    }

    public Intent PutExtras(String Name, Intent Source) {
        // Merges the source extras, overwriting keys already present, or copies them when this
        // intent has none yet.
        if (Source != null && Source.Extras != null) {
            if (Extras == null) {
                Extras = new Bundle(Source.Extras);
            } else {
                Extras.PutAll(Source.Extras);
            }
        }
        return this;
    }

    public Intent PutExtras(String Name, Bundle $Extras) {
        if (Extras == null)
            Extras = new Bundle();
        // PutAll ignores a null bundle, but an empty Bundle is still created here.
        Extras.PutAll($Extras);
        return this;
    }

    public Intent ReplaceExtras(String Name, Intent Source) {
        // Replaces rather than merges; a missing source leaves Extras null.
        Extras = (Source != null && Source.Extras != null) ? new Bundle(Source.Extras) : null;
        return this;
    }

    public Intent ReplaceExtras(String Name, Bundle $Extras) {
        Extras = ($Extras != null) ? new Bundle($Extras) : null;
        return this;
    }

    /**
     * 获取捆绑数据
     * @return 捆绑数据
     */
    public Bundle GetExtras() {
        // Returns a copy, so changes to the result do not alter this intent's extras.
        return Extras != null ? new Bundle(Extras) : null;
    }

    /**
     * 获取意图数据
     * @param Name 数据包存储的名字
     * @param DefaultValue 获取失败时候的默认返回数据
     * @return 返回获取数据
     */
    public int GetIntExtra(String Name, int DefaultValue) {
        return Extras == null ? DefaultValue : Extras.GetInt(Name, DefaultValue);
    }

    public long GetLongExtra(String Name, long DefaultValue) {
        return Extras == null ? DefaultValue : Extras.GetLong(Name, DefaultValue);
    }

    /**
     * These overloads are chosen by the type of DefaultValue: a short default reads through
     * GetShort, a float through GetFloat, a double through GetDouble.
     */
    public short GetIntExtra(String Name, short DefaultValue) {
        return Extras == null ? DefaultValue : Extras.GetShort(Name, DefaultValue);
    }

    public float GetIntExtra(String Name, float DefaultValue) {
        return Extras == null ? DefaultValue : Extras.GetFloat(Name, DefaultValue);
    }

    public double GetIntExtra(String Name, double DefaultValue) {
        return Extras == null ? DefaultValue : Extras.GetDouble(Name, DefaultValue);
    }

    public String GetStringExtra(String Name) {
        return Extras == null ? null : Extras.GetString(Name);
    }

    public Object GetObjectExtra(String Name) {
        return Extras == null ? null : Extras.GetObject(Name);
    }

    /**
     * 移除指定意图数据
     * @param Name 数据包存储的名字
     */
    public void RemoveExtra(String Name) {
        if (Extras != null) {
            Extras.Remove(Name);
            // Drops the emptied bundle so Extras returns to its initial null state.
            if (Extras.Size() == 0) {
                Extras = null;
            }
        }
    }

    /**
     * 清空所有意图数据
     */
    public void Clear() {
        if (Extras != null) {
            // Clearing the map before dropping it also empties any Bundle a caller took directly
            // from the public Extras field.
            Extras.Remove();
            Extras = null;
        }
    }

    /**
     * 指定意图数据的类名
     */
    public String GetComponentName() {
        return ClassName;
    }
}
