/*
 * Prints the viewer's pages through the Android print framework. onLayout reports a document of
 * pageCount pages, and onWrite renders the requested pages into a PrintedPdfDocument and writes it
 * to the destination descriptor. Both run their work in an AsyncTask on the thread pool, tie it to
 * the framework's CancellationSignal, and send the outcome to the layout or write callback.
 * printAttributes is the state they share: it is set during layout and read when the write task is
 * built, so a layout must come before each write.
 */
package com.almetix.iapppdf.ui.viewer.views;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.SparseIntArray;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class MyPrintDocumentAdapter extends PrintDocumentAdapter
{
    public static final String TAG = "PageShowActivity";

    public PrintedPdfDocument myPdfDocument;


    /**
     * Codes returned by doInBackground. A cancelled task returns null, which AsyncTask sends to
     * onCancelled instead of to the switch.
     */
    private static final int RESULT_FAILURE = 1;
    private static final int RESULT_SUCCESS = 2;

    private IAppPDFActivity activity;


    /**
     * Attributes from the latest layout, used to size the PDF pages in onWrite.
     */
    private PrintAttributes printAttributes;
    /**
     * Fixed at construction; it is both the page count reported in layout and the upper bound of
     * the write loop.
     */
    private int pageCount;


    public MyPrintDocumentAdapter(IAppPDFActivity mActivity,int totalPages){
        pageCount = totalPages;
        activity = mActivity;
    }


    @Override
    public void onLayout(final PrintAttributes oldAttributes,
            final PrintAttributes newAttributes,
            final CancellationSignal cancellationSignal,
            final LayoutResultCallback callback, Bundle bundle) {

        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so the
                // callback gets onLayoutCancelled.
                cancellationSignal.setOnCancelListener(
                        new CancellationSignal.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                cancel(true);
                            }
                });

                // Stored on the main thread before the background work starts, so a following
                // onWrite sees these attributes.
                printAttributes = newAttributes;
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // layoutStep does nothing, so this loop only polls for cancellation once per
                    // page.
                    for (int i = 0; i < pageCount; i++) {
                        if (isCancelled()) {
                            return null;
                        }
                        layoutStep();
                    }
                } catch (Exception e) {
                    // Any exception from a layout step is reported as a failure with no message.
                    return RESULT_FAILURE;
                }

                return RESULT_SUCCESS;
            }

            // No per-page layout work is needed.
            private void layoutStep() throws Exception {
            }

            @Override
            protected void onPostExecute(Integer result) {
                onLayoutResult(result);
            }

            @Override
            protected void onCancelled(Integer result) {
                handleLayoutCancelled(result);
            }

            protected void onLayoutResult(Integer result){
                switch (result) {
                    case RESULT_SUCCESS:
                        PrintDocumentInfo info = new PrintDocumentInfo.Builder(
                                        "print_view.pdf")
                                        .setContentType(
                                                PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                        .setPageCount(pageCount)
                                        .build();
                        // The second argument tells the framework whether the content changed; it
                        // is true whenever the new attributes differ from the old ones.
                        callback.onLayoutFinished(info, !newAttributes.equals(oldAttributes));
                        break;


                    case RESULT_FAILURE:
                        callback.onLayoutFailed(null);
                        break;

                    default:
                        break;
                }
            }

            protected void handleLayoutCancelled(Integer result){
                callback.onLayoutCancelled();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);
    }


    @Override
    public void onWrite(final PageRange[] pageRanges,
            final ParcelFileDescriptor destination,
            final CancellationSignal cancellationSignal,
            final WriteResultCallback callback) {

        new AsyncTask<Void, Void, Integer>() {
            // Records page indices in write order: keys are 0, 1, 2, … because each append uses
            // the current size, and values are the page indices, in ascending order.
            private final SparseIntArray writtenPages = new SparseIntArray();
            // Built when the task object is created inside onWrite, on the calling thread, using
            // the attributes from the last layout.
            private final PrintedPdfDocument pdfDocument = new PrintedPdfDocument(activity,printAttributes);
            @Override
            protected void onPreExecute() {
                cancellationSignal.setOnCancelListener(
                        new CancellationSignal.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                cancel(true);
                            }
                        });
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    // Pages are zero-based. Cancelling stops the loop, and the result then goes to
                    // onCancelled whatever doInBackground returns.
                    for (int i = 0; i < pageCount && !isCancelled(); i++) {
                        if (isPageInRanges(pageRanges, i)) {
                            writtenPages.append(writtenPages.size(), i);
                            PdfDocument.Page page = pdfDocument.startPage(i);
                            drawPage(page,i);
                            pdfDocument.finishPage(page);
                        }
                    }
                    // All finished pages are written in one pass; an IOException here turns the
                    // whole write into a failure.
                    pdfDocument.writeTo(new FileOutputStream(
                            destination.getFileDescriptor()));
                } catch (IOException e) {
                    return RESULT_FAILURE;
                }

                return RESULT_SUCCESS;
            }

            @Override
            protected void onPostExecute(Integer result) {
                onWriteResult(result);
            }

            @Override
            protected void onCancelled(Integer result) {
                handleWriteCancelled(result);
            }

            protected void onWriteResult(Integer result){
                switch (result) {
                    case RESULT_SUCCESS:
                        // Reports back to the framework the pages actually written, merged into
                        // ranges.
                        PageRange[] pageRanges = toPageRanges(writtenPages);
                        callback.onWriteFinished(pageRanges);
                        break;


                    case RESULT_FAILURE:
                        callback.onWriteFailed(null);
                        break;

                    default:
                        break;
                }
                // Closed after reporting on both success and failure; the cancel path closes it in
                // handleWriteCancelled.
                pdfDocument.close();
            }

            protected void handleWriteCancelled(Integer result){
                callback.onWriteCancelled();
                pdfDocument.close();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[]) null);


    }


    // Collapses the written page indices into ranges of consecutive pages.
    private PageRange[] toPageRanges(SparseIntArray writtenPages) {
        // Example: written values 0,1,2,5,7,8 give [0-2], [5-5], [7-8]. From 0 the inner loop
        // advances to 2, stops because 5−2 = 3, then starts a new range at 5; 7−5 = 2 ends that
        // one, and 8−7 = 1 joins 7 and 8.
        final List<PageRange> pageRanges = new ArrayList<PageRange>();
        int start = -1;
        int end = -1;
        final int writtenPageCount = writtenPages.size();
        for (int i = 0; i < writtenPageCount; i++) {
            if (start < 0) {
                start = writtenPages.valueAt(i);
            }
            end = start;
            while (i + 1 < writtenPageCount && writtenPages.valueAt(i + 1) - end <= 1) {
                i++;
                end = writtenPages.valueAt(i);
            }
            PageRange pageRange = new PageRange(start, end);
            pageRanges.add(pageRange);
            start = end = -1;
        }
        final PageRange[] pageRangesArray = new PageRange[pageRanges.size()];
        pageRanges.toArray(pageRangesArray);
        return pageRangesArray;
    }

    /**
     * Bounds are inclusive; an empty array matches no page.
     */
    private boolean isPageInRanges(PageRange[] ranges, int page) {
        for (int i = 0; i < ranges.length; i++) {
            if ((page >= ranges[i].getStart()) && (page <= ranges[i].getEnd())){
                return true;
            }
        }
        return false;
    }


    /**
     * The index is incremented and then reduced by one again, so the activity receives it
     * unchanged. With more than two pages the bitmap is stretched to fill the whole page;
     * otherwise it is fitted and centred. Example: a 612x792 canvas and a 1224x1224 bitmap give
     * scale min(0.5, 0.647) = 0.5, drawn at (0, 90, 612, 702).
     */
    private void drawPage(PdfDocument.Page page, int pagenumber) {
        Canvas canvas = page.getCanvas();
        pagenumber ++;
        Bitmap bitmap = null;
        if(pageCount > 2){
            bitmap = activity.pageToBitmap(pagenumber-1);
            Rect src = new Rect(0,0,page.getInfo().getPageWidth(),page.getInfo().getPageHeight());
            canvas.drawBitmap(bitmap, null, src,null);
        }else{
            bitmap = activity.getPageScaleBitmap(pagenumber-1,2);
            float canvasWidth = canvas.getWidth();
            float canvasHeight = canvas.getHeight();
            float scale = Math.min(canvasWidth / bitmap.getWidth(), canvasHeight / bitmap.getHeight());
            float left = canvasWidth/2 - bitmap.getWidth()*scale/2;
            float top = canvasHeight/2 - bitmap.getHeight()*scale/2;
            float right = canvasWidth/2 + bitmap.getWidth()*scale/2;
            float bottom = canvasHeight/2 + bitmap.getHeight()*scale/2;
            RectF dstF = new RectF(left,top,right,bottom);
            Rect src = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
            canvas.drawBitmap(bitmap,src,dstF,null);
        }
        // The bitmap is not kept after drawing, so it is recycled here.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
        System.gc();
    }
}
