/*
 * Builds and recycles ListView rows from a list of ListItemContent entries, creating every view in
 * code. For each position getView uses either the entry's own BaseViewHolder class, created by
 * reflection, or the built-in ViewHolder chosen by the entry's Item type. It calls CreateView for
 * a new row and SetView for a recycled one, and keeps the holder in the row view's tag. The
 * adapter is the listener of every switch, check box, button and seek bar that ViewHolder makes,
 * and it forwards each event to the listener the caller set, so listeners can be swapped without
 * rebinding rows. Seek-bar rows keep their state in the bar's tag, which pairs the entry with its
 * label so that a progress change updates both the model and the shown value.
 */
package UI.ListViewHelpers;

import UI.Widget.ImageView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each nested interface mirrors one Android listener. The adapter holds at most one of each and
 * forwards events to it; when a slot is null, the event is dropped.
 */
public class ListContentAdapter extends BaseAdapter implements
	View.OnClickListener,
	SeekBar.OnSeekBarChangeListener,
	CompoundButton.OnCheckedChangeListener,
	RadioGroup.OnCheckedChangeListener{

	/**
	 * Receives clicks from the buttons of ITEM_WITH_DESCRIPTION_AND_FEATURES_BUTTON rows; the
	 * clicked view's id is the entry's Id.
	 */
	public static interface OnButtonClickListener{
		void onClick(View view);
	}
	
	/**
	 * Receives changes from both Switch and CheckBox rows. buttonView.getId() equals the entry's
	 * Id, and for a Switch getTag() returns the entry itself.
	 */
	public static interface OnCheckedChangedListener{
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked);
	}

	public static interface OnRadioGroupCheckedChangedListener{
		void onCheckedChanged(RadioGroup group, int checkedId);
	}
	
	/**
	 * Called after the adapter has already stored the new progress in the entry and refreshed the
	 * row's label.
	 */
	public static interface OnSeekBarChangeListener{
		public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser);

		public void onStartTrackingTouch(SeekBar seekBar);

		public void onStopTrackingTouch(SeekBar seekBar);
    }
	
	/**
	 * Lets the caller format the seek-bar label. The returned object is turned into text with
	 * String.valueOf, so a null result shows the text null. When no such listener is set, the
	 * label shows OffsetProgress plus progress.
	 */
	public static interface OnProgressChangeListener{
		public Object OnProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser, ListItemContent ItemContent);
    }

	/**
	 * Only records the row type the holder was built for.
	 */
	public static class BaseViewHolderForSimple{
		public int ItemType;
		
		public BaseViewHolderForSimple(int ItemType){
			this.ItemType=ItemType;
		}
	}
	
	/**
	 * 标准的ViewItem（含商品图片、标题、描述信息）
	 * 
	 */
	public static class ViewHolder extends BaseViewHolderForSimple {
		/**
		 * The title shares the centre column with the description, so it gets a 5dp bottom gap
		 * only when the entry has a description; the 22dp right margin applies in both cases.
		 */
		private TextView CreateTitleTextView(Context context,ListItemContent ItemContent,ListContentAdapter adapter,float TitleTextSize)
		{
			TextView TitleTextView=new TextView(context);
			LinearLayout.LayoutParams _LayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			if(ItemContent.Description!=null)
				_LayoutParams.setMargins(0, 0,adapter.DP2PX(22),adapter.DP2PX(5));
			else
				_LayoutParams.setMargins(0, 0,adapter.DP2PX(22), 0);
			TitleTextView.setLayoutParams(_LayoutParams);
			TitleTextView.setGravity(Gravity.CENTER_VERTICAL);
			TitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleTextSize);
			TitleTextView.setTextColor(adapter.PrimaryTitleTextColor);
			TitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			TitleTextView.setText(ItemContent.Title);
			return TitleTextView;
		}
		
		/**
		 * The description view is created even when Description is null, but it is then hidden
		 * with GONE so it takes no space. SetDescriptionTextView shows it again if a later entry
		 * bound to this recycled row has text.
		 */
		private TextView CreateDescriptionTextView(Context context,ListItemContent ItemContent,ListContentAdapter adapter,float DescriptionTextSize)
		{
			TextView DescriptionTextView=new TextView(context);
			LinearLayout.LayoutParams _LayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			_LayoutParams.setMargins(0, 0,adapter.DP2PX(22), 0);
			DescriptionTextView.setLayoutParams(_LayoutParams);
			DescriptionTextView.setGravity(Gravity.CENTER_VERTICAL);
			DescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DescriptionTextSize);
			DescriptionTextView.setTextColor(adapter.PrimaryDescriptionTextColor);	
			DescriptionTextView.setTypeface(Typeface.DEFAULT_BOLD);
			DescriptionTextView.setText(ItemContent.Description);
			if(ItemContent.Description!=null)
				DescriptionTextView.setVisibility(View.VISIBLE);
			else
				DescriptionTextView.setVisibility(View.GONE);
			return DescriptionTextView;
		}
		
		/**
		 * A fixed 78dp column on the left that holds the check box, count text, button spacer or
		 * image, depending on the row type. TITLE rows use the same 78dp as side margins instead
		 * of this column.
		 */
		private ViewGroup CreateLeftContentLayout(Context context,ListItemContent ItemContent,ListContentAdapter adapter)
		{
			ViewGroup llLeft = new FrameLayout(context);
			ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(adapter.DP2PX(78), ViewGroup.LayoutParams.MATCH_PARENT);
			llLeft.setLayoutParams(lp);
			return llLeft;
		}
		
		/**
		 * Weight 1 lets the centre column take the width left over by the left column and any
		 * right column. Rows with a description get 16dp top and bottom margins; rows without one
		 * get 29dp.
		 */
		private LinearLayout CreateCenterLinearLayout(Context context,ListItemContent ItemContent,ListContentAdapter adapter)
		{
			LinearLayout LinearLayout=new LinearLayout(context);
			LinearLayout.LayoutParams _LayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			_LayoutParams.weight=1.0f;
			if(ItemContent.Description!=null)
				_LayoutParams.setMargins(0, adapter.DP2PX(16),0, adapter.DP2PX(16));
			else
				_LayoutParams.setMargins(0,adapter.DP2PX(29), 0, adapter.DP2PX(29));
			LinearLayout.setLayoutParams(_LayoutParams);
			LinearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.setGravity(Gravity.CENTER_VERTICAL);
			return LinearLayout;
		}
		
		/**
		 * Each of these fields is set only by the CreateView branch that needs it and stays null
		 * for other row types, which is why SetView and Release test for null before use.
		 */
		ImageView ImageView;
		Button Button;
		Switch Switch;
		android.widget.CheckBox CheckBox;
		SeekBar SeekBar;
		TextView Process;
		TextView CountText;
		View ConvertView;
		
		TextView Title;
		TextView Description;
		
		ViewGroup RootLayout;
		ViewGroup LeftContentLayout;
		LinearLayout CenterLinearLayout;
		LinearLayout RightLinearLayout;
		
		public ViewHolder(int ItemType){
			super(ItemType);
		}
		
		/**
		 * Builds the whole row for the entry's Item type and stores it in ConvertView, which
		 * getView uses as the row view and tags with this holder. Sizes are pixels from DP2PX: at
		 * density 2.0 the title is 28px and the description 26px.
		 */
		public void CreateView(Context context,ListItemContent ItemContent,ListContentAdapter adapter){
			float DefaultMainTextSize=adapter.DP2PX(14);
			float TitleTextSize=DefaultMainTextSize;
			float DescriptionTextSize=adapter.DP2PX(13);
			// Rows are direct children of the ListView, so the root needs AbsListView.LayoutParams
			// rather than a LinearLayout's.
			AbsListView.LayoutParams RootLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout RootLayout=new LinearLayout(context);
			RootLayout.setLayoutParams(RootLayoutParams);
			RootLayout.setClipChildren(false);
			RootLayout.setClipToPadding(false);
			// TITLE rows stack their single text vertically and place it at the bottom. Every
			// other type lays its left, centre and optional right columns side by side.
			if(ItemContent.ItemContent!= ListItemContent.Item.TITLE){
				RootLayout.setOrientation(LinearLayout.HORIZONTAL);
				RootLayout.setGravity(Gravity.CENTER_VERTICAL);
			}
			else{
				RootLayout.setOrientation(LinearLayout.VERTICAL);
				RootLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
			}
			// There is no default branch. An unknown type leaves the root empty and
			// LeftContentLayout null, which the visibility check after the switch allows for.
			switch(ItemContent.ItemContent){
				case TITLE:{
					/***TITLE***/
					LinearLayout.LayoutParams LinearLayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					// The 78dp side margins equal the left column's width, so the title lines up
					// with the centre text of the other rows; 16dp sits above it.
					LinearLayoutParams.setMargins(adapter.DP2PX(78), adapter.DP2PX(16),adapter.DP2PX(78), 0);
					Title=new TextView(context);
					Title.setLayoutParams(LinearLayoutParams);
					Title.setGravity(Gravity.CENTER_VERTICAL);
					Title.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleTextSize);
					Title.setTextColor(adapter.PrimaryTitleTextColor);
					Title.setTypeface(Typeface.DEFAULT_BOLD);
					Title.setText(ItemContent.Title);
					RootLayout.addView(Title);
					break;
				}
				case DESCRIPTION:{
					/***DESCRIPTION***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					break;
				}
				case ITEM:{
					/***ITEM***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					// ITEM rows create only a title, so Description stays null and SetView never
					// touches it for this type.
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					break;
				}
				case ITEM_WITH_DESCRIPTION:{
					/***ITEM_WITH_DESCRIPTION***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH:{
					/***ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					
					// The switch column is 90dp wide and fills the row height minus 9dp at top and
					// bottom.
					LinearLayout.LayoutParams LinearLayoutParams =new LinearLayout.LayoutParams(adapter.DP2PX(90),ViewGroup.LayoutParams.MATCH_PARENT);
					LinearLayoutParams.setMargins(0, adapter.DP2PX(9),0, adapter.DP2PX(9));
					RightLinearLayout=new LinearLayout(context);
					RightLinearLayout.setLayoutParams(LinearLayoutParams);
					RightLinearLayout.setOrientation(LinearLayout.VERTICAL);
					RightLinearLayout.setGravity(Gravity.CENTER);
					RootLayout.addView(RightLinearLayout);
					{
						LinearLayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						Switch=new Switch(context);
						Switch.setLayoutParams(LinearLayoutParams);
						// A focusable child inside a ListView row keeps the row itself from
						// getting item clicks, so each interactive widget here is made
						// non-focusable.
						Switch.setFocusable(false);
						// The checked state is set before the adapter becomes the listener, so
						// building the row reports no change.
						Switch.setChecked(ItemContent.IsChecked);
						Switch.setId(ItemContent.Id);
						// The tag lets a checked-change handler get the entry back from the view.
						// ItemContent.Switch points the entry at its current widget, and SetView
						// repoints it when the row is recycled.
						Switch.setTag(ItemContent);
						Switch.setOnCheckedChangeListener(adapter);
						ItemContent.Switch=Switch;
						RightLinearLayout.addView(Switch);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX:{
					/***ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					
					FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					LayoutParams.gravity=Gravity.CENTER;
					int MarginValue=adapter.DP2PX(8);
					LayoutParams.setMargins(MarginValue, MarginValue, MarginValue, MarginValue);
					// The check box goes in the left column, centred with 8dp on each side. Unlike
					// the switch, it carries no tag, only the entry's Id.
					CheckBox=new android.widget.CheckBox(context);
					CheckBox.setLayoutParams(LayoutParams);
					CheckBox.setFocusable(false);
					CheckBox.setChecked(ItemContent.IsChecked);
					CheckBox.setId(ItemContent.Id);
					CheckBox.setOnCheckedChangeListener(adapter);
					ItemContent.CheckBox=CheckBox;
					LeftContentLayout.addView(CheckBox);
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR:{
					/***ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					
					// For seek-bar rows, the right layout sits under the description inside the
					// centre column and holds the bar and its value label side by side.
					LinearLayout.LayoutParams _LinearLayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
					_LinearLayoutParams.setMargins(adapter.DP2PX(16),adapter.DP2PX(9), adapter.DP2PX(22), 0);
					RightLinearLayout=new LinearLayout(context);
					RightLinearLayout.setLayoutParams(_LinearLayoutParams);
					RightLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					RightLinearLayout.setGravity(Gravity.CENTER);
					CenterLinearLayout.addView(RightLinearLayout);
					{
						LinearLayout.LayoutParams LayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						// Weight 1 makes the bar take all the width the label leaves free.
						LayoutParams.weight=1;
						SeekBar=new SeekBar(context);
						SeekBar.setLayoutParams(LayoutParams);
						SeekBar.setFocusable(false);
						// Max is set before progress because SeekBar clamps progress to the
						// current max. With the default max of 100 and a Progress of 150, setting
						// progress first would leave 100.
						SeekBar.setMax(ItemContent.MaxProgress);
						SeekBar.setProgress(ItemContent.Progress);
						SeekBar.setId(ItemContent.Id);
						RightLinearLayout.addView(SeekBar);
					}
					{
						LinearLayout.LayoutParams LinearLayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						LinearLayoutParams.setMargins(adapter.DP2PX(16), 0, adapter.DP2PX(22), 0);
						Process = new TextView(context);
						Process.setLayoutParams(LinearLayoutParams);
						Process.setGravity(Gravity.CENTER_VERTICAL);
						Process.setTextSize(TypedValue.COMPLEX_UNIT_PX, DescriptionTextSize);
						Process.setTextColor(adapter.PrimaryDescriptionTextColor);
						Process.setTypeface(Typeface.DEFAULT_BOLD);
						// The label shows the progress listener's result if one is set, otherwise
						// OffsetProgress plus Progress; an offset of 10 and a progress of 25 show
						// 35.
						String PercentText="";
						if(adapter._OnProgressChangeListener!=null)
							PercentText=String.valueOf(adapter.RunOnProgressChangeListener(SeekBar, ItemContent.Progress,false, ItemContent));
						else
							PercentText=String.valueOf(ItemContent.OffsetProgress+ItemContent.Progress);
						Process.setText(PercentText);
						RightLinearLayout.addView(Process);

						// The tag pairs the entry with its label. onProgressChanged reads both
						// back to store new progress and redraw the label, and it skips that step
						// for a tag of any other shape.
						Object[] array = new Object[2];
						array[0] = ItemContent;
						array[1] = Process;
						SeekBar.setTag(array);
					}
					// Set last, after max and progress, so those initial calls never reach the
					// adapter or the caller.
					SeekBar.setOnSeekBarChangeListener(adapter);
					ItemContent.SeekBar=SeekBar;
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_COUNTTEXT:{
					/***ITEM_WITH_DESCRIPTION_AND_FEATURES_COUNTTEXT***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					
					// The count text fills the left column, centred and on one line, at 1.2 times
					// the title size; at density 2.0 that is 28px times 1.2, or 33.6px.
					FrameLayout.LayoutParams LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					LayoutParams.gravity=Gravity.CENTER;
					int MarginValue=adapter.DP2PX(8);
					LayoutParams.setMargins(MarginValue, MarginValue, MarginValue, MarginValue);
					CountText=new TextView(context);
					CountText.setLayoutParams(LayoutParams);
					CountText.setGravity(Gravity.CENTER);
					CountText.setFocusable(false);
					CountText.setSingleLine(true);
					CountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TitleTextSize*1.2f);
					CountText.setTextColor(adapter.PrimaryTitleTextColor);
					CountText.setTypeface(Typeface.DEFAULT_BOLD);
					CountText.setText(ItemContent.CountText);
					LeftContentLayout.addView(CountText);
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_BUTTON:{
					/***ITEM_WITH_DESCRIPTION_AND_FEATURES_BUTTON***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					{
						LinearLayout LeftLinearLayout=new LinearLayout(context);
						ViewGroup.LayoutParams LayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
						LeftLinearLayout.setLayoutParams(LayoutParams);
						LeftLinearLayout.setOrientation(LinearLayout.VERTICAL);
						LeftLinearLayout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
						LeftContentLayout.addView(LeftLinearLayout);
					}
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					
					LinearLayout.LayoutParams _LayoutParams =new LinearLayout.LayoutParams(adapter.DP2PX(90),ViewGroup.LayoutParams.MATCH_PARENT);
					_LayoutParams.setMargins(0, adapter.DP2PX(9), adapter.DP2PX(9), adapter.DP2PX(9));
					RightLinearLayout=new LinearLayout(context);
					RightLinearLayout.setLayoutParams(_LayoutParams);
					RightLinearLayout.setOrientation(LinearLayout.VERTICAL);
					RightLinearLayout.setGravity(Gravity.CENTER);
					RootLayout.addView(RightLinearLayout);
					{
						LinearLayout.LayoutParams LayoutParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
						Button=new Button(context);
						Button.setLayoutParams(LayoutParams);
						Button.setFocusable(false);
						Button.setGravity(Gravity.CENTER);
						// The button text uses the description size but the title colour.
						Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DescriptionTextSize);
						Button.setTextColor(adapter.PrimaryTitleTextColor);
						Button.setTypeface(Typeface.DEFAULT_BOLD);
						Button.setText(ItemContent.ButtonText);
						// Clicks reach the caller through the adapter's onClick; the id set next
						// tells which entry's button was pressed.
						Button.setOnClickListener(adapter);
						Button.setId(ItemContent.Id);
						ItemContent.Button=Button;
						RightLinearLayout.addView(Button);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW:{
					/***ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW***/
					LeftContentLayout = CreateLeftContentLayout(context, ItemContent, adapter);
					RootLayout.addView(LeftContentLayout);
					CenterLinearLayout = CreateCenterLinearLayout(context, ItemContent, adapter);
					RootLayout.addView(CenterLinearLayout);
					Title=CreateTitleTextView(context, ItemContent, adapter, TitleTextSize);
					CenterLinearLayout.addView(Title);
					Description=CreateDescriptionTextView(context, ItemContent, adapter, DescriptionTextSize);
					CenterLinearLayout.addView(Description);
					
					// The image is a 58dp square, centred in the left column with 20dp margins on
					// every side.
					int MaxSize=adapter.DP2PX(58);
					int Margins=adapter.DP2PX(20);
					FrameLayout.LayoutParams _LayoutParams = new FrameLayout.LayoutParams(MaxSize,MaxSize);
					_LayoutParams.gravity=Gravity.CENTER;
					_LayoutParams.setMargins(Margins, Margins, Margins, Margins);
					ImageView = new ImageView(context);
					ImageView.setLayoutParams(_LayoutParams);
					ImageView.setId(ItemContent.Id);
					ImageView.setRoundRadius(8.0f);
					// The caller's bind listener fills the image; without one the view stays
					// empty. SetView calls it again whenever the row is rebound.
					if(adapter._OnImageViewBindListener!=null)
						adapter._OnImageViewBindListener.OnBind(ItemContent, ImageView);
					LeftContentLayout.addView(ImageView);
					break;
				}
			}

			// HasLeftLayout false hides the left column with GONE, so the centre column starts at
			// the row's left edge. TITLE rows have no left column, so nothing changes for them.
			if(ItemContent.HasLeftLayout)
			{
				if(LeftContentLayout!=null)
					LeftContentLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				if(LeftContentLayout!=null)
					LeftContentLayout.setVisibility(View.GONE);
			}
			
			// getView hands ConvertView to the ListView; both fields point at the same root.
			this.RootLayout=RootLayout;
			this.ConvertView=RootLayout;
		}
		
		/**
		 * Reuses the centre column's existing LinearLayout.LayoutParams and only swaps the
		 * margins, because a recycled row may now show an entry with or without a description.
		 */
		private void SetCenterLinearLayout(Context context,ListItemContent ItemContent,ListContentAdapter adapter)
		{
			LinearLayout.LayoutParams _LayoutParams =(LinearLayout.LayoutParams)CenterLinearLayout.getLayoutParams();
			_LayoutParams.weight=1.0f;
			if(ItemContent.Description!=null)
				_LayoutParams.setMargins(0,adapter.DP2PX(16), 0,adapter.DP2PX(16));
			else
				_LayoutParams.setMargins(0,adapter.DP2PX(29), 0,adapter.DP2PX(29));
			CenterLinearLayout.setLayoutParams(_LayoutParams);
		}
		
		/**
		 * Keeps the title's own params when they are LinearLayout ones and builds new ones
		 * otherwise. It then reapplies the same description-dependent margins as
		 * CreateTitleTextView.
		 */
		private void SetTitleTextView(Context context,ListItemContent ItemContent,ListContentAdapter adapter)
		{
			if(Title==null)
				return;
			LinearLayout.LayoutParams _LayoutParams=null;
			ViewGroup.LayoutParams LayoutParams=Title.getLayoutParams();
			if(LayoutParams!=null&&LayoutParams instanceof LinearLayout.LayoutParams)
				_LayoutParams=(LinearLayout.LayoutParams)LayoutParams;
			else
				_LayoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			if(ItemContent.Description!=null)
				_LayoutParams.setMargins(0, 0,adapter.DP2PX(22),adapter.DP2PX(5));
			else
				_LayoutParams.setMargins(0, 0,adapter.DP2PX(22), 0);
			Title.setLayoutParams(_LayoutParams);
			Title.setText(ItemContent.Title);
		}
		
		private void SetDescriptionTextView(Context context,ListItemContent ItemContent,ListContentAdapter adapter)
		{
			if(Description==null)
				return;
			Description.setText(ItemContent.Description);
			if(ItemContent.Description!=null)
				Description.setVisibility(View.VISIBLE);
			else
				Description.setVisibility(View.GONE);
		}
		
		/**
		 * Rebinds a recycled row to another entry without rebuilding any view. Each branch checks
		 * its widgets for null, because the holder has only the views its original type created.
		 */
		public void SetView(Context context,ListItemContent ItemContent,ListContentAdapter adapter){
			if(ItemContent.HasLeftLayout)
			{
				if(LeftContentLayout!=null)
					LeftContentLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				if(LeftContentLayout!=null)
					LeftContentLayout.setVisibility(View.GONE);
			}
			switch(ItemContent.ItemContent){
				case TITLE:{
					if(Title!=null)
						Title.setText(ItemContent.Title);
					break;
				}
				case DESCRIPTION:{
					if(Description!=null)
						Description.setText(ItemContent.Description);
					break;
				}
				case ITEM:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					if(Switch!=null){
						Switch.setFocusable(false);
						Switch.setTag(ItemContent);
						Switch.setId(ItemContent.Id);
						ItemContent.Switch=this.Switch;
						
						// Removing the listener around setChecked keeps the rebind from reporting
						// a change the user did not make; setChecked notifies the listener
						// whenever the state differs from the previous entry's.
						Switch.setOnCheckedChangeListener(null);
						Switch.setChecked(ItemContent.IsChecked);
						Switch.setOnCheckedChangeListener(adapter);
					}

					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_CHECKBOX:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					if(CheckBox!=null){
						CheckBox.setFocusable(false);
						CheckBox.setId(ItemContent.Id);
						ItemContent.CheckBox=this.CheckBox;
						
						// The same detach, set and reattach order as the switch, for the same
						// reason.
						CheckBox.setOnCheckedChangeListener(null);
						CheckBox.setChecked(ItemContent.IsChecked);
						CheckBox.setOnCheckedChangeListener(adapter);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_SEEKBAR:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					if(SeekBar!=null)
					{
						 SeekBar.setFocusable(false);
						 // The adapter stays detached while id, tag, max and progress are updated,
						 // so the programmatic setMax and setProgress reach neither the adapter
						 // nor the caller's seek-bar listener.
						 SeekBar.setOnSeekBarChangeListener(null);
						 SeekBar.setId(ItemContent.Id);
						 if(Process!=null)
						 {
							 String PercentText="";
							 if(adapter._OnProgressChangeListener!=null)
								 PercentText=String.valueOf(adapter.RunOnProgressChangeListener(SeekBar, ItemContent.Progress,false, ItemContent));
							 else
								 PercentText=String.valueOf(ItemContent.OffsetProgress+ItemContent.Progress);
							 Process.setText(PercentText);

							 Object[] array = new Object[2];
							 array[0] = ItemContent;
							 array[1] = Process;
							 SeekBar.setTag(array);
							 ItemContent.SeekBar=SeekBar;
						 }
						 // Max again goes in before progress, for the clamping reason given in
						 // CreateView.
						 SeekBar.setMax(ItemContent.MaxProgress);
						 SeekBar.setProgress(ItemContent.Progress);
						 SeekBar.setOnSeekBarChangeListener(adapter);
					}
					if(Process!=null){
						Process.setVisibility(View.VISIBLE);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_COUNTTEXT:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					if(CountText!=null){
						CountText.setFocusable(false);
						CountText.setText(ItemContent.CountText);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_BUTTON:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					// Only the id, text and click listener are refreshed; the button's size and
					// colours stay as first built.
					if(RightLinearLayout!=null&&Button!=null)
					{
						Button.setId(ItemContent.Id);
						Button.setFocusable(false);
						Button.setText(ItemContent.ButtonText);
						Button.setOnClickListener(adapter);
					}
					break;
				}
				case ITEM_WITH_DESCRIPTION_AND_FEATURES_IMAGEVIEW:{
					if(CenterLinearLayout!=null){
						SetCenterLinearLayout(context, ItemContent, adapter);
						SetTitleTextView(context, ItemContent, adapter);
						SetDescriptionTextView(context, ItemContent, adapter);
					}
					// The bind listener runs on every rebind so the image matches the new entry.
					if(ImageView!=null){
						ImageView.setId(ItemContent.Id);
						if(adapter._OnImageViewBindListener!=null)
							adapter._OnImageViewBindListener.OnBind(ItemContent, ImageView);
					}
					break;
				}
			}
		}
		
		/**
		 * Drops the image bitmap and detaches each listener the holder set, then clears all view
		 * references so the holder no longer keeps the row's views reachable.
		 */
		public void Release(){
			if(ImageView!=null){
				ImageView.setImageBitmap(null);
			}
			if(Button!=null){
				Button.setOnClickListener(null);
			}
			if(Switch!=null){
		    	Switch.setOnCheckedChangeListener(null);
		    }
			if(CheckBox!=null){
		    	CheckBox.setOnCheckedChangeListener(null);
		    }
			if(SeekBar!=null){
		    	SeekBar.setOnSeekBarChangeListener(null);
		    }

			this.ImageView=null;
			this.Button=null;
			this.Switch=null;
			this.CheckBox=null;
			this.SeekBar=null;
			this.Process=null;
			this.CountText=null;
			this.Title=null;
			this.Description=null;
			
			this.RootLayout=null;
			this.LeftContentLayout=null;
			this.CenterLinearLayout=null;
			this.RightLinearLayout=null;
			this.ConvertView=null;
		}
		
		@Override
	    protected void finalize() throws Throwable {
	        try {
	             Release();
	        } finally {
	             super.finalize();
	        }
	    }
	}

	/**
	 * The entries shown, in row order. When a list is passed in, it is the caller's own list, so
	 * add, remove and Insert change that list directly.
	 */
	private List <ListItemContent> List;
	/**
	 * Screen density used by DP2PX; it stays 1.0 when no Context is given.
	 */
	private float Density=1.0f;
	private Context Context;
	/**
	 * Number of row layouts the ListView keeps separate recycle pools for; each getItemViewType
	 * result must lie between 0 and this value minus 1.
	 */
	private int ViewTypeCount=2;
	private List <View> ViewList;

	/**
	 * The text colours are read only when views are created, so a new colour reaches only rows
	 * built afterwards; SetView does not reapply colours.
	 */
	public int PrimaryTitleTextColor=Color.WHITE;
	public int PrimaryDescriptionTextColor=Color.rgb(150, 150, 150);

	private OnButtonClickListener OnButtonClickListener;
	private OnCheckedChangedListener OnCheckedChangedListener;
	private OnRadioGroupCheckedChangedListener OnRadioGroupCheckedChangedListener;
	private OnSeekBarChangeListener OnSeekBarChangeListener;
	private OnProgressChangeListener _OnProgressChangeListener;
	private OnViewBindListener _OnImageViewBindListener;
	private OnViewBindListener _OnViewHolderBindListener;

	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncating. Density 2.0 and
	 * 22dp give 44.5, then 44; density 1.5 and 13dp give 20.0, then 20.
	 */
	public int DP2PX(float Value){
		return (int)(Density*Value+0.5f);
	}
	
	public OnViewBindListener GetOnImageViewBindListener()
	{
		return _OnImageViewBindListener;
	}
	
	public void SetOnImageViewBindListener(OnViewBindListener OnViewBindListener)
	{
		this._OnImageViewBindListener=OnViewBindListener;
	}
	
	public OnViewBindListener GetOnViewHolderBindListener()
	{
		return _OnViewHolderBindListener;
	}
	
	public void SetOnViewHolderBindListener(OnViewBindListener OnViewBindListener)
	{
		this._OnViewHolderBindListener=OnViewBindListener;
	}
	
	/**
	 * Releases each entry, empties the entry list and the view list, and unsets the click,
	 * checked, radio and seek-bar listeners. The progress and bind listeners stay set until
	 * Release.
	 */
	public void Clear(){
		if(List!=null){
			for(int i=0;i<List.size();i++)
				List.get(i).Release();
			List.clear();
		}
		if(ViewList!=null){
			ViewList.clear();
		}
		this.setOnCheckedChangedListener(null);
		this.setOnRadioGroupCheckedChangedListener(null);
		this.setOnButtonClickListener(null);
		this.setOnSeekBarChangeListener(null);
	}
	
	public void SetPrimaryTitleTextColor(int PrimaryTitleTextColor)
	{
		this.PrimaryTitleTextColor=PrimaryTitleTextColor;
	}
	
	public void SetPrimaryDescriptionTextColor(int PrimaryDescriptionTextColor)
	{
		this.PrimaryDescriptionTextColor=PrimaryDescriptionTextColor;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ListItemContent> GetList(){
		return List;
	}
	
	/**
	 * None of the list edits notify the ListView, so callers must call notifyDataSetChanged
	 * afterwards for the rows to update.
	 */
	public void add(ListItemContent ListItemContent){
		this.List.add(ListItemContent);
	}
	
	/**
	 * Removes by index; the overload below removes the first equal entry.
	 */
	public void remove(int position){
		this.List.remove(position);
	}
	
	public void remove(ListItemContent ListItemContent){
		this.List.remove(ListItemContent);
	}
	
	public void Insert(int Position,ListItemContent ListItemContent){
		this.List.add(Position,ListItemContent);
	}
	
	@Override
	public int getCount() {
		return List.size();
	}
	
	@Override
	public Object getItem(int position) {
		return List.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when entries are inserted or removed.
		return position;
	}
	
	public int GetItemPosition(ListItemContent ListItemContent){
		return this.List.indexOf(ListItemContent);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Each entry reports its own view type. The ListView passes getView a recycled row only of
		// that same type, which lets getView cast the tag to the holder kind that built it.
		return List.get(position).GetItemViewType();
	}
	
	@Override
	public int getViewTypeCount() {
		return ViewTypeCount;
	}
	
	/**
	 * TITLE and DESCRIPTION rows cannot be clicked or selected. Every other row, including a null
	 * entry, falls back to BaseAdapter's default of enabled.
	 */
	@Override
	public boolean isEnabled(int position) {
		ListItemContent ItemContent=List.get(position);
		if(ItemContent!=null&&ItemContent.ItemContent!=null){
			if(ItemContent.ItemContent== ListItemContent.Item.TITLE
				||ItemContent.ItemContent==ListItemContent.Item.DESCRIPTION){
				return false;
			}
		}
		return super.isEnabled(position);
	}
	
	public ListItemContent getListItemContent(int position) {
		return List.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no Context or no entries, the row passed in is returned unchanged, and it may be
		// null.
		if(Context==null||List==null||List.isEmpty()) {
			return convertView;
		}
		ListItemContent ItemContent=List.get(position);
		if (ItemContent != null) {
			// A non-null ViewHolderClass selects a caller-supplied holder; otherwise the built-in
			// ViewHolder is used, chosen by the entry's Item.
			if (ItemContent.ViewHolderClass != null) {
				if (convertView != null) {
					// The tag is the holder stored when this row was created. The cast holds as
					// long as custom-holder entries and built-in entries never share a view type.
					BaseViewHolder MyViewHolder = (BaseViewHolder) convertView.getTag();
					MyViewHolder.SetView(this.Context, ItemContent, this);
				} else {
					try {
						// ViewHolderClass needs an accessible no-argument constructor. If
						// construction or CreateView throws, the row cannot be built, and the
						// failure is thrown on with its cause.
						BaseViewHolder MyViewHolder = ItemContent.ViewHolderClass.newInstance();
						// newInstance uses the no-argument constructor, so the type is set
						// afterwards.
						MyViewHolder.ItemType = ItemContent.ViewHolderType;
						MyViewHolder.CreateView(this.Context, ItemContent, this);
						convertView = MyViewHolder.ConvertView;
						// The holder is kept in the row's tag so that a later getView call with
						// this row can find it again.
						convertView.setTag(MyViewHolder);
					}catch (Exception e){
						throw new RuntimeException("Failed to create the view of " + ItemContent.ViewHolderClass.getName(), e);
					}
				}
			} else {
				// An entry with neither a holder class nor an Item gets no row built, and the
				// convertView passed in, possibly null, is returned as is.
				if(ItemContent.ItemContent!=null) {
					if (convertView != null) {
						ViewHolder MyViewHolder = (ViewHolder) convertView.getTag();
						MyViewHolder.SetView(this.Context, ItemContent, this);
					} else {
						// The built-in holder records the Item's ordinal as its type.
						ViewHolder MyViewHolder = new ViewHolder(ItemContent.ItemContent.ordinal());
						MyViewHolder.CreateView(this.Context, ItemContent, this);
						convertView = MyViewHolder.ConvertView;
						convertView.setTag(MyViewHolder);
					}
				}
			}
		}

		return convertView;
	}
	
	/**
	 * Unsets every stored listener, including the progress and bind listeners that Clear leaves in
	 * place.
	 */
	public void Release(){
		this.OnButtonClickListener=null;
		this.OnCheckedChangedListener=null;
		this.OnRadioGroupCheckedChangedListener=null;
		this.OnSeekBarChangeListener=null;
		this._OnProgressChangeListener=null;
		this._OnImageViewBindListener=null;
		this._OnViewHolderBindListener=null;
	}
	
	@Override
    protected void finalize() throws Throwable {
        try {
             Release();
        } finally {
             super.finalize();
        }
    }

	/**
	 * Uses ListItemContent.Item.ViewTypeCount as the number of view types.
	 */
	public ListContentAdapter(Context context,List <ListItemContent>List)
	{
		this(context,List,ListItemContent.Item.ViewTypeCount);
	}
	
	public ListContentAdapter(Context context,List <ListItemContent>List,int ViewTypeCount)
	{
		this.Context=context;
		this.List=List;
		this.ViewTypeCount=ViewTypeCount;
		// Density comes from the Context's display metrics. A null list is replaced with a new
		// empty ArrayList, so the list methods never see null.
		if(context!=null)
			Density=context.getResources().getDisplayMetrics().density;
		if(List==null)
			this.List=new ArrayList<ListItemContent>();
	}
	
	@Override
	public void onClick(View view) {
		if(OnButtonClickListener!=null){
			OnButtonClickListener.onClick(view);
		}
	}
	
	public void setOnButtonClickListener(OnButtonClickListener l) {
		this.OnButtonClickListener = l;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(OnCheckedChangedListener!=null){
			OnCheckedChangedListener.onCheckedChanged(buttonView, isChecked);
		}
	}
	
	public void setOnCheckedChangedListener(OnCheckedChangedListener l) {
		this.OnCheckedChangedListener =l;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(OnRadioGroupCheckedChangedListener!=null)
			OnRadioGroupCheckedChangedListener.onCheckedChanged(group, checkedId);
	}
	
	public void setOnRadioGroupCheckedChangedListener(OnRadioGroupCheckedChangedListener l) {
		this.OnRadioGroupCheckedChangedListener =l;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(OnSeekBarChangeListener!=null)
			OnSeekBarChangeListener.onStopTrackingTouch(seekBar);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if(OnSeekBarChangeListener!=null)
			OnSeekBarChangeListener.onStartTrackingTouch(seekBar);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

		Object oTag = seekBar.getTag();
		if (oTag != null && oTag instanceof Object[]) {
			Object[] array = (Object[]) oTag;
			if (array.length == 2) {
				if (array[0] != null && array[0] instanceof ListItemContent) {
					ListItemContent ItemContent = (ListItemContent) array[0];
					ItemContent.Progress = progress;
					if (array[1] != null && array[1] instanceof TextView) {
						TextView Process = (TextView) array[1];
						String PercentText = "";
						if (_OnProgressChangeListener != null)
							PercentText = String.valueOf(RunOnProgressChangeListener(seekBar, progress,
									fromUser, ItemContent));
						else
							PercentText = String.valueOf(ItemContent.OffsetProgress + progress);
						Process.setText(PercentText);
					}
				}
			}
		}

		if(OnSeekBarChangeListener!=null)
			OnSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		this.OnSeekBarChangeListener =l;
	}
	
	public void SetOnProgressChangeListener(OnProgressChangeListener OnProgressChangeListener) {
		this._OnProgressChangeListener=OnProgressChangeListener;
	}
	
	/**
	 * Returns null when no progress listener is set. Every caller in this class checks for a
	 * listener first, so that path is not reached from here.
	 */
	protected Object RunOnProgressChangeListener(SeekBar SeekBar, int Progress, boolean IsFromUser, ListItemContent ItemContent)
	{
		if(_OnProgressChangeListener!=null)
			return _OnProgressChangeListener.OnProgressChanged(SeekBar, Progress, IsFromUser, ItemContent);
		return null;
	}
	
}
