/*
 * Builds a settings screen as a list of rows that subclasses declare in build(), then shows it
 * through a ListContentAdapter on the inherited list view. init clears the per-page collections,
 * lets build() add rows through the SettingItemContent builders, and then picks a row type for any
 * row left untyped before attaching the adapter. Every row gets a sequential id that is stored
 * both as its ListItemContent.Id and as its key in itemContentMap. The click, check and seek bar
 * callbacks use that id to find the row's listeners. Rows created between beginBuildRadioGroup and
 * finishBuildRadioGroup share one map, so checking one of them unchecks the rest.
 */
package App.Ui.Page.Settings;

import App.Ui.Page.Base.BaseListViewPage;

import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Setting page base
 */
public class BaseSettingPage extends BaseListViewPage {

    /**
     * Rows in display order, handed to the adapter; because each add appends here and takes the
     * next id, a row's id equals its index in this list.
     */
    protected List<ListItemContent> listItemContents;
    /**
     * Looks up rows by id for every callback below; a null map makes those callbacks do nothing.
     */
    protected Map<Integer, SettingItemContent> itemContentMap;
    /**
     * Holds the group being built; it is non-null only between beginBuildRadioGroup and
     * finishBuildRadioGroup.
     */
    protected Map<Integer, SettingItemContent> currentRadioGroupItemContentMap;
    protected List<Map<Integer, SettingItemContent>> radioGroupItemContentList;
    /**
     * Next id to hand out; it is reset to 0 on each rebuild, so ids start at 0.
     */
    protected int idCount;

    @Override
    protected void init() {
        super.init();
        GetDecorView().AnimateColor(0x7F2E2E2E);
        // The order matters: collections must be reset before build() adds rows, and
        // finishBuildItemContent must come last because it reads the fields build() set and
        // creates the adapter over the finished list.
        beginBuildItemContent();
        build();
        finishBuildItemContent();
    }

    /**
     * Hook for subclasses; the default adds no rows, so the page shows an empty list.
     */
    protected void build(){}

    /**
     * Reuses existing collections rather than replacing them, so rebuilding the page drops all
     * earlier rows and restarts ids at 0.
     */
    protected void beginBuildItemContent() {
        if(listItemContents == null)
            listItemContents = new ArrayList<>();
        else
            listItemContents.clear();

        if(itemContentMap == null)
            itemContentMap = new HashMap<>();
        else
            itemContentMap.clear();

        idCount = 0;
    }

    protected void finishBuildItemContent() {
        // Rows that got no explicit type or view holder are typed here, after build() has set
        // their title, description and listeners, because autoType depends on those values.
        if(!itemContentMap.isEmpty()) {
            Collection<SettingItemContent> collections = itemContentMap.values();
            for (SettingItemContent item : collections) {
                if(item != null)
                    item.autoType();
            }
        }
        // The page registers itself for check, progress and seek bar events, so the overrides
        // below receive them for every row.
        listContentAdapter = new ListContentAdapter(GetContext(), listItemContents);
        listContentAdapter.setOnCheckedChangedListener(this);
        listContentAdapter.SetOnProgressChangeListener(this);
        listContentAdapter.setOnSeekBarChangeListener(this);
        listView.setAdapter(listContentAdapter);
    }

    /**
     * Ties the builder to its list row through the shared id, which the callbacks later use to get
     * back from a row or view to its listeners.
     */
    protected void addItemContent(SettingItemContent settingItemContent) {
        settingItemContent.id = idCount++;
        ListItemContent listItemContent = settingItemContent.itemContent;
        listItemContent.Id = settingItemContent.id;
        itemContentMap.put(settingItemContent.id, settingItemContent);
        listItemContents.add(listItemContent);
    }

    protected SettingItemContent buildItemContent() {
        SettingItemContent settingItemContent = new SettingItemContent();
        addItemContent(settingItemContent);
        return settingItemContent;
    }

    /**
     * A fresh map per group, so rows from separate groups never uncheck each other; the list of
     * groups is created once and kept across groups.
     */
    protected void beginBuildRadioGroup() {
        currentRadioGroupItemContentMap = new HashMap<>();
        if(radioGroupItemContentList == null) {
            radioGroupItemContentList = new ArrayList<>();
        }
    }

    /**
     * Does nothing if no group is open, so an unmatched finish call is harmless.
     */
    protected void finishBuildRadioGroup() {
        if(currentRadioGroupItemContentMap != null) {
            radioGroupItemContentList.add(currentRadioGroupItemContentMap);
            currentRadioGroupItemContentMap = null;
        }
    }

    /**
     * Must be called while a group is open; otherwise currentRadioGroupItemContentMap is null. The
     * row also keeps the group map so click and check handlers can reach its siblings.
     */
    protected SettingItemContent buildRadioGroupItemContent() {
        SettingItemContent settingItemContent = new SettingItemContent();
        addItemContent(settingItemContent);
        currentRadioGroupItemContentMap.put(settingItemContent.id, settingItemContent);
        settingItemContent.radioGroupItemContentMap = currentRadioGroupItemContentMap;
        return settingItemContent;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The row is found by adapter position, and then its builder is found through the row's
        // Id.
        ListItemContent listItemContent = listContentAdapter.getListItemContent(position);
        if(itemContentMap != null) {
            SettingItemContent settingItemContent = itemContentMap.get(listItemContent.Id);
            if (settingItemContent != null) {
                if (settingItemContent.radioGroupItemContentMap != null) {
                    boolean IsChecked = listItemContent.IsChecked;
                    // Clicking an already selected radio row changes nothing; otherwise this row
                    // is marked checked, every other row in its group is unchecked, and the
                    // listener is told only of the newly selected row.
                    if(!IsChecked) {
                        Collection<SettingItemContent> collections = settingItemContent.radioGroupItemContentMap.values();
                        if (collections != null && !collections.isEmpty()) {
                            for (SettingItemContent item : collections) {
                                ListItemContent check = item.itemContent;
                                if (check == listItemContent)
                                    check.IsChecked = true;
                                else
                                    check.IsChecked = false;
                            }
                        }
                        listContentAdapter.notifyDataSetChanged();
                        if (settingItemContent.onCheckedChangeListener != null)
                            settingItemContent.onCheckedChangeListener.onCheckedChanged(listItemContent, true);
                    }
                    return;
                }
                // A Runnable set by onClick takes precedence; the ListItemContent listener runs
                // only when there is no Runnable.
                if (settingItemContent.onClickItemRunnable != null)
                    settingItemContent.onClickItemRunnable.run();
                else if (settingItemContent.onClickListener != null) {
                    settingItemContent.onClickListener.onClick(listItemContent);
                }
            }
        }
        // Radio group items return above; every other click also toggles the check box
        listItemContent.ToggleCheckBox();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        super.onCheckedChanged(buttonView, isChecked);
        // The lookup expects the button's view id to equal the row id; if the map is gone or the
        // id is unknown, only the superclass handles the event.
        int id = buttonView.getId();
        if(itemContentMap == null)
            return;
        SettingItemContent settingItemContent = itemContentMap.get(id);
        if(settingItemContent == null)
            return;
        ListItemContent listItemContent = settingItemContent.itemContent;
        if(settingItemContent.radioGroupItemContentMap != null) {
            boolean IsChecked = listItemContent.IsChecked;
            // Only an unchecked radio row becoming checked can change the selection. For example,
            // tapping the selected row's button reports isChecked false while IsChecked is true,
            // so the else branch sets the button back to checked and a radio row can never be
            // turned off this way.
            if(!IsChecked && isChecked) {
                Collection<SettingItemContent> collections = settingItemContent.radioGroupItemContentMap.values();
                if(collections != null && !collections.isEmpty()) {
                    for(SettingItemContent item : collections){
                        ListItemContent check = item.itemContent;
                        if(check == listItemContent)
                            check.IsChecked = true;
                        else
                            check.IsChecked = false;
                    }
                }
                listContentAdapter.notifyDataSetChanged();
                if(settingItemContent.onCheckedChangeListener != null)
                    settingItemContent.onCheckedChangeListener.onCheckedChanged(listItemContent, true);
            } else if(isChecked != IsChecked) {
                buttonView.setChecked(IsChecked);
            }
        } else {
            // Rows outside a radio group just forward the new state, and no model update happens
            // here.
            if (settingItemContent.onCheckedChangeListener != null)
                settingItemContent.onCheckedChangeListener.onCheckedChanged(listItemContent, isChecked);
        }
    }

    @Override
    public Object OnProgressChanged(SeekBar seekBar, int progress, boolean fromUser, ListItemContent listItemContent) {
        // Returns the label shown for the seek bar, or null for an unknown id. The bar runs from
        // 0, so the minimum is added back: with min -15, position 18 gives "3", plus the unit "
        // db" makes "3 db".
        int id = listItemContent.Id;
        if(itemContentMap != null) {
            SettingItemContent settingItemContent = itemContentMap.get(id);
            if(settingItemContent != null){
                String text = String.valueOf(progress + settingItemContent.minProgress);
                if(settingItemContent.unit != null)
                    text += settingItemContent.unit;
                return text;
            }
        }
        return null;
    }

    /**
     * The setting is reported only when dragging ends, not on every progress change, and it is
     * converted back by the same min offset.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        if(itemContentMap != null) {
            SettingItemContent settingItemContent = itemContentMap.get(id);
            if(settingItemContent != null){
                if (settingItemContent.onProgressChangeListener != null) {
                    int progress = settingItemContent.minProgress + seekBar.getProgress();
                    settingItemContent.onProgressChangeListener.onProgressChanged(settingItemContent.itemContent, progress);
                }
            }
        }
    }

    @Override
    protected void OnDestroy() {
        super.OnDestroy();
        // Clearing listeners and row references breaks the links from rows to the page's lambdas
        // and runnables.
        if(listItemContents != null) {
            listItemContents.clear();
            listItemContents = null;
        }
        if(itemContentMap != null) {
            Collection<SettingItemContent> collections = itemContentMap.values();
            if(collections != null && !collections.isEmpty()) {
                for(SettingItemContent item : collections){
                    if(item != null){
                        item.onClickItemRunnable = null;
                        item.onClickListener = null;
                        item.onCheckedChangeListener = null;
                        item.radioGroupItemContentMap = null;
                        item.onProgressChangeListener = null;
                        item.itemContent = null;
                    }
                }
            }
            itemContentMap.clear();
            itemContentMap = null;
        }
        if(radioGroupItemContentList != null) {
            for(Map<Integer, SettingItemContent> map : radioGroupItemContentList) {
                if(map != null) {
                    map.clear();
                }
            }
            // The group list is emptied but kept, so a later beginBuildRadioGroup reuses it.
            radioGroupItemContentList.clear();
        }
    }

    /**
     * Fluent builder for one row: each setter writes to the row's ListItemContent or stores a
     * callback and returns this, so calls can be chained after buildItemContent.
     */
    protected static class SettingItemContent {
        public int id;
        public ListItemContent itemContent;
        public int minProgress;
        public int maxProgress;
        public int currentProgress;
        public String unit;
        public Runnable onClickItemRunnable;
        public OnClickListener onClickListener;
        public OnCheckedChangeListener onCheckedChangeListener;
        /**
         * Shared with every other row of the same radio group; null means the row is not a radio
         * item.
         */
        protected Map<Integer, SettingItemContent> radioGroupItemContentMap;
        public OnProgressChangeListener onProgressChangeListener;

        public SettingItemContent() {
            itemContent = new ListItemContent();
        }

        public void autoType() {
            // An explicit type() or view holder always wins. Otherwise a check listener gives a
            // switch row, a title gives a titled row, a description alone gives a description row,
            // and an empty row becomes a plain item.
            if(itemContent.ItemContent != null || itemContent.ViewHolderClass != null)
                return ;
            if(onCheckedChangeListener != null) {
                itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH;
            } else {
                if(itemContent.Title != null) {
                    itemContent.ItemContent = ListItemContent.Item.ITEM_WITH_DESCRIPTION;
                } else if (itemContent.Description != null) {
                    itemContent.ItemContent = ListItemContent.Item.DESCRIPTION;
                } else {
                    itemContent.ItemContent = ListItemContent.Item.ITEM;
                }
            }
        }

        public SettingItemContent type(ListItemContent.Item item) {
            itemContent.ItemContent = item;
            return this;
        }

        public SettingItemContent tag(Object tag) {
            itemContent.Tag = tag;
            return this;
        }

        public SettingItemContent title(Object title) {
            // String.valueOf turns any object into text; a null argument becomes the text "null",
            // so a row's title is never null after this call.
            itemContent.Title = String.valueOf(title);
            return this;
        }

        public SettingItemContent description(Object description) {
            itemContent.Description = String.valueOf(description);
            return this;
        }

        public SettingItemContent onClick(Runnable runnable) {
            onClickItemRunnable = runnable;
            return this;
        }

        public SettingItemContent onClick(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Sets the initial checked state together with the listener; that listener also makes
         * autoType choose a switch row.
         */
        public SettingItemContent onCheck(boolean isChecked, OnCheckedChangeListener onCheckedChangeListener) {
            this.onCheckedChangeListener = onCheckedChangeListener;
            this.itemContent.IsChecked = isChecked;
            return this;
        }

        public SettingItemContent onProgress(int min, int max, int current, OnProgressChangeListener onProgressChangeListener) {
            // Passes an empty unit, so labels show only the number.
            return OnProgress(min, max, current, "", onProgressChangeListener);
        }

        /**
         * The row stores values shifted to start at 0. For example, min -15, max 16 and current 0
         * give MaxProgress 31 and Progress 15; the callbacks add min back, so position 15 reports
         * 0.
         */
        public SettingItemContent OnProgress(int min, int max, int current, String unit, OnProgressChangeListener onProgressChangeListener) {
            minProgress = min;
            maxProgress = max;
            currentProgress = current;
            this.unit = unit;
            this.onProgressChangeListener = onProgressChangeListener;
            itemContent.MaxProgress = max - min;
            itemContent.Progress = current - min;
            return this;
        }

        public interface OnCheckedChangeListener {
            void onCheckedChanged(ListItemContent ListItemContent, boolean isChecked);
        }

        public interface OnClickListener {
            void onClick(ListItemContent listItemContent);
        }

        public interface OnProgressChangeListener {
            void onProgressChanged(ListItemContent listItemContent, int progress);
        }
    }

}
