/*
 * Builds the main activity's settings page for its page background. The page has a switch that
 * turns the background on, then a vertical section and a horizontal section; each lets the user
 * pick an image, delete the stored image after confirming, and choose one of five positions. Every
 * switch or radio change is written straight to Settings and then followed by updateUI, which
 * sends control code 202 through Main. Picking an image only launches the system content picker
 * with a request code, 114524 for vertical and 114525 for horizontal, and the delete dialog uses
 * the same two codes to choose which wallpaper it removes.
 */
package App.Ui.Page.Settings;

import App.Alert;
import App.Application;
import App.Ui.Settings;

import UI.Dialog.BlurDialog;
import UI.ListViewHelpers.ListItemContent;

import android.content.DialogInterface;
import android.content.Intent;

import music.hifistatus.ActivityPageBackground;
import music.hifistatus.Main;
import music.hifistatus.R;

public class MainActivitySettingsPage extends BaseSettingPage {

    public MainActivitySettingsPage() {
        setPageName(Application.string(R.string.main_activity));
    }

    @Override
    protected void build() {
        // The base page content is built first, and the items below are then added in this call
        // order.
        super.build();
        // An item with only a description serves as the header of the section that follows it.
        buildItemContent().description(Application.string(R.string.wallpaper));
        {
            // The switch starts from the stored enable flag, and each toggle saves the new flag
            // before calling updateUI.
            buildItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                    .title(Application.string(R.string.wallpaper_enable))
                    .onCheck(Settings.GetActivityPageBackgroundEnable(GetContext()), new SettingItemContent.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(ListItemContent sender, boolean checked) {
                            Settings.SetActivityPageBackgroundEnable(GetContext(), checked);
                            MainActivitySettingsPage.this.updateUI();
                        }
                    });
        }
        buildItemContent().description(Application.string(R.string.wallpaper_vertical_settings));
        {
            // Opens the image picker with the vertical request code 114524; this page does nothing
            // further with the result.
            buildItemContent().title(Application.string(R.string.wallpaper_select))
                    .description(Application.string(R.string.wallpaper_select_vertical_description))
                    .onClick(new Runnable() {
                        @Override
                        public void run() {
                            selectWallPaper(114524);
                        }
                    });
            // Asks for confirmation before deleting the vertical wallpaper; the deletion itself
            // happens in the dialog's positive button.
            buildItemContent().title(Application.string(R.string.wallpaper_delete))
                    .description(Application.string(R.string.wallpaper_delete_vertical_description))
                    .onClick(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteWallPaperDialog(114524);
                        }
                    });
            buildItemContent().description(Application.string(R.string.wallpaper_gravity_vertical_settings));
            // The radio items built between this call and finishBuildRadioGroup form one group for
            // the vertical position.
            beginBuildRadioGroup();
            {
                // k lives inside this brace block, so the horizontal group can declare its own k
                // without a clash.
                int k = Settings.GetActivityPageBackgroundVerticalPosition(GetContext());
                // A negative stored value such as -1 is treated as 0, so the centre item starts
                // checked.
                if (k < 0) k = 0;
                // Stored positions map 0 centre, 1 left, 2 top, 3 right, 4 bottom; only the item
                // whose index equals k starts checked.
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_center))
                        .onCheck(k == 0, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                // Only the checked event writes, so when top (2) is chosen, the
                                // false callback of the item being unchecked cannot overwrite the
                                // stored 2.
                                if (checked) {
                                    Settings.SetActivityPageBackgroundVerticalPosition(GetContext(), 0);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_left))
                        .onCheck(k == 1, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundVerticalPosition(GetContext(), 1);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_top))
                        .onCheck(k == 2, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundVerticalPosition(GetContext(), 2);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_right))
                        .onCheck(k == 3, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundVerticalPosition(GetContext(), 3);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_bottom))
                        .onCheck(k == 4, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundVerticalPosition(GetContext(), 4);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
            }
            // Closes the vertical group so the horizontal items that follow do not join it.
            finishBuildRadioGroup();
        }
        // The horizontal section has the same layout as the vertical one but uses code 114525 and
        // the horizontal position setters.
        buildItemContent().description(Application.string(R.string.wallpaper_horizontal_settings));
        {
            buildItemContent().title(Application.string(R.string.wallpaper_select))
                    .description(Application.string(R.string.wallpaper_select_horizontal_description))
                    .onClick(new Runnable() {
                        @Override
                        public void run() {
                            selectWallPaper(114525);
                        }
                    });
            buildItemContent().title(Application.string(R.string.wallpaper_delete))
                    .description(Application.string(R.string.wallpaper_delete_horizontal_description))
                    .onClick(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteWallPaperDialog(114525);
                        }
                    });
            buildItemContent().description(Application.string(R.string.wallpaper_gravity_horizontal_settings));
            beginBuildRadioGroup();
            {
                // The same clamp applies here: a negative stored horizontal position selects
                // centre (0).
                int k = Settings.GetActivityPageBackgroundHorizontalPosition(GetContext());
                if (k < 0) k = 0;
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_center))
                        .onCheck(k == 0, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundHorizontalPosition(GetContext(), 0);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_left))
                        .onCheck(k == 1, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundHorizontalPosition(GetContext(), 1);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_top))
                        .onCheck(k == 2, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundHorizontalPosition(GetContext(), 2);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_right))
                        .onCheck(k == 3, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundHorizontalPosition(GetContext(), 3);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
                buildRadioGroupItemContent().type(ListItemContent.Item.ITEM_WITH_DESCRIPTION_AND_FEATURES_SWITCH)
                        .title(Application.string(R.string.wallpaper_gravity_bottom))
                        .onCheck(k == 4, new SettingItemContent.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ListItemContent sender, boolean checked) {
                                if (checked) {
                                    Settings.SetActivityPageBackgroundHorizontalPosition(GetContext(), 4);
                                    MainActivitySettingsPage.this.updateUI();
                                }
                            }
                        });
            }
            // Ends the horizontal group, which is the last content on the page.
            finishBuildRadioGroup();

        }
    }

    /**
     * Called after every stored setting change on this page; it only sends control code 202
     * through Main and does not rebuild this page.
     */
    private void updateUI() {
        Main.SendAudioPlayActivityControl(202);
    }

    private void selectWallPaper(final int selectWallPaperRequestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picker result is returned to the hosting activity's onActivityResult with this same
        // request code, not to this page.
        GetActivity().startActivityForResult(intent, selectWallPaperRequestCode);
    }

    /**
     * Shows a confirmation dialog naming the direction; 114524 means vertical and any other value
     * means horizontal.
     */
    private void showDeleteWallPaperDialog(final int selectWallPaperRequestCode) {
        try {
            String directionName = null;
            if (selectWallPaperRequestCode == 114524) {
                directionName = Application.string(R.string.vertical);
            } else {
                directionName = Application.string(R.string.horizontal);
            }
            // The listener runs later when the positive button is pressed, so an exception thrown
            // during deletion is outside this try block.
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dlg, int i) {
                    if (selectWallPaperRequestCode == 114524) {
                        // The deletion uses the application context, not the page context, so it
                        // does not depend on the page's activity.
                        ActivityPageBackground.DeleteVerticalWallPaper(Application.context);
                    } else {
                        ActivityPageBackground.DeleteHorizontalWallPaper(Application.context);
                    }
                }
            };
            BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
            builder.setMessage(Application.stringFormatArgs(R.string.wallpaper_delete_dialog_description, directionName));
            builder.setPositiveButton(Application.string(R.string.sure), click);
            // The cancel button has no listener, so cancelling deletes nothing.
            builder.setNegativeButton(Application.string(R.string.cancel), null);
            // The dialog can also be dismissed with back or an outside touch, which likewise
            // leaves the wallpaper in place.
            builder.setCancelable(true);
            builder.create().show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported to the user as the
            // exception's text instead of being thrown.
            Alert.showAlertMessage(e.toString());
        }

    }
}
