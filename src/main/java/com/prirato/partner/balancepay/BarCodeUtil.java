/*
 * Renders payment codes as Android bitmaps. createBarCode and createQRCode both encode through
 * ZXing's MultiFormatWriter into a BitMatrix. They copy its set modules into an ARGB_8888 bitmap
 * as opaque black on a transparent background. Callers pass the QR result to createQRCodeLogo,
 * which stamps a scaled logo in its center. The private helpers derive a six-digit time-based
 * number from a Base64 key with HMAC-SHA1.
 */
package com.prirato.partner.balancepay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Hashtable;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <Description>生成条形码 二维码<br>
 */
public class BarCodeUtil {

    // 动态密码，移动端用户给出的付款码
    private static int generateTotp(String b32Seed, Long timeFrom1970,
                                    int timePeriodSeconds) throws InvalidKeyException, NoSuchAlgorithmException {
        // Integer division turns milliseconds into whole periods: 95,000 ms with a 30 s period
        // gives 95, then 3, so the HMAC message is the decimal text "3". A zero period throws
        // ArithmeticException.
        Long timeStep = timeFrom1970 / 1000 / timePeriodSeconds;
        byte[] message = timeStep.toString().getBytes();
        byte[] keyBytes = Base64.getDecoder().decode(b32Seed);
        return truncateBytesToInteger(getHmacSignature(message, keyBytes));
    }

    // 获取Hamc-sha1 签名
    private static byte[] getHmacSignature(byte[] message, byte[] keyBytes)
            throws InvalidKeyException, NoSuchAlgorithmException {
        // Creates a new Mac on each call; its 20-byte HMAC-SHA1 output meets
        // truncateBytesToInteger's need for at least four bytes.
        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, HMAC_SHA1);
        Mac mac = Mac.getInstance(HMAC_SHA1);
        mac.init(signingKey);
        return mac.doFinal(message);
    }

    // 取签名末尾4字节转为整数，再截取为6位
    private static int truncateBytesToInteger(byte[] message) {
        // Reads the last four bytes big-endian with the top bit cleared, so the value is
        // non-negative and the remainder falls in 0 to 999,999. Example: ending bytes 9A 12 34 56
        // give 0x1A123456 = 437,400,662, which becomes 400,662. Because the result is an int, a
        // value under 100,000 has no leading zeros.
        int size = message.length - 1;
        int highByte = message[size - 3] & 0x7f;
        int a = highByte << 24;
        int b = (message[size - 2] & 0xff) << 16;
        int c = (message[size - 1] & 0xff) << 8;
        int d = a | b | c | (message[size] & 0xff);
        d = d % digitMod;
        return d;
    }

    private static final String HMAC_SHA1 = "HmacSHA1";
    /**
     * Keeps six decimal digits.
     */
    private static final int digitMod = 1000000;


    /**
     * 生成条形码
     */
    public static Bitmap createBarCode(String content) throws Exception {
        // Null or empty content yields a null bitmap instead of an exception.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 生成条形码图片的宽度
        int barCodeWidth = 500;
        int barCodeHeight = 200;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(content, BarcodeFormat.CODE_128, barCodeWidth, barCodeHeight );
        // 去白边
        bitMatrix = updateBit(bitMatrix, 1);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Unset entries stay 0, which is fully transparent in ARGB, so only the bars are painted
        // black; the array is row-major.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (bitMatrix.get(x, y))
                    pixels[y * width + x] = 0xff000000;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    //去白边
    private static BitMatrix updateBit(BitMatrix matrix, int margin){
        // Copies just the bounding box of set bits into a new matrix with margin clear modules on
        // every side. Example: rec {20, 0, 460, 200} (left, top, width, height) with margin 1
        // gives 462×202, and target (1, 1) reads source (20, 0).
        int margins = margin * 2;
        int[] rec = matrix.getEnclosingRectangle(); //获取图案的属性
        int resWidth = rec[2] + margins;
        int resHeight = rec[3] + margins;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight); // 按照自定义边框生成新的BitMatrix
        resMatrix.clear();
        for(int i= margin; i < resWidth- margin; i++){   //循环，将图案绘制到新的bitMatrix中
            for(int j=margin; j < resHeight-margin; j++){
                if(matrix.get(i-margin + rec[0], j-margin + rec[1])){
                    resMatrix.set(i,j);
                }
            }
        }
        return resMatrix;
    }




   /**
    * Encodes content as UTF-8 into a QR matrix requested at 400×400, with margin_otherwise_border
    * quiet-zone modules and no cropping. Level H keeps the most redundancy, which matters because
    * createQRCodeLogo covers the center. Encoding errors propagate to the caller.
    */
   public static Bitmap createQRCode(String content,int margin_otherwise_border) throws Exception{

       Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
       hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
       //二维码的纠错级别(排错率),4个级别：
       //L (7%)、M (15%)、Q (25%)、H (30%)，纠错信息同样存储在二维码中。
       hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
       //二维码周边空白大小，0为无边框
       hints.put(EncodeHintType.MARGIN, margin_otherwise_border);
       //把输入的文本转为二维码


       BitMatrix bitMatrix = new MultiFormatWriter().encode(content,
               BarcodeFormat.QR_CODE,400,400,hints);

       int width = bitMatrix.getWidth();
       int height = bitMatrix.getHeight();
       int[] pixels = new int[width * height];
       for (int y = 0; y < height; y++) {
           for (int x = 0; x < width; x++) {
               if (bitMatrix.get(x, y))
                   pixels[y * width + x] = 0xff000000;
           }
       }

       Bitmap bitmap = Bitmap.createBitmap(width, height,
               Bitmap.Config.ARGB_8888);
       bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

       return bitmap;

    }

    /**
     * Returns a new bitmap and leaves both inputs unchanged. A null or zero-sized QR gives null,
     * and a null or zero-sized logo returns the QR bitmap itself. An exception while drawing also
     * gives null.
     */
    public static Bitmap createQRCodeLogo(Bitmap bitmap, Bitmap logo) {
        if (bitmap == null) {
            return null;
        }

        if (logo == null) {
            return bitmap;
        }

        //获取二维码图片和logo的宽高
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        int lWidth = logo.getWidth();
        int lHeight = logo.getHeight();

        if (bWidth == 0 || bHeight == 0) {
            return null;
        }
        if (lWidth == 0) {
            return bitmap;
        }
        if (lHeight == 0) {
            return bitmap;
        }
        //logo大小为二维码整体大小的1/5
        // Scale factor that makes the logo one fifth of the QR code width; the height follows the
        // same factor, so the logo keeps its aspect ratio.
        float logoScale = 1.0f * bWidth / 5 / lWidth;
        Bitmap btLogo = Bitmap.createBitmap(bWidth, bHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(btLogo);
            canvas.drawBitmap(bitmap, 0, 0, null);
            //以中心为基点缩放，把logo画在二维码中间
            canvas.scale(logoScale, logoScale, bWidth / 2, bHeight / 2);
            // Scaling about the center keeps a centered logo centered. Example: a 400×400 QR and a
            // 160×160 logo give scale 0.5 and position (120, 120), which maps to (160, 160) at
            // size 80.
            canvas.drawBitmap(logo, (bWidth - lWidth) / 2,
                    (bHeight - lHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);//保存好
            canvas.restore();
            return btLogo;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return null;
    }

}
