package UI.ListViewHelpers;

import android.content.Context;
import android.view.View;

/**
 * Both methods return ConvertView unchanged, so subclasses override them to build and bind a row.
 * ConvertView stays null until something assigns it.
 */
public class BaseViewHolder {
    public View ConvertView;
    public int ItemType;

    public BaseViewHolder() {
    }

    public BaseViewHolder(int ItemType) {
        this.ItemType = ItemType;
    }

    /**
     * Создание View
     * @param Context - контекст приложения
     * @param ItemContent - информация о создаваемой строке списка
     * @param ListContentAdapter - адаптер
     * @return Готовая View
     */
    public View CreateView(Context Context, ListItemContent ItemContent, ListContentAdapter ListContentAdapter) {
        return ConvertView;
    }

    /**
     * Обновление View
     * @param Context - контекст приложения
     * @param ItemContent - информация о строке списка
     * @param ListContentAdapter - адаптер
     * @return Готовая View
     */
    public View SetView(Context Context, ListItemContent ItemContent, ListContentAdapter ListContentAdapter) {
        return ConvertView;
    }

    /**
     * Освобождает ресурсы.
     */
    public void Release() {
        ConvertView = null;
    }

    /**
     * Освобождает ресурсы при сборке мусора.
     */
    @Override
    protected void finalize() throws Throwable {
        // Release runs before the superclass finalizer, and the finalizer still runs even if
        // Release throws.
        try {
            Release();
        } finally {
            super.finalize();
        }
    }
}
