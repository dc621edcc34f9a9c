/*
 * Looks up string resources by name, caching both resource ids and resolved texts behind one lock.
 * init must run first to supply the application context and record the current language.
 * updateAppLocale then drops the text cache when the language changes, so the next getString
 * resolves each text again in the new locale.
 */
package App;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 描述 用于更新系统语言设置后立即应用到语言资源上
 */
public class ResourceHelper
{
    public static final ResourceHelper INSTAMCE = new ResourceHelper();

    private Context context;
    private Object lock = new Object();
    private String language;
    private Map<String, Integer> resourceIdCache = new HashMap<>();
    private Map<String, String> stringCache = new HashMap<>();

    private ResourceHelper()
    {

    }

    public void init(Context Context)
    {
        // The application context is kept so the singleton does not hold on to an Activity.
        this.context = Context.getApplicationContext();
        this.language = getLanguage();
    }

    private String getLanguage()
    {
        Locale currentLocale = null;
        // From API 24 the configuration holds a locale list, whose first entry is the primary
        // locale.
        if (Build.VERSION.SDK_INT >= 24)
            currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        else
            currentLocale = context.getResources().getConfiguration().locale;

        if (currentLocale != null)
            return currentLocale.getLanguage();

        return null;
    }

    public void updateAppLocale()
    {
        String currentLanguage = getLanguage();
        synchronized (lock)
        {
            if (language == null || !language.equals(currentLanguage))
            {
                language = currentLanguage;
                // Resource ids do not depend on locale, so only the resolved texts are dropped.
                stringCache.clear();
            }
        }
    }

    public String getString(String Key)
    {
        synchronized (lock)
        {
            if (stringCache.containsKey(Key) == false)
            {
                Integer resourceId = resourceIdCache.get(Key);
                // An id of 0 means not found; a missing key repeats getIdentifier on every call,
                // and the method returns null for it.
                int _resourceId = resourceId != null ? resourceId : 0;
                if (_resourceId == 0)
                {
                    _resourceId = context.getResources().getIdentifier(Key, "string", context.getPackageName());
                    resourceIdCache.put(Key, _resourceId);
                }

                if (_resourceId != 0)
                {
                    String value = context.getString(_resourceId);
                    stringCache.put(Key, value);
                    return value;
                }
            }

            return stringCache.get(Key);
        }
    }

    public String getString(String Key, Object... FormatArgs)
    {
        // Formats the cached text with the default locale.
        return String.format(getString(Key), FormatArgs);
    }

    public static String string(String Key)
    {
        return INSTAMCE.getString(Key);
    }

    public static String string(String Key, Object... FormatArgs)
    {
        return String.format(INSTAMCE.getString(Key), FormatArgs);
    }
}
