/*
 * Cordova plugin that handles two actions: requesting missing storage and phone-state permissions,
 * and a signing flow. For signing, execute registers a broadcast receiver and copies the PDF
 * template from assets to local storage. It then fails the callback if the copy is absent, or
 * starts PDFActivity with the template's file URI and the form data. When PDFActivity broadcasts
 * ACTION_CODE, the receiver passes the "result" string to the callback stored by the latest
 * execute call.
 */
package com.jalnovia.cordova.plugin.kgpdf;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KgpdfPlugin extends CordovaPlugin {
    /**
     * Replaced on every execute call, so a later call of either action redirects where a pending
     * sign result is delivered.
     */
    private CallbackContext callbackContext;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Reused between calls, so permission() must clear it first.
     */
    List<String> permissionList = new ArrayList<>();

    /**
     * 权限申请
     */
    public void permission() {
        // Without clearing, permissions found missing on an earlier call would be requested again
        // even after being granted.
        permissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(cordova.getActivity(),
                    permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        // When all three are already granted, no request is made.
        if (!permissionList.isEmpty()) {//有未授予的权限时才申请
            String[] permissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
            ActivityCompat.requestPermissions(cordova.getActivity(), permissions, REQUEST_EXTERNAL_STORAGE);
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before branching so the receiver can answer after execute has returned.
        this.callbackContext = callbackContext;
        if (ConstantValue.ACTION_METHOD_SIGN.equals(action)) {
            // Registered before the activity starts so the broadcast carrying the result can be
            // received.
            startReceiver();
            copyTemplate();
            // copyTemplate reports no errors and deletes a partial copy, so this existence check
            // is how a failed copy reaches the JS side.
            if (!new File(ConstantValue.TEMP_PATH, ConstantValue.TEMP_FILE).exists()) {
                callbackContext.error("template copy failed");
                return true;
            }
            sign(args.getJSONObject(0));
            return true;
        } else if (ConstantValue.ACTION_METHOD_PERMISSION.equals(action)) {
            permission();
            return true;
        }
        // False tells Cordova the action name is not handled here.
        return false;
    }

    /**
     * 调用签名的activity
     * @param jsonObject 传过来的数据
     */
    private void sign(JSONObject jsonObject) {
        File file = new File(ConstantValue.TEMP_PATH + ConstantValue.TEMP_FILE);
        Uri uri = Uri.fromFile(file);

        // The template's file URI becomes the intent data, and setClassName fixes the target to
        // PDFActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName(cordova.getActivity(), "com.jalnovia.cordova.plugin.kgpdf.PDFActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PDFTemplateBean pdfTemplateBean = buildBean(jsonObject);

        // Both reads share one try: if USER_NAME is absent, COPY_RIGHT is not added either, but
        // the bean is still sent.
        try {
            intent.putExtra(ConstantValue.USER_NAME, jsonObject.getString(ConstantValue.USER_NAME));
            intent.putExtra(ConstantValue.COPY_RIGHT, jsonObject.getString(ConstantValue.COPY_RIGHT));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The bean travels as an intent extra, so PDFTemplateBean must be Serializable or
        // Parcelable.
        intent.putExtra(ConstantValue.DATA, pdfTemplateBean);
        cordova.getActivity().startActivity(intent);
    }

    /**
     * 将传递过来的 JSONObject 转为 PDFTemplateBean
     * @param jsonObject 传过来的数据
     * @return PDFTemplateBean
     */
    private PDFTemplateBean buildBean(JSONObject jsonObject) {
        PDFTemplateBean pdfTemplateBean = new PDFTemplateBean();
        // One try covers every field, so the first missing key stops the rest. For example, an
        // absent "zipCode" leaves zipCode, address, content, businessAd and businessPo unset while
        // billNo through mobilePhone are filled.
        try {
            pdfTemplateBean.setBillNo(jsonObject.getString("billNo"));
            pdfTemplateBean.setCustName(jsonObject.getString("custName"));
            pdfTemplateBean.setCustCode(jsonObject.getString("custCode"));
            pdfTemplateBean.setContactPhone(jsonObject.getString("contactPhone"));
            pdfTemplateBean.setMobilePhone(jsonObject.getString("mobilePhone"));
            pdfTemplateBean.setZipCode(jsonObject.getString("zipCode"));
            pdfTemplateBean.setAddress(jsonObject.getString("address"));
            pdfTemplateBean.setContent(jsonObject.getString("content"));
            pdfTemplateBean.setBusinessAd(jsonObject.getString("businessAd"));
            pdfTemplateBean.setBusinessPo(jsonObject.getString("businessPo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pdfTemplateBean;
    }

    /**
     * 复制 assets 里面的pdf 模板文件到本地
     */
    private void copyTemplate() {
        try {
            File destFile = new File(ConstantValue.TEMP_PATH);
            if (!destFile.exists()) {
                destFile.mkdirs();
            }
            File outFile = new File(destFile, ConstantValue.TEMP_FILE);
            InputStream open = cordova.getActivity().getAssets().open(ConstantValue.ASSETS_FILE);
            // FileOutputStream truncates any existing copy, so each sign call rewrites the
            // template from assets.
            FileOutputStream fileOutputStream = new FileOutputStream(outFile);
            byte[] bytes = new byte[1024];
            int length;
            // read may return fewer than 1024 bytes, so only the first length bytes of the buffer
            // are written.
            while ((length = open.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, length);
            }
            fileOutputStream.flush();
            open.close();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Removing a partial file makes the existence check in execute fail instead of opening
            // a truncated PDF.
            new File(ConstantValue.TEMP_PATH, ConstantValue.TEMP_FILE).delete();
        }
    }

    /**
     * 注册广播，用于接收PDFActivity 传回来的 路径
     */
    private void startReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConstantValue.ACTION_CODE);
        kgpdfReceiver = new KgpdfReceiver();
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this
        // app, such as PDFActivity's.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {//只收本应用(PDFActivity)发出的广播
            cordova.getActivity().registerReceiver(kgpdfReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            cordova.getActivity().registerReceiver(kgpdfReceiver, intentFilter);
        }
    }

    private KgpdfReceiver kgpdfReceiver;

    /**
     * 签名完成后，接收从签名页面传回来的地址，然后回调给js 前端
     */
    class KgpdfReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null if the sender set no "result" extra; it is passed to success unchanged.
            String result = intent.getStringExtra("result");//获取签名之后的记录文件地址
            callbackContext.success(result);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Still null if the sign action never ran, since only startReceiver assigns it.
        if (kgpdfReceiver != null) {
            cordova.getActivity().unregisterReceiver(kgpdfReceiver);
        }
    }
}
