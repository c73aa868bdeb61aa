/*
 * Turns one JSON print item into the values a printer call needs: type code, text or image path,
 * font size, alignment and style flags. The constructor reads each JSON key separately, so a
 * missing or mistyped key only prints a stack trace and leaves that field at its default. For
 * barcode types the constructor then replaces size and height with pixel dimensions. It also has
 * BarcodeWriter draw the code under a fixed bitmap file name and keeps the path in url. The
 * getters afterwards derive everything from these stored fields, dispatching on the content-type
 * string.
 */
package com.renletro.print;

import com.renletro.log.Logger;
import com.renletro.message.StoragePaths;
import com.renletro.barcode.BarcodeWriter;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析一段打印数据
 *
 */
public class PrintElement {
    // --------------------------------------------------------------------------
// IField
// --------------------------------------------------------------------------
    /**
     * json中content_type
     */
    private String contentType;
    /**
     * json中size
     */
    private Integer size;
    /**
     * json中content
     */
    private String content;
    /**
     * json中position
     */
    private String position;
    /**
     * json中offset
     */
    private int offset;
    /**
     * json中bold
     */
    private int bold;
    /**
     * json中italic
     */
    private int italic;
    /**
     * json中height
     */
    private int height;
    /**
     * url
     */
    private String url;
    // --------------------------------------------------------------------------
// ICreator
// --------------------------------------------------------------------------

    /**
     * 构造方法
     *
     * @param jsonObject
     */
    public PrintElement(JSONObject jsonObject) {
        try {
            // The key read is content-type; if it is missing, contentType stays null and the type
            // comparisons below throw NullPointerException.
            this.contentType = jsonObject.getString("content-type");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            // size is an Integer, so a missing size stays null; the barcode branches and
            // getFontSize unbox it and then throw NullPointerException.
            this.size = jsonObject.getInt("size");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            this.content = jsonObject.getString("content");
            Logger.logInfo(this.getClass(), "获取的content为 = " + content);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            this.position = jsonObject.getString("position");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            this.offset = jsonObject.getInt("offset");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            this.bold = jsonObject.getInt("bold");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            this.italic = jsonObject.getInt("italic");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            // A missing height stays 0, which computeOneDimensionHeight maps to the default 70
            // pixels.
            this.height = jsonObject.getInt("height");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // url stays empty for txt and unknown types; only the three image-like types set it.
        this.url = "";
        if (contentType.equals("jpg")) {
            this.url = buildJpgPath(content);
        } else if (contentType.equals("one-dimension")) {
            // size is overwritten with a pixel width, so from here on getFontSize returns that
            // width for barcode elements; for example, size 2 becomes 224.
            int oneDimensionWidth = computeOneDimensionWidth(this.size);
            this.size = oneDimensionWidth;
            //解析高度
            this.height = computeOneDimensionHeight(this.height);
            Logger.logInfo(this.getClass(), "一维码长度为:" + this.size);
            Logger.logInfo(this.getClass(), "一维码高度为:" + this.height);
            this.url = buildOneDimensionCode(content, this.size, this.height);
        } else if (contentType.equals("two-dimension")) {
            // The same overwrite applies to QR codes: size 5 becomes 120 + 24 * 4 = 216 pixels.
            int twoDimensionWidth = computeTwoDimensionWidth(this.size);
            this.size = twoDimensionWidth;
            url = buildTwoDimensionCode(content,this.size);
        }

        Logger.logInfo(this.getClass(), "content_type:" + contentType);
        Logger.logInfo(this.getClass(), "size:" + size);
        Logger.logInfo(this.getClass(), "content:" + content);
        Logger.logInfo(this.getClass(), "position:" + position);
        Logger.logInfo(this.getClass(), "offset:" + offset);
        Logger.logInfo(this.getClass(), "bold:" + bold);
        Logger.logInfo(this.getClass(), "height:" + height);
        Logger.logInfo(this.getClass(), "url:" + url);
    }

    // --------------------------------------------------------------------------
// IMethod
// --------------------------------------------------------------------------
    public int getTypeCode() {
        // Unknown content types give 0; codes 1 to 4 follow txt, jpg, one-dimension and
        // two-dimension in that order.
        int code = 0;
        if (this.contentType.equals("txt")) {
            //文本类型
            code = 1;
        } else if (this.contentType.equals("jpg")) {
            //图片类型
            code = 2;
        } else if (this.contentType.equals("one-dimension")) {
            //一维码
            code = 3;
        } else if (this.contentType.equals("two-dimension")) {
            //二维码
            code = 4;
        }
        return code;
    }

    /**
     * 计算一维码的宽度
     *
     * @param size
     * @return
     */
    public int computeOneDimensionWidth(int size) {
        int width = 0;
        // Only sizes 1 to 3 scale the width, in steps of 112 pixels; every other value, including
        // 0, falls back to 112.
        switch (size) {
            case 1:
                width = 112;
                break;
            case 2:
                width = 112 * 2;
                break;
            case 3:
                width = 112 * 3;
                break;
            default:
                width = 112;
                break;
        }
        return width;
    }

    /**
     * 获取图片的打印文件路径
     *
     * @param filePath
     * @return
     */
    public String buildJpgPath(String filePath) {
        // The path is always StoragePaths.signDir followed by jpg.bmp.
        String newPath = StoragePaths.signDir + "jpg.bmp";
        return newPath;
    }

    /**
     * 生成以size作为大小的二维码
     *
     * @return
     */
    public String buildTwoDimensionCode(String content, int codeWidth) {
        // Every QR element uses the same file name, ewm.bmp. BarcodeWriter receives only that
        // name, while the returned path is built separately from signDir.
        String imgPath = StoragePaths.signDir + "ewm.bmp";
        File file = new File(imgPath);
        try {
            // On IOException the trace is printed and imgPath is still returned, so the caller
            // gets a path whether or not the image was written.
            BarcodeWriter.createQrCode(content, codeWidth, "ewm.bmp");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgPath;
    }

    /**
     * 生成以size作为大小的一维码
     *
     * @return
     */
    public String buildOneDimensionCode(String content, int codeWidth, int codeHeight) {
        String imgPath = StoragePaths.signDir + "ywm.bmp";
        File file = new File(imgPath);
        try {
            // As in the QR case, all barcode elements share the fixed name ywm.bmp, and the path
            // is returned even when createBarcode throws IOException.
            BarcodeWriter.createBarcode(content, codeWidth, codeHeight, "ywm.bmp");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imgPath;
    }

    /**
     * 获取字体大小
     *
     * @return
     */
    public int getFontSize() {
        if (this.contentType.equals("txt")) {
            int fontSize = 0;
            //文本类型
            if (this.size == 1) {
                fontSize = 16;
            } else if (this.size == 2) {
                fontSize = 24;
            } else if (this.size == 3) {
                fontSize = 36;
            } else {
                //其他size不做解析直接传回去
                fontSize = this.size;
            }
            return fontSize;
        }
        //不是文本类型
        return this.size;
    }

    /**
     * 计算二维码大小 size为1时 二维码大小120 每增加1该大小加24 最大为size为8时 288
     * size可取1-8中间值
     *
     * @param size 远端传递来的二维码大小
     * @return 以像素为单位
     */
    public int computeTwoDimensionWidth(int size) {
        // Sizes 1 to 8 give 120 + 24 * (size - 1), from 120 up to 288; anything outside that range
        // gives 120.
        int width = 0;
        switch (size) {
            case 1:
                width = 120;
                break;
            case 2:
                width = 120 + 24 * 1;
                break;
            case 3:
                width = 120 + 24 * 2;
                break;
            case 4:
                width = 120 + 24 * 3;
                break;
            case 5:
                width = 120 + 24 * 4;
                break;
            case 6:
                width = 120 + 24 * 5;
                break;
            case 7:
                width = 120 + 24 * 6;
                break;
            case 8:
                width = 120 + 24 * 7;
                break;
            default:
                width = 120;
                break;
        }
        return width;
    }

    /**
     * 计算一维码高度
     *
     * @param size 高度
     * @return
     */
    public int computeOneDimensionHeight(int size) {
        int height = 0;
        // Steps 1 to 3 give 70, 90 and 110 pixels; any other value gives 70.
        switch (size) {
            case 1:
                height = 70;
                break;
            case 2:
                height = 70 + 20 * 1;
                break;
            case 3:
                height = 70 + 20 * 2;
                break;
            default:
                height = 70;
                break;
        }
        return height;
    }

    /**
     * 获取打印值
     *
     * @return
     */
    public String getValue() {
        String value = null;
        // Text and unknown types return the raw content, and image-like types return the url built
        // in the constructor.
        if (this.contentType.equals("txt")) {
            //文本类型
            value = this.content;
        } else if (this.contentType.equals("jpg")) {
            //图片类型
            value = this.url;
        } else if (this.contentType.equals("one-dimension")) {
            //一维码
            value = this.url;
        } else if (this.contentType.equals("two-dimension")) {
            //二维码
            value = this.url;
        } else {
            //默认文本
            value = this.content;
        }
        return value;
    }

    /**
     * 获取打印位置 (5:左 6:居中 7:右)
     *
     * @return
     */
    public int getAlignment() {
        // Defaults to 5 (left) when position matches none of the endings. Because endsWith is
        // used, align-center also gives 6. position must not be null.
        int printPosition = 5;
        if (this.position.endsWith("left")) {
            printPosition = 5;
        } else if (this.position.endsWith("center")) {
            printPosition = 6;
        } else if (this.position.endsWith("right")) {
            printPosition = 7;
        }
        return printPosition;
    }

    /**
     * 是否有BOLD
     *
     * @return
     */
    public boolean isBold() {
        // Only exactly 1 counts as bold; 0 from a missing key, or any other number, means not
        // bold.
        return (this.bold == 1);
    }

    /**
     * 是否有ITALIC
     *
     * @return
     */
    public boolean isItalic() {
        // Same rule as isBold: only 1 sets italic.
        return (this.italic == 1);
    }
}
