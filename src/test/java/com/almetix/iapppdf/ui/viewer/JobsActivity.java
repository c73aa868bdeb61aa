package com.almetix.iapppdf.ui.viewer;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jalnovia.hnimmapp.R;

/** An app's viewer, made the way kgpdf's PDFActivity is. */
public class JobsActivity extends IAppPDFActivity {
    boolean loaded;
    String[] certificateShown;

    @Override
    public void showCertificateInfo(String[] certificateInfos) {
        certificateShown = certificateInfos;
    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        super.initPDFView((FrameLayout) findViewById(R.id.show_pdf));
        getController().setLoadPageFinishedListener(new ViewerActivityController.LoadPageFinishedListener() {
            @Override
            public void onLoadPageFinished() {
                loaded = true;
            }
        });
    }
}
