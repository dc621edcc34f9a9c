/*
 * Drag-sortable list page that calls SetEnableSingleCase(true) in the pre-creation hook, before
 * base creation.
 */
package App.Ui.Page.Base;

import UI.ActivityPage.Bundle;

public class BaseSingleCaseDragSortListViewPage extends BaseDragSortListViewPage {
    @Override
    protected void onCreatePrepare(Bundle savedInstanceState) {
        super.onCreatePrepare(savedInstanceState);
        SetEnableSingleCase(true);
    }
}
