/*
 * Converts a bitmap into printer byte chunks on a background task and hands them to the caller one
 * at a time. setBitmapResouce scales the image down to at most 384 pixels wide, and process starts
 * a ConvertProcess that pads the image for alignment and to multiples of 8, cuts it into strips,
 * thresholds each strip to black and white and packs it into bytes. Each packed strip is appended
 * to sCaches under locker and waiting threads are woken. hasNext and next read that list and the
 * processing flag under the same lock, so next blocks until a strip arrives or conversion ends.
 * setBitmapResouce, and any setAlign or setNewInterface call, must come before process.
 */
package com.dralero.mid.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.dralero.dev.printer.PrinterManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 这是图片处理的工具类。图片处理流程是：
 * <ol><li>缩小超过384位宽的图片</li>
 * <li>如果小于384位宽的图不需缩放</li>
 * <li>将缩放完成的图片按照UNIT来切分</li>
 * <li>将切割的图片进行转化操作
 * <pre><la>灰化</la><la>二值化</la><la>顺序转置</la></pre></li>
 * </ol>
 */
public class BitMapHandler {

    /**
     * Budget that cutImage compares with width*8*height to size strips; with a 384-wide image each
     * strip gets 1800/384*8 = 4*8 = 32 rows, because the integer division happens first.
     */
    private static int UNIT=1800;//切图时每一块的大小基数
    private static int RGB_WHITE=0xFFFFFFFF;
    private static int RGB_BLACK=0xFF000000;
    private static int MAX_WIDTH=384;



    // 当前源数据
    private Bitmap mSrcBmp;
    // 缓存池,这里使用队列
    private ArrayList<byte[]> sCaches;

    /**
     * 线程锁
     */
    private Object locker;

    /**
     * 当前转换的最终格式输出流
     */
    private static ByteArrayOutputStream bout;


    /**
     * Both flags are volatile because processing is written on the background thread and read by
     * the consuming thread.
     */
    private volatile boolean hasNext = false;
    private volatile boolean processing = false;
    private int align = 0;
    private int printMode = PrinterManager.PRINT_BMP_MODE_DEFAULT;
    private boolean isUpsetdown = true;

    public BitMapHandler() {
        init();
    }

    public boolean hasNext() {
        synchronized (locker) {
            // Stays true while conversion is still running even if no strip is queued yet, so a
            // caller looping on hasNext/next keeps going until conversion is done and the list is
            // drained.
            hasNext = processing || !sCaches.isEmpty();
            return hasNext;
        }
    }

    public byte[] next() {
        byte[] result = null;
        synchronized (locker) {
            // locker is reentrant, so calling hasNext while already holding it does not block.
            if (hasNext()) {
                // Loops because waiters are woken after every strip and once at the end; if
                // conversion ends with nothing queued, result stays null.
                while (sCaches.isEmpty() && processing) {
                    waitForNext();
                }
                // Strips are taken from the front, so they come out in the order cutImage produced
                // them.
                if (!sCaches.isEmpty())
                    result = sCaches.remove(0);
            }
        }
        return result;
    }

    public void process() {
        // Set before the task starts so a hasNext call made right after process already sees
        // pending work.
        processing = true;
        new ConvertProcess(mSrcBmp).execute();
    }


    /**
     * 将当前图片依照指定的对齐方式进行重写布局
     * <pre>
     * 1、如果当前对齐方式为左对齐
     *    图片保持不变
     * 2、如果当前对齐方式为居中对齐
     *    将当前图片进行左右侧填充，使之居中
     * 3、其它对齐方式
     *    将图片以画布右侧对齐
     * </pre>
     *
     * @param bmp 源图片
     * @return 重新布局后的图片
     */
    private Bitmap align(Bitmap bmp) {
        int startX = 0;
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // 如果当前图像的宽度不足384并且对齐方式不为左对齐
        if (width < MAX_WIDTH && align != 0) {
            // 那么就开始做重写布局
            Bitmap target = Bitmap.createBitmap(MAX_WIDTH, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(target);
            canvas.drawColor(RGB_WHITE);
            if (align == 1) {
                startX = (MAX_WIDTH - width) / 2;
                canvas.drawBitmap(bmp, startX, 0, null);
            } else {
                startX = MAX_WIDTH - width;
                canvas.drawBitmap(bmp, startX, 0, null);
            }
            bmp = target;
        }
        return bmp;
    }

    /**
     * 将一个bitmap转成二值化的数据。
     * <pre>灰度值不小于128为RGB_WHITE，否则为RGB_BLACK</pre>
     *
     * @param srcImage 图片文件
     * @return 转化的结果
     */
    private int[][] convertImageToGray(Bitmap srcImage) {
        final int width = srcImage.getWidth();
        final int height = srcImage.getHeight();

        // 定义一个 width*height的整型数组
        final int[][] pixels = new int[width][height];
        int value = 0;

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // 获取每个像素的颜色值
                value = srcImage.getPixel(x, y);
                // 取灰度值
                value = (((value >> 16) & 0xFF) * 299 + ((value >> 8) & 0xFF) * 587 + (value & 0xFF) * 114) / 1000;
                pixels[x][y] = value >= 128 ? RGB_WHITE : RGB_BLACK;

            }
        }

        return pixels;
    }

    /**
     * 将图片转成打印机需要的数据格式
     */
    private byte[] convertToPrinterData(int[][] input) {

        // Writes a 4-byte header holding width/8 and height/8, then the pixel rows from top to
        // bottom with 8 pixels per byte, leftmost pixel in the highest bit and black as 1. A
        // 384-wide strip gives 48 bytes per row.
        bout = new ByteArrayOutputStream();

        int width = input.length;
        int height = input[0].length;
        byte widthHex = (byte) (width / 8);
        byte heightHex = (byte) (height / 8);
        bout.write((char) 0x1D);
        bout.write((char) 0x2c);
        bout.write(widthHex & 0xff);
        bout.write(heightHex & 0xff);

        for (int y = 0; y < height; y++) {

            int tmp = 0x80;
            int value = 0;
            for (int x = 0; x < width; x++) {
                if (input[x][y] == RGB_BLACK) {
                    value += tmp;
                }
                tmp >>= 1;
                // A byte is written after every 8th pixel; widths are padded to multiples of 8 by
                // imAdd, so no partial byte is left at the row end.
                if (tmp == 0) {
                    tmp = 0x80;
                    bout.write(value & 0xff);
                    value = 0;
                }
            }
        }
        bout.write((char) 0x1D);
        bout.write((char) 0x2F);
        bout.write((char) 0x00);
        return bout.toByteArray();
    }

    /**
     * Unlike convertToPrinterData, walks column by column: each byte packs 8 vertically adjacent
     * pixels, topmost in the highest bit, and no trailer is written.
     */
    private byte[] convertToPrinterDataUpsetdown(int[][] input, int mode) {

        bout = new ByteArrayOutputStream();

        int width = input.length;
        int height = input[0].length;
        byte widthHex = (byte) (width / 8);
        byte heightHex = (byte) (height / 8);
        bout.write((char) 0x1D);
        bout.write((char) 0x2a);
        bout.write(widthHex & 0xff);
        bout.write(heightHex & 0xff);

        for (int x = 0; x < width; x++) {
            int tmp = 0x80;
            int value = 0;
            for (int y = 0; y < height; y++) {

                int k = input[x][y];
                int sr = (k & 0x00FF0000) >> 16;
                int sg = (k & 0x0000FF00) >> 8;
                int sb = k & 0x000000FF;
                int[] result = {sr, sg, sb};
                if (k == RGB_BLACK) {

                    value += tmp;
                }
                tmp >>= 1;
                if (tmp == 0) {
                    tmp = 0x80;
                    bout.write(value & 0xff);
                    value = 0;
                }
            }
        }

        return bout.toByteArray();
    }

    /**
     * 判断是否需要对图片做切割操作，每切出一张子图就通过回调交出
     *
     * @param srcImage 源图片
     * @param printmode 打印模式
     * @param callBack 子图回调
     */
    private void cutImage(Bitmap srcImage, int printmode, CallBack callBack) {
        int width = srcImage.getWidth();
        int height = srcImage.getHeight();

        // Strips arrive here already padded by imAdd, and widths never exceed 384, so basicHeight
        // is at least 32.
        int total = width * 8 * height;
        // 判断是否需要分割，不需要切割
        if (total <= UNIT) {
            callBack.onNewImageCutted(srcImage);
            return;
        }

        // 每张子图的高度
        int basicHeight = UNIT / width * 8;
        // A height of 100 with basicHeight 32 gives 4 strips of 32, 32, 32 and 4 rows.
        int sum = (int) Math.ceil(height / (double) basicHeight);

        int x = 0;
        int y = 0;
        int offset = 0;
        // 根据每个高度来进行分割
        for (int i = 0; i < sum; i++) {

            if (i != sum - 1) {
                y = basicHeight;
            } else {
                // 最后一张图片，如果能被整除不需要调整，否则取余下的高度
                if (height % basicHeight == 0) {
                    y = basicHeight;
                } else {
                    y = height % basicHeight;
                }
            }

            // 创建子图
            Bitmap subBmp = Bitmap.createBitmap(srcImage, x, offset, width, y);
            // The short last strip (4 rows in that case) is padded to 8 rows here.
            subBmp = imAdd(subBmp);
            offset += y;
            callBack.onNewImageCutted(subBmp);
        }


    }

    /**
     * 当图片的宽或高不是8的整数倍时，将其填充到8的整数倍。
     *
     * @param srcImage 源图片
     * @return 填充后的图片
     */
    private Bitmap imAdd(Bitmap srcImage) {
        int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        if (width % 8 != 0 || height % 8 != 0) {
            // Rounds up to the next multiple of 8, for example 100 to 104; the new area is white.
            int tempWidth = width % 8 != 0 ? width + (8 - (width % 8)) : width;
            int tempHeight = height % 8 != 0 ? height + (8 - (height % 8)) : height;
            Bitmap target = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(target);
            canvas.drawColor(RGB_WHITE);
            canvas.drawBitmap(srcImage, 0, 0, null);
            srcImage = target;
        }

        return srcImage;
    }

    private void init() {
        sCaches = new ArrayList<byte[]>();
        locker = new Object();
    }

    private void releaseLocker() {
        synchronized (locker) {
            locker.notifyAll();
        }
    }

    /**
     * An interrupt only ends this wait early; next then re-checks its loop condition.
     */
    private void waitForNext() {
        synchronized (locker) {
            try {
                locker.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only scales down, keeping the aspect ratio: 768x500 becomes 384x250. Narrower images are
     * returned unchanged.
     */
    private static Bitmap zoomImage(Bitmap bgImage) {

        int width = bgImage.getWidth();
        int height = bgImage.getHeight();
        // 设置想要的大小
        if (width >= MAX_WIDTH) {
            float sx = 1.0f;
            if (width > MAX_WIDTH) {
                sx = (float) MAX_WIDTH / (float) width;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sx);
            bgImage = Bitmap.createBitmap(bgImage, 0, 0, width, height, matrix,
                    true);
        }
        return bgImage;

    }


    public void setAlign(int aligin) {
        this.align = aligin;
    }

    public void setBitmapResouce(Bitmap bmp) {
        if (bmp == null) {
            throw new IllegalArgumentException("Print image should not be null");
        }

        this.mSrcBmp = BitMapHandler.zoomImage(bmp);
        hasNext = true;
    }

    public void setMode(int mode) {

        printMode = mode;
    }

    public void setNewInterface() {
        // Switches process to the row-by-row convertToPrinterData format.
        isUpsetdown = false;
    }


    /**
     * Receives each strip as cutImage produces it, on the background thread.
     */
    private interface CallBack {
        void onNewImageCutted(Bitmap bmp);
    }

    private class ConvertProcess extends AsyncTask<Void, Void, Void> {

        private Bitmap bmp;

        public ConvertProcess(Bitmap src) {
            // Works on a mutable RGB_565 copy, so the caller's bitmap is not changed.
            this.bmp = src.copy(Bitmap.Config.RGB_565, true);
        }


        @Override
        protected Void doInBackground(Void... voids) {

            // 对于非左对齐，需要对其空余位置用RGB_WHITE填补，重构图片
            bmp = align(bmp);
            // 对于不满足byte的图片进行填充
            bmp = imAdd(bmp);
            // 对整张素材进行切割
            cutImage(bmp, printMode, new CallBack() {
                @Override
                public void onNewImageCutted(Bitmap bmp) {
                    // Each strip is converted and queued as soon as it is cut, so next can return
                    // early strips while later ones are still being made.
                    int[][] gray = convertImageToGray(bmp);
                    byte[] data = null;
                    if (isUpsetdown) {
                        data = convertToPrinterDataUpsetdown(gray, printMode);
                    } else {
                        data = convertToPrinterData(gray);
                    }


                    synchronized (locker) {
                        sCaches.add(data);
                    }
                    releaseLocker();
                }
            });

            // Cleared before the final wake-up; if waiters were woken first they could see
            // processing still true, wait again and never be woken.
            processing = false;
            // 当一个任务执行完之后需要通知在等待的线程
            releaseLocker();
            return null;
        }

    }


}
