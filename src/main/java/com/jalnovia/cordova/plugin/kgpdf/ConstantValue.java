/*
 * Shared constants: the broadcast action and the JS action names, the external folder and file
 * names for the PDF template, intent extra keys, pen-setting keys and two status and type codes
 * used by the viewer.
 */
package com.jalnovia.cordova.plugin.kgpdf;

import android.os.Environment;

public interface ConstantValue {
    String ACTION_CODE = "com.jalnovia.cordova.plugin.kgpdf";
    String ACTION_METHOD_SIGN = "sign";
    String ACTION_METHOD_PERMISSION = "permission";

    /**
     * Computed once when the interface is initialized. It ends with a slash, so TEMP_FILE can be
     * appended by plain concatenation.
     */
    String TEMP_PATH = Environment.getExternalStorageDirectory().getPath() + "/JALNOVIA/";
    String TEMP_FILE = "template.pdf";
    String ASSETS_FILE = "assets_template.pdf";
    String SIGNATURE_NAME = "Signature2";

    // intent key
    String USER_NAME = "userName";
    String COPY_RIGHT = "copyRight";
    String DATA = "data";

    // pen data
    String PEN_INFO = "pen_info";
    String DEFAULT_SIGN_SIZE_KEY = "sign_size";//签批大小(粗细)
    String DEFAULT_SIGN_COLOR_KEY = "sign_color";//默认签批笔颜色
    String DEFAULT_SIGN_TYPE_KEY = "sign_type";

    int PROGRESS_BAR_STATUS_LOADING = 1;
    int TYPE_ANNOT_SIGNATURE = 3;
}
