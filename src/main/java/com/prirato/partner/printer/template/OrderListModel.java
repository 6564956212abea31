/*
 * Holds a print job as Gson reads it from JSON, together with the code that sends it to the
 * printer. print sets up a PrintManager over the given helper, lets each line apply its style and
 * print itself, then cuts the paper. A missing line list still produces an initialised job and a
 * cut, and null lines are skipped.
 */
package com.prirato.partner.printer.template;

import com.prirato.partner.KeepAttr;
import com.prirato.partner.printer.PrintHelper;
import com.prirato.partner.printer.RNPrintHelper;

import java.util.List;

/**
 * One print job from the queue: its lines, each printed in its own style, then a cut.
 */
public class OrderListModel implements KeepAttr {
    public List<LineModel> lines;

    public void print(RNPrintHelper printHelper) {
        PrintManager manager = new PrintManager(printHelper);
        manager.initPrinter();
        if (lines != null) {
            for (LineModel line : lines) {
                if (line != null) {
                    line.print(manager);
                }
            }
        }
        manager.cut();
    }

    public static class LineModel implements KeepAttr {
        /**
         * text, title (centred between dashes), image (by file name), oneDCode, qrCode, gap or
         * nextLine.
         */
        public String type;
        public String text;
        /**
         * 0 left, 1 centre, 2 right.
         */
        public int align;
        public boolean large;
        public boolean bold;
        /**
         * QR code width and height, or the line gap.
         */
        public String size;

        /**
         * Alignment, size and weight are set again before every line, so no style carries over
         * from the line before. An align other than 1 or 2 falls back to left, and a type that
         * matches none of the names, null included, prints the text as plain text.
         */
        void print(PrintManager manager) {
            if (align == 1) {
                manager.alignCenter();
            } else if (align == 2) {
                manager.alignRight();
            } else {
                manager.alignLeft();
            }
            if (large) {
                manager.fontLarge();
            } else {
                manager.fontNormal();
            }
            if (bold) {
                manager.textBold();
            } else {
                manager.textNormal();
            }
            if ("title".equals(type)) {
                // A title uses PrintHelper's normal line width in bytes, and the large flag is
                // passed along with it.
                manager.printSingleLine(text, large, PrintHelper.LINE_NORMAL_BYTE_SIZE);
            } else if ("image".equals(type)) {
                manager.printImage(text);
            } else if ("oneDCode".equals(type)) {
                manager.printOneDCode(text);
            } else if ("qrCode".equals(type)) {
                // The one size string serves as both width and height, so the QR code is printed
                // square.
                manager.printQR(text, size, size);
            } else if ("gap".equals(type)) {
                manager.gapStyleOne(size);
            } else if ("nextLine".equals(type)) {
                manager.nextLine();
            } else {
                manager.printSingleText(text);
            }
        }
    }
}
