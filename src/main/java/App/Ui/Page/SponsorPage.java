/*
 * Page that hides the inherited list and shows an inflated layout holding two images. Tapping
 * either image opens a cancelable confirm dialog, and confirming saves that image's drawable to
 * the device media store. The page name is set in the constructor, so the title picks it up when
 * the views are bound. All layout work happens in the initView hook. Saving decodes the drawable
 * into a bitmap and inserts it, and any failure just yields false with no message.
 */
package App.Ui.Page;

import App.Alert;
import App.Application;
import App.Ui.Page.Base.BaseSingleCaseListViewPage;

import UI.Dialog.BlurDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import music.hifistatus.R;

public class SponsorPage extends BaseSingleCaseListViewPage{

    public SponsorPage(){
       super();
        // Set here because the title reads pageName during view binding, which happens later in
        // OnCreate.
        this.setPageName(Application.string(R.string.sponsor));
    }

    @Override
    protected void initView() {
        super.initView();

        GetDecorView().AnimateColor(0xFF2E2E2E);
        // The list stays in the layout but is hidden, since this page shows its own content
        // instead.
        listView.setVisibility(View.GONE);

        LayoutInflater inflater = (LayoutInflater)Application.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout is attached to the decor view by the next call.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.sponsor_layout, null);

        // Index 0 puts this layout first among the decor view's children, so later children draw
        // over it.
        GetDecorView().addView(layout,0);

        // Looked up after the layout is added, so the lookup can reach the two images.
        ImageView _zfb = (ImageView) FindViewById(R.id.sponsor_layout_ImageView_zfb);
        ImageView _wx = (ImageView) FindViewById(R.id.sponsor_layout_ImageView_wx);
        _zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The success alert appears only when the save returns true; a failed save
                        // shows nothing.
                        if(insertImage(R.drawable.zfb)){
                            Alert.showAlertMessageInUIThread(Application.string(R.string.success));
                        }
                    }
                };

                BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
                builder.setMessage("将支付宝二维码保存到图库？");
                builder.setPositiveButton(Application.string(R.string.sure), listener);
                // Cancel has no listener and just dismisses; the dialog can also be cancelled by
                // the user.
                builder.setNegativeButton(Application.string(R.string.cancel), null);
                builder.setCancelable(true);
                BlurDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        _wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(insertImage(R.drawable.wx)){
                            Alert.showAlertMessageInUIThread(Application.string(R.string.success));
                        }
                    }
                };

                BlurDialog.Builder builder = new BlurDialog.Builder(GetActivity());
                builder.setMessage("将微信二维码保存到图库？");
                builder.setPositiveButton(Application.string(R.string.sure), listener);
                builder.setNegativeButton(Application.string(R.string.cancel), null);
                builder.setCancelable(true);
                BlurDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Decodes the drawable resource and saves it; any exception while decoding or saving gives
     * false.
     */
    private boolean insertImage(int resId){
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(Application.INSTANCE.getResources(), resId);
            return insertImage(bitmap);
        }
        catch (Exception ignore){}
        return false;
    }

    /**
     * The title is the current time in milliseconds, so saves made in different milliseconds get
     * different titles. True here means the call did not throw and returned a saved image.
     */
    private boolean insertImage(Bitmap bitmap){
        try {
            return MediaStore.Images.Media.insertImage(Application.INSTANCE.getContentResolver(), bitmap, String.valueOf(System.currentTimeMillis()), null) != null;
        }
        catch (Exception ignore){}
        return false;
    }
}
