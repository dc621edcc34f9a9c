/*
 * Describes one row of a list: its layout kind, texts, widget state and the widget instances
 * currently bound to it. The row kind in ItemContent decides the view type reported by
 * GetItemViewType and which widget ToggleCheckBox acts on. ViewHolderType and ViewHolderClass
 * cover rows built by a custom holder when ItemContent is null. Release detaches listeners and
 * drops the widget, text and tag references, and finalize calls it as well.
 */
package UI.ListViewHelpers;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Switch;

public class ListItemContent {

    /**
     * Configs lists all ten constants, so ViewTypeCount is 11: one view type per constant plus one
     * for a custom ViewHolder row.
     */
    public enum Item {
        TITLE(0), /* Текст: Заголовок */
        DESCRIPTION(1), /* Текст: Описание */
        ITEM(2), /* Текст: Заголовок */
        ITEM_WITH_DESCRIPTION(3), /* Текст: Заголовок + Описание */
        ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH(4), /* Заголовок + Описание + Переключатель */
        ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX(5), /* Заголовок + Описание + CheckBox */
        ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR(6), /* Заголовок + Описание + SeekBar */
        ITEM_WITH_DESCRIPTION_AND_FEATURES_COUNTTEXT(7), /* Заголовок + Описание + Счётчик */
        ITEM_WITH_DESCRIPTION_AND_FEATURES_BUTTON(8), /* Заголовок + Описание + Кнопка */
        ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW(9); /* Заголовок + Описание + Изображение */

        /**
         * Содержит все возможные значения конфигурации, исключая ViewHolder
         */
        public static final Item[] Configs = new Item[]{
                TITLE,
                DESCRIPTION,
                ITEM,
                ITEM_WITH_DESCRIPTION,
                ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH,
                ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX,
                ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR,
                ITEM_WITH_DESCRIPTION_AND_FEATURES_COUNTTEXT,
                ITEM_WITH_DESCRIPTION_AND_FEATURES_BUTTON,
                ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW
        };

        /**
         * GetItemViewType does not read this field; it uses ordinal(). The two agree only while
         * the constants keep their declared order.
         */
        public final int Type;

        Item(int Type) {
            this.Type = Type;
        }

        /**
         * Количество возможных типов View
         */
        public static final int ViewTypeCount = Configs.length + 1; // Все элементы + ViewHolder
    }

    public Item ItemContent;
    public int Id;
    public int ViewHolderType;
    /**
     * Set through SetViewHolderClass, which ignores null, and cleared by Release.
     */
    public Class<? extends BaseViewHolder> ViewHolderClass;
    public String Title;
    public String Description;
    /**
     * Defaults to true for every new item.
     */
    public boolean HasLeftLayout = true;

    /**
     * Widgets bound to this row. Release removes their listeners before dropping them, so the
     * widgets stop calling back into handlers tied to this item.
     */
    public Button Button;
    public CheckBox CheckBox;
    public RadioButton RadioButton;
    public ImageView ImageView;
    public Switch Switch;
    public SeekBar SeekBar;

    /**
     * Текст кнопки
     */
    public String ButtonText;

    /**
     * Текст счётчика
     */
    public String CountText;

    /**
     * Минимальное значение полосы прогресса для SeekBar.
     */
    public int MinProgress;

    /**
     * Установленное значение полосы прогресса для SeekBar
     */
    public int Progress;

    /**
     * Максимальное значение полосы прогресса для SeekBar.
     */
    public int MaxProgress;

    /**
     * Значение смещения для прогресса
     */
    public int OffsetProgress;

    /**
     * Состояние Switch, CheckBox или RadioButton.
     * true = нажат/включена, false = не нажата/выключена
     */
    public boolean IsChecked;

    /**
     * Произвольный объект
     */
    public Object Tag;
    /**
     * Release nulls each element before dropping the array, so any other holder of the same array
     * sees the emptied slots.
     */
    public Object[] TagList;

    public void SetViewHolderClass(Class<? extends BaseViewHolder> _Class) {
        if (_Class != null) {
            ViewHolderClass = _Class;
        }
    }

    /**
     * True for both a null and a zero-length TagList.
     */
    public boolean IsEmptyForTagList() {
        return (TagList == null || TagList.length == 0);
    }

    public void Toggle() {
        IsChecked = !IsChecked;
    }

    /**
     * Same as ToggleCheckBox: it flips the state rather than setting it to checked.
     */
    public void SetCheckBox() {
        ToggleCheckBox();
    }

    /**
     * When ItemContent is null, nothing happens and IsChecked is not flipped.
     */
    public void ToggleCheckBox() {
        if (ItemContent == null) return;
        // Есть CheckBox?
        switch (ItemContent) {
            case ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH:
                if (Switch != null) {
                    Switch.toggle();
                }
                break;
            case ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX:
                if (CheckBox != null) {
                    CheckBox.toggle();
                }
                break;
            default:
                break;
        }
        // IsChecked is flipped for every row kind, even when the widget is null. For a switch row
        // both the widget and the flag change once per call.
        IsChecked = !IsChecked;
    }

    /**
     * Устанавливает IsChecked у ListItemContent, хранящегося в теге View (сам переключатель не изменяет)
     */
    public static void SetCheckBox(View View, boolean IsChecked) {
        // A null view, or a tag that is not a ListItemContent, is ignored.
        if (View != null) {
            Object Object = View.getTag();
            if (Object != null && Object instanceof ListItemContent) {
                ListItemContent ItemInfo = (ListItemContent) Object;
                ItemInfo.IsChecked = IsChecked;
            }
        }
    }

    /**
     * Id, ItemContent, ViewHolderType and the number and flag fields are kept; only references are
     * cleared, so the item can still report its view type afterwards.
     */
    public void Release() {
        if (Button != null) Button.setOnClickListener(null);
        if (ImageView != null) ImageView.setImageBitmap(null);
        if (Switch != null) Switch.setOnCheckedChangeListener(null);
        if (CheckBox != null) CheckBox.setOnCheckedChangeListener(null);
        if (RadioButton != null) RadioButton.setOnCheckedChangeListener(null);
        if (SeekBar != null) SeekBar.setOnSeekBarChangeListener(null);
        ImageView = null;
        Button = null;
        Switch = null;
        CheckBox = null;
        RadioButton = null;
        SeekBar = null;
        Title = null;
        Description = null;
        ButtonText = null;
        CountText = null;
        Tag = null;
        if (TagList != null) {
            for (int I = 0; I < TagList.length; I++) {
                TagList[I] = null;
            }
            TagList = null;
        }
        ViewHolderClass = null;
    }

    /**
     * Освобождает ресурсы при сборке мусора.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Release();
        } finally {
            super.finalize();
        }
    }

    /**
     * A set ItemContent wins over ViewHolderType; for example ITEM_WITH_DESCRIPTION gives 3. The
     * ordinals span 0 to 9, which leaves 10 as the extra slot counted in ViewTypeCount.
     */
    public int GetItemViewType() {
        int viewType = ViewHolderType;
        if (ItemContent != null) {
            viewType = ItemContent.ordinal();
        }
        return viewType;
    }

    public int GetViewTypeCount() {
        return Item.ViewTypeCount;
    }
}
