/*
 * Activity that shows one payment code full screen: a barcode in landscape or a QR with logo in
 * portrait, chosen by EXTRA_CODETYPE. The code arrives as EXTRA_CODE and is drawn on each
 * onResume. While the activity is alive, RefreshCodeEvent posts from QRpayView replace the code
 * and redraw it. Tapping the code or leaving the screen finishes the activity, and the EventBus
 * registration made in onCreate is removed in onDestroy.
 */
package com.prirato.partner.balancepay.view;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirato.partner.R;
import com.prirato.partner.balancepay.BarCodeUtil;
import com.prirato.partner.yhbase.YHBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FullscreenCodeView extends YHBaseActivity {

    public static final String EXTRA_CODE = "EXTRA_CODE";
    private String code;
    private TextView pay_barcode_num;
    /**
     * True selects the barcode layout and false the QR layout; when the extra is absent, the
     * barcode is used.
     */
    public static final String EXTRA_CODETYPE = "EXTRA_CODETYPE";
    private boolean isbarcode ;
    private View mCodeShowLayout;
    private View mCodeCodeLayout;
    private ImageView mCodeImage;
    private ImageView mCodeCode;
    /**
     * Set in onPause; afterwards refreshCode ignores events, because the activity stays registered
     * until onDestroy.
     */
    private boolean isfinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreencodeview);
        EventBus.getDefault().register(this);
        // Defaults to the barcode layout when no intent is available.
        isbarcode = true;
        if (getIntent() != null) {
            code = getIntent().getStringExtra(EXTRA_CODE);
            isbarcode = getIntent().getBooleanExtra(EXTRA_CODETYPE, true);
        }
        mCodeShowLayout = findViewById(R.id.mCodeShowLayout);
        mCodeCodeLayout = findViewById(R.id.mCodeCodeLayout);
        mCodeImage = findViewById(R.id.mCodeImage);
        mCodeCode = findViewById(R.id.mCodeCode);
        pay_barcode_num = findViewById(R.id.pay_barcode_num);
        if(isbarcode){
            //条形码布局
            mCodeShowLayout.setVisibility(View.GONE);
            mCodeCodeLayout.setVisibility(View.VISIBLE);
            //设置横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            //二维码布局
            mCodeShowLayout.setVisibility(View.VISIBLE);
            mCodeCodeLayout.setVisibility(View.GONE);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Either visible layout closes the screen on tap.
        mCodeShowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mCodeCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshCodeImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Flagged before finish so that events arriving between pause and destroy do not redraw a
        // closing screen.
        isfinished = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Draws from the current code field into whichever layout onCreate made visible. A null or
     * empty code gives a null barcode bitmap, which clears the image. Encoding failures show a
     * toast and keep the old image.
     */
    private void refreshCodeImage() {
        if(isbarcode){
            try {
                Bitmap barCodeBitmap = BarCodeUtil.createBarCode(code);
                mCodeCode.setImageBitmap(barCodeBitmap);
                pay_barcode_num.setText(code); //显示条形码 下面的号码
            } catch (Exception e) {
                Toast.makeText(this, "条形码创建失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            //二维码
            try {
                 // One module of quiet zone around the QR.
                 int margin = 1;
                 BarCodeUtil.createQRCode(code, margin);
                 Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_qrcode);
                 Bitmap bitmap = BarCodeUtil.createQRCodeLogo(BarCodeUtil.createQRCode(code, margin), logo);
                mCodeImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                Toast.makeText(this, "二维码创建失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on the posting thread under EventBus's default mode and touches views, so posts must
     * come from the UI thread.
     */
    @Subscribe
    public void refreshCode(RefreshCodeEvent event) {
        // Empty codes are skipped so the displayed code is not wiped.
        if(!TextUtils.isEmpty(event.code) && !isfinished){
            this.code = event.code;
            refreshCodeImage();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
