/*
 * Turns a TemplateModel into printed receipts, sent through a PrintHelper wrapped around the
 * BluetoothLeManager output stream. print picks one of two layouts by printType, an order-detail
 * receipt or a picking list, and repeats it for the requested number of copies. It cuts partially
 * between copies and fully after the last. Each layout is a fixed run of PrintHelper calls that
 * set alignment, font size, bold and line gap before a block, so these settings carry over to
 * later blocks until changed again. Static helpers format cents as yuan, pad product columns,
 * format times and find the seller logo drawable by reflection.
 */
package com.prirato.partner.printer.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.zxing.WriterException;
import com.prirato.partner.R;
import com.prirato.partner.printer.BluetoothLeManager;
import com.prirato.partner.printer.PrintHelper;
import com.prirato.partner.utils.QRCodeUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 打印机模板工具类
 *
 */
public class TemplatePrinter {


    /**
     * Used for resources, string formats and the Bluetooth manager; the model supplies every
     * printed value.
     */
    private ReactApplicationContext mContext;
    private TemplateModel mTemplateModel;

    public TemplatePrinter(ReactApplicationContext context, TemplateModel model) {
        mContext = context;
        mTemplateModel = model;
    }


    /**
     * Prints a single copy.
     */
    public void print() {
        print(1);
    }


    public void print(int num) {
        // With no model nothing is written to the printer, not even the init command.
        if (mTemplateModel == null) {
            return;
        }

        BluetoothLeManager manager = BluetoothLeManager.getDefault(mContext);
        OutputStream os = manager.getOutputStream();
        try {
            PrintHelper printer = new PrintHelper(os);
            // Initialised once per call, not once per copy, so all copies share one PrintHelper.
            printer.initPrinter();
            for (int i = 0; i < num; i++) {
                // An unknown printType returns at once, after initPrinter but with no cut and no
                // flush.
                switch (mTemplateModel.printType) {
                    case TemplateModel.ORDER_DETAIL:
                        printOrderDetailTemplate(printer);
                        break;
                    case TemplateModel.PICKING_LIST:
                        printPickingListTemplate(printer);
                        break;
                    default:
                        return;
                }
                // Copies are separated by a partial cut, and only the last copy gets the full cut;
                // with num 3, copies 0 and 1 call cutPart and copy 2 calls cut.
                if (i < num - 1) {
                    printer.cutPart();
                } else {
                    printer.cut();
                }
                // Flushed after each copy, so each receipt is pushed out before the next is built.
                os.flush();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 订单详情
     *
     * @param printer 打印机
     * @throws IOException
     */
    private void printOrderDetailTemplate(PrintHelper printer) throws IOException {

        printer.setAlignPosition(1);
        // The logo drawable name is built from the seller id, so sellerid 7 looks up
        // R.drawable.seller_7; getResId falls back to seller_3 when no such field exists.
        String logo = "seller_" + mTemplateModel.sellerid;
        Drawable draw = mContext.getResources().getDrawable(getResId(logo, R.drawable.class));
        Bitmap bitmap = drawableToBitmap(draw);
        // The logo is printed at 270 by 78, whatever the drawable's own size.
        printer.printBitmap(bitmap, 270, 78);
        printer.setLineGap(30);
        printer.nextLine();
        printer.setAlignPosition(1);
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        // With a shop the greeting shows the shop name and then the seller name in brackets;
        // without one it shows only the seller name.
        printer.printSingleLineText((mTemplateModel.shop != null) ? ("欢迎光临" + mTemplateModel.shop.shopname + "（" + mTemplateModel.sellername + ")") : ("欢迎光临" + mTemplateModel.sellername));
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.setAlignPosition(1);
        printer.printerDashLine();
        printer.nextLine();
        //打印取货码
        if (!TextUtils.isEmpty(mTemplateModel.ordersequenceno)) {
            printer.setFontIsBold(PrintHelper.FONT_BOLD);
            printer.setFontSize(PrintHelper.FONT_DHW);
            printer.setAlignPosition(0);
            // Without an area mark the pickup code and delivery label print alone; with one,
            // printTwoData pairs them on one line sized for the double-size font.
            if (TextUtils.isEmpty(mTemplateModel.deliverareamark)) {
                printer.printText(mTemplateModel.ordersequenceno + "-" + getDeliveryFlag(mTemplateModel.delivery));
            } else {
                printer.printText(PrintHelper.printTwoData(mTemplateModel.ordersequenceno + "-" + getDeliveryFlag(mTemplateModel.delivery), mTemplateModel.deliverareamark, PrintHelper.LINE_BIG_BYTE_SIZE));
            }
            printer.nextLine();
        }

        printer.setLineGap(20);
        printer.nextLine();
        printer.setFontIsBold(PrintHelper.FONT_NORMAL);
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.setAlignPosition(0);
        printer.printText("第" + mTemplateModel.printcount + "次打印");
        printer.nextLine();

        printer.printerDashLine();
        printer.setAlignPosition(0);
        printer.setLineGap();
        if (mTemplateModel.timeinfo != null) {
            printer.printSingleLineText("成交时间: " + msecToFormatTime(mContext, mTemplateModel.timeinfo.generate));
        }
        printer.printSingleLineText("订 单 号: " + mTemplateModel.id);
        // Outer order type 2 prints a pick-completion time from the expected date and first time
        // slot, and no store line; other orders print the first slot's end time as the delivery
        // deadline and a store line.
        if (mTemplateModel.outerordertype == 2) {
            // Every link in the chain is checked, so a missing date, slot list or first slot just
            // skips the line.
            if (mTemplateModel.expecttime != null && mTemplateModel.expecttime.timeslots != null && !mTemplateModel.expecttime.timeslots.isEmpty() && mTemplateModel.expecttime.timeslots.get(0) != null) {
                printer.printSingleLineText("拣货完成时间：" + msecToFormatTime(mContext, mTemplateModel.expecttime.date) + "(" + mTemplateModel.expecttime.timeslots.get(0).from + "至" + mTemplateModel.expecttime.timeslots.get(0).to + "）");
            }
            if (mTemplateModel.recvinfo != null) {
                printer.printSingleLineText("收 货 人: " + mTemplateModel.recvinfo.name);
                printer.printSingleLineText("联系电话: " + mTemplateModel.recvinfo.phone);
            }
        } else {
            if (mTemplateModel.expecttime != null && mTemplateModel.expecttime.timeslots != null && !mTemplateModel.expecttime.timeslots.isEmpty() && mTemplateModel.expecttime.timeslots.get(0) != null) {
                printer.printSingleLineText("极 速 达：(" + mTemplateModel.expecttime.timeslots.get(0).to + "前送达）");
            }
            if (mTemplateModel.recvinfo != null) {
                // Delivery types 1 and 2 label the person as the receiver; every other type labels
                // them as the one picking up.
                printer.printSingleLineText(((mTemplateModel.delivery != 1 && mTemplateModel.delivery != 2) ? "提 货 人: " : "收 货 人: ") + mTemplateModel.recvinfo.name);
                printer.printSingleLineText("联系电话: " + mTemplateModel.recvinfo.phone);
            }
            if (mTemplateModel.shop != null) {
                printer.printSingleLineText("门    店:" + mTemplateModel.shop.shopname + "（" + mTemplateModel.sellername + ")");
            } else {
                printer.printSingleLineText("门    店:" + mTemplateModel.sellername);
            }
        }

        // The address is printed for every order type once recvinfo and its address exist.
        if ((mTemplateModel.recvinfo != null) && (mTemplateModel.recvinfo.address != null)) {
            printer.printSingleLineText("收货地址：" + mTemplateModel.recvinfo.address.city + "," + mTemplateModel.recvinfo.address.area + "," + mTemplateModel.recvinfo.address.detail);
        }
        if (!TextUtils.isEmpty(mTemplateModel.comment)) {
            printer.printSingleLineText("备    注: " + mTemplateModel.comment);
        }

        printer.setAlignPosition(1);
        printer.printerDashLine();

        printer.setAlignPosition(0);
        printer.printSingleLineText("购买商品");
        printer.setLineGap(40);
        printer.nextLine();

        // The order's own products win; the pick orders' products are used, joined in order, only
        // when the order has none.
        List<ProductModel> productModels = new ArrayList<>();
        if (mTemplateModel.products != null && mTemplateModel.products.size() != 0) {
            productModels.addAll(mTemplateModel.products);
        } else if (mTemplateModel.pickorders != null && mTemplateModel.pickorders.size() != 0) {
            for (PickOrder pickOrder : mTemplateModel.pickorders) {
                // Pick orders that are null or have no products add nothing.
                if (pickOrder != null && pickOrder.products != null && pickOrder.products.size() != 0) {
                    productModels.addAll(pickOrder.products);
                }
            }
        }

        for (ProductModel product : productModels) {
            // Positions come from indexOf, the first equal element, plus one; the last flag tells
            // printerProductInfo to leave out its trailing dash line.
            printerProductInfo(product, productModels.indexOf(product) + 1, printer, productModels.indexOf(product) + 1 == productModels.size());
        }
        printer.printerDashLine();
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.setAlignPosition(0);
        // printerPriceInfo catches its own IOException, so a failure there still lets the totals
        // below print.
        printerPriceInfo(mTemplateModel, printer);
        printer.printerDashLine();

        printer.setFontIsBold(PrintHelper.FONT_BOLD);    //打印粗体
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        // productcount goes through convertCount, which divides by 100, so 250 prints as 2.
        printer.printSingleLineText(PrintHelper.printTwoData("订单件数:", convertCount(mTemplateModel.productcount), PrintHelper.LINE_NORMAL_BYTE_SIZE));
        printer.setLineGap(10);
        printer.nextLine();
        printer.setFontIsBold(PrintHelper.FONT_BOLD);    //打印粗体
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.printSingleLineText(PrintHelper.printTwoData("应收金额:", centToYuanString(mTemplateModel.totalpayment), PrintHelper.LINE_NORMAL_BYTE_SIZE));
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.setAlignPosition(1);

        printer.printerDoubleDashLine();
        printer.setLineGap();
        printer.nextLine();

        printer.setFontSize(PrintHelper.FONT_NORMAL);

        printer.setFontIsBold(PrintHelper.FONT_BOLD);
        // The pickup-code block appears for any non-zero delivery type or for outer order type 2.
        if (mTemplateModel.delivery != 0 || (mTemplateModel.outerordertype == 2)) {
            printer.printSingleLineText("提货码");
            printer.setFontIsBold(PrintHelper.FONT_NORMAL);
            printer.setFontSize(PrintHelper.FONT_NORMAL);
            //提货二维码
            try {
                Bitmap bmp = null;
                // Type 2 encodes the outer order id in the QR code; other orders encode the
                // auto-pick URL. An empty source leaves bmp null, and no image prints.
                if (mTemplateModel.outerordertype == 2) {
                    if (!TextUtils.isEmpty(mTemplateModel.outerorderid)) {
                        bmp = QRCodeUtil.Create2DCode(mTemplateModel.outerorderid, 200, 200);
                    }
                } else {
                    if (!TextUtils.isEmpty(mTemplateModel.autopickactionurl)) {
                        bmp = QRCodeUtil.Create2DCode(mTemplateModel.autopickactionurl, 200, 200);
                    }
                }
                if (bmp != null) {
                    // The code is made at 200 by 200 and printed at 280 by 280.
                    printer.printBitmap(bmp, 280, 280);
                }
                // The outer order id text is printed whenever it is set, even when the QR code
                // used the URL.
                if (!TextUtils.isEmpty(mTemplateModel.outerorderid)) {
                    printer.printSingleLineText(mTemplateModel.outerorderid);
                    printer.nextLine();
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        printer.setAlignPosition(1);
        printer.setLineGap();
        printer.printSingleLineText("谢谢惠顾，欢迎再次光临");
        printer.printSingleLineText((mTemplateModel.shop != null) ? (mTemplateModel.sellername + " — " + mTemplateModel.shop.shopname) : mTemplateModel.sellername);
        // The shop address, opening hours and the extra 80 gap are printed only when a shop is
        // present.
        if (mTemplateModel.shop != null) {
            printer.printSingleLineText(mTemplateModel.shop.address);
        }
        if (mTemplateModel.shop != null) {
            printer.printSingleLineText("营业时间: " + mTemplateModel.shop.availabletime);
            printer.setLineGap(80);
            printer.nextLine();
        }
        printer.printSingleLineText("签名栏：" + "________________");
        // Blank lines feed the paper past the signature line before the cut in print.
        printer.nextLine();
        printer.nextLine();
        printer.nextLine();
        printer.nextLine();
        printer.nextLine();

    }

    /**
     * 拣货单
     *
     * @param printer
     */
    private void printPickingListTemplate(PrintHelper printer) throws IOException {

        // An IOException goes on to print, which stops before the cut and the flush.
        //打印取货码
        if (!TextUtils.isEmpty(mTemplateModel.ordersequenceno)) {
            printer.setFontIsBold(PrintHelper.FONT_BOLD);
            printer.setFontSize(PrintHelper.FONT_DHW);
            printer.setAlignPosition(0);
            // The sequence number with its delivery label and the picking-list title share one
            // double-size line.
            printer.printSingleLineText(PrintHelper.printTwoData(mTemplateModel.ordersequenceno + "-" + getDeliveryFlag(mTemplateModel.delivery), "拣货单", PrintHelper.LINE_BIG_BYTE_SIZE));
            printer.setFontIsBold(PrintHelper.FONT_NORMAL);
            printer.setFontSize(PrintHelper.FONT_NORMAL);
            printer.nextLine();
            if (mTemplateModel.timeinfo != null) {
                printer.printSingleLineText("下单时间：" + msecToFormatTime(mContext, mTemplateModel.timeinfo.generate));
            }
            if (!TextUtils.isEmpty(mTemplateModel.comment)) {
                printer.printSingleLineText("备注: " + mTemplateModel.comment);
            }
            printer.setAlignPosition(1);
            printer.printerDashLine();
            printer.setFontSize(PrintHelper.FONT_NORMAL);
            printer.setFontIsBold(PrintHelper.FONT_NORMAL);
            printer.setAlignPosition(0);
            printer.printSingleLineText("购买商品");
            printer.setLineGap(20);
            printer.nextLine();
            if (mTemplateModel.pickorders != null && mTemplateModel.pickorders.size() > 0
                    && mTemplateModel.pickorders.get(0) != null && mTemplateModel.pickorders.get(0).products != null) {
                // Only the first pick order's products are printed.
                List<ProductModel> products = mTemplateModel.pickorders.get(0).products;
                for (ProductModel product : products) {
                    printerProductInfo(product, products.indexOf(product) + 1, printer, products.indexOf(product) + 1 == products.size());
                }
            }

            printer.nextLine();
            printer.nextLine();
            printer.nextLine();
            printer.nextLine();
            printer.nextLine();
        }
    }

    /**
     * Draws the drawable onto a new bitmap of its intrinsic size; non-opaque drawables get
     * ARGB_8888 to keep transparency, opaque ones the smaller RGB_565.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable has no area to paint into.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Divides in float and keeps two decimals, so 1234 cents gives "￥12.34".
     */
    private static String centToYuanString(long cent) {
        return "￥" + String.format("%.2f", cent / 100.f);
    }


    /**
     * Integer division drops the remainder: 199 gives "1".
     */
    private static String convertCount(long count) {
        return String.valueOf(count / 100);
    }

    /**
     * Builds a fixed-width text row: the id is padded so that id, spaces and quantity fill 23
     * characters, then the price is right-aligned in 9. Example: id of length 5 and quantity "3"
     * get 17 spaces (5 + 17 + 1 = 23); "￥12.34" gets 3 leading spaces.
     */
    private static String printerProductInfo(ProductModel productModel) {
        if (productModel == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(productModel.id);
        String num = String.valueOf(productModel.num);
        for (int i = productModel.id.length(); i < 23 - num.length(); i++) {
            builder.append(" ");
        }
        builder.append(num);
        int priceWidth = 9;

        //单价右对齐
        String total = centToYuanString(productModel.price.value);
        for (int i = 0; i < priceWidth - total.length(); i++) {
            builder.append(" ");
        }
        return builder.append(total).append("\n" + productModel.title + "\n").toString();
    }

    private static void printerProductInfo(ProductModel product, int index, PrintHelper printer, boolean isLast) throws IOException {
        if (product == null) {
            return;
        }
        // The barcode is indented by the digits of the index plus two, matching the width of "12.
        // " ahead of the title; index 12 gives four spaces.
        String sequeue = index + ".";
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.printSingleLineText(sequeue + " " + product.title);
        StringBuilder builder = new StringBuilder();
        String indexText = String.valueOf(index);
        for (int i = 0; i < indexText.length() + 2; i++) {
            builder.append(" ");
        }
        printer.printSingleLineText(builder.append(product.barcode).toString());
        printer.nextLine();
        // Quantity is shown through convertCount, so it is scaled down by 100 like the order
        // count.
        String str = "数量 " + convertCount(product.num);
        printer.setFontIsBold(PrintHelper.FONT_BOLD);
        printer.printText(str);
        //单价 金额
        String price = centToYuanString(product.price.value);
        String total = centToYuanString(product.price.total);
        printer.setFontSize(PrintHelper.FONT_NORMAL);
        printer.setFontIsBold(PrintHelper.FONT_NORMAL);
        // Line gap and font are reset after the bold quantity so the price text and what follows
        // print normally.
        printer.setLineGap();
        printer.printSingleLineText("  单价 " + price + "  金额 " + total);

        // The last product skips the separator, since the caller prints its own dash line right
        // after the list.
        if (isLast) {
            return;
        }
        printer.setAlignPosition(1);
        printer.printerDashLine();
        printer.setAlignPosition(0);
    }

    /**
     * Pads the price so the price part takes up 24 characters before "RMB " and the amount;
     * "￥12.34" (6 characters) gets 18 spaces.
     */
    private static String formatTotalPrice(int totalPrice) {
        StringBuilder builder = new StringBuilder();
        builder.append("总计");
        String str = centToYuanString(totalPrice);
        for (int i = 0; i < 8 * 3 - str.length(); i++) {
            builder.append(" ");
        }
        return builder.append("RMB ").append(str).toString();
    }

    private static void printerPriceInfo(TemplateModel model, PrintHelper printer) {
        try {
            printer.printSingleLineText(PrintHelper.printTwoData("商品金额:", centToYuanString(model.totalamount), PrintHelper.LINE_NORMAL_BYTE_SIZE));
            printer.printSingleLineText(PrintHelper.printTwoData("订单运费:", centToYuanString(model.freightamount), PrintHelper.LINE_NORMAL_BYTE_SIZE));
            // Promotion and coupon discounts are added and shown as one goods discount.
            printer.printSingleLineText(PrintHelper.printTwoData("商品优惠:", centToYuanString(model.promodiscount + model.coupondiscount), PrintHelper.LINE_NORMAL_BYTE_SIZE));
            printer.printSingleLineText(PrintHelper.printTwoData("运费优惠:", centToYuanString(model.freightpromo), PrintHelper.LINE_NORMAL_BYTE_SIZE));
            String template = PrintHelper.printTwoData("积分优惠:", centToYuanString(model.pointpayment), PrintHelper.LINE_NORMAL_BYTE_SIZE);
            if (null != template) {
                printer.printSingleLineText(template);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Masks the middle four digits of a valid number: "13812345678" becomes "138****5678". Numbers
     * that fail validation come back unchanged, and null gives an empty string.
     */
    private static String formatSecurityPhoneNum(String phone) {
        if (null == phone) {
            return "";
        }
        if (!validatePhoneNumber(phone)) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private static boolean validatePhoneNumber(String phoneNumber) {
        // Valid means exactly 11 digits starting with 1, so the substring indexes above always
        // fall in range.
        Pattern pattern = Pattern.compile("^[1][0-9]{10}$");
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.matches();
    }


    /**
     * msec must be a decimal millisecond count; Long.parseLong throws NumberFormatException
     * otherwise.
     */
    public static String msecToFromatDate(Context context, String msec) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(Long.parseLong(msec)));
    }

    public static String msecToFormatTime(Context context, long msec) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(msec);
        Date date = calendar.getTime();
        // The pattern comes from the format_time string resource, so the printed time format
        // follows the app's resources.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.format_time));
        return simpleDateFormat.format(date);
    }

    /**
     * Delivery 1 maps to delivery, 2 to takeaway, and every other value, 0 included, to
     * self-pickup.
     */
    private String getDeliveryFlag(int delivery) {
        String deliveryFlag = "";
        switch (delivery) {
            case 1:
                deliveryFlag = "配送";
                break;
            case 2:
                deliveryFlag = "外卖";
                break;
            default:
                deliveryFlag = "自提";
        }
        return deliveryFlag;
    }


    /**
     * Reads a static int field, such as a drawable id, from class c by name. Any failure,
     * including a missing field, is logged and returns the seller_3 drawable, whatever class was
     * passed.
     */
    public static int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            // For a static field the object passed to getInt is ignored.
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return R.drawable.seller_3;
        }
    }
}
