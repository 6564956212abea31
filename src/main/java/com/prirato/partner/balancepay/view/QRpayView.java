/*
 * Inline payment view that shows a barcode and a logo-stamped QR for the same string. Every
 * constructor stores the context and inflates view_pay_code, so the image views exist before
 * setQRcodeString is called. Each call redraws both images and makes a tap on either open
 * FullscreenCodeView in the matching mode. It then posts a RefreshCodeEvent so an open full-screen
 * view switches to the new code.
 */
package com.prirato.partner.balancepay.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prirato.partner.R;
import com.prirato.partner.balancepay.BarCodeUtil;

import org.greenrobot.eventbus.EventBus;

public class QRpayView extends LinearLayout {

    private ImageView mbarcodeView;
    private ImageView mQRcodeView;
    private String code;
    /**
     * Kept for init, which runs inside the constructors.
     */
    private Context context;
    private View rootView;
    private TextView mTitleView;

    public QRpayView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public QRpayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public QRpayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public QRpayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    /**
     * The code is stored first because refreshCodeImage and the tap handlers read the field.
     */
    public void setQRcodeString(String codeStr) {
        this.code = codeStr;
        refreshCodeImage();
    }

    private void init() {
        rootView = inflate(context, R.layout.view_pay_code, null);
        this.addView(rootView);
        mbarcodeView = (ImageView) rootView.findViewById(R.id.mcode_code);
        mQRcodeView = (ImageView) rootView.findViewById(R.id.mcode_qrcode);
    }

    private void refreshCodeImage() {
        try {
            // A null or empty code gives a null bitmap, which clears the image while the tap
            // handler is still set.
            Bitmap barCodeBitmap = BarCodeUtil.createBarCode(code);
            mbarcodeView.setImageBitmap(barCodeBitmap);
            // The handler reads the code field at tap time, so it opens the latest code rather
            // than the one current when the handler was set.
            mbarcodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FullscreenCodeView.class);
                    intent.putExtra(FullscreenCodeView.EXTRA_CODE, code);
                    intent.putExtra(FullscreenCodeView.EXTRA_CODETYPE, true);
                    getContext().startActivity(intent);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), "条形码创建失败", Toast.LENGTH_SHORT).show();
        }
        // Separate try blocks let the QR still render when the barcode fails, and the reverse.
        try {
            int margin = 1;
            BarCodeUtil.createQRCode(code, margin);
			Bitmap logo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.logo_qrcode);
            Bitmap bitmap = BarCodeUtil.createQRCodeLogo(BarCodeUtil.createQRCode(code, margin), logo);

            mQRcodeView.setImageBitmap(bitmap);
            mQRcodeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), FullscreenCodeView.class);
                    intent.putExtra(FullscreenCodeView.EXTRA_CODE, code);
                    intent.putExtra(FullscreenCodeView.EXTRA_CODETYPE, false);
                    getContext().startActivity(intent);
                }
            });
        } catch (Exception e) {
            Toast.makeText(getContext(), "二维码创建失败", Toast.LENGTH_SHORT).show();
        }
        // Posted even if both images failed; FullscreenCodeView ignores an empty code and any
        // event that arrives after it pauses.
        RefreshCodeEvent event = new RefreshCodeEvent();
        event.code = code;
        EventBus.getDefault().post(event);
    }
}
