/*
 * Sends receipt-printer commands, text and raster images to one OutputStream. Text and most
 * settings pass through a GBK OutputStreamWriter wrapped around that stream, while cuts,
 * printEnter and image data go straight to the raw stream; the writer methods flush after writing,
 * so bytes from both paths reach the stream in call order. An image goes through printBitmap:
 * compressPic stretches it onto a white canvas of the target size, and decodeBitmapToDataList
 * turns it into black/white rows, in slices of at most 255 rows, as hex strings converted to byte
 * arrays. Static helpers pad two texts to a GBK byte width and convert between binary, hex and
 * byte forms.
 */
package com.prirato.partner.printer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.zxing.WriterException;
import com.prirato.partner.R;
import com.prirato.partner.utils.QRCodeUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class PrintHelper {
    //字节长度 大号淘
    public static int LINE_BIG_BYTE_SIZE = 23;
    //单据 标签字体小号长度
    public static int LINE_NORMAL_BYTE_SIZE = 46;

    public final static int FONT_NORMAL = 0x00;
    public final static int FONT_BOLD = 0x01;
    public final static int FONT_DH = 0x01;
    public final static int FONT_DW = 0x10;
    /**
     * Evaluates to 0x11 (0x01 | 0x10); fontSize sends this value when asked for size 1.
     */
    public final static int FONT_DHW = FONT_DH | FONT_DW;
    /**
     * Largest number of rows per image slice; decodeBitmapToDataList replaces any partHeight
     * outside 1 to 255 with it, so a slice height always fits in two hex digits.
     */
    public final static int HEIGHT_PARTING_DEFAULT = 255;

    /**
     * GBK writer over mOutputStream; if the constructor could not create it, this and
     * mOutputStream stay null and every null-guarded method writes nothing.
     */
    private OutputStreamWriter mWriter;
    private OutputStream mOutputStream;

    /**
     * binaryArray[i] is the four-bit pattern of the digit at position i in hexStr;
     * binaryStrToHexString and charToByte look values up through these two tables.
     */
    private static String hexStr = "0123456789ABCDEF";
    private static String[] binaryArray = {"0000", "0001", "0010", "0011",
            "0100", "0101", "0110", "0111",
            "1000", "1001", "1010", "1011",
            "1100", "1101", "1110", "1111"};

    /**
     * mOutputStream is assigned only after the writer is created, so a failed GBK lookup leaves
     * both fields null.
     */
    public PrintHelper(OutputStream outputStream) {

        try {
            mWriter = new OutputStreamWriter(outputStream, "gbk");
            mOutputStream = outputStream;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each writer.write(int) sends one char; GBK encodes chars from 0x00 to 0x7F as the same
     * single byte, which is what lets these command methods go through the text writer.
     */
    public void initPrinter() throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1b);
            mWriter.write(0x40);
            mWriter.flush();
        }
    }

    /**
     * No line break is added; GBK turns each Chinese character into two bytes, and a null string
     * or missing writer sends nothing.
     */
    public void printText(String sprintContent) throws IOException {
        if (mWriter != null && sprintContent != null) {
            mWriter.write(sprintContent);
            mWriter.flush();
        }
    }

    /**
     * Finds the drawable field named "seller_" plus drawableName by reflection, falling back to
     * seller_3 when none exists, then prints it stretched to exactly 270 by 78 pixels regardless
     * of its aspect ratio.
     */
    public void printImage(Context mContext, String drawableName) throws IOException {
        int resId = getResId("seller_" + drawableName, R.drawable.class);
        Drawable drawable = mContext.getResources().getDrawable(resId);
        Bitmap bitmap = drawableToBitmap(drawable);
        printBitmap(bitmap, 270, 78);
    }

    /**
     * The code image is generated at width by height and redrawn at that same size by printBitmap,
     * so these values are the printed size in pixels.
     */
    public void printQR(String qrcode, int width, int height) throws WriterException, IOException {
        printBitmap(QRCodeUtil.Create2DCode(qrcode, width, height), width, height);
    }

    /**
     * Same path as printQR, with a one-dimensional code generated by QRCodeUtil.
     */
    public void printOneDCode(String onedCode, int width, int height) throws WriterException, IOException {
        printBitmap(QRCodeUtil.CreateOneDCode(onedCode, width, height), width, height);
    }

    /**
     * Sends the same single 0x0A byte as printEnter, but through the writer.
     */
    public void nextLine() throws IOException {
        if (mWriter != null) {
            mWriter.write("\n");
            mWriter.flush();
        }
    }

    /**
     * Sends the same three bytes as setAlignPosition; i passes through GBK as one unchanged byte
     * only when it is 0 to 0x7F.
     */
    public void textAlign(int i) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1b);
            mWriter.write(0x61);
            mWriter.write(i);
            mWriter.flush();
        }
    }

    /**
     * Example: fontSize(1) sends 0x1D 0x21 0x11, while fontSize(0) sends 0x1D 0x21 0x00.
     */
    public void fontSize(int i) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1D);
            mWriter.write(0x21);
            // Size 1 is mapped to FONT_DHW, which sets double width and height together; any other
            // value is sent as it is.
            if (i == 1) {
                mWriter.write(FONT_DHW);
            } else {
                mWriter.write(i);
            }

            mWriter.flush();
        }
    }

    /**
     * Sends the same bytes as setFontIsBold.
     */
    public void fontBold(int i) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1B);
            mWriter.write(0x45);
            mWriter.write(i);
            mWriter.flush();
        }
    }

    /**
     * Sends the same two bytes as the no-argument setLineGap; draw2PxPoint leaves line spacing at
     * zero, so this is a way to restore it after an image.
     */
    public void lineGapDefault() throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1b);
            mWriter.write(0x32);
            mWriter.flush();
        }
    }

    /**
     * Sends the same bytes as setLineGap(int).
     */
    public void lineGap(int i) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1b);
            mWriter.write(0x33);
            mWriter.write(i);
            mWriter.flush();
        }
    }

    /**
     * Written straight to mOutputStream, so the trailing 0x00 is not passed through the encoder;
     * earlier text has already been flushed by the writer methods.
     */
    public void cut() throws IOException {
        if (mOutputStream != null) {
            mOutputStream.write(0x1D);
            mOutputStream.write(0x56);
            mOutputStream.write(0x42);
            mOutputStream.write(0x00);
            mOutputStream.flush();
        }
    }

    /**
     * Reads the static int field named variableName from c; for a static field getInt ignores its
     * argument. Any failure, such as an unknown name, is printed and yields R.drawable.seller_3.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.seller_3;
        }
    }

    /**
     * Renders the drawable at its intrinsic width and height, choosing ARGB_8888 unless the
     * drawable reports itself opaque.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmapTmp = Bitmap.createBitmap(
                w,
                h,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmapTmp);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);

        //以JPEG重新编码后再解码
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The JPEG round trip removes alpha, so transparent areas come back opaque; quality 100
        // keeps the image's edges.
        bitmapTmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
        bitmapTmp = BitmapFactory.decodeStream(bs);
        return bitmapTmp;
    }

    /**
     * Writes the text and then a newline, flushing once; a null text or missing writer sends
     * nothing.
     */
    public void printSingleLineText(String text) throws IOException {
        if (mWriter != null && text != null) {
            mWriter.write(text);
            mWriter.write("\n");
            mWriter.flush();
        }
    }

    /**
     * Pads with spaces so that both texts fill allLength GBK bytes. Example: allLength 46, "Total"
     * (5 bytes) and "12.00" (5 bytes) give 36 spaces; a Chinese "合计" counts as 4 bytes. If the two
     * texts exceed allLength the margin is negative, no space is added and the result is longer
     * than allLength.
     */
    public static String printTwoData(String leftText, String rightText, int allLength) {
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);
        // 计算两侧文字中间的空格
        int marginBetweenMiddleAndRight = allLength - leftTextLength - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(rightText);
        return sb.toString();
    }

    /**
     * Sends the same bytes as textAlign.
     */
    public void setAlignPosition(int pos) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1b);
            mWriter.write(0x61);
            mWriter.write(pos);
            mWriter.flush();
        }
    }

    /**
     * Raw-stream counterpart of nextLine, sending the same 0x0A byte.
     */
    public void printEnter() throws IOException {
        if (mOutputStream != null) {
            mOutputStream.write(0x0A);
            mOutputStream.flush();
        }
    }

    /**
     * Sends a tab character through the writer.
     */
    public void printTab() throws IOException {
        if (mWriter != null) {
            mWriter.write("\t");
            mWriter.flush();
        }
    }

    /**
     * Sends the same two bytes as lineGapDefault.
     */
    public void setLineGap() throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1B);
            mWriter.write(0x32);
            mWriter.flush();
        }
    }

    /**
     * Sends the spacing value n as one byte; values above 0x7F go through the GBK encoder as
     * characters.
     */
    public void setWordGap(int n) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1B);
            mWriter.write(0x20);
            mWriter.write(n);
            mWriter.flush();
        }
    }


    /**
     * Same bytes as fontBold.
     */
    public void setFontIsBold(int n) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1B);
            mWriter.write(0x45);
            mWriter.write(n);
            mWriter.flush();
        }
    }

    /**
     * Unlike fontSize, n is sent unchanged, so 1 is sent as 0x01 here rather than 0x11.
     */
    public void setFontSize(int n) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1D);
            mWriter.write(0x21);
            mWriter.write(n);
            mWriter.flush();
        }
    }

    /**
     * Same bytes as lineGap.
     */
    public void setLineGap(int n) throws IOException {
        if (mWriter != null) {
            mWriter.write(0x1B);
            mWriter.write(0x33);
            mWriter.write(n);
            mWriter.flush();
        }
    }

    /**
     * Two-byte command with no parameter, written to the raw stream like cut.
     */
    public void cutPart() throws IOException {
        if (mOutputStream != null) {
            mOutputStream.write(0x1b);
            mOutputStream.write(0x6d);
            mOutputStream.flush();
        }
    }

    /**
     * 按指定尺寸打印位图
     *
     * @param bitmap bitmap
     */
    public void printBitmap(Bitmap bitmap, int width, int height) throws IOException {
        // compressPic makes a new stretched bitmap that getImageByte recycles after conversion;
        // the caller's bitmap is left as it was. A null stream sends nothing.
        if (mOutputStream != null) {
            draw2PxPoint(compressPic(bitmap, width, height));
            mOutputStream.flush();

        }
    }

    /**
     * 转换位图为打印数据并回收位图
     *
     * @param bitmap
     * @return
     */
    public ArrayList<byte[]> getImageByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // After this call the bitmap is recycled, so callers must not draw or read it again.
        ArrayList<byte[]> initList = decodeBitmapToDataList(bitmap, HEIGHT_PARTING_DEFAULT);
        bitmap.recycle();

        return initList;
    }

    /**
     * 将位图转换成位图data集合
     *
     * @param bitmap          被转换位图
     * @param partHeight      分割位图的高度
     * @return
     */
    public static ArrayList<byte[]> decodeBitmapToDataList(Bitmap bitmap,
                                                           int partHeight) {
        //位图像素压缩比例
        Matrix matrix;
        // Output order: for each slice, one header array followed by one array per pixel row; a
        // null return means nothing printable was produced.
        String initialData;
        int bitmapWidth;
        int bitmapHeight = 0;
        String widthHexString;
        int zoomSize = 0;
        /**
         * 检查分割大小
         */
        if (partHeight <= 0 || partHeight > HEIGHT_PARTING_DEFAULT) {
            partHeight = HEIGHT_PARTING_DEFAULT;
        }
        // The assignments inside the condition read width and height; a null bitmap or a zero
        // dimension falls through to return null.
        if (bitmap != null && (bitmapWidth = bitmap.getWidth()) > 0
                && (bitmapHeight = bitmap.getHeight()) > 0) {
            if (bitmapWidth > 255 * 8) {
                /**
                 * 图片宽度的最大值为255*8,当大于这个值时，对图像进行等比例缩放
                 */
                zoomSize = 255 * 8;
            }
            // Bitmaps wider than 2040 pixels are scaled by 2040/width on both axes, e.g. 4080 by
            // 100 becomes 2040 by 50; the scaled copy is converted by a recursive call and then
            // recycled, and running out of memory returns null.
            if (zoomSize > 0) {
                float zoom = (float) zoomSize / (float) bitmapWidth;
                matrix = new Matrix();
                matrix.postScale(zoom, zoom);
                Bitmap bitmapZoom = null;
                try {
                    bitmapZoom = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmapWidth, bitmapHeight, matrix, true);
                } catch (OutOfMemoryError e) {
                    return null;
                }
                ArrayList<byte[]> arrayList = decodeBitmapToDataList(
                        bitmapZoom, partHeight);
                bitmapZoom.recycle();

                return arrayList;
            }

            /**
             * 图片宽度（位数）
             */
            int widthBit = bitmapWidth;

            /**
             * 图片宽度（字节数）
             */
            if (widthBit % 8 == 0) {
                // Bytes per row rounded up: width 270 gives 270/8 = 33 with remainder 6, so 34,
                // which is "22" in hex.
                initialData = Integer.toHexString(widthBit / 8);
            } else {
                initialData = Integer.toHexString(widthBit / 8 + 1);
            }


            /**
             * 图片宽度超过一个字节的数据范围
             */
            if (initialData.length() != 1 && initialData.length() != 2) {
                return null;
            }
            if (initialData.length() == 1) {
                initialData = "0" + initialData;
            }
            // Width in bytes as a low byte then a zero high byte, e.g. "2200" for 34 bytes; only
            // widths up to 255 bytes fit in this form.
            widthHexString = initialData + "00";

            /**
             * 每行按8位对齐补0
             */
            int suppleZeroLength = 8;

            // Zero bits added to each row to reach a whole byte: width 270 leaves 270 % 8 = 6 bits
            // in the last byte, so 2 zeros are added, giving 272 bits or 34 bytes.
            StringBuilder sBuilder = new StringBuilder();
            /**
             * 彩色位图转换为二进制时字节的补0个数
             */
            if (widthBit % suppleZeroLength > 0) {
                for (int i = 0; i < suppleZeroLength
                        - (widthBit % suppleZeroLength); i++) {
                    sBuilder.append("0");
                }
            }
            final String suppleZeroString = sBuilder.toString();


            /**
             * 按分割高度计算分片数
             */
            int remainderHeight = bitmapHeight % partHeight;
            // Full slices of partHeight rows plus a shorter last one: height 78 with partHeight
            // 255 gives one slice of 78 rows, height 600 gives 255, 255 and 90.
            int slicesNum = 0;
            if (remainderHeight == 0) {
                slicesNum = bitmapHeight / partHeight;
            } else {
                slicesNum = bitmapHeight / partHeight + 1;
            }
            ArrayList<String> list = new ArrayList<String>();
            ArrayList<String> bmpHexList = null;
            for (int j = 0; j < slicesNum; j++) {
                int sliceHeight;
                if (j == slicesNum - 1 && remainderHeight > 0) {// 最后一张
                    sliceHeight = remainderHeight;
                } else {// 不是最后一张
                    sliceHeight = partHeight;
                }
                // Slice height as a low byte then a zero high byte, e.g. 78 becomes "4e00".
                initialData = Integer.toHexString(sliceHeight);

                if (initialData.length() > 2) {
                    return null;
                }
                if (initialData.length() == 1) {
                    initialData = "0" + initialData;
                }
                initialData += "00";
                // 横向打印
                StringBuilder tmp = new StringBuilder();
                // Header string: fixed prefix, a zero byte, the width bytes and the height bytes,
                // e.g. "1D7630" "00" "2200" "4e00" for a 270 by 78 slice.
                tmp.append("1D7630");
                tmp.append("00").append(widthHexString).append(initialData);
                list.add(tmp.toString());
                bmpHexList = new ArrayList<String>();
                int x;
                int y;
                // 图片二值化(0 or 1)
                StringBuilder binaryString = new StringBuilder();
                int color;
                int r;
                int g;
                int b;
                int a;
                // Despite their names, x walks rows and y walks columns; row x of slice j is
                // bitmap row x + j * partHeight.
                for (x = 0; x < sliceHeight; x++) {
                    binaryString.delete(0, binaryString.length());
                    for (y = 0; y < bitmapWidth; y++) {
                        color = bitmap.getPixel(y, x + j * partHeight);
                        // Blends each channel toward white by alpha, so a fully transparent pixel
                        // becomes 255 and prints blank; e.g. r = 55 at a = 100 gives 255 +
                        // ceil(-200 * 0.392) = 255 - 78 = 177.
                        if (bitmap.hasAlpha()) {
                            a = Color.alpha(color);
                            r = Color.red(color);
                            g = Color.green(color);
                            b = Color.blue(color);
                            float alphaRatio = a / 255f;
                            r = 255 + (int) Math.ceil((r - 255) * alphaRatio);
                            g = 255 + (int) Math.ceil((g - 255) * alphaRatio);
                            b = 255 + (int) Math.ceil(alphaRatio * (b - 255));
                        } else {
                            r = Color.red(color);
                            g = Color.green(color);
                            b = Color.blue(color);
                        }
                        // A pixel prints (bit 1) unless all three channels exceed 160: grey
                        // 128,128,128 prints, 200,200,200 does not.
                        binaryString.append((r > 160 && g > 160 && b > 160) ? "0"
                                : "1");
                    }
                    if (bitmapWidth % suppleZeroLength > 0) {
                        binaryString.append(suppleZeroString);
                    }
                    bmpHexList.add(binaryString.toString());
                }

                /**
                 * 二值化数据二进制字符串 -> 二值化数据的十六进制字符串
                 */
                ArrayList<String> hexList = new ArrayList<String>();
                for (String binaryStr : bmpHexList) {
                    binaryString.delete(0, binaryString.length());
                    // Each row string is a whole number of bytes long, so every 8-character chunk
                    // is complete; a 270-pixel row yields 34 pairs of hex digits.
                    for (x = 0; x < binaryStr.length(); x += 8) {
                        String str = binaryStr.substring(x, x + 8);
                        binaryString.append(binaryStrToHexString(str));
                    }
                    hexList.add(binaryString.toString());
                }
                list.addAll(hexList);
            }
            final ArrayList<byte[]> data = new ArrayList<byte[]>();
            // This loop variable hides the static hexStr only inside the loop; hexStringToBytes
            // still reads the static table.
            for (String hexStr : list) {
                data.add(hexStringToBytes(hexStr));
            }
            return data;
        }
        return null;
    }


    /**
     * 二进制转十六进制
     *
     * @param bString 二进制字符串（8位）
     * @return 十六进制字符串
     */
    public static String binaryStrToHexString(String bString) {
        // Matches each four-character half against binaryArray and appends the digit at the same
        // index, e.g. "00100010" gives "22"; a half containing anything other than 0 and 1 matches
        // nothing and adds no digit.
        String result = "";
        String hex = bString.substring(0, 4);
        for (int i = 0; i < binaryArray.length; i++) {
            if (hex.equals(binaryArray[i])) {
                result += hexStr.substring(i, i + 1);
            }
        }
        hex = bString.substring(4, 8);
        for (int i = 0; i < binaryArray.length; i++) {
            if (hex.equals(binaryArray[i])) {
                result += hexStr.substring(i, i + 1);
            }
        }
        return result;
    }

    /**
     * Converts each hex string and concatenates the results in list order into one array sized by
     * first summing the parts.
     */
    public static byte[] hexListToByte(List<String> data) {
        final ArrayList<byte[]> temp = new ArrayList<byte[]>();
        for (String str : data) {
            temp.add(hexStringToBytes(str));
        }
        int len = 0;
        byte[] sendData;
        for (byte[] b : temp) {
            len += b.length;
        }
        int start = 0;
        sendData = new byte[len];
        for (byte[] b : temp) {
            System.arraycopy(b, 0, sendData, start, b.length);
            start += b.length;
        }
        return sendData;
    }



    /**
     * Reads digit pairs high nibble first after upper-casing, e.g. "4e00" gives {0x4E, 0x00}; an
     * odd final digit is dropped because the length is halved, and null or empty input returns
     * null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString != null) {
            if (hexString.equals("")) {
                return null;
            }
        } else {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Index of c in hexStr, so '0' to '9' and 'A' to 'F' map to 0 to 15 and any other character
     * gives -1.
     */
    private static byte charToByte(char c) {
        return (byte) hexStr.indexOf(c);
    }

    /**
     * Weighted brightness used by px2Byte; pure red (255, 0, 0) gives 76.
     */
    private static int RGB2Gray(int r, int g, int b) {
        return (int) (0.587 * g + 0.299 * r + 0.114 * b);
    }

    /**
     * 按目标宽度等比例缩放bitmap
     *
     * @param bmp          原始bitmap文件
     * @param maxSideWidth 目标宽度
     * @return 缩放后的目标bitmap对象
     */
    private Bitmap scalingBitmap(Bitmap bmp, int maxSideWidth) {
        // Any failure before or during scaling leaves the result null, including running out of
        // memory.
        Bitmap resizeBmp = null;
        try {
            if (bmp == null)
                return resizeBmp;
            int bmpWidth = bmp.getWidth();
            if (bmpWidth <= 0)
                return resizeBmp;
            int bmpHeight = bmp.getHeight();
            if (bmpHeight <= 0)
                return resizeBmp;
            float scale = 1f;
            // Scale stays 1 when the bitmap is wider than maxSideWidth; otherwise it becomes
            // maxSideWidth / width, e.g. a 100-pixel-wide bitmap with maxSideWidth 200 is doubled.
            if (maxSideWidth <= 0 || bmpWidth <= maxSideWidth) {
                scale = maxSideWidth / (float) bmpWidth;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
        } catch (OutOfMemoryError exception) {

        }
        return resizeBmp;
    }

    /**
     * Decodes a resource in two passes: first only its bounds to learn the width, then the pixels
     * with a sample size, followed by exact scaling to maxSideWidth when the decoded image is
     * still wider.
     */
    private Bitmap scalingBitmap(Resources res, int id, int maxSideWidth) {
        Bitmap resizeBmp = null;
        if (res == null) {
            return resizeBmp;
        }
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // 设置只是解码图片的边距，此操作目的是度量图片的实际宽度和高度
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, bitmapOptions);
        bitmapOptions.inJustDecodeBounds = false;
        // 如果指定大于0，当图片大于这个最大尺寸，用简单的抽样方式把图片大小缩放成最接近maxSideWidth个象素宽的大小
        if (maxSideWidth > 0) {
            // 因为图片的实际宽度：目标宽度=sampleSize:1,所以sampleSize=实际宽度/目标宽度
            int scaleValue = (int) Math.floor(bitmapOptions.outWidth / maxSideWidth);
            // 真正当缩放尺寸大于1，才有缩放的意义
            if (scaleValue > 1) {
                // Example: a 1000-pixel-wide image with maxSideWidth 270 gives 1000 / 270 = 3 as
                // the requested sample size; a result of 1 or less decodes at full size.
                bitmapOptions.inSampleSize = scaleValue;
            }
        }

        try {
            Bitmap bmp = BitmapFactory.decodeResource(res, id, bitmapOptions);
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();

            // Scales any remaining excess down to exactly maxSideWidth and recycles the
            // intermediate bitmap; a bitmap already narrow enough is returned as decoded.
            if (maxSideWidth > 0 && bmpWidth > maxSideWidth) {
                float scale = maxSideWidth / (float) bmpWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
                bmp.recycle();
            } else {
                resizeBmp = bmp;
            }
        } catch (OutOfMemoryError exception) {
            resizeBmp = null;
        }
        return resizeBmp;

    }

    /**
     * The zero line spacing is not restored afterwards, so text printed next keeps it until a
     * line-gap method is called; the bitmap is recycled by getImageByte.
     */
    public void draw2PxPoint(Bitmap bit) throws IOException {
        //先将行间距设为0
        mOutputStream.write(0x1B);
        mOutputStream.write(0x33);
        mOutputStream.write(0x0);
        ArrayList<byte[]> initList = getImageByte(bit);


        // Writes the slices in order, each header before its rows; if conversion returned null,
        // only the spacing command has been sent.
        if (initList != null) {
            for (int i = 0; i < initList.size(); i++) {
                this.mOutputStream.write(initList.get(i));
            }
        }
    }


    /**
     * 将图片缩放绘制到指定尺寸的白底图上
     *
     * @param bit
     * @param newWidth
     * @param newHeight
     * @return
     */
    private static Bitmap compressPic(Bitmap bit, int newWidth, int newHeight) {
        // Stretches to exactly newWidth by newHeight without keeping the aspect ratio; the white
        // fill shows through transparent source pixels, and every result pixel has alpha 255, so
        // the later alpha blending leaves colours unchanged.
        int bitWidth = bit.getWidth();
        int bitHeight = bit.getHeight();
        Bitmap scaled = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(scaled);
        cv.drawColor(Color.WHITE);
        cv.drawBitmap(bit, new Rect(0, 0, bitWidth, bitHeight), new Rect(0, 0, newWidth, newHeight), null);
        return scaled;
    }

    /**
     * width and height are the x and y of one pixel; returns 1 when its gray value is below 200
     * and 0 for lighter pixels or coordinates outside the bitmap, ignoring alpha.
     */
    private static byte px2Byte(int width, int height, Bitmap bit) {
        int dot = 0;
        if (width < bit.getWidth() && height < bit.getHeight()) {
            // 像素点的颜色值16进制形式 RGB
            int nPixColor = bit.getPixel(width, height);
            int r = (nPixColor & 0xff0000) >> 16;
            int g = (nPixColor & 0xff00) >> 8;
            int b1 = nPixColor & 0xff;
            int gray = RGB2Gray(r, g, b1);
            if (gray < 200) {
                dot = 1;
            } else {
                dot = 0;
            }
        }
        return (byte) dot;
    }


    /**
     * 获取GBK编码下的字符长度
     *
     * @param text
     * @return
     */
    private static int getBytesLength(String text) {
        // Null and empty strings both count as zero columns.
        if (TextUtils.isEmpty(text)) {
            return 0;
        }

        // Measures width in GBK bytes, as the writer sends them, so each Chinese character takes
        // two columns, matching the byte widths of LINE_*_BYTE_SIZE.
        return text.getBytes(Charset.forName("GBK")).length;
    }

    /**
     * Prints LINE_NORMAL_BYTE_SIZE dashes, one full normal-font line, followed by a newline.
     */
    public void printerDashLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LINE_NORMAL_BYTE_SIZE; i++) {
            sb.append("-");
        }
        printSingleLineText(sb.toString());
    }


    /**
     * Same as printerDashLine but with "=" characters.
     */
    public void printerDoubleDashLine() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LINE_NORMAL_BYTE_SIZE; i++) {
            sb.append("=");
        }
        printSingleLineText(sb.toString());
    }


}
