/*
 * Retrofit endpoint that form-posts crash report text as the field info to /imm/app_crash.
 */
package com.jalnovia.immapp.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerAPI {

    //异常崩溃上送
    @FormUrlEncoded
    @POST("/imm/app_crash")
    Call<CommonRes> uploadCrashInfo(@Field("info") String info);

}
