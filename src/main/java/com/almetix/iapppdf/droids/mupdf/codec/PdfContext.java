/*
 * Opens PDF documents through MuPdfDocument, from either a file path or an in-memory byte array,
 * and keeps the most recently opened one in a field. A static check decides from the file name's
 * extension alone whether a name refers to a PDF.
 */
package com.almetix.iapppdf.droids.mupdf.codec;

import com.almetix.iapppdf.core.codec.CodecDocument;
import com.almetix.iapppdf.emdev.utils.LengthUtils;

import java.util.Arrays;
import java.util.List;

public class PdfContext extends MuPdfContext {

    public static List<String> extensions = Arrays.asList("pdf");
    public static List<String> mimeTypes = Arrays.asList("application/pdf");

    /**
     * Overwritten by each openDocument call, so it refers only to the latest document opened
     * through this context.
     */
    private MuPdfDocument document;


    @Override
    public CodecDocument openDocument(String fileName, String password, String[] fonts) {
        document = new MuPdfDocument(this, 0, fileName, password, fonts);
        return document;
    }

    @Override
    public CodecDocument openDocument(byte[] bytes, String password, String[] fonts) {
        document = new MuPdfDocument(this, 0, bytes, password, fonts);
        return document;
    }


    /**
     * 判断传入值是否为PDF文件
     */
    public static boolean isPDFDocument(String str) {
        boolean isOk = false;

        // Input that LengthUtils.isEmpty reports as empty returns false without any extension
        // check.
        if (!LengthUtils.isEmpty(str)) {
            // Lower-casing makes the match case-insensitive: "Report.PDF" becomes "report.pdf",
            // which ends with ".pdf" and returns true. Only the name's suffix is checked, never
            // the file contents.
            String fileName = str.toLowerCase();
            for (String extension : extensions) {
                if (fileName.endsWith("." + extension)) {
                    isOk = true;
                    break;
                }
            }
        }
        return isOk;
    }


}
