/*
 * Runs the app's start screen. It shows three buttons with the app name, version name and version
 * code, an emoji image that changes with a scale animation, and a list of test entries. onCreate
 * builds the views once through Init and InitView. List taps reach onItemClick, keyed by each
 * item's Id, and button taps reach onClick, keyed by view id; both open another activity, run a
 * native audio test or show an alert. SetButtonEnabled restyles a button through ShadowDrawable,
 * while SetTextView and SetEmojiImageAnimation swap content between a hide animation and a show
 * animation. The back key and onDestroy both cancel the HiFiStatus notification.
 */
package music.hifistatus;

import App.Alert;
import App.Application;

import NativeAudio.AudioTrack;

import UI.ListViewHelpers.ListContentAdapter;
import UI.ListViewHelpers.ListItemContent;

import Util.Exception.ExceptionHandler;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener
                                                   , AdapterView.OnItemClickListener
                                                   , ListContentAdapter.OnCheckedChangedListener
{
    /**
     * Guards InitView so listeners and list items are wired only once per activity instance.
     */
    private boolean viewInitialized = (false);

    private ListContentAdapter listAdapter;
    private ListView listView;
    private Button nameButton;
    private Button versionButton;
    private Button codeButton;
    private TextView information;
    private ImageView showImage;
    /**
     * Resource id currently shown or being animated in. Starting at -1 keeps the first
     * SetEmojiImageAnimation call from being treated as a repeat.
     */
    private int imageDrawableId = (-1);
    private ExceptionHandler exceptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main_activity);

        // A failure during view setup is shown as an alert instead of crashing onCreate; the
        // layout is already set by then.
        try {
            Init();
        } catch (Exception e) {
            Alert.showAlertMessage(getApplicationContext(), (e.getMessage()));
        }
    }

    private void InitView() {
        if (viewInitialized) {
            return;
        }

        final View clickButton = findViewById(R.id.GotoNextActivity);
        clickButton.setOnClickListener(this);

        nameButton = findViewById(R.id.Name);
        nameButton.setOnClickListener(this);
        versionButton = findViewById(R.id.Version);
        versionButton.setOnClickListener(this);
        codeButton = findViewById(R.id.Code);
        codeButton.setOnClickListener(this);

        // The name comes from resources, and the version name and code come from the installed
        // package info.
        nameButton.setText(Application.string(R.string.app_name));
        versionButton.setText(Application.INSTANCE.getPackageVersionName());
        codeButton.setText(Application.INSTANCE.getPackageVersionCode());

        SetButtonEnabled(nameButton, true);
        SetButtonEnabled(versionButton, false);
        SetButtonEnabled(codeButton, false);

        showImage = this.findViewById(R.id.ShowImage);
        // Runs after showImage is assigned, because SetEmojiImageAnimation animates that view.
        SetEmojiImageAnimation(R.drawable.svg_emoji_dizzy);
        SetButtonEnabled(nameButton, true);

        listView = findViewById(R.id.ListView);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.TRANSPARENT);
        List<ListItemContent> items = new ArrayList<>();

        ListItemContent item = new ListItemContent();
        item.ItemContent = ListItemContent.Item.ITEM;
        item.Title = "USB 测试";
        // 114514 and -1 are matched as literal cases in onItemClick, so changing either one here
        // means changing it there too.
        item.Id = 114514;
        items.add(item);

        item = new ListItemContent();
        item.ItemContent = ListItemContent.Item.ITEM;
        item.Title = "＂绕过系统库访问限制＂ 测试";
        item.Id = -1;
        items.add(item);

        item = new ListItemContent();
        // A description row with text only; it sets no Id.
        item.ItemContent = ListItemContent.Item.DESCRIPTION;
        item.Description = "当前为内部测试版本，仅供学习交流使用，请于 24 小时内删除，不得将本程序提供给他人或转发。";
        items.add(item);

        // Positions in this list are the positions onItemClick later resolves through
        // getListItemContent.
        this.listAdapter = new ListContentAdapter(this, items);
        listAdapter.setOnCheckedChangedListener(this);

        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);

        viewInitialized = true;
    }

    private void Init() {
        InitView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's Id, not its position, picks the action, so reordering the items does not
        // change what each one does.
        ListItemContent item = listAdapter.getListItemContent(position);

        switch (item.Id) {
            case Id.About:
                Alert.showAlertDialog(this, "By：示例作者");
                break;

            case 114514:
                Intent nextPage1 = new Intent(this, USBActivity.class);
                this.startActivity(nextPage1);
                // Finishing removes this screen from the back stack; it also triggers onDestroy,
                // which cancels the notification.
                this.finish();
                break;

            case -1:
                // This is the native NativeAudio.AudioTrack test, not Android's AudioTrack. Its
                // result string is shown as it is.
                final String result = AudioTrack.Test(0);
                Alert.showAlertMessage(result, 0);
                break;

            default:
                break;
        }

        // Runs after every tap, including rows with no matching case.
        item.SetCheckBox();
    }

    private void SetTextView(final TextView textView, final String string) {
        // Does nothing on null input or when the text already matches ignoring case, so "Ok" to
        // "OK" is neither animated nor applied.
        if (textView == null || string == null) {
            return;
        }

        if (textView.getText().toString().equalsIgnoreCase(string)) {
            return;
        }

        if (textView.getAnimation() != null) {
            textView.clearAnimation();
        }

        // Each half lasts 128 ms, so a complete swap takes 256 ms.
        final int ms = 128;

        // 动画
        final AnimatorSet startSet = new AnimatorSet();
        final ObjectAnimator startAlpha = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f);
        startSet.setInterpolator(new AccelerateInterpolator());
        startSet.setDuration(ms);
        startSet.play(startAlpha);

        final AnimatorSet endSet = new AnimatorSet();
        ObjectAnimator endAlpha = ObjectAnimator.ofFloat(textView, "alpha", 0.0f, 1.0f);
        endSet.setInterpolator(new DecelerateInterpolator());
        endSet.setDuration(ms);
        endSet.play(endAlpha);

        startSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The text changes only once it is fully transparent, then it fades back in.
                textView.setText(string);
                endSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        startSet.start();
    }

    private void SetButtonEnabled(Button button, boolean enabled) {
        if (button == null) {
            return;
        }

        // Enabling uses a black-to-white shadow and white text. The other branch uses a flat
        // dark-grey fill and grey text, then turns the button off.
        if (enabled && !button.isEnabled()) {
            button.setEnabled(true);
            ShadowDrawable.SetShadowDrawable(button, 1,
                    new int[]{Color.BLACK, Color.WHITE},
                    (int) Alert.getSizeBasedOn1080p(10),
                    Color.parseColor("#FF212121"),
                    (int) Alert.getSizeBasedOn1080p(20),
                    (int) Alert.getSizeBasedOn1080p(0),
                    (int) Alert.getSizeBasedOn1080p(0));
            button.setTextColor(Color.argb(255, 255, 255, 255));
        } else {
            ShadowDrawable.SetShadowDrawable(button, 1,
                    new int[]{Color.argb(255, 50, 50, 50)},
                    (int) Alert.getSizeBasedOn1080p(10),
                    Color.parseColor("#FF212121"),
                    (int) Alert.getSizeBasedOn1080p(20),
                    (int) Alert.getSizeBasedOn1080p(0),
                    (int) Alert.getSizeBasedOn1080p(0));
            button.setTextColor(Color.argb(255, 150, 150, 150));
            button.setEnabled(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public Resources getResources() {
        final Resources resources = super.getResources();
        final Configuration configuration = new Configuration();
        // Every resource lookup resets the shared Resources to 80% font scale, whatever the system
        // setting. A 20sp text at density 3 becomes 48 px instead of 60 px.
        configuration.fontScale = 0.8f;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.GotoNextActivity:
                // Opens the Main activity and closes this one.
                Intent nextPage = new Intent(this, Main.class);
                startActivity(nextPage);
                finish();
                break;

            case R.id.Name:
                // Shows the name button's current text.
                Alert.showAlertMessage(getApplicationContext(), nameButton.getText().toString(), 0);
                break;

            default:
                break;
        }
    }

    private void SetEmojiImageAnimation(final int id) {
        // The id is recorded before the animation starts, so a repeat call while the image is
        // still shrinking is also skipped.
        if (this.imageDrawableId == id) {
            return;
        }

        imageDrawableId = id;

        if (showImage.getAnimation() != null) {
            showImage.clearAnimation();
        }

        // 228 ms to shrink plus 228 ms to grow, or 456 ms in total.
        final int ms = 228;

        // 动画
        final AnimatorSet startSet = new AnimatorSet();
        final ObjectAnimator startScaleX = ObjectAnimator.ofFloat(showImage, "scaleX", 1.0f, 0.0f);
        final ObjectAnimator startScaleY = ObjectAnimator.ofFloat(showImage, "scaleY", 1.0f, 0.0f);
        startSet.setInterpolator(new AccelerateInterpolator());
        startSet.setDuration(ms);
        // Both axes shrink together, so the image collapses to a point before the new drawable is
        // set.
        startSet.playTogether(startScaleX, startScaleY);

        final AnimatorSet endSet = new AnimatorSet();
        ObjectAnimator endScaleX = ObjectAnimator.ofFloat(showImage, "scaleX", 0.0f, 1.0f);
        ObjectAnimator endScaleY = ObjectAnimator.ofFloat(showImage, "scaleY", 0.0f, 1.0f);
        endSet.setInterpolator(new DecelerateInterpolator());
        endSet.setDuration(ms);
        endSet.playTogether(endScaleX, endScaleY);

        startSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The drawable is swapped while the image is at zero scale, so the change is never
                // seen mid-size.
                showImage.setImageResource(id);
                endSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        startSet.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The notification is cancelled before the process ends, so it does not outlive the
            // app.
            HiFiStatus.CancelNotification();

            this.finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Returning true consumes every key, so no key falls through to the default handling.
        return true;
    }

    @Override
    protected void onDestroy() {
        // Also covers exits that skip the back key, such as opening another activity, which
        // finishes this one.
        HiFiStatus.CancelNotification();

        super.onDestroy();
        this.finish();
    }

    public void SaveBitmap() {
        try {
            // A 48 by 48 ARGB bitmap; the drawable is tinted white and drawn over the full bounds.
            final Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            final Drawable drawable = getApplicationContext().getDrawable(R.drawable.svg_audio);
            drawable.setBounds(0, 0, 48, 48);

            drawable.setTint(Color.WHITE);
            drawable.draw(canvas);

            final String path = "/sdcard/Android/data/music.hifistatus/Test.png";
            File file = new File(path);
            // If creating the file fails, the code only shows an alert and still goes on to open
            // the stream.
            if (!file.exists()) {
                boolean created = file.createNewFile();

                if (!created) {
                    Alert.showAlertMessage(getApplicationContext(), "创建文件失败");
                }
            }

            // FileOutputStream creates the file or truncates an existing one.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            // Any failure here, such as missing storage permission, ends up as one alert.
            Alert.showAlertMessage(getApplicationContext(), e.toString(), 1);
        }
    }

    /**
     * Both callbacks only pass the device list on to the base class.
     */
    class AudioDeviceCallback extends android.media.AudioDeviceCallback {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            super.onAudioDevicesAdded(addedDevices);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
        }
    }
}
