/*
 * Shows a list of caller-supplied items as checkbox rows and runs caller-supplied actions on
 * whichever rows are checked. StartMultipleChoiceListPage packs the items, the preselected items,
 * scroll values, a display callback and matching arrays of action labels and action callbacks into
 * an Intent. onCreatePrepare reads them back into fields through SetList, and init later builds
 * one row per item from those fields. The title-bar buttons uncheck, invert or check every row by
 * editing the adapter's rows in place. The menu button opens a dialog of action labels, and
 * picking one passes the checked items to the callback at the same index.
 */
package App.Ui.Page;

import App.Alert;
import App.Ui.Items.ViewItem;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;
import App.Ui.Widget.AnimationButtonDrawPaths;

import UI.ActivityPage.ActivityPage;
import UI.ActivityPage.Bundle;
import UI.ActivityPage.Intent;
import UI.Dialog.BlurDialog;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

public class MultipleChoiceListPage extends BaseSingleCaseListViewPage  {
    /**
     * Button ids matched against view.getId() in onClick; a view whose id equals one of these is
     * handled here and never reaches super.onClick.
     */
    private static class Id {
        public static final int CancelAllButton 		= 100;
        public static final int InvertAllButton 		= 101;
        public static final int SelectAllButton 		= 102;
        public static final int MenuButton  			= 103;
    }
    /**
     * Fills DisplayInfo[0] with the row title and DisplayInfo[1] with its description; init passes
     * the same two-slot array for every item.
     */
    public interface OnItemDisplayInfoCallback {
        void OnItemDisplayInfo(Object Item, String[] DisplayInfo);
    }
    /**
     * Receives the items whose rows are checked at the moment a menu action is picked, in row
     * order.
     */
    public interface OnSelectedItemsCallback {
        void OnSelectedItems(ArrayList<Object> SelectedItemslist);
    }

    /**
     * Items in row order; each row's Id is its index here. SelectedList holds the items to check
     * at first, matched by reference.
     */
    private ArrayList<Object> List;
    private ArrayList<Object> SelectedList;
    /**
     * ScrollToPosition only decides whether to scroll (must be >= 0); FirstVisiblePosition is the
     * row actually selected.
     */
    private int ScrollToPosition;
    private int FirstVisiblePosition;
    private OnItemDisplayInfoCallback OnItemDisplayInfoCallback;
    /**
     * Each entry is {title, description} for one menu row; ActionCallbacks[i] runs when menu row i
     * is picked, so both arrays are read by the same index.
     */
    private String[][] ActionItems;
    private OnSelectedItemsCallback[] ActionCallbacks;

    /**
     * Stores each argument under the key string that SetList reads back, so a renamed key here
     * must be renamed there too.
     */
    public static void StartMultipleChoiceListPage(ActivityPage Host, ArrayList<Object> List, ArrayList<Object> SelectedList, int ScrollToPosition, int FirstVisiblePosition, OnItemDisplayInfoCallback OnItemDisplayInfoCallback, String[][] ActionItems, OnSelectedItemsCallback[] ActionCallbacks) {
        Intent intent = new Intent(MultipleChoiceListPage.class);

        intent.PutExtra("List", List);
        intent.PutExtra("SelectedList", SelectedList);
        intent.PutExtra("ScrollToPosition", ScrollToPosition);
        intent.PutExtra("FirstVisiblePosition", FirstVisiblePosition);
        intent.PutExtra("OnItemDisplayInfoCallback", OnItemDisplayInfoCallback);
        intent.PutExtra("ActionItems", ActionItems);
        intent.PutExtra("ActionCallbacks", ActionCallbacks);

        Host.StartActivityPage(intent);
    }

    public MultipleChoiceListPage() {
        //
        // 页面标题显示内容
        //
        setPageName("");
    }

    /**
     * Returns false only for a null bundle. It empties the lists it already holds, then overwrites
     * a field only when its key is present, so a missing key keeps the old value, which for the
     * lists is the emptied list.
     */
    private boolean SetList(Bundle bundle) {
        if (bundle == null)
            return false;

        if (List != null)
            List.clear();

        if (SelectedList != null)
            SelectedList.clear();

        Object paramList = bundle.Get("List");
        Object paramSelectedList = bundle.Get("SelectedList");
        Object paramScrollToPosition = bundle.Get("ScrollToPosition");
        Object paramFirstVisiblePosition = bundle.Get("FirstVisiblePosition");
        Object paramOnItemDisplayInfoCallback = bundle.Get("OnItemDisplayInfoCallback");
        Object paramActionItems = bundle.Get("ActionItems");
        Object paramActionCallbacks = bundle.Get("ActionCallbacks");

        if (paramList != null)
            List = (ArrayList<Object>) paramList;

        if (paramSelectedList != null)
            SelectedList = (ArrayList<Object>)paramSelectedList;

        // Unboxing casts: a stored value of another type throws ClassCastException here.
        if (paramScrollToPosition != null)
            ScrollToPosition = (Integer) paramScrollToPosition;

        if (paramFirstVisiblePosition != null)
            FirstVisiblePosition = (Integer)paramFirstVisiblePosition;

        if (paramOnItemDisplayInfoCallback != null)
            OnItemDisplayInfoCallback = (OnItemDisplayInfoCallback)paramOnItemDisplayInfoCallback;

        if (paramActionItems != null)
            ActionItems = (String[][])paramActionItems;

        if (paramActionCallbacks != null)
            ActionCallbacks = (OnSelectedItemsCallback[])paramActionCallbacks;

        return true;
    }

    /**
     * Loads the page arguments into fields; init builds its rows from them.
     */
    @Override
    protected void onCreatePrepare(Bundle Bundle) {
        super.onCreatePrepare(Bundle);

        SetList(Bundle);
    }

    @Override
    protected void initView() {
        super.initView();

        //
        // 初始化标题栏上的按钮 
        //
        addActionViewFromButton (Id.CancelAllButton,        "取消");
        addActionViewFromButton (Id.InvertAllButton,        "反选");
        addActionViewFromButton (Id.SelectAllButton,        "全选");
        addActionViewFromAnimationButton(Id.MenuButton,     "选项", AnimationButtonDrawPaths.INSTANCE.GetAnimationButtonForMenu ());
    }

    @Override
    protected void init() {
        super.init();

        // Empties the old adapter's rows first, so an empty or missing List leaves the list view
        // with no rows.
        if (listContentAdapter != null)
            listContentAdapter.Clear();

        if (List == null || List.isEmpty())
            return;

        Object[] SelectedItems = null;
        if (SelectedList != null && ! SelectedList.isEmpty())
            SelectedItems = SelectedList.toArray(new Object[SelectedList.size()]);

        Object[] ItemArrays = List.toArray(new Object[List.size()]);
        if (ItemArrays == null)
            return;

        Object Item;
        // One array is reused for every item, so a display callback that skips a slot shows the
        // previous item's text. For example, if item 2 leaves DisplayInfo[1] unset, its row shows
        // item 1's description.
        String[] DisplayInfo = new String[2];
        List<ListItemContent> ListItemContentList = new ArrayList<ListItemContent>();
        for (int Index = 0; Index < ItemArrays.length; Index++) {
            Item = ItemArrays[Index];

            // A display callback is required whenever List is non-empty, since it is called for
            // every item.
            OnItemDisplayInfoCallback.OnItemDisplayInfo (Item, DisplayInfo);

            ListItemContent ItemContent = new ListItemContent();
            ItemContent.ItemContent     = ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX;
            ItemContent.Title           = DisplayInfo[0];
            ItemContent.Description     = DisplayInfo[1];
            ItemContent.IsChecked       = false;
            ItemContent.Tag             = Item;
            // The row index in List, which also equals the row's position in the new adapter.
            ItemContent.Id              = Index;            //存放Item的序号

            // Matching uses ==, so a preselected item is checked only when it is the very same
            // object held in List; an equal but distinct copy stays unchecked.
            if (SelectedItems != null) {
                for (Object SelectedItem : SelectedItems) {
                    if (SelectedItem == Item) {
                        ItemContent.IsChecked = true;

                        //
                        // 假定SelectedList中所有的Item必须属于List！
                        //
                        if (SelectedItems.length == 1) {
                            SelectedItems = null;
                        }

                        break;
                    }
                }
            }

            ListItemContentList.add(ItemContent);
        }
        // Replaces the adapter on every init, so row state from an earlier init is dropped.
        listContentAdapter = new ListContentAdapter(GetContext(), ListItemContentList);
        listContentAdapter.notifyDataSetChanged();
        listView.setAdapter (listContentAdapter);
        
        SetLisViewSmoothScrollToTop ();
    }

    /**
     * Selects the row now, then selects it again from the view's message queue. The queued call
     * runs later on the UI thread, after work already queued there, such as laying out the newly
     * set adapter.
     */
    private void SetLisViewSmoothScrollToTop () {
        if (listView!=null && ScrollToPosition>=0) {
            listView.setSelection(FirstVisiblePosition);

            //
            //延迟操作
            //
            listView.post (
                new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(FirstVisiblePosition);
                    }
                }
            );
        }
    }

    /**
     * Returns null when there is no adapter or it has no rows. Otherwise it returns the Tag of
     * each checked row in row order, skipping rows without a Tag, so callbacks can receive null.
     */
    private ArrayList<Object> GetSelectedArray() {
        if (listContentAdapter == null || listContentAdapter.isEmpty())
            return null;

        List<ListItemContent> ListItemContentList = listContentAdapter.GetList();
        ListItemContent[] ListItemContentArray = ListItemContentList.toArray(new ListItemContent[ListItemContentList.size()]);
        ArrayList<Object> Selected = new ArrayList<Object>();
        for (int Index=0; Index<ListItemContentArray.length; Index++) {
            ListItemContent listItemContent = ListItemContentArray[Index];

            if (listItemContent.IsChecked && listItemContent.Tag != null)
                Selected.add(listItemContent.Tag);
        }

        return Selected;
    }

    /**
     * Sets every row's flag in place, then notifyDataSetChanged redraws the rows; CancelAll below
     * mirrors this with false.
     */
    private void SelectAll() {
        if (listContentAdapter == null || listContentAdapter.isEmpty())
            return;

        List<ListItemContent> ListItemContentList = listContentAdapter.GetList();
        ListItemContent[] ListItemContentArray = ListItemContentList.toArray(new ListItemContent[ListItemContentList.size()]);
        for (int Index=0; Index<ListItemContentArray.length; Index++)
            ListItemContentArray[Index].IsChecked = true;

        listContentAdapter.notifyDataSetChanged();
    }

    /**
     * Flips each row through Toggle, so checked rows become unchecked and unchecked rows become
     * checked.
     */
    private void InvertAll() {
        if (listContentAdapter == null || listContentAdapter.isEmpty())
            return;

        List<ListItemContent> ListItemContentList = listContentAdapter.GetList();
        ListItemContent[] ListItemContentArray = ListItemContentList.toArray(new ListItemContent[ListItemContentList.size()]);
        for (int Index=0; Index<ListItemContentArray.length; Index++) {
            ListItemContent listItemContent = ListItemContentArray[Index];

            listItemContent.Toggle ();
        }

        listContentAdapter.notifyDataSetChanged();
    }

    private void CancelAll() {
        if (listContentAdapter == null || listContentAdapter.isEmpty())
            return;

        List<ListItemContent> ListItemContentList = listContentAdapter.GetList();
        ListItemContent[] ListItemContentArray = ListItemContentList.toArray(new ListItemContent[ListItemContentList.size()]);
        for (int Index=0; Index<ListItemContentArray.length; Index++)
            ListItemContentArray[Index].IsChecked = false;

        listContentAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one dialog row per ActionItems entry. Any exception thrown while building or showing
     * the dialog is reported through an alert instead of propagating.
     */
    private void ShowMenuDialog() {
        try {
            if (ActionItems == null || ActionItems.length == 0)
                return;

            // This local adapter hides the page's field of the same name. The dialog therefore
            // uses its own rows, while GetSelectedArray still reads the page's checkbox rows.
            final ListContentAdapter listContentAdapter;
            int Length = ActionItems.length;
            List<ListItemContent> List1 = new ArrayList<ListItemContent>(Length);
            for (int Index=0; Index< Length; Index++) {
                ListItemContent ItemContent = new ListItemContent ();

                ItemContent.ViewHolderClass = ViewItem.class;

                ItemContent.Title = ActionItems[Index][0];
                ItemContent.Description = ActionItems[Index][1];
                // The index into ActionItems, which the click handler uses to pick the matching
                // callback.
                ItemContent.Id = Index;

                List1.add(ItemContent);
            }

            listContentAdapter = new ListContentAdapter(GetContext(), List1);
            listContentAdapter.notifyDataSetChanged();

            //
            // 单选列表项目选择事件对应的响应处理函数
            //
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listContentAdapter == null)
                        return;

                    // Maps the picked dialog position back to its ActionItems index through Id. A
                    // null ActionCallbacks array makes any choice do nothing.
                    ListItemContent ItemContent = listContentAdapter.getListItemContent(which);
                    if (ActionCallbacks != null)
                        ActionCallbacks[ItemContent.Id].OnSelectedItems (GetSelectedArray ());
                }
            };

            //
            // 生成单选列表对话框并显示
            //
            BlurDialog.Builder builder = new BlurDialog.Builder (GetActivity());
            builder.setAdapter (listContentAdapter, onClickListener);
            // Lets the dialog close without a choice, in which case no callback runs.
            builder.setCancelable (true);
            builder.create().show();
        } catch (Exception e) {
            Alert.showAlertMessage (e.toString());
        }
    }

  @Override
  public void onClick (View view) {
    switch (view.getId()) {
      case Id.MenuButton:
        ShowMenuDialog();
        break;
      case Id.CancelAllButton:
		CancelAll ();
		break;
      case Id.InvertAllButton:
	  	InvertAll ();
	  	break;
      case Id.SelectAllButton:
	  	SelectAll ();
	  	break;
	  default:
	  	super.onClick (view);
	  	break;
      }
  }

  @Override
  public void onItemClick (AdapterView<?> parent, View view, int position, long itemId) {
    ListItemContent ItemContent = listContentAdapter.getListItemContent (position);
    ItemContent.SetCheckBox();
  }
  
  /**
   * Adds nothing to the base class teardown.
   */
  @Override  
  protected void OnDestroy() {  
    super.OnDestroy();   
  } 
}
