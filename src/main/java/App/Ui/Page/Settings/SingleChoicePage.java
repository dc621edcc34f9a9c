/*
 * Shows a titled list of mutually exclusive options as a radio group and reports the tapped
 * option's index through a callback. Callers fill an intent with the title, option names, optional
 * per-option descriptions, values and the preselected index, using either SetIntentForSingleChoice
 * or StartSingleChoicePage. SetBy copies these into fields when the page is created or restarted.
 * build then turns them into one radio row per name, tagged with its index. A single listener
 * forwards check changes to the callback and is released with the rest of the state in OnDestroy.
 */
package App.Ui.Page.Settings;

import UI.ActivityPage.ActivityPage;
import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.ListViewHelpers.ListItemContent;

public class SingleChoicePage extends BaseSettingPage
{
    private String Title = "";
    private String Description;

    private String[] Names;
    private String[] Descriptions;
    private Object Values;
    /**
     * -1 means no row starts checked.
     */
    private int SelectedIndex = -1;

    private OnItemCheckedChangeListener OnItemCheckedChangeListener;
    private OnSingleChoiceCallback OnSingleChoiceCallback;

    /**
     * Fills an intent the caller already owns; unlike StartSingleChoicePage it stores "By" and no
     * callback.
     */
    public static void SetIntentForSingleChoice(Intent intent, int By, String Title, String Description, String[] Names, String[] Descriptions, Object Values, int SelectedIndex)
    {
        if (intent == null)
        {
            return;
        }

        // SetBy only loads the options when "From" is present, so both helpers set this marker.
        intent.PutExtra("From", "SingleChoicePage");
        intent.PutExtra("By", By);
        intent.PutExtra("Title", Title);
        intent.PutExtra("Description", Description);
        intent.PutExtra("Names", Names);
        intent.PutExtra("Descriptions", Descriptions);
        intent.PutExtra("Values", Values);
        // SetBy unboxes "SelectedIndex" through an Integer cast, so both helpers always store it.
        intent.PutExtra("SelectedIndex", SelectedIndex);
    }

    /**
     * Builds an intent for this page, passes the callback as an extra, and starts it from
     * activityPage.
     */
    public static void StartSingleChoicePage(ActivityPage activityPage, String Title, String Description, String[] Names, String[] Descriptions, Object Values, int SelectedIndex, OnSingleChoiceCallback OnSingleChoiceCallback)
    {
        Intent intent = new Intent(SingleChoicePage.class);
        intent.PutExtra("From", "SingleChoicePage");
        intent.PutExtra("Title", Title);
        intent.PutExtra("Description", Description);
        intent.PutExtra("Names", Names);
        intent.PutExtra("Descriptions", Descriptions);
        intent.PutExtra("Values", Values);
        intent.PutExtra("SelectedIndex", SelectedIndex);
        intent.PutExtra("OnSingleChoiceCallback", OnSingleChoiceCallback);
        activityPage.StartActivityPage(intent);
    }

    private boolean SetBy(Bundle bundle)
    {
        if (bundle == null)
        {
            return false;
        }

        // Without "From" all option state is reset and build shows no rows; any non-null bundle
        // returns true, so OnReStart still calls init.
        Object From = bundle.Get("From");
        if (From != null)
        {
            Title = (String) bundle.Get("Title");
            Description = (String) bundle.Get("Description");
            Names = (String[]) bundle.Get("Names");
            Descriptions = (String[]) bundle.Get("Descriptions");
            Values = bundle.Get("Values");
            SelectedIndex = (Integer) bundle.Get("SelectedIndex");
            OnSingleChoiceCallback = (OnSingleChoiceCallback) bundle.Get("OnSingleChoiceCallback");
        }
        else
        {
            Title = null;
            Description = null;
            Names = null;
            Descriptions = null;
            Values = null;
            SelectedIndex = -1;
            OnSingleChoiceCallback = null;
        }
        return true;
    }

    @Override
    protected void onCreatePrepare(Bundle bundle)
    {
        super.onCreatePrepare(bundle);
        SetBy(bundle);
    }

    @Override
    protected void OnReStart(Bundle bundle)
    {
        super.OnReStart(bundle);

        // init runs only for a non-null bundle; a null bundle leaves the fields from the earlier
        // call.
        if (SetBy(bundle))
        {
            init();
        }
    }

    @Override
    protected void build()
    {
        super.build();
        setTitle(Title);

        // Created once and kept across rebuilds; its callback is refreshed on every build.
        if (OnItemCheckedChangeListener == null)
        {
            OnItemCheckedChangeListener = new OnItemCheckedChangeListener(OnSingleChoiceCallback);
        }
        OnItemCheckedChangeListener.OnSingleChoiceCallback = OnSingleChoiceCallback;
        if (Description != null)
        {
            buildItemContent().description(Description);
        }

        int length = 0;
        // With no names no radio group is built, though a description, if set, is still shown.
        if (Names == null || (length = Names.length) == 0)
        {
            return;
        }

        beginBuildRadioGroup();
        String Name;
        String ItemDescription;
        for (int Index = 0; Index < length; Index++)
        {
            Name = Names[Index];
            ItemDescription = null;
            // Descriptions may be shorter than Names: with three names and one description, only
            // row 0 gets a description and rows 1 and 2 get null.
            if (Descriptions != null && Index < Descriptions.length)
            {
                ItemDescription = Descriptions[Index];
            }
            // The tag carries the row index, which the listener casts back to Integer for the
            // callback; only the row at SelectedIndex starts checked.
            buildRadioGroupItemContent().tag(Index).type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH).title(Name).description(ItemDescription).onCheck(SelectedIndex == Index, OnItemCheckedChangeListener);
        }
        finishBuildRadioGroup();
    }

    @Override
    protected void OnDestroy()
    {
        super.OnDestroy();
        if (OnItemCheckedChangeListener != null)
        {
            // Release drops the callback so a check event arriving after destruction does not
            // reach the caller.
            OnItemCheckedChangeListener.Release();
            OnItemCheckedChangeListener = null;
        }
        Title = null;
        Description = null;
        Names = null;
        Descriptions = null;
        Values = null;
        OnSingleChoiceCallback = null;
    }

    /**
     * Forwards each check change to the callback, passing the row's index.
     */
    private static class OnItemCheckedChangeListener implements BaseSettingPage.SettingItemContent.OnCheckedChangeListener
    {
        private ActivityPage ActivityPage;
        private Object By;
        private OnSingleChoiceCallback OnSingleChoiceCallback;

        public OnItemCheckedChangeListener(OnSingleChoiceCallback OnSingleChoiceCallback)
        {
            this.OnSingleChoiceCallback = OnSingleChoiceCallback;
        }

        @Override
        public void onCheckedChanged(ListItemContent itemContent, boolean isSelect)
        {
            if (OnSingleChoiceCallback != null)
            {
                // isSelect is not tested, so the callback receives the index on both check and
                // uncheck events.
                OnSingleChoiceCallback.OnCallback((Integer) itemContent.Tag);
            }
        }

        public void Release()
        {
            ActivityPage = null;
            By = null;
            OnSingleChoiceCallback = null;
        }
    }

    public interface OnSingleChoiceCallback
    {
        /**
         * Index is the zero-based position in Names of the changed row.
         */
        void OnCallback(int Index);
    }
}
