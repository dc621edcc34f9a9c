/*
 * Builds and refreshes one list row showing a bold title with an optional description beneath it,
 * as a view holder for the list adapter. CreateView assembles a horizontal row made of an empty
 * left column 20 units wide and a weighted center column holding both text views, stores the row
 * in ConvertView, then hands off to the base class. SetView later reuses those stored views for
 * another item, redoing only the margins, the texts and the description's visibility. Both methods
 * choose the layout by whether the item's Description is null, and Release drops the layout
 * references before the base class releases.
 */
package music.hifistatus;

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

public class CheckedItem extends BaseViewHolder {
    /**
     * Shares its name with the android LinearLayout class; in expressions such as
     * LinearLayout.HORIZONTAL the name resolves to this field, which still reaches the same static
     * constant.
     */
    LinearLayout LinearLayout;
    LinearLayout LeftLinearLayout;
    LinearLayout CenterLinearLayout;
    LinearLayout RightLinearLayout;
    TextView Title;
    /**
     * Kept even when the item has no description, hidden with GONE, so a reused row can show one
     * later without adding a view.
     */
    TextView Description;

    public CheckedItem() {
    }

    public CheckedItem(int Type) {
        super(Type);
    }

    @Override
    public View CreateView(Context Context, ListItemContent ItemContent, ListContentAdapter ContentAdapter) {
        // Any null argument returns null before ConvertView is set or the base class is called.
        if (Context == null || ItemContent == null || ContentAdapter == null) {
            return null;
        }

        boolean HasDescription;
        // Only null counts as no description; an empty string still gets the two-line margins and
        // a visible, empty description view.
        if (ItemContent.Description != null) {
            HasDescription = true;
        } else {
            HasDescription = false;
        }

        // DP2PX results are applied below as pixel sizes through COMPLEX_UNIT_PX: 14 for the
        // title, 13 for the description.
        float TitleTextSize = ContentAdapter.DP2PX(14);
        float DescriptionTextSize = ContentAdapter.DP2PX(13);

        AbsListView.LayoutParams ListLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        this.LinearLayout = new LinearLayout(Context);
        this.LinearLayout.setLayoutParams(ListLayoutParams);
        // Lets children draw past the row's bounds and padding.
        this.LinearLayout.setClipChildren(false);
        this.LinearLayout.setClipToPadding(false);
        {
            // 列表文字
            this.Title = new TextView(Context);
            this.LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.LinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            {
                // 左边
                this.LeftLinearLayout = new LinearLayout(Context);
                // Fixed width DP2PX(20) and full height; this column gets no children, so it only
                // indents the text column.
                LinearLayout.LayoutParams LinearLayoutLayoutParams = new LinearLayout.LayoutParams(ContentAdapter.DP2PX(20), ViewGroup.LayoutParams.MATCH_PARENT);
                this.LeftLinearLayout.setLayoutParams(LinearLayoutLayoutParams);
                this.LeftLinearLayout.setOrientation(LinearLayout.VERTICAL);
                this.LeftLinearLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                this.LinearLayout.addView(LeftLinearLayout);
                {// 中间
                    this.CenterLinearLayout = new LinearLayout(Context);
                    LinearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Weight 1 gives the text column all the width left after the 20-unit column.
                    LinearLayoutLayoutParams.weight = 1;
                    // With a description, the column gets 16 above and 16 below plus a 5 gap under
                    // the title; without one, it gets 29 above and 29 below, so a title-only row
                    // keeps 58 units of vertical margin instead of 32 plus 5.
                    if (HasDescription) {
                        LinearLayoutLayoutParams.setMargins(0, ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(16));
                    } else {
                        LinearLayoutLayoutParams.setMargins(0, ContentAdapter.DP2PX(29), 0, ContentAdapter.DP2PX(29));
                    }
                    this.CenterLinearLayout.setLayoutParams(LinearLayoutLayoutParams);
                    this.CenterLinearLayout.setOrientation(LinearLayout.VERTICAL);
                    this.CenterLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
                    this.LinearLayout.addView(CenterLinearLayout);
                    {
                        // 标题
                        LinearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The 5-unit bottom margin separates the title from the description and is
                        // dropped when the description is hidden, so no empty gap remains.
                        if (HasDescription) {
                            LinearLayoutLayoutParams.setMargins(ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(22), ContentAdapter.DP2PX(5));
                        } else {
                            LinearLayoutLayoutParams.setMargins(ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(22), 0);
                        }
                        this.Title.setLayoutParams(LinearLayoutLayoutParams);
                        this.Title.setGravity(Gravity.CENTER_VERTICAL);
                        this.Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleTextSize);
                        this.Title.setTextColor(ContentAdapter.PrimaryTitleTextColor);
                        this.Title.setTypeface(Typeface.DEFAULT_BOLD);
                        this.Title.setText(ItemContent.Title);
                        this.CenterLinearLayout.addView(Title);
                        {
                            // 具体描述
                            this.Description = new TextView(Context);
                            LinearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            LinearLayoutLayoutParams.setMargins(ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(22), 0);
                            this.Description.setLayoutParams(LinearLayoutLayoutParams);
                            this.Description.setGravity(Gravity.CENTER_VERTICAL);
                            this.Description.setTextSize(TypedValue.COMPLEX_UNIT_PX, DescriptionTextSize);
                            this.Description.setTextColor(ContentAdapter.PrimaryDescriptionTextColor);
                            this.Description.setTypeface(Typeface.DEFAULT_BOLD);
                            this.Description.setText(ItemContent.Description);
                            // GONE takes the view out of layout entirely, so a title-only row
                            // reserves no space for a second line.
                            if (HasDescription) {
                                this.Description.setVisibility(View.VISIBLE);
                            } else {
                                this.Description.setVisibility(View.GONE);
                            }
                            this.CenterLinearLayout.addView(Description);
                        }
                    }
                }
            }
        }

        // ConvertView must hold the finished row before the base CreateView runs; this method
        // returns whatever that call gives back.
        ConvertView = LinearLayout;
        return super.CreateView(Context, ItemContent, ContentAdapter);
    }

    @Override
    public View SetView(Context Context, ListItemContent ItemContent, ListContentAdapter ContentAdapter) {
        if (Context == null || ItemContent == null || ContentAdapter == null) {
            return null;
        }

        boolean HasDescription;
        if (ItemContent.Description != null) {
            HasDescription = true;
        } else {
            HasDescription = false;
        }

        // Skipped when CreateView has not run or Release has cleared the layouts; the base SetView
        // is still called in that case.
        if (CenterLinearLayout != null) {
            // Fresh LayoutParams repeat the CreateView margins, so a row reused between items with
            // and without descriptions switches its spacing; colors, sizes and typefaces set in
            // CreateView stay as they were.
            LinearLayout.LayoutParams LinearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayoutLayoutParams.weight = 1;
            if (HasDescription) {
                LinearLayoutLayoutParams.setMargins(0, ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(16));
            } else {
                LinearLayoutLayoutParams.setMargins(0, ContentAdapter.DP2PX(29), 0, ContentAdapter.DP2PX(29));
            }
            CenterLinearLayout.setLayoutParams(LinearLayoutLayoutParams);
            if (Title != null) {
                LinearLayoutLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (HasDescription) {
                    LinearLayoutLayoutParams.setMargins(ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(22), ContentAdapter.DP2PX(5));
                } else {
                    LinearLayoutLayoutParams.setMargins(ContentAdapter.DP2PX(16), 0, ContentAdapter.DP2PX(22), 0);
                }
                Title.setLayoutParams(LinearLayoutLayoutParams);
                Title.setText(ItemContent.Title);
            }

            if (Description != null) {
                // Set even when null, which clears the text left by the previous item.
                Description.setText(ItemContent.Description);
                if (HasDescription) {
                    Description.setVisibility(View.VISIBLE);
                } else {
                    Description.setVisibility(View.GONE);
                }
            }
        }

        return super.SetView(Context, ItemContent, ContentAdapter);
    }

    /**
     * Clears only the layout fields here; Title and Description stay set until the base Release,
     * and a later SetView skips its updates because CenterLinearLayout is null.
     */
    @Override
    public void Release() {
        this.LinearLayout = null;
        this.LeftLinearLayout = null;
        this.CenterLinearLayout = null;
        this.RightLinearLayout = null;
        super.Release();
    }
}
