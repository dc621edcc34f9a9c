/*
 * Builds a list row entirely in code: a horizontal root holding a fixed 20dp left strip and a
 * weighted centre column with a bold title and an optional description. CreateView creates the
 * view tree once, keeps the views in fields, hands the root to the base holder through ConvertView
 * and then delegates. SetView reuses those fields for a recycled row and recomputes margins, text
 * and description visibility from whether the item has a description. Release drops every view
 * reference, after which SetView only delegates.
 */
package App.Ui.Items;

import UI.ListViewHelpers.BaseViewHolder;
import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ViewItem extends BaseViewHolder {

    TextView Title;
    TextView Description;

    LinearLayout RootLinearLayout;
    LinearLayout LeftLinearLayout;
    LinearLayout RightLinearLayout;
    LinearLayout CenterLinearLayout;

    public ViewItem() {
        super();
    }

    public ViewItem(int Id) {
        super(Id);
    }

    @Override
    public View CreateView(Context context, ListItemContent item, ListContentAdapter adapter) {
        // With any argument missing, no views are built and the fields keep their previous values.
        if(context == null || item == null || adapter == null) return null;
        // Only null counts as absent, so an empty description string still gets the description
        // spacing and a visible, blank line.
        final boolean NeedShowDescription = item.Description != null;

        // Sizes are converted to pixels here and applied with COMPLEX_UNIT_PX, so they are not
        // scaled a second time.
        float Title_Text_Size = adapter.DP2PX(14);
        float Description_Text_Size = adapter.DP2PX(13);

        // The root is a direct child of the adapter's list, which is why it gets
        // AbsListView.LayoutParams instead of a LinearLayout type.
        AbsListView.LayoutParams LayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RootLinearLayout = new LinearLayout(context);
        RootLinearLayout.setLayoutParams(LayoutParams);
        RootLinearLayout.setClipChildren(false);
        RootLinearLayout.setClipToPadding(false);
        Title = new TextView(context);

        //RootLinearLayout
        RootLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RootLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

        //LeftLinearLayout
        LeftLinearLayout = new LinearLayout(context);
        // Fixed 20dp width at full row height, placed before the centre column.
        LinearLayout.LayoutParams LayoutParams2 = new LinearLayout.LayoutParams(adapter.DP2PX(20), ViewGroup.LayoutParams.MATCH_PARENT);
        LeftLinearLayout.setLayoutParams(LayoutParams2);
        LeftLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LeftLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        RootLinearLayout.addView(LeftLinearLayout);

        //CenterLinearLayout
        CenterLinearLayout = new LinearLayout(context);
        LayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With wrap width and weight 1, the centre column takes all the width left after the 20dp
        // strip.
        LayoutParams2.weight = 1f;
        // A title-only row gets 29dp above and below (58dp in total) instead of 16dp each (32dp),
        // partly making up for the absent description line and its 5dp gap. SetView repeats these
        // numbers, so both places must change together.
        if(NeedShowDescription)LayoutParams2.setMargins(0, adapter.DP2PX(16), 0, adapter.DP2PX(16));
        else LayoutParams2.setMargins(0, adapter.DP2PX(29), 0, adapter.DP2PX(29));
        CenterLinearLayout.setLayoutParams(LayoutParams2);
        CenterLinearLayout.setOrientation(LinearLayout.VERTICAL);
        CenterLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        RootLinearLayout.addView(CenterLinearLayout);

        //Title
        LinearLayout.LayoutParams LayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 5dp bottom margin separates the title from the description and is dropped when there
        // is no description.
        if(NeedShowDescription) LayoutParams3.setMargins(adapter.DP2PX(16), 0, adapter.DP2PX(22), adapter.DP2PX(5));
        else LayoutParams3.setMargins(adapter.DP2PX(16), 0, adapter.DP2PX(22), 0);
        Title.setLayoutParams(LayoutParams3);
        Title.setGravity(Gravity.CENTER_VERTICAL);
        Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Title_Text_Size);
        Title.setTextColor(adapter.PrimaryTitleTextColor);
        Title.setTypeface(Typeface.DEFAULT_BOLD);
        Title.setText( item.Title );
        CenterLinearLayout.addView(Title);

        Description = new TextView(context);
        LayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutParams3.setMargins(adapter.DP2PX(16), 0, adapter.DP2PX(22), 0);
        Description.setLayoutParams(LayoutParams3);
        Description.setGravity(Gravity.CENTER_VERTICAL);
        Description.setTextSize(TypedValue.COMPLEX_UNIT_PX, Description_Text_Size);
        Description.setTextColor(adapter.PrimaryDescriptionTextColor);
        Description.setTypeface(Typeface.DEFAULT_BOLD);
        Description.setText(item.Description);
        // GONE rather than INVISIBLE, so a hidden description takes no height.
        if(NeedShowDescription)  Description.setVisibility(View.VISIBLE);
        else Description.setVisibility(View.GONE);
        CenterLinearLayout.addView(Description);

        ConvertView = RootLinearLayout;

        return super.CreateView(context, item, adapter);
    }

    @Override
    public View SetView(Context context, ListItemContent item, ListContentAdapter adapter) {
        if(context == null || item == null || adapter == null) return null;
        final boolean NeedShowDescription = item.Description != null;

        // Nothing is updated unless CreateView has built the views on this holder; after Release
        // this method only delegates.
        if(CenterLinearLayout != null){
            // New layout params are built on every bind because a recycled row may switch between
            // the description and title-only spacing. Colours, sizes and typeface are not touched,
            // as they never vary per item.
            LinearLayout.LayoutParams LayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutParams2.weight = 1f;
            if(NeedShowDescription) LayoutParams2.setMargins(0, adapter.DP2PX(16), 0, adapter.DP2PX(16));
            else LayoutParams2.setMargins(0, adapter.DP2PX(29), 0, adapter.DP2PX(29));
            CenterLinearLayout.setLayoutParams(LayoutParams2);

            if(Title != null){
                LinearLayout.LayoutParams LayoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if(NeedShowDescription) LayoutParams3.setMargins(adapter.DP2PX(16), 0, adapter.DP2PX(22), adapter.DP2PX(5));
                else LayoutParams3.setMargins(adapter.DP2PX(16), 0, adapter.DP2PX(22), 0);
                Title.setLayoutParams(LayoutParams3);
                Title.setText( item.Title );
            }

            if(Description != null){
                Description.setText( item.Description );
                if(NeedShowDescription)  Description.setVisibility(View.VISIBLE);
                else Description.setVisibility(View.GONE);
            }
        }

        return super.SetView(context, item, adapter);
    }

    @Override
    public void Release() {
        // After this the holder no longer keeps the views alive, and SetView skips its updates
        // until CreateView runs again.
        Title = null;
        Description = null;
        RootLinearLayout = null;
        LeftLinearLayout = null;
        RightLinearLayout = null;
        CenterLinearLayout = null;
        super.Release();
    }
}
