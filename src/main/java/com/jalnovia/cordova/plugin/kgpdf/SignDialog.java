/*
 * Full-screen handwriting popup that PDFActivity uses to capture a signature. show inflates the
 * layout, sets the pen from saved defaults read through SignConfigDialog, and routes the cancel,
 * clear and save buttons to onClick. Save passes the drawing view to the registered
 * OnSignatureListener only when the view reports content. The caller decides when to dismiss the
 * popup afterward.
 */
package com.jalnovia.cordova.plugin.kgpdf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jalnovia.hnimmapp.R;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;

public class SignDialog implements View.OnClickListener {

    /**
     * context and activity refer to the same object, stored under both types.
     */
    private Context context;
    private Activity activity;
    private String copyRight;
    private PopupWindow popupWindow;
    private PDFHandWriteView pdfHandWriteView;
    private SignConfigDialog signConfigDialog;
    private OnSignatureListener signatureListener;

    private LinearLayout btnSignSave, btnSignClear, btnSignCancel;

    public SignDialog(Activity activity, String copyRight) {
        this.context = activity;
        this.activity = activity;
        this.copyRight = copyRight;
    }

    /**
     * 显示 手写板
     */
    @SuppressLint("InflateParams")
    public void show() {
        View signatureView = LayoutInflater.from(context).inflate(R.layout.almetix_signature, null);
        initSignDialogView(signatureView);
        // Focusable popup that fills the parent and is centered by showAtLocation.
        popupWindow = new PopupWindow(signatureView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //PopopWindow 弹出动画
        popupWindow.setAnimationStyle(android.R.style.Widget_PopupWindow);
        popupWindow.setOutsideTouchable(true);//非焦点也可以响应其他事件
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.showAtLocation(signatureView, Gravity.CENTER, 0, 0);
    }

    /**
     * 初始化 签名
     */
    private void initSignDialogView(View signatureView) {
        pdfHandWriteView = (PDFHandWriteView) signatureView.findViewById(R.id.sign_canvas);
        pdfHandWriteView.setCopyRight(activity, copyRight);

        //获取默认的签批设置
        signConfigDialog = new SignConfigDialog(context, ConstantValue.DEFAULT_SIGN_SIZE_KEY,
                ConstantValue.DEFAULT_SIGN_COLOR_KEY, ConstantValue.DEFAULT_SIGN_TYPE_KEY);
        // Pen size, color and type are read using the three key names in ConstantValue, so each
        // time the dialog opens it draws with the stored defaults.
        pdfHandWriteView.setPenInfo(
                signConfigDialog.getPenMaxSizeFromXML(),
                signConfigDialog.getPenColorFromXML(),
                signConfigDialog.getPenTypeFromXML());

        // 签名按钮
        btnSignCancel = (LinearLayout) signatureView.findViewById(R.id.btn_sign_cancel);
        btnSignCancel.setOnClickListener(this);

        btnSignClear = (LinearLayout) signatureView.findViewById(R.id.btn_sign_clear);
        btnSignClear.setOnClickListener(this);

        btnSignSave = (LinearLayout) signatureView.findViewById(R.id.btn_sign_save);
        btnSignSave.setOnClickListener(this);
    }

    /**
     * dismiss
     */
    public void dismiss() {
        // The null check lets dismiss be called before show without error.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sign_cancel:
                signCancel();
                break;
            case R.id.btn_sign_clear:
                signClear();
                break;
            case R.id.btn_sign_save:
                signSave();
                break;
            default:
                break;
        }
    }

    /**
     * 签名 取消
     */
    private void signCancel() {
        // Cancel only closes the popup. The listener is not called, so PDFActivity's signFlag
        // keeps the false value that delete set.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 清空签名内容
     */
    private void signClear() {
        // Clears the strokes on the canvas while the popup stays open.
        pdfHandWriteView.doClearHandwriteInfo();
    }

    /**
     * 保存签名
     */
    private void signSave() {
        // An empty canvas shows a toast and returns, so the listener never receives a blank
        // signature.
        if (!pdfHandWriteView.canSave()) {
            Toast.makeText(context, "没有签批内容，无需保存！", Toast.LENGTH_SHORT).show();
            return;
        }
        // With no listener set, pressing save does nothing and the popup stays open.
        if (null != signatureListener) {
            signatureListener.onSignatureSave(pdfHandWriteView);
        }
    }

    /**
     * 自定义接口
     */
    public interface OnSignatureListener {
        /**
         * PDFActivity's implementation writes the drawing into the document and then dismisses the
         * dialog.
         */
        void onSignatureSave(PDFHandWriteView pdfHandWriteView);
    }

    public void setSignatureListener(OnSignatureListener signatureListener) {
        // Replaces any earlier listener, since only one is kept.
        this.signatureListener = signatureListener;
    }
}
