/*
 * Tests receipt printing through AndroidPrinter.print and the raw PrintHelper commands. order()
 * builds an order-detail JSON in single quotes, which the parser accepts, with a chosen delivery
 * code and products block. print() sends a document with a copy count, expects the promise to
 * resolve with PRINT_STATUS 1, and returns the captured bytes. The tests find GBK-encoded lines
 * and command bytes by position, covering copies, picking lists, which products list is used,
 * missing fields, errors, two-column layout and bitmap rasterising.
 */
package com.prirato.partner.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;

import java.util.ArrayList;

public class PrintTest extends PrinterTest {
    private static final byte[] PARTIAL_CUT = bytes(0x1b, 0x6d);
    /**
     * Amounts are in cents and num is in hundredths: 599 prints as ￥5.99 and 1498 as ￥14.98. num
     * 250 prints as 2 and 99 as 0, because the fraction is dropped.
     */
    private static final String PRODUCTS = "'products':[{'id':'p1','num':250,'title':'苹果','barcode':'6901234567892',"
            + "'price':{'value':599,'total':1498}},{'id':'p2','num':99,'title':'牛奶','barcode':'6909876543210','price':{'value':501,'total':501}}]";
    private static final String PICK_ORDERS = "'pickorders':[{'products':[{'id':'p3','num':100,'title':'香蕉','barcode':'1',"
            + "'price':{'value':100,'total':100}}]},{'products':[{'id':'p4','num':100,'title':'梨','barcode':'2','price':{'value':1,'total':1}}]}]";

    private static String order(int delivery, String products) {
        return "{'printType':0,'sellerid':1,'sellername':'永辉','id':'9001','ordersequenceno':'A12','delivery':" + delivery
                + ",'printcount':1,'comment':'少放辣','timeinfo':{'generate':1700000000000},"
                + "'recvinfo':{'name':'张三','phone':'13812345678'},'productcount':350,'totalamount':1999,'freightamount':500,"
                + "'promodiscount':100,'coupondiscount':50,'totalpayment':2149,'autopickactionurl':'https://shop.example/pick/9001',"
                + products + "}";
    }

    private byte[] print(String json, int copies) throws Exception {
        JsPromise result = new JsPromise();
        js("AndroidPrinter", "print", json, copies, result.promise);
        JavaOnlyMap status = (JavaOnlyMap) result.value;
        assertEquals(1, status.get("PRINT_STATUS"));
        return printed(1);
    }

    /**
     * Two copies are joined by one PARTIAL_CUT, and the full CUT ends the output; every checked
     * line appears once before and once after the partial cut. Totals follow the cents rule: 1999
     * gives ￥19.99, and the discount line adds promo 100 and coupon 50 to give ￥1.50. productcount
     * 350 prints 3, laid out as printTwoData does with width 46.
     */
    @Test
    public void orderDetailCopiesJoinedByPartialCuts() throws Exception {
        connectPrinter();
        byte[] out = print(order(1, PRODUCTS), 2);

        // The output opens with INIT, alignment 1 and line gap 0, then the logo raster with rows
        // 34 bytes wide and 78 rows high.
        assertEquals(0, indexOf(out, bytes(0x1b, 0x40, 0x1b, 0x61, 1, 0x1b, 0x33, 0, 0x1d, 0x76, 0x30, 0, 34, 0, 78, 0), 0));
        int copy2 = indexOf(out, PARTIAL_CUT, 0);
        assertEquals(1, count(out, PARTIAL_CUT));
        assertEquals(out.length - CUT.length, indexOf(out, CUT, copy2));
        for (String line : new String[]{"欢迎光临永辉", "A12-配送", "成交时间: 2023-11-14", "收 货 人: 张三", "备    注: 少放辣",
                "1. 苹果\n   6901234567892\n", "数量 2", "单价 ￥5.99  金额 ￥14.98", "2. 牛奶", "数量 0",
                "商品金额:                              ￥19.99\n", "商品优惠:                               ￥1.50\n",
                "订单件数:                                    3\n", "提货码\n", "签名栏："}) {
            int first = indexOf(out, gbk(line), 0);
            assertTrue(line, first > 0 && first < copy2 && indexOf(out, gbk(line), copy2) > copy2);
        }
        // The pickup QR code follows its heading. Its first raster slice is 35 bytes wide and 255
        // rows tall, the most one slice holds.
        int pickupQr = indexOf(out, gbk("提货码\n"), 0);
        assertTrue(indexOf(out, bytes(0x1d, 0x76, 0x30, 0, 35, 0, 255, 0), pickupQr) > pickupQr);
    }

    /**
     * A picking list prints only the first pick order. Three copies give two partial cuts and one
     * final cut, and the header and first product appear three times while the second order's item
     * never appears.
     */
    @Test
    public void pickingListTakesTheFirstPickOrder() throws Exception {
        connectPrinter();
        byte[] out = print("{'printType':1,'ordersequenceno':'B7','delivery':2,'timeinfo':{'generate':0}," + PICK_ORDERS + "}", 3);
        assertEquals(2, count(out, PARTIAL_CUT));
        assertEquals(1, count(out, CUT));
        assertEquals(3, count(out, gbk("B7-外卖          拣货单\n")));
        assertEquals(3, count(out, gbk("1. 香蕉")));
        assertEquals(-1, indexOf(out, gbk("梨"), 0));
    }

    /**
     * When both lists are present, products are printed and pick orders are ignored. Delivery 0
     * gives the self-pickup label and names the recipient as the pickup person, and no pickup code
     * is printed.
     */
    @Test
    public void productsWinOverPickOrdersAndSelfPickupHasAPickupPerson() throws Exception {
        connectPrinter();
        byte[] out = print(order(0, PRODUCTS + "," + PICK_ORDERS), 1);
        assertTrue(indexOf(out, gbk("1. 苹果"), 0) > 0);
        assertEquals(-1, indexOf(out, gbk("香蕉"), 0));
        assertTrue(indexOf(out, gbk("A12-自提"), 0) > 0);
        assertTrue(indexOf(out, gbk("提 货 人: 张三"), 0) > 0);
        assertEquals(-1, indexOf(out, gbk("提货码\n"), 0));
    }

    /**
     * An empty products list falls back to all pick orders, numbered across them, and the
     * recipient line of a delivery order is printed.
     */
    @Test
    public void pickOrdersStandInWhenThereAreNoProducts() throws Exception {
        connectPrinter();
        byte[] out = print(order(2, "'products':[]," + PICK_ORDERS), 1);
        assertTrue(indexOf(out, gbk("1. 香蕉"), 0) > 0);
        assertTrue(indexOf(out, gbk("2. 梨"), 0) > 0);
        assertTrue(indexOf(out, gbk("收 货 人: 张三"), 0) > 0);
    }

    @Test
    public void noTimeInfoOrNoPickOrderProductsLeavesThoseLinesOut() throws Exception {
        connectPrinter();
        // Without timeinfo, the order-time line is left out of the picking list.
        byte[] pickingList = print("{'printType':1,'ordersequenceno':'B7','delivery':2," + PICK_ORDERS + "}", 1);
        assertEquals(-1, indexOf(pickingList, gbk("下单时间"), 0));
        assertTrue(indexOf(pickingList, gbk("1. 香蕉"), 0) > 0);

        // A pick order with no products prints only the header.
        print("{'printType':1,'ordersequenceno':'B8','pickorders':[{}]}", 1);
        // substring(14) drops the 'pickorders':[ prefix, so an empty pick order comes before the
        // real ones. The detail still lists the first real pick order's product.
        print(order(2, "'products':[],'pickorders':[{}," + PICK_ORDERS.substring(14)), 1);
        byte[] out = printed(3);
        int pickingList2 = indexOf(out, gbk("B8-"), 0);
        int detail = indexOf(out, gbk("欢迎光临"), pickingList2);
        assertTrue(pickingList2 > 0 && detail > 0 && indexOf(out, gbk("1. 香蕉"), detail) > detail);
    }

    /**
     * Without a connection, print emits EvtDeviceConnectState with connect false and leaves the
     * promise neither resolved nor rejected. Malformed JSON rejects the promise with a message
     * that names the field.
     */
    @Test
    public void notConnectedOrBadJson() {
        JsPromise notConnected = new JsPromise();
        js("AndroidPrinter", "print", order(1, PRODUCTS), 1, notConnected.promise);
        assertEquals(false, ((JavaOnlyMap) events("EvtDeviceConnectState").get(0)).get("connect"));
        assertNull(notConnected.value);
        assertNull(notConnected.error);

        JsPromise badJson = new JsPromise();
        js("AndroidPrinter", "print", "{'printType':[", 1, badJson.promise);
        assertTrue(badJson.error.getString("message").contains("printType"));
    }

    /**
     * Align and size arguments appear as the last byte of their commands, with size 1 becoming
     * 0x11. lineGap 30, lineGapDefault and bold 1 follow the text. Each image and code then gets
     * line gap 0 and a raster header of ceil(width / 8) bytes by height: 300 × 102 gives 38 and
     * 102, and 240 × 80 gives 30 and 80.
     */
    @Test
    public void rawCommandsWriteTheirBytes() throws Exception {
        connectPrinter();
        js("PrintHelper", "initPrinter");
        js("PrintHelper", "textAlign", "1");
        js("PrintHelper", "fontSize", "1");
        js("PrintHelper", "printText", "你好");
        js("PrintHelper", "nextLine");
        js("PrintHelper", "lineGap", "30");
        js("PrintHelper", "lineGapDefault");
        js("PrintHelper", "fontBold", "1");
        js("PrintHelper", "printImage", "yh_mini.png");
        js("PrintHelper", "printQR", "https://shop.example", "200", "200");
        js("PrintHelper", "printOneDCode", "6901234567892", "300", "102");
        js("PrintHelper", "printBarCode", "A-42", "240", "80");
        js("PrintHelper", "cut");
        byte[] out = printed(1);

        byte[] text = bytes(0x1b, 0x40, 0x1b, 0x61, 1, 0x1d, 0x21, 0x11, 0xc4, 0xe3, 0xba, 0xc3, '\n', 0x1b, 0x33, 30, 0x1b, 0x32, 0x1b, 0x45, 1);
        int logo = indexOf(out, bytes(0x1b, 0x33, 0, 0x1d, 0x76, 0x30, 0, 34, 0, 78, 0), 0);
        int qr = indexOf(out, bytes(0x1b, 0x33, 0, 0x1d, 0x76, 0x30, 0, 25, 0, 200, 0), logo);
        int oneD = indexOf(out, bytes(0x1b, 0x33, 0, 0x1d, 0x76, 0x30, 0, 38, 0, 102, 0), qr);
        int bar = indexOf(out, bytes(0x1b, 0x33, 0, 0x1d, 0x76, 0x30, 0, 30, 0, 80, 0), oneD);
        assertEquals(0, indexOf(out, text, 0));
        assertTrue(logo == text.length && qr > logo && oneD > qr && bar > oneD);
        // Runs of fully set bytes show that the raster rows carry pixel data, not only headers.
        assertTrue(count(out, bytes(0xff, 0xff)) > 0);
        assertEquals(out.length - CUT.length, indexOf(out, CUT, bar));
    }

    /**
     * A command sent before initPrinter throws through the bridge and emits exactly one
     * EvtPrintError.
     */
    @Test
    public void aCommandBeforeInitPrinterIsAnError() {
        assertThrows(RuntimeException.class, () -> js("PrintHelper", "printText", "x"));
        assertEquals(1, events("EvtPrintError").size());
    }

    /**
     * printTwoData pads the left and right text with spaces up to the width in GBK bytes, where
     * each Chinese character counts as two. Here 9 + 1 bytes leave 36 spaces to reach 46. When the
     * pair is wider than the width (8 + 5 = 13 > 10), the two parts are joined with no space and
     * nothing is cut.
     */
    @Test
    public void twoColumnsFillTheLineInGbkBytes() {
        assertEquals("订单件数:                                    3", PrintHelper.printTwoData("订单件数:", "3", 46));
        assertEquals(46, PrintHelper.printTwoData("订单件数:", "3", 46).getBytes(java.nio.charset.Charset.forName("GBK")).length);
        assertEquals("A12-配送3号楼", PrintHelper.printTwoData("A12-配送", "3号楼", 10));
    }

    /**
     * A 270 × 300 black bitmap gives rows of ceil(270 / 8) = 34 bytes, split into slices of at
     * most 255 rows. Each slice is a header followed by one array per row, so there are 1 + 255 +
     * 1 + 45 entries. Since 270 = 33 × 8 + 6, the last byte of each row has six bits set, which is
     * 0xfc.
     */
    @Test
    public void rasterHeaderAndSlices() {
        Bitmap logo = Bitmap.createBitmap(270, 300, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xff000000);
        ArrayList<byte[]> data = PrintHelper.decodeBitmapToDataList(logo, 255);
        assertArrayEquals(bytes(0x1d, 0x76, 0x30, 0, 34, 0, 255, 0), data.get(0));
        assertArrayEquals(bytes(0xff, 0xff, 0xff, 0xfc), java.util.Arrays.copyOfRange(data.get(1), 30, 34));
        assertArrayEquals(bytes(0x1d, 0x76, 0x30, 0, 34, 0, 45, 0), data.get(256));
        assertEquals(1 + 255 + 1 + 45, data.size());

        // The 3000-pixel-wide bitmap comes out 255 bytes wide and 20 rows high. This matches
        // scaling it to 2040 px (255 × 8) and shrinking its 30 rows by the same ratio to 20.
        ArrayList<byte[]> wide = PrintHelper.decodeBitmapToDataList(Bitmap.createBitmap(3000, 30, Bitmap.Config.ARGB_8888), 0);
        assertArrayEquals(bytes(0x1d, 0x76, 0x30, 0, 255, 0, 20, 0), wide.get(0));
        // A null bitmap returns null instead of throwing.
        assertNull(PrintHelper.decodeBitmapToDataList(null, 255));
    }
}
