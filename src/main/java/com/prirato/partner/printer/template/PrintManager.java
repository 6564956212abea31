/*
 * Wraps an RNPrintHelper in a small vocabulary of printer commands, each passing a fixed string
 * code or the caller's values to the helper. Styling calls such as font size, alignment and bold
 * change helper state that stays set, so callers choose these before printing the text they
 * affect. Text, image and code methods quietly skip null or empty input. The two-argument
 * printSingleLine centres text between dashes for a given column width, counting characters 0–255
 * as one column and others as two.
 */
package com.prirato.partner.printer.template;

import android.support.annotation.Nullable;

import com.prirato.partner.printer.RNPrintHelper;

public class PrintManager {

    /**
     * Every method delegates here, so the helper must be set before any call.
     */
    private RNPrintHelper printHelper;

    public PrintManager(RNPrintHelper printer) {
        this.printHelper = printer;
    }

    public void initPrinter() {
        printHelper.initPrinter();
    }

    public void cut() {
        printHelper.cut();
    }

    /**
     * 打印
     */
    public void print() {
        printHelper.print();
    }

    /*--------打印文字-------*/
    public void printSingleText(String text) {
        // Empty text prints nothing, not even the line break.
        if (text != null && !text.isEmpty()) {
            printHelper.printText(text);
            printHelper.nextLine();
        }
    }

    /**
     * 正常模式(文字大小)
     */
    public void fontNormal() {
        printHelper.fontSize("0");
    }

    /**
     * 大模式(文字大小)
     */
    public void fontLarge() {
        printHelper.fontSize("1");
    }

    /*--------排版-------*/

    /**
     * 居左
     */
    public void alignLeft() {
        printHelper.textAlign("0");
    }

    /**
     * 居中
     */
    public void alignCenter() {
        printHelper.textAlign("1");
    }

    /**
     * 居右
     */
    public void alignRight() {
        printHelper.textAlign("2");
    }

    /*--------样式-------*/
    /**
     * 文字加粗
     */
    public void textBold() {
        printHelper.fontBold("1");
    }

    /**
     * 文字普通
     */
    public void textNormal() {
        printHelper.fontBold("0");
    }

    /*-------图片--------*/

    /**
     * 打印图片
     *
     * @param url
     */
    public void printImage(String url) {
        if (url != null && !url.isEmpty()) {
            printHelper.printImage(url);
        }
    }

    /**
     * 打印一行文字
     *
     * @param text
     */
    public void printSingleLine(String text) {
        // This switches the font to normal for good, not only for this line.
        if (text != null && !text.isEmpty()) {
            fontNormal();
            printSingleText(text);
        }
    }

    /**
     * 获取字符长度(中文等非单字节字符按2个计算)
     *
     * @return 字符长度
     */
    public int getTextLength(String s) {
        // s must not be null, or s.length() throws; for example, "ab中" measures 1 + 1 + 2 = 4.
        int valueLength = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) >= 0 && s.charAt(i) <= 255) {//单字节字符
                //按1个字符计算
                valueLength += 1;
            } else {
                //按2个字符计算
                valueLength += 2;
            }
        }
        return valueLength;
    }

    /**
     * 打印说明文字
     *
     * @param text
     * @param isLargeFont
     * @param maxLen
     */
    public void printSingleLine(String text, boolean isLargeFont, int maxLen) {
        String pText = "";
        if (text == null || text.isEmpty()) {
            return;
        }
        int textLength = getTextLength(text);
        // Large glyphs take twice the columns, so the measured width is doubled before the padding
        // is computed.
        if (isLargeFont) textLength = textLength * 2;
        //计算-、空格的数量
        int horizontalNum = maxLen - textLength - 2;
        //大字体
        if (isLargeFont) {
            fontLarge();
        } else {
            fontNormal();
        }
        // Trace with maxLen 20 and "ab" in normal font: horizontalNum = 20 - 2 - 2 = 16, and the
        // loop runs i = 0..7. It gives 4 dashes, then " ab " at i = 4, then 3 dashes, so "---- ab
        // ---". horizontalNum / 2 is integer division, so the floor changes nothing. A negative
        // count runs no loop, leaves pText empty, and nothing is printed.
        for (int i = 0; i < Math.floor(horizontalNum / 2); i++) {
            if (i < Math.floor(horizontalNum / 4)) {
                pText += "-";
            } else {   //将文字放到正中间
                if (i == Math.floor(horizontalNum / 4)) {
                    pText += " " + text + " ";
                } else {
                    pText += "-";
                }
            }
        }
        // With no room left for dashes (0 or 1), the text goes out between its two spaces.
        if (horizontalNum == 0 || horizontalNum == 1) {
            pText = " " + text + " ";
        }
        printSingleText(pText);
    }

    /**
     * 打印一维码
     *
     * @param code
     */
    public void printOneDCode(String code) {
        if (code == null || code.isEmpty()) {
            return;
        }
        printHelper.printOneDCode(code, "300", "102");
    }

    /**
     * 打印二维码
     *
     * @param content
     * @param width
     * @param height
     */
    public void printQR(String content, String width, String height) {
        if (content == null || content.isEmpty()) {
            return;
        }
        // Only null falls back to 300; an empty string is passed to the helper unchanged.
        width = width == null ? "300" : width;
        height = height == null ? "300" : height;
        printHelper.printQR(content, width, height);
    }

    /*-----间隔符-----*/

    /**
     * 换行
     */
    public void nextLine() {
        printHelper.nextLine();
    }

    /**
     * style one
     *
     * @param gap
     */
    public void gapStyleOne(@Nullable String gap) {
        // The gap is set, one line break is emitted, and then the default gap is restored, so
        // later lines keep normal spacing.
        gap = gap == null ? "15" : gap;
        printHelper.lineGap(gap);
        printHelper.nextLine();
        printHelper.lineGapDefault();
    }
}
