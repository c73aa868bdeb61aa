package com.jalnovia.cordova.plugin.kgpdf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnovia.hnimmapp.R;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.PDFHandWriteView;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;

import java.io.File;

public class PDFActivity extends IAppPDFActivity implements View.OnClickListener, PdfConst {
    private FrameLayout showPDFFrame;
    private boolean signFlag = false;//标记是否已签字
    private SignDialog signDialog;
    private PDFTemplateBean pdfTemplateBean;
    /**
     * Lets setData run only on the first page-load event, not on later ones.
     */
    private boolean hasLoaded = false;

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        // Order matters here. Intent data and the layout are read before initPDFView, and the load
        // listener is attached last, so pdfTemplateBean is already set when setData runs.
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        initPDFParams();
        showPDFFrame = (FrameLayout) findViewById(R.id.show_pdf);
        super.initPDFView(showPDFFrame);
        super.setLoadingText(R.string.msg_loading_tip);
        initView();
        initParentListener();//页面加载完成后的监听
    }

    /**
     * 接收从 插件工具类出传过来的数据
     */
    private void initPDFParams() {
        Intent intent = getIntent();
        // Each extra is optional. Without it, the inherited field keeps its current value.
        if (intent.hasExtra(ConstantValue.USER_NAME)) {
            userName = intent.getStringExtra(ConstantValue.USER_NAME);
        }
        if (intent.hasExtra(ConstantValue.COPY_RIGHT)) {
            copyRight = intent.getStringExtra(ConstantValue.COPY_RIGHT);
        }
        if (intent.hasExtra(ConstantValue.DATA)) {
            // Deserialized copy of the bean that KgpdfPlugin put under DATA.
            pdfTemplateBean = (PDFTemplateBean) intent.getSerializableExtra(ConstantValue.DATA);
        }
    }

    /**
     * 初始化操作按钮
     */
    private void initView() {
        LinearLayout btnSign = (LinearLayout) findViewById(R.id.btn_sign);
        btnSign.setOnClickListener(this);
        btnSign.setVisibility(View.VISIBLE);

        LinearLayout btnDelete = (LinearLayout) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(this);
        btnDelete.setVisibility(View.VISIBLE);

        LinearLayout btnSave = (LinearLayout) findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        btnSave.setVisibility(View.VISIBLE);
    }

    private void initParentListener() {
        getController().setLoadPageFinishedListener(new ViewerActivityController.LoadPageFinishedListener() {
            @Override
            public void onLoadPageFinished() {
                // hasLoaded is set before setData is called, so any later load event skips the
                // fill.
                if (!hasLoaded) {
                    hasLoaded = true;
                    setData();
                }
            }
        });
    }

    /**
     * 给PDF 赋值
     */
    private void setData() {
        // buildBean never sets year, month or day, so these values depend entirely on
        // PDFTemplateBean's own getters.
        setFieldContent(BILL_NO, pdfTemplateBean.getBillNo());
        setFieldContent(YEAR, pdfTemplateBean.getYear());
        setFieldContent(MONTH, pdfTemplateBean.getMonth());
        setFieldContent(DAY, pdfTemplateBean.getDay());

        // Each call pairs a PdfConst field name with the matching bean value.
        setFieldContent(CLIENT_NAME, pdfTemplateBean.getCustName());
        setFieldContent(ID_CARD, pdfTemplateBean.getCustCode());
        setFieldContent(TELL_PHONE, pdfTemplateBean.getContactPhone());
        setFieldContent(PHONE, pdfTemplateBean.getMobilePhone());
        setFieldContent(ADDRESS, pdfTemplateBean.getAddress());
        setFieldContent(POST_CODE, pdfTemplateBean.getZipCode());
        setFieldContent(INTRODUCE, pdfTemplateBean.getContent());
        setFieldContent(BUSINESS_AD, pdfTemplateBean.getBusinessAd());
        setFieldContent(BUSINESS_PO, pdfTemplateBean.getBusinessPo());

        // Redraws once, after all thirteen fields have been set.
        refreshDocument();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the screen is locked, and refused with a toast while the viewer
        // still reports the loading status.
        if (isLocked) {
            return;
        }
        if (progressBarStatus == ConstantValue.PROGRESS_BAR_STATUS_LOADING) {
            Toast.makeText(context, "正在加载页面，请稍后尝试！", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (view.getId()) {
            case R.id.btn_sign:
                delete();//重新签名，先删除
                sign();
                break;
            case R.id.btn_delete:
                delete();
                break;
            case R.id.btn_save:
                save();
                break;
            default:
                break;
        }
    }

    /**
     * 签名
     */
    private void sign() {
        // The lock covers only the dialog's creation. The popup's show returns at once, so the
        // screen is unlocked again while the user draws.
        lockScreen();
        signDialog = new SignDialog(this, copyRight);
        signDialog.show();
        // Setting the listener after show still works, because the listener is read only when the
        // dialog's save button is pressed.
        signDialog.setSignatureListener(new SignDialog.OnSignatureListener() {
            @Override
            public void onSignatureSave(PDFHandWriteView pdfHandWriteView) {
                // Marks the document as signed so save() accepts it; delete() clears the flag
                // again.
                signFlag = true;
                doSaveSignByFieldName(pdfHandWriteView, ConstantValue.SIGNATURE_NAME);
                signDialog.dismiss();
                refreshDocument();
            }
        });
        unLockScreen();
    }

    /**
     * 删除（签字内容）
     */
    private void delete() {
        // Removes every annotation with the signature type code, then clears signFlag so save
        // refuses until a new signature is made.
        deleteAllAnnotations(ConstantValue.TYPE_ANNOT_SIGNATURE);
        signFlag = false;
        refreshDocument();
    }

    /**
     * 保存
     */
    private void save() {
        // Without a saved signature, nothing is written and no result is broadcast.
        if (!signFlag) {
            Toast.makeText(PDFActivity.this, "请签名", Toast.LENGTH_SHORT).show();
            return;
        }
        // When the inherited isUseEbenSDK flag is true, save does nothing further.
        if (!isUseEbenSDK) {
            // The file is written and the document closed before the path is broadcast, and only
            // after that is the process ended.
            saveFile();
            sendData();
            android.os.Process.killProcess(android.os.Process.myPid());//杀死进程
        }
    }

    /**
     * 给js 传递数据
     */
    private void sendData() {
        Intent intent = new Intent();
        intent.setAction(ConstantValue.ACTION_CODE);
        // Same path that saveFile wrote: TEMP_FILE under the app's internal files directory, not
        // the external template folder.
        intent.putExtra("result", new File(getFilesDir(), ConstantValue.TEMP_FILE).getAbsolutePath());
        sendBroadcast(intent);
    }

    /**
     * 保存记录文件
     */
    private void saveFile() {
        File ResultFile = new File(getFilesDir(), ConstantValue.TEMP_FILE);
        // Deletes any previous result so saveAsDocument writes a fresh file.
        if (ResultFile.exists()) {
            ResultFile.delete();
        }
        saveAsDocument(ResultFile.getAbsolutePath());
        // Reader settings are stored only when the inherited loadPDFReaderCache flag is on.
        if (loadPDFReaderCache) {
            savePDFReadSettings();
        }
        closeDocument();
    }
}
