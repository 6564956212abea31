/*
 * Prints orders one at a time in the order they arrive: the constructor creates a queue of up to
 * 300 OrderListModel jobs and starts a background thread running run. That thread takes each job
 * in turn and calls its print method with one shared RNPrintHelper. Callers add jobs with
 * addToPrintingQueue from any thread.
 */
package com.prirato.partner.printer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.prirato.partner.printer.template.OrderListModel;

import java.util.concurrent.ArrayBlockingQueue;

public class PrinterQueue implements Runnable {
    private ArrayBlockingQueue<OrderListModel> printingQueue;
    private RNPrintHelper rnPrintHelper;
    private ReactApplicationContext mContext;

    public PrinterQueue(ReactApplicationContext context) {
        this.printingQueue = new ArrayBlockingQueue<OrderListModel>(300);
        this.mContext = context;
        this.rnPrintHelper = new RNPrintHelper(this.mContext);
        new Thread(this).start();
    }

    public void addToPrintingQueue(OrderListModel model) {
        try {
            // put waits while 300 jobs are pending; if the waiting thread is interrupted, the
            // exception is printed and the job is dropped.
            printingQueue.put(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                OrderListModel model = printingQueue.take();
                // take never returns null, so this loop only ends when take is interrupted; a job
                // that throws is dropped and the next one still prints.
                if (model == null) {
                    break;
                } else {
                    try {
                        model.print(this.rnPrintHelper);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
