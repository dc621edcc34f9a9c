package UI.ListViewHelpers;

import android.view.View;

/**
 * Коллбек для обновления View
 */
public interface OnViewBindListener {
    /**
     * Called with a row's content and its view so the view can be updated.
     */
    void OnBind(ListItemContent ItemContent, View View);
}
