/*
 * Tests the printer's job queue, which AndroidPrinter.addToPrintQueue feeds with JSON documents of
 * lines. Each job's bytes start with INIT and end with CUT, so the tests find text and commands by
 * searching the captured output and comparing their positions. Jobs print in the order they were
 * queued. A job that cannot be parsed or cannot print does not stop the next one.
 */
package com.prirato.partner.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PrintQueueTest extends PrinterTest {
    private static final byte[] INIT = bytes(0x1b, 0x40);

    /**
     * Expects INIT at offset 0, and the first job's text before its cut. After that cut come the
     * second job's INIT and text, and the final CUT sits exactly at the end.
     */
    @Test
    public void jobsPrintOneAfterAnotherInOrder() throws Exception {
        connectPrinter();
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\":[{\"type\":\"text\",\"text\":\"第一单\"},"
                + "{\"type\":\"text\",\"text\":\"A1\"},{\"type\":\"nextLine\"}]}");
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\":[{\"type\":\"text\",\"text\":\"第二单\"},{\"type\":\"text\",\"text\":\"B2\"}]}");
        byte[] out = printed(2);

        int first = indexOf(out, gbk("第一单"), 0);
        int firstCut = indexOf(out, CUT, first);
        int second = indexOf(out, gbk("第二单"), 0);
        assertTrue(indexOf(out, INIT, 0) == 0 && first > 0 && firstCut > indexOf(out, gbk("A1"), first));
        assertTrue(indexOf(out, INIT, firstCut) > firstCut && second > firstCut);
        assertEquals(out.length - CUT.length, indexOf(out, CUT, second));
    }

    /**
     * Each line type maps to its own commands. Text sets align 1, large size and bold before the
     * text, and a title is padded with dashes. An image, a one-dimensional code and a QR code each
     * become a raster header whose width in bytes is the pixel width over eight: size 200 gives 25
     * bytes and 200 rows. A gap of 15 sets that line gap, feeds one line and restores the default.
     */
    @Test
    public void eachKindOfLineInItsStyle() throws Exception {
        connectPrinter();
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\":["
                + "{\"type\":\"text\",\"text\":\"Hi\",\"align\":1,\"large\":true,\"bold\":true},"
                + "{\"type\":\"title\",\"text\":\"abc\",\"align\":2},"
                + "{\"type\":\"image\",\"text\":\"crd.png\"},"
                + "{\"type\":\"oneDCode\",\"text\":\"6901234567892\"},"
                + "{\"type\":\"qrCode\",\"text\":\"https://shop.example/p/1\",\"size\":\"200\"},"
                + "{\"type\":\"gap\",\"size\":\"15\"},"
                + "{\"type\":\"nextLine\"}]}");
        byte[] out = printed(1);

        int hi = indexOf(out, bytes(0x1b, 0x61, 1, 0x1d, 0x21, 0x11, 0x1b, 0x45, 1, 'H', 'i', '\n'), 0);
        int title = indexOf(out, bytes(0x1b, 0x61, 2, 0x1d, 0x21, 0, 0x1b, 0x45, 0), hi);
        int titleText = indexOf(out, "---------- abc ---------\n".getBytes(), title);
        int logo = indexOf(out, bytes(0x1b, 0x33, 0, 0x1d, 0x76, 0x30, 0, 0x22, 0, 78, 0), titleText);
        int oneD = indexOf(out, bytes(0x1d, 0x76, 0x30, 0, 38, 0, 102, 0), logo);
        int qr = indexOf(out, bytes(0x1d, 0x76, 0x30, 0, 25, 0, 200, 0), oneD);
        int gap = indexOf(out, bytes(0x1b, 0x33, 15, '\n', 0x1b, 0x32), qr);
        assertTrue(hi > 0 && title > hi && titleText > title && logo > titleText && oneD > logo && qr > oneD && gap > qr);
        // The job ends with exactly five bytes: the last newline followed by the closing cut
        // sequence.
        assertEquals(out.length - 5, indexOf(out, bytes('\n', 0x1d, 0x56, 0x42, 0), gap));
    }

    @Test
    public void jsonThatGsonCannotReadPrintsNothingAndTheQueueGoesOn() throws Exception {
        connectPrinter();
        // Broken JSON produces no output at all, so only the second job's INIT appears. A line
        // with no type still prints as text.
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\": [oops");
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\":[{\"text\":\"OK\"}]}");
        byte[] out = printed(1);
        assertEquals(0, indexOf(out, INIT, 0));
        assertEquals(1, count(out, INIT));
        assertTrue(indexOf(out, "OK\n".getBytes(), 0) > 0);
    }

    /**
     * The first job is queued while no printer is connected. The job queued after connecting still
     * prints.
     */
    @Test
    public void aJobThatFailsDoesNotStopTheQueue() throws Exception {
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\":[{\"text\":\"NO\"}]}");
        Thread.sleep(300); // no printer is connected yet, so this job fails
        connectPrinter();
        js("AndroidPrinter", "addToPrintQueue", "{\"lines\":[{\"text\":\"OK\"}]}");
        assertTrue(indexOf(printed(1), "OK\n".getBytes(), 0) > 0);
    }
}
