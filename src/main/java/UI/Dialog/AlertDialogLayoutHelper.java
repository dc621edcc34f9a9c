/*
 * Builds an alert dialog's view tree in code. CreateAlertDialogLayout stacks four panels inside an
 * AlertDialogLayout: a top panel (icon and title), a content panel with a scrolling message, a
 * custom panel, and a scrolling button bar. Each view is tagged with an id from the nested Id
 * class so later code can find it with findViewById. CreateTopPanelLayout and
 * CreateButtonPanelLayout build the top and button panels, and CreateButton supplies the three
 * buttons. Separate factories make a divider list view and a rounded single-line EditText, and
 * ChangeColor recolours text views under a group recursively. Sizes are given in dp and converted
 * per context.
 */
package UI.Dialog;

import UI.Core.Units.TypedValueHelper;
import UI.Helpers.DrawableHelper;
import UI.Widget.AlertDialogLayout;
import UI.Widget.ButtonBarLayout;
import UI.Widget.DialogTitle;

import Util.AndroidUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

/**
 * 对AlertDialog布局样式辅助工具 现有布局容器继承树形： [ ParentPanel [
 * TopPanel,ContentPanel,CustomPanel,ButtonPanel ] ]
 * 
 ****************************************/
public class AlertDialogLayoutHelper {
	/**
	 * Fixed view ids for the built tree, grouped by panel: 1xx parent, 3xx content, 4xx custom,
	 * 5xx top and 6xx buttons, plus 50 for the list. If another view in the same tree used one of
	 * these numbers, findViewById could return that view instead.
	 */
	public static class Id {
		/**
		 * 窗口父类
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int parentPanel = 100;

		/**
		 * 内容面板
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int contentPanel = 300;
		/**
		 * 内容面板 - 滚动面板 - 内容面板 的 子面板 -> 消息
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int scrollView = 301;
		/**
		 * Spacer placed above the message; it starts GONE and is 18dp tall when made visible.
		 */
		public static final int textSpacerNoTitle = 302;
		/**
		 * 内容面板 - 主题 | 消息
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int message = 303;
		/**
		 * Spacer placed below the message; like the one above, it starts GONE and is 18dp tall
		 * when shown.
		 */
		public static final int textSpacerNoButtons = 304;
		
		
		/**
		 * 顶部面板 - 标题 | 列表 | 主题和列表的分隔线
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int topPanel = 500;
		/**
		 * 顶部面板 - 标题 - 标题模板
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int title_template = 501;
		/**
		 * 顶部面板 | 图标
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int icon = 502;
		/**
		 * 顶部面板 | 主题
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int alertTitle = 503;
		/**
		 * 顶部面板 | 主题和列表的分隔线
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int titleDividerNoCustom = 504;

		/**
		 * 自定义面板
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int customPanel = 400;
		/**
		 * 自定义面板 | 自定义
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int custom = 401;
		
		/**
		 * 按钮部件
		 * 
		 * @see CreateAlertDialogLayout()
		 */
		public static final int buttonPanel = 600;

		/**
		 * The buttons reuse the platform's standard ids, so lookups of android.R.id.button1 to
		 * button3 find these buttons.
		 */
		public static final int button1 = android.R.id.button1;
		public static final int button2 = android.R.id.button2;
		public static final int button3 = android.R.id.button3;
		/**
		 * Id of the weighted spacer that sits between button3 and button2 in the button bar.
		 */
		public static final int spacer = 601;
		
		/**
		 * 列表部件 - 列表面板
		 */
		public static final int dialogListView = 50;

	}

	/**
	 * 创建对话框布局
	 * 
	 * @param _Context
	 * @return
	 */
	public static AlertDialogLayout CreateAlertDialogLayout(Context _Context) {
		// Each size is converted from dp once through TypedValueHelper and reused below; for
		// example, if dp2px multiplies by a density of 3, 24dp becomes 72px and the 300dp minimum
		// width becomes 900px.
		int Padding_24 = TypedValueHelper.dp2px(_Context, 24);
		int Size_18 = TypedValueHelper.dp2px(_Context, 18);
		int MinimumWidth = TypedValueHelper.dp2px(_Context, 300);
		int MinimumHeight = TypedValueHelper.dp2px(_Context, 48);

		/** 对话框父类面板 */
		AlertDialogLayout ParentPanel = new AlertDialogLayout(_Context);
		// The root carries Id.parentPanel, so the whole tree can be found as one unit.
		ParentPanel.setId(Id.parentPanel);
		// FrameLayout params let the root sit directly in a FrameLayout parent; width matches the
		// parent and height wraps the four panels.
		ParentPanel.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		ParentPanel.setGravity(Gravity.START | Gravity.TOP);
		// Vertical stacking follows the addView order at the end: top, content, custom, then
		// buttons.
		ParentPanel.setOrientation(LinearLayout.VERTICAL);

		/** 顶部面板 | 标题、列表 分隔操作 */
		View TopPanel = CreateTopPanelLayout(_Context, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		/** 内容面板 */
		FrameLayout ContentPanel = new FrameLayout(_Context);
		ContentPanel.setId(Id.contentPanel);
		ContentPanel.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));

		// The 300dp by 48dp minimum keeps the content area from collapsing when the message is
		// empty.
		ContentPanel.setMinimumWidth(MinimumWidth);
		ContentPanel.setMinimumHeight(MinimumHeight);
		{
			/** 内容面板 - 滚动面板 */
			ScrollView _ScrollView = new ScrollView(_Context);
			_ScrollView.setId(Id.scrollView);
			_ScrollView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.WRAP_CONTENT));
			// Padding is not clipped, so scrolled content can draw under any padding the scroll
			// view is given.
			_ScrollView.setClipToPadding(false);
			{
				/** 内容面板 - 滚动面板 - 内容面板 的 子面板 */
				LinearLayout _LinearLayout = new LinearLayout(_Context);
				_LinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				// A vertical column holding spacer, message and spacer in that order.
				_LinearLayout.setOrientation(LinearLayout.VERTICAL);

				Space TextSpacerNoTitle = new Space(_Context);
				TextSpacerNoTitle.setId(Id.textSpacerNoTitle);
				// GONE takes no space; showing it adds an 18dp gap above the message.
				TextSpacerNoTitle.setVisibility(View.GONE);
				TextSpacerNoTitle.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, Size_18));
				{/* 将 TextSpacerNoTitle 添加到手机上 */
					_LinearLayout.addView(TextSpacerNoTitle);
				}
				
				/** 内容面板 - 滚动面板 - 内容面板 的 子面板 - 消息 */
				TextView Message = new TextView(_Context);
				Message.setId(Id.message);
				Message.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				// Only horizontal 24dp padding is set; vertical gaps come from the two spacers
				// when they are visible.
				Message.setPadding(Padding_24, 0, Padding_24, 0);

				// Sized in sp so the message follows the user's font scale.
				Message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				{/* 将 Message 添加到手机上 */
					_LinearLayout.addView(Message);
				}
				
				Space TextSpacerNoButtons = new Space(_Context);
				TextSpacerNoButtons.setId(Id.textSpacerNoButtons);
				// Starts GONE like the top spacer; when shown it adds 18dp below the message.
				TextSpacerNoButtons.setVisibility(View.GONE);
				TextSpacerNoButtons.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, Size_18));
				{/* 将 TextSpacerNoButtons 添加到手机上 */
					_LinearLayout.addView(TextSpacerNoButtons);
				}
				
				{/* 将 LinearLayout 添加到手机上 */
					// A ScrollView accepts a single direct child, which is why the three views are
					// wrapped in this LinearLayout first.
					_ScrollView.addView(_LinearLayout);
				}
			}
			{/* 将 ScrollView 添加到手机上 */
				ContentPanel.addView(_ScrollView);
			}

		}

		/** 自定义面板 */
		FrameLayout CustomPanel = new FrameLayout(_Context);
		// The outer frame carries Id.customPanel and is given a 48dp minimum height even when the
		// inner frame is empty.
		CustomPanel.setId(Id.customPanel);
		CustomPanel.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		CustomPanel.setMinimumHeight(MinimumHeight);
		{/* 自定义面板内容 */
			FrameLayout Custom = new FrameLayout(_Context);
			// The inner frame with Id.custom is the slot for a caller's own view; the outer panel
			// only wraps it.
			Custom.setId(Id.custom);
			Custom.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));

			{/* 将 Custom 添加到手机上 */
				CustomPanel.addView(Custom);
			}
		}

		/** 按钮部件 */
		View ButtonPanel = CreateButtonPanelLayout(_Context, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		{/* 将各View加入到手机上 */
			// The order of these calls sets the vertical order of the panels in the dialog.
			ParentPanel.addView(TopPanel);
			ParentPanel.addView(ContentPanel);
			ParentPanel.addView(CustomPanel);
			ParentPanel.addView(ButtonPanel);
		}

		return ParentPanel;
	}

	/**
	 * 对话框父类面板 - 顶部面板 | 标题、列表 分隔操作
	 * 
	 * @param _Context
	 * @param LayoutParams
	 * @return
	 */
	public static LinearLayout CreateTopPanelLayout(Context _Context,
			ViewGroup.LayoutParams LayoutParams) {
		// These are declared up front and assigned inside the nested blocks below.
		ImageView _Icon;
		DialogTitle _AlertTitle;
		Space TitleDivider;

		int Padding_24 = TypedValueHelper.dp2px(_Context, 24);
		int Padding_18 = TypedValueHelper.dp2px(_Context, 18);

		int Size_32 = TypedValueHelper.dp2px(_Context, 32);
		int MarginEnd = TypedValueHelper.dp2px(_Context, 8);
		int Size_8 = TypedValueHelper.dp2px(_Context, 8);

		/** 顶部面板 - 对话框父类面板 | 标题、列表 分隔操作 */
		LinearLayout TopPanelLayout = new LinearLayout(_Context);
		TopPanelLayout.setId(Id.topPanel);
		// The caller chooses the layout params; CreateAlertDialogLayout passes LinearLayout params
		// that match width and wrap height.
		TopPanelLayout.setLayoutParams(LayoutParams);

		TopPanelLayout.setOrientation(LinearLayout.VERTICAL);

		{
			/** 顶部面板 - 标题 - 标题模板 */
			LinearLayout TitleTemplateLayout = new LinearLayout(_Context);
			TitleTemplateLayout.setId(Id.title_template);
			TitleTemplateLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			TitleTemplateLayout.setOrientation(LinearLayout.HORIZONTAL);
			TitleTemplateLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
			// Padding is 24dp left and right, 18dp on top and none at the bottom; the divider
			// below supplies any extra gap when shown.
			TitleTemplateLayout.setPadding(Padding_24, Padding_18, Padding_24, 0);
			{
				/** 顶部面板 - 标题 - 标题模板 - 图标 */
				LinearLayout.LayoutParams _LayoutParams = new LinearLayout.LayoutParams(
						Size_32,Size_32);
				// An 8dp right margin separates the icon from the title. It is a right margin, not
				// an end margin, so the gap stays on the physical right side in right-to-left
				// layouts.
				_LayoutParams.setMargins(0,0,MarginEnd,0);
				_Icon = new ImageView(_Context);
				_Icon.setId(Id.icon);
				_Icon.setLayoutParams(_LayoutParams);
				_Icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// No drawable is set at first, but the 32dp box still takes space while the icon
				// is visible.
				_Icon.setImageDrawable(null);
				{
					/* 将 Icon 添加到手机上 */
					TitleTemplateLayout.addView(_Icon);
				}

				/** 顶部面板 - 标题 - 标题模板 - 主题 */
				_AlertTitle = new DialogTitle(_Context);
				_AlertTitle.setId(Id.alertTitle);
				// Matching width makes the title fill the rest of the row after the icon.
				_AlertTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				// Single line with an end ellipsis, so a long title is cut to something like "A
				// very long ti…" instead of wrapping.
				_AlertTitle.setSingleLine(true);
				_AlertTitle.setEllipsize(TextUtils.TruncateAt.END);
				_AlertTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
				// A 20sp title, scaled with the user's font setting.
				_AlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
				{
					/* 将 AlertTitle 添加到手机上 */
					TitleTemplateLayout.addView(_AlertTitle);
				}
				
			}
			{
				/* 将 TitleTemplateLayout 添加到手机上 */
				TopPanelLayout.addView(TitleTemplateLayout);
			}
			
			/** 顶部面板 -  主题和列表的分隔线 */
			TitleDivider = new Space(_Context);
			TitleDivider.setId(Id.titleDividerNoCustom);
			TitleDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Size_8));
			// Starts GONE; when shown, it adds an 8dp gap under the title row.
			TitleDivider.setVisibility(View.GONE);
			{
				/* 将 TitleDivider 添加到手机上 */
				TopPanelLayout.addView(TitleDivider);
			}
		}

		return TopPanelLayout;
	}
	
	/**
	 * 对话框父类面板 - 按钮部件
	 * 
	 * @param _Context
	 * @param LayoutParams
	 * @return
	 */
	public static ScrollView CreateButtonPanelLayout(Context _Context,ViewGroup.LayoutParams LayoutParams) {
		int Padding_12 = TypedValueHelper.dp2px(_Context, 12);
		int Padding_4 = TypedValueHelper.dp2px(_Context, 4);
		int Padding_2 = TypedValueHelper.dp2px(_Context, 2);

		/** 按钮部件 */
		ScrollView _ScrollView = new ScrollView(_Context);
		// The ScrollView itself carries Id.buttonPanel, so hiding or finding the button area
		// targets this wrapper rather than the bar inside it.
		_ScrollView.setId(Id.buttonPanel);
		_ScrollView.setLayoutParams(LayoutParams);

		// The scrollbar stays visible instead of fading out.
		_ScrollView.setScrollbarFadingEnabled(false);
		// fillViewport stretches the bar to the scroll view's height, so the bar's bottom gravity
		// keeps the buttons at the bottom.
		_ScrollView.setFillViewport(true);
		
		// Scroll indicators exist only from API 23, so they are set only when
		// AndroidUtil.isAndroid6 holds.
		if(AndroidUtil.isAndroid6) {
			_ScrollView.setScrollIndicators(View.SCROLL_INDICATOR_TOP | View.SCROLL_INDICATOR_BOTTOM);
		}

		// Children and padding are not clipped, so buttons may draw outside the bar's bounds.
		_ScrollView.setClipChildren(false);
		_ScrollView.setClipToPadding(false);
		{
			/** 按钮指示 */
			ButtonBarLayout _ButtonBarLayout = new ButtonBarLayout(_Context);
			_ButtonBarLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Locale direction reverses the horizontal row in right-to-left locales.
			_ButtonBarLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
			_ButtonBarLayout.setOrientation(LinearLayout.HORIZONTAL);
			_ButtonBarLayout.setPadding(Padding_12, Padding_4, Padding_12, Padding_4);
			_ButtonBarLayout.setGravity(Gravity.BOTTOM);
			_ButtonBarLayout.setClipChildren(false);
			_ButtonBarLayout.setClipToPadding(false);
			{
				{/** 按钮指示 - 对应 StartLayout [R] */
					// The row runs from start to end as button3, weighted spacer, button2, a 2dp
					// gap, then button1; the spacer's weight pushes button2 and button1 to the end
					// side.
					Button Button3 = CreateButton(_Context);
					Button3.setId(Id.button3);
					Button3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT));
					{/* 将 Button3 添加到手机上 */
						_ButtonBarLayout.addView(Button3);
					}
				}

				{/** 按钮指示间隔 [space] */
					Space _Spacer = new Space(_Context);
					_Spacer.setId(Id.spacer);
					// Zero width with weight 1 takes all the space left over in the row.
					_Spacer.setLayoutParams(new LinearLayout.LayoutParams(0,0,1.0f));
					// INVISIBLE keeps its space in the layout, unlike GONE, so the push toward the
					// end still works.
					_Spacer.setVisibility(View.INVISIBLE);
					{/* 将 Spacer 添加到手机上 */
						_ButtonBarLayout.addView(_Spacer);
					}
				}

				{/** 按钮指示 - 对应 StartLayout [L] */
					Button Button2 = CreateButton(_Context);
					Button2.setId(Id.button2);
					Button2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
					{/* 将 Button2 添加到手机上 */
						_ButtonBarLayout.addView(Button2);
					}
				}

				{/** 按钮指示间隔 [2] */
					Space _Space = new Space(_Context);
					// A fixed 2dp gap between button2 and button1.
					_Space.setLayoutParams(new LinearLayout.LayoutParams(Padding_2, ViewGroup.LayoutParams.WRAP_CONTENT));
					_Space.setVisibility(View.INVISIBLE);
					{/* 将 Space 添加到手机上 */
						_ButtonBarLayout.addView(_Space);
					}
				}

				{/** 按钮指示 - 对应 EndLayout [R] */
					Button Button1 = CreateButton(_Context);
					Button1.setId(Id.button1);
					Button1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT ,ViewGroup.LayoutParams.WRAP_CONTENT));
					{/* 将 Button1 添加到手机上 */
						_ButtonBarLayout.addView(Button1);
					}
				}

				/* 将 ButtonBarLayout 添加到手机上 */
				{
					// This is the ScrollView's single child.
					_ScrollView.addView(_ButtonBarLayout);
				}
			}
		}
		return _ScrollView;
	}

	/**
	 * Builds the dialog list view; CreateAlertDialogLayout does not add it to the tree, so the
	 * caller must place it.
	 */
	public static RecycleListView CreateListLayout(Context _Context) {
		RecycleListView _RecycleListView = new RecycleListView(_Context);
		_RecycleListView.setId(Id.dialogListView);
		FrameLayout.LayoutParams _LayoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// setMargins takes pixels, so this top margin is 5px, not 5dp.
		_LayoutParams.setMargins(0, 5, 0, 0);
		_RecycleListView.setLayoutParams(_LayoutParams);
		_RecycleListView.setCacheColorHint(Color.TRANSPARENT);
		{
			// Uses the platform's bright horizontal divider between rows.
			Drawable mListDivider = _Context.getResources().getDrawable(
					android.R.drawable.divider_horizontal_bright);
			_RecycleListView.setDivider(mListDivider);
		}
		_RecycleListView.setVerticalScrollBarEnabled(true);
		_RecycleListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Overscroll effects appear only when the content is long enough to scroll.
		_RecycleListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		_RecycleListView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);

		return _RecycleListView;
	}

	/**
	 * Makes a focusable, clickable, centred button with a minimum size of 88dp by 48dp; the caller
	 * sets its id and layout params.
	 */
	public static Button CreateButton(Context _Context) {
		int MinimumWidth = TypedValueHelper.dp2px(_Context, 88);
		int MinimumHeight = TypedValueHelper.dp2px(_Context, 48);

		Button Button1 = new Button(_Context);
		Button1.setMinimumWidth(MinimumWidth);
		Button1.setMinimumHeight(MinimumHeight);
		Button1.setFocusable(true);
		Button1.setClickable(true);
		Button1.setGravity(Gravity.CENTER);

		return Button1;
	}

	/**
	 * 创建输入框 300,42
	 * 
	 * @param _Context
	 * @return
	 */
	public static EditText CreateEditText(Context _Context) {
		// Delegates with a 300dp minimum width and a 42dp minimum height.
		return CreateEditText(_Context,300,42);
	}
	
	/**
	 * 创建输入框
	 * 
	 * @param _Context
	 * @param MinimumWidthDP 以 dp \ dip 为单位
	 * @param MinimumHeightDP 以 dp \ dip 为单位
	 * @return
	 */
	public static EditText CreateEditText(Context _Context,int MinimumWidthDP,int MinimumHeightDP) {
		// A zero or negative dp value gives a minimum of 0, meaning no minimum; for example, (0,
		// 42) gives no minimum width but a 42dp minimum height.
		int MinimumWidth=(MinimumWidthDP > 0) ? TypedValueHelper.dp2px(_Context, MinimumWidthDP) : 0;
		int MinimumHeight=(MinimumHeightDP > 0) ? TypedValueHelper.dp2px(_Context, MinimumHeightDP) : 0;
		
		int Padding_14 = TypedValueHelper.dp2px(_Context, 14);
		
		EditText _EditText = new EditText(_Context);
		FrameLayout.LayoutParams _LayoutParams = new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		_EditText.setLayoutParams(_LayoutParams);
		_EditText.setMinimumWidth(MinimumWidth);
		_EditText.setMinimumHeight(MinimumHeight);
		// Only horizontal padding is set; vertical placement comes from the centre-vertical
		// gravity below.
		_EditText.setPadding(Padding_14, 0, Padding_14, 0);
		
		// Text and hint colours are fixed here and not taken from the theme.
		_EditText.setTextColor(Color.WHITE);
		_EditText.setHintTextColor(0xFFAAAAAA);
		_EditText.setTypeface(null, Typeface.BOLD);
		_EditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
		
		_EditText.setSingleLine(true);
		_EditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// setTextCursorDrawable exists only from API 29 (Q), hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			_EditText.setTextCursorDrawable(null);
		}

		// The background is a rounded rectangle built by DrawableHelper from a colour and a 28dp
		// size.
		Drawable _Background=DrawableHelper.MakeRoundedRectangle(_Context,0x2F000000,TypedValueHelper.dp2px(_Context, 28));
		_EditText.setBackground(_Background);

		return _EditText;
	}

	/**
	 * Walks the tree depth first. Each TextView, including Buttons, RadioButtons and EditTexts as
	 * subclasses, is recoloured and not searched further. Any other ViewGroup is descended into,
	 * and views that are neither are left unchanged.
	 */
	public static void ChangeColor(ViewGroup Parent, int Text_Color) {
		// The child count is read once before the loop.
		final int count = Parent.getChildCount();
		for (int I = 0; I < count; ++I) {
			View _View = Parent.getChildAt(I);
			if (_View instanceof TextView || _View instanceof Button || _View instanceof RadioButton) {
				((TextView) _View).setTextColor(Text_Color);
			} 
			else if (_View instanceof ViewGroup) {
				ChangeColor((ViewGroup) _View, Text_Color);
			}
		}
	}




}
