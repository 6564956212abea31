/*
 * Scanner screen built on the library CaptureActivity, with extra controls laid on top. The
 * FROM_FLAG extra set by QRScannerModule chooses which controls are visible. Each control ends the
 * screen with RESULT_CANCELED plus one boolean extra (gotoPhone, gotoCode, gotoTihuoCode or
 * goBack), which the module turns into a JS event. Back navigation takes the same path as the back
 * control.
 */
package com.prirato.partner.qrscanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.prirato.partner.R;

public class YHCaptureActivity extends CaptureActivity implements View.OnClickListener {
    /**
     * Intent extra key read in initData; its value is one of the three PAGE constants.
     */
    public static final String FROM_FLAG = "from_flag";
    public static final int PAGE_CODE = 0x100; //扫码的页面
    public static final int PAGE_TIHUO_CODE = 0x101; //提货码页面
    public static final int PAGE_HEXIAO_CODE = 0x102; //核销码页面
    private TextView mPhoneNOTv;
    private TextView mHexiaoCodeTv;
    private TextView mTihuoTv;
    private View mBackView;
    private LinearLayout mHexiaoContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets this app's layout; the views below are looked up in it, so this must come first.
        setContentView(R.layout.activity_yh_capture);
        mHexiaoContainerView = findViewById(R.id.ll_hexiao_container);
        mPhoneNOTv = findViewById(R.id.tv_phone_no);
        mHexiaoCodeTv = findViewById(R.id.tv_ss);
        mTihuoTv = findViewById(R.id.tv_tihuo_code);
        mBackView = findViewById(R.id.tv_back);

        initData();
        initClickListener();
    }

    private void initData() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // A missing extra falls back to PAGE_CODE, which hides both the TiHuo text and the HeXiao
        // container; an unknown value keeps the layout's own visibility.
        int from_flag = intent.getIntExtra(FROM_FLAG, PAGE_CODE);
        if (from_flag == PAGE_CODE) {
            mTihuoTv.setVisibility(View.GONE);
            mHexiaoContainerView.setVisibility(View.GONE);
        } else if (from_flag == PAGE_TIHUO_CODE) {
            mTihuoTv.setVisibility(View.VISIBLE);
            mHexiaoContainerView.setVisibility(View.GONE);
        } else if (from_flag == PAGE_HEXIAO_CODE) {
            mTihuoTv.setVisibility(View.GONE);
            mHexiaoContainerView.setVisibility(View.VISIBLE);
        }
    }

    private void initClickListener() {
        // Listeners are set on all four views whether they are visible or not; hidden views simply
        // cannot be tapped.
        mHexiaoCodeTv.setOnClickListener(this);
        mPhoneNOTv.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        mTihuoTv.setOnClickListener(this);
    }

    //手机号码输入
    public void gotoPhone() {
        // The extras travel with RESULT_CANCELED, so QRScannerModule rejects the scan promise
        // after sending the "gotoPhone" event.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("gotoPhone", true);
        intent.putExtras(bundle);
        YHCaptureActivity.this.setResult(RESULT_CANCELED, intent);
        finish();
    }

    //核销码页面
    public void gotoCode() {
        // Same pattern with "gotoCode", which the module forwards as a "gotoCode" event.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("gotoCode", true);
        intent.putExtras(bundle);
        YHCaptureActivity.this.setResult(RESULT_CANCELED, intent);
        finish();
    }

    //提货码页面
    public void gotoTihuoCode() {
        // Same pattern with "gotoTihuoCode".
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("gotoTihuoCode", true);
        intent.putExtras(bundle);
        YHCaptureActivity.this.setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // View ids from the layout route each tap; tv_ss maps to gotoCode.
        switch (v.getId()) {
            case R.id.tv_phone_no://手机号核销
                gotoPhone();
                break;
            case R.id.tv_ss:
                gotoCode();
                break;
            case R.id.tv_tihuo_code:
                gotoTihuoCode();
                break;
            case R.id.tv_back:
                // The back control reuses onBackPressed so that both paths report "goBack".
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("goBack", true);
        intent.putExtras(bundle);
        // The result must be set before finish so that the calling Activity receives it.
        YHCaptureActivity.this.setResult(RESULT_CANCELED, intent);
        finish();
        super.onBackPressed();
    }
}
