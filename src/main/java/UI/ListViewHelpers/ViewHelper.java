/*
 * Builds and rebinds the pieces of a list row in code: a fixed-width left frame, a weighted
 * vertical center column, and bold title and description TextViews inside it. The Create methods
 * make new views with LinearLayout parameters. The Set methods later reapply text, margins and
 * visibility on a recycled view, so both sides must apply the same description-dependent margins
 * for reused rows to match new ones. All spacing comes from listContentAdapter.DP2PX, and the text
 * colors come from the adapter's PrimaryTitleTextColor and PrimaryDescriptionTextColor.
 */
package UI.ListViewHelpers;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/** @noinspection UnusedReturnValue, unused, ConstantConditions */
public class ViewHelper {
    /**
     * Вспомогательный класс для создания и обновления View элементов списка
     */

    public static final ViewHelper INSTANCE = new ViewHelper();

    /**
     * TitleTextSize is applied as raw pixels (COMPLEX_UNIT_PX), so callers pass an already
     * converted size. With a description the title gets a DP2PX(5) bottom margin above the text
     * below; without one that margin is 0. In both cases the right margin is DP2PX(22).
     */
    public TextView CreateTitleTextView(Context Context, ListItemContent ItemContent, ListContentAdapter listContentAdapter, float TitleTextSize) {
        TextView Title = new TextView(Context);
        LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        if (ItemContent.Description != null) /* С описанием */
        {
            LinearLayoutParams.setMargins(0, 0, listContentAdapter.DP2PX(22), listContentAdapter.DP2PX(5));
        } else {
            LinearLayoutParams.setMargins(0, 0, listContentAdapter.DP2PX(22), 0);
        }
        Title.setLayoutParams(LinearLayoutParams);
        Title.setGravity(Gravity.CENTER_VERTICAL);
        Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleTextSize);
        Title.setTextColor(listContentAdapter.PrimaryTitleTextColor);
        Title.setTypeface(Typeface.DEFAULT_BOLD);
        Title.setText(ItemContent.Title);
        return Title;
    }

    /**
     * The description's margins do not depend on the content, so SetDescriptionTextView only has
     * to update text and visibility. A null Description makes the view GONE, so it takes no space
     * in the column.
     */
    public TextView CreateDescriptionTextView(Context Context, ListItemContent ItemContent, ListContentAdapter listContentAdapter, float DescriptionTextSize) {
        TextView Description = new TextView(Context);
        LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        LinearLayoutParams.setMargins(0, 0, listContentAdapter.DP2PX(22), 0);
        Description.setLayoutParams(LinearLayoutParams);
        Description.setGravity(Gravity.CENTER_VERTICAL);
        Description.setTextSize(TypedValue.COMPLEX_UNIT_PX, DescriptionTextSize);
        Description.setTextColor(listContentAdapter.PrimaryDescriptionTextColor);
        Description.setTypeface(Typeface.DEFAULT_BOLD);
        Description.setText(ItemContent.Description);

        if (ItemContent.Description != null) /* С описанием */
        {
            Description.setVisibility(View.VISIBLE);
        } else {
            Description.setVisibility(View.GONE);
        }
        return Description;
    }

    public ViewGroup CreateLeftContentLayout(Context Context, ListItemContent ItemContent, ListContentAdapter listContentAdapter) {
        ViewGroup LeftLayout;
        // The FrameLayout carries LinearLayout parameters, so it must be added to a LinearLayout
        // row. There it takes a fixed DP2PX(78) width and the full row height.
        LeftLayout = new FrameLayout(Context);
        ViewGroup.LayoutParams _LayoutParams = new LinearLayout.LayoutParams(
                listContentAdapter.DP2PX(78),
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        /* На всю высоту элемента (item) */
        LeftLayout.setLayoutParams(_LayoutParams);
        return LeftLayout;
    }


    public LinearLayout CreateCenterLinearLayout(Context Context, ListItemContent ItemContent, ListContentAdapter listContentAdapter) {
        LinearLayout CenterLinearLayout = new LinearLayout(Context);
        LinearLayout.LayoutParams LinearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Vertical margins are DP2PX(16) with a description and DP2PX(29) without, which gives
        // single-line rows more vertical space around the title.
        LinearLayoutParams.weight = 1; // Занимает оставшееся место по ширине

        if (ItemContent.Description != null) /* С описанием */ {
            LinearLayoutParams.setMargins(0, listContentAdapter.DP2PX(16), 0, listContentAdapter.DP2PX(16));
        } else {
            LinearLayoutParams.setMargins(0, listContentAdapter.DP2PX(29), 0, listContentAdapter.DP2PX(29));
        }

        CenterLinearLayout.setLayoutParams(LinearLayoutParams);
        CenterLinearLayout.setOrientation(LinearLayout.VERTICAL);
        CenterLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
        return CenterLinearLayout;
    }

    public void SetCenterLinearLayout(Context Context, LinearLayout CenterLinearLayout, ListItemContent ItemContent, ListContentAdapter listContentAdapter) {
        // Casts the existing parameters without a check. The layout must carry LinearLayout
        // parameters, as CreateCenterLinearLayout sets; null or other parameter types throw here.
        LinearLayout.LayoutParams LinearLayoutParams = (LinearLayout.LayoutParams) CenterLinearLayout.getLayoutParams();
        LinearLayoutParams.weight = 1;
        if (ItemContent.Description != null) {
            LinearLayoutParams.setMargins(0, listContentAdapter.DP2PX(16), 0, listContentAdapter.DP2PX(16));
        } else {
            LinearLayoutParams.setMargins(0, listContentAdapter.DP2PX(29), 0, listContentAdapter.DP2PX(29));
        }
        CenterLinearLayout.setLayoutParams(LinearLayoutParams);
    }

    public void SetTitleTextView(Context Context, TextView Title, ListItemContent ItemContent, ListContentAdapter listContentAdapter) {
        if (Title != null) {
            ViewGroup.LayoutParams _LayoutParams2 = Title.getLayoutParams();
            LinearLayout.LayoutParams LinearLayoutParams2;
            // Unlike the center layout, missing or foreign parameters are replaced by fresh
            // MATCH_PARENT by WRAP_CONTENT ones instead of failing.
            if (_LayoutParams2 != null && _LayoutParams2 instanceof LinearLayout.LayoutParams) {
                LinearLayoutParams2 = (LinearLayout.LayoutParams) _LayoutParams2;
            } else {
                LinearLayoutParams2 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
            }
            if (ItemContent.Description != null) {
                LinearLayoutParams2.setMargins(0, 0, listContentAdapter.DP2PX(22), listContentAdapter.DP2PX(5));
            } else {
                LinearLayoutParams2.setMargins(0, 0, listContentAdapter.DP2PX(22), 0);
            }
            Title.setLayoutParams(LinearLayoutParams2);
            Title.setText(ItemContent.Title);
        }
    }

    public void SetDescriptionTextView(Context Context, TextView Description, ListItemContent ItemContent, ListContentAdapter listContentAdapter) {
        // A null description is shown as empty text, and the view is hidden anyway.
        if (Description != null) {
            Description.setText(ItemContent.Description);
            if (ItemContent.Description != null) /* С описанием */ {
                Description.setVisibility(View.VISIBLE);
            } else {
                Description.setVisibility(View.GONE);
            }
        }
    }
}
