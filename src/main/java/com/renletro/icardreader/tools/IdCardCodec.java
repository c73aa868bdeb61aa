/*
 * Converts identity-card records between JSON strings and IdentityCardZ objects, and turns raw
 * card bytes into text and images. jsonToIdentityCard copies known JSON keys into the card's
 * fields, and identityCardToJson writes them back out. On the way out, the avatar bytes become a
 * 102x126 bitmap through bytesToBitmap, which encodeBitmapToBase64 then compresses to JPEG and
 * encodes as Base64. All methods are static and share no state.
 */
package com.renletro.icardreader.tools;

import android.graphics.Bitmap;
import android.util.Base64;

import com.renletro.bytes.ByteUtils;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.Logger;
import com.renletro.reader.ObjectUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardCodec {

    /**
     * 将 JSON 转换成身份证
     *
     * @param param Json 字符串
     * @return 身份证实例
     */
    public static IdentityCardZ jsonToIdentityCard(String param) {
        IdentityCardZ identityCardZ = new IdentityCardZ();
        // Input that isEmpty2 rejects gets resCode -10332 with no fields set, and so does
        // unparseable JSON, which returns early from the catch below.
        if (!ObjectUtils.isEmpty2(param)) {
            JSONObject builder = null;
            try {
                builder = new JSONObject(param);
            } catch (JSONException e) {
                Logger.logError("json2IdentityCardZ err", e);
                identityCardZ.resCode = -10332;
                return identityCardZ;
            }
            // Each key is read in its own try, so a missing or wrongly typed key skips only that
            // field and leaves it at its default.
            try {
                identityCardZ.birth = builder.getString("birthday");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.englishName = builder.getString("englishName");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.periodStart = builder.getString("effectDate");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.idType = builder.getString("idType");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.address = builder.getString("address");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.gender = builder.getString("gender");
            } catch (JSONException ignored) {
            }
            try {
                // This relies on idType having been read above, so it must stay after that block;
                // an empty idType sends nation to ethnicity, any other value sends it to
                // nationality.
                if (ObjectUtils.isEmpty2(identityCardZ.idType)) {//身份证
                    identityCardZ.ethnicity = builder.getString("nation");
                } else {
                    identityCardZ.nationality = builder.getString("nation");
                }
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.PassNu = builder.getString("signCount");
            } catch (JSONException ignored) {
            }
            try {
                // The photo arrives as Base64 text and is kept as decoded bytes, which
                // identityCardToJson later expects as packed pixel data.
                identityCardZ.avatar = Base64.decode(builder.getString("photo"),Base64.DEFAULT);
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.dn = builder.getString("dn");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.authority = builder.getString("issueOrg");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.name = builder.getString("name");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.periodEnd = builder.getString("expireDate");
                // period is only built when expireDate is present, joining start and end with a
                // dash, e.g. "20200101" and "20300101" give "20200101-20300101", which
                // identityCardToJson splits apart again.
                identityCardZ.period = identityCardZ.periodStart + "-" + identityCardZ.periodEnd;
            } catch (JSONException ignored) {
            }
            /**身份证号码*/
            try {
                identityCardZ.cardNo = builder.getString("idNum");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.PassCardNo = builder.getString("passNum");
            } catch (JSONException ignored) {
            }
            try {
                identityCardZ.originalString = builder.getString("original");
            } catch (JSONException ignored) {
            }
        } else {
            identityCardZ.resCode = -10332;
        }
        return identityCardZ;

    }

    /**
     * bitmap转为base64
     *
     * @param bitmap 图片
     * @return base64字符串
     */
    private static String encodeBitmapToBase64(Bitmap bitmap) {
        // Stays null when the bitmap is null or compression throws IOException.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 is the highest JPEG quality and writes into the in-memory stream.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream keeps its buffer, so toByteArray still returns
                // the compressed data after close.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 转为 JSON
     *
     * @param identityCardZ 身份证
     * @return json 字符串
     */
    public static String identityCardToJson(IdentityCardZ identityCardZ) {
        JSONObject builder = new JSONObject();
        // Output is only built for a non-null card that has avatar bytes; otherwise the JSON holds
        // just result -10332.
        if (identityCardZ != null && identityCardZ.avatar != null) {
            try {
                builder.put("result", 0);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("name", identityCardZ.name);
            } catch (JSONException ignored) {
            }
            try {
                // genderCode and gender both carry the same gender value.
                builder.put("genderCode", identityCardZ.gender);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("gender", identityCardZ.gender);
            } catch (JSONException ignored) {
            }
            try {
                if (ObjectUtils.isEmpty2(identityCardZ.idType)) {//身份证
                    builder.put("nation", identityCardZ.ethnicity);
                } else {
                    builder.put("nation", identityCardZ.nationality);
                }
            } catch (JSONException ignored) {
            }
            try {
                builder.put("birthday", identityCardZ.birth);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("address", identityCardZ.address);
            } catch (JSONException ignored) {
            }
            /**身份证号码*/
            try {
                builder.put("idNum", identityCardZ.cardNo);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("issueOrg", identityCardZ.authority);
            } catch (JSONException ignored) {
            }
            // Splitting "20200101-20300101" gives effectDate "20200101" and expireDate "20300101";
            // a period without a dash yields only effectDate, and a null period yields neither.
            String[] endDate = identityCardZ.period == null ? new String[0] : identityCardZ.period.split("-");
            try {
                if (endDate.length > 0) builder.put("effectDate", endDate[0]);
                if (endDate.length > 1) builder.put("expireDate", endDate[1]);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("idType", identityCardZ.idType);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("dn", identityCardZ.dn);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("englishName", identityCardZ.englishName);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("signCount", identityCardZ.PassNu);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("passNum", identityCardZ.PassCardNo);
            } catch (JSONException ignored) {
            }
            try {
                builder.put("original", identityCardZ.originalString);
            } catch (JSONException ignored) {
            }
            Bitmap avatarBit = bytesToBitmap(identityCardZ.avatar);
            String avatar = encodeBitmapToBase64(avatarBit);
            // Base64.DEFAULT breaks its output into lines, so newlines are stripped to keep photo
            // as one unbroken string.
            avatar = avatar.replace("\n", "");
            try {
                builder.put("photo", avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                builder.put("result", -10332);
            } catch (JSONException ignored) {
            }
        }
        return builder.toString();
    }

    /**
     * 转换编码
     *
     * @param data 数据
     * @return 转换后结果
     */
    public static String bytesToText(byte[] data) {
        String result = "";
        try {
            // Each pair of bytes is read by ByteUtils.readInt as one char, so 6 bytes give 3
            // characters; trim then drops leading and trailing characters up to space.
            for (int i = 0, len = data.length; i < len; i += 2) {
                char val = (char) ByteUtils.readInt(false, i, 2, data);
                result = result + val;
            }
            result = result.trim();
        } catch (Exception e) {
            // On any exception, including null data, the characters built so far are returned
            // untrimmed, or "" if none were built.
            Logger.logError("IDInforUtils", "err", e);
        }
        return result;
    }

    /**
     * Unpacks 3-byte RGB pixels into a 102x126 RGB_565 bitmap, 102 pixels per row and 126 rows. It
     * walks the data backwards from its last byte. Each row fills right to left, from x=101 down
     * to 0, starting with the top row. Data longer than the bitmap holds pushes the row index past
     * 125, where setPixel throws.
     */
    private static Bitmap bytesToBitmap(byte[] data) {
        // 最终返回Bitmap对象
        Bitmap bmp = Bitmap.createBitmap(102, 126, Bitmap.Config.RGB_565);
        // j为源数据的下标索引
        // k为解码后bmp的像素点横坐标,i为纵坐标
        int j = data.length - 1;
        int k = 101;
        int i = 0;
        int rgb;
        while (j >= 3) {
            // 每3个字节表示一个像素点
            int temp = (data[j] & 0xff) + ((data[j - 1] << 8) & 0xff00) + ((data[j - 2] << 16) & 0xff0000);
            rgb = temp;
            bmp.setPixel(k, i, rgb);
            // After x=0 the column wraps back to 101 and the row moves down by one.
            if (--k < 0) {
                k = 101;
                i++;
            }
            // The loop continues while j is at least 3, moving back three bytes per pixel.
            j -= 3;
        }
        return bmp;
    }
}
