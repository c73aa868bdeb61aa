/*
 * Renders the front and back of an identity card as JPEG files from an IdentityCardZ record. build
 * copies the record into fields, then createCardImages draws each side onto a template bitmap and
 * writes on.jpg and off.jpg under temp in the app's files directory, overwriting earlier output.
 * The result is a Binding holding a Setting status (0 on success, -1 on error) and a map from
 * "cardon" and "cardoff" to the two files. The draw methods read the fields, so loadCardData must
 * run first, and drawBackImage rewrites the validity dates in place.
 */
package sunrise;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.renletro.bytes.DeviceKeyProvider;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.model.Binding;
import com.renletro.model.Setting;
import com.renletro.reader.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CardImageBuilder {
	/**
	 * An empty path selects the bundled on.jpg or off.jpg asset as the template instead of a file.
	 */
	private String frontImagePath = "";
	private String backImagePath = "";
	private Context context;
	private String name;
	private String gender;
	private String ethnicity;
	private String birth;
	private String address;
	private String cardNo;
	private String authority;
	private String validStart;
	private String validEnd;
	private byte[] avatar;

	public CardImageBuilder(Activity context){
		this.context = context;
	}
	public CardImageBuilder(Context context){
		this.context = context;
	}
	
	private Object createCardImages(){
		try {
			File imageDir = new File(context.getFilesDir(), "temp");
			if(!imageDir.exists())
				imageDir.mkdirs();

			File front = new File(imageDir, "on.jpg");
			Bitmap frontBitmap = drawFrontImage();
			// A write failure is printed here and does not reach the outer catch, so the status
			// stays 0.
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(front));
				frontBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			File behind = new File(imageDir, "off.jpg");
			Bitmap behindBitmap = drawBackImage();
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(behind));
				behindBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Map<String, Object> data = new HashMap<String, Object>();
			data.put("cardon", front);
			data.put("cardoff", behind);

			return new Binding(new Setting(0, "生成成功"), data);
		} catch (Exception e) {
			Logger.logError("IDCardImg", "身份证照片生成报错===========================================");
			return new Binding(new Setting(-1, "错误：" + e.getMessage()), null);
		}
	}

	private Bitmap drawFrontImage() throws Exception {
		Bitmap background = null;
		if(DeviceKeyProvider.isEmpty(frontImagePath)){
			// The mutable copy is needed because a Canvas can only draw into a mutable bitmap.
			background = BitmapFactory.decodeStream(context.getResources().getAssets().open("on.jpg")).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			background = BitmapFactory.decodeFile(frontImagePath).copy(Bitmap.Config.ARGB_8888, true);
		}
		Bitmap head = IDImageUtil.dealIDImage(avatar);

		Canvas canvas = new Canvas(background);
		Paint paint = new Paint();
		paint.setTextSize(43.0f);
		canvas.drawText(name, 187, 119, paint);

		paint.setTextSize(34);
		canvas.drawText(gender, 187, 193, paint);
		canvas.drawText(ethnicity, 375, 193, paint);
		int addreessLength = address.length();
		// The address wraps at 11 characters per line: a 25-character address prints as 11, 11 and
		// 3 characters at y 340, 388 and 428; anything past 33 characters stays on the third line.
		if (addreessLength > 22) {
			canvas.drawText(address.substring(0, 11), 187, 340, paint);
			canvas.drawText(address.substring(11, 22), 187, 388, paint);
			canvas.drawText(address.substring(22), 187, 428, paint);
		} else if (addreessLength > 11) {
			canvas.drawText(address.substring(0, 11), 187, 340, paint);
			canvas.drawText(address.substring(11), 187, 388, paint);
		} else {
			canvas.drawText(address, 187, 340, paint);
		}
		String year;
		String month;
		String day;
		// With no birth value, the date comes from characters 6 to 13 of the card number, read as
		// four year, two month and two day digits.
		if(DeviceKeyProvider.isEmpty(birth)){
			year = cardNo.substring(6, 10);
			month = cardNo.substring(10, 12);
			day = cardNo.substring(12, 14);
		} else{
			// "19900102" splits into 1990, 01 and 02; a value containing 年 is split on 年, 月 and 日;
			// any other form falls back to the card number.
			if(birth.length() == 8){
				year = birth.substring(0, 4);
				month = birth.substring(4, 6);
				day = birth.substring(6);
			} else if(birth.indexOf("年") != -1){
				year = birth.substring(0, birth.indexOf("年"));
				month = birth.substring(birth.indexOf("年") + 1, birth.indexOf("月"));
				day = birth.substring(birth.indexOf("月") + 1, birth.indexOf("日"));
			} else {
				year = cardNo.substring(6, 10);
				month = cardNo.substring(10, 12);
				day = cardNo.substring(12, 14);
			}
		}
		paint.setTextSize(37);
		canvas.drawText(year, 187, 266, paint);
		canvas.drawText(month, 330, 266, paint);
		canvas.drawText(day, 415, 266, paint);

		paint.setTextSize(45);
		canvas.drawText(cardNo, 330, 525, paint);

		Matrix matrix = new Matrix();
		matrix.setScale(600.0f, 85.0f, 290, 356);
		// Scales the whole 290x356 photo into an 870x1068 area whose top-left corner is at (600,
		// 85); filtering smooths the enlarged pixels.
		Rect src = new Rect(0, 0, 290, 356);
		Rect dst = new Rect(600, 85, 1470, 1153);
		paint.setAntiAlias(true);
		PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(pfd);
		canvas.drawBitmap(head, src, dst, paint);

		return background;
	}

	private void loadCardData(IdentityCardZ identityCardZ){
		name = identityCardZ.name;
		gender = identityCardZ.gender;
		// Strips the 族 character so only the ethnicity name is drawn.
		ethnicity = identityCardZ.ethnicity.replace("族", "");
		birth = identityCardZ.birth;
		address = identityCardZ.address;
		cardNo = identityCardZ.cardNo;
		authority = identityCardZ.authority;
		// The period holds a start date, one separator and an end date: "20200101-20300101" (17
		// characters) gives 20200101 and 20300101, while a period under 16 characters keeps
		// everything after index 9 as the end.
		validStart = identityCardZ.period.substring(0, 8);
		if (identityCardZ.period.length() < 16) {
			validEnd = identityCardZ.period.substring(9, identityCardZ.period.length());
		} else {
			validEnd = identityCardZ.period.substring(9, 17);
		}
		avatar = identityCardZ.avatar;
	}

	private Bitmap drawBackImage() throws Exception {
		Bitmap background = null;
		if(DeviceKeyProvider.isEmpty(backImagePath)){
			background = BitmapFactory.decodeStream(context.getResources().getAssets().open("off.jpg")).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			background = BitmapFactory.decodeFile(backImagePath).copy(Bitmap.Config.ARGB_8888, true);
		}


		Canvas canvas = new Canvas(background);
		Paint paint = new Paint();
		paint.setTextSize(33);
		canvas.drawText(authority, 405, 457, paint);

		// Eight-digit dates become dotted, e.g. 20300101 becomes 2030.01.01, and the fields keep
		// that form; a later call sees 10 characters and leaves them alone.
		if (validStart.length() == 8) {
			validStart = validStart.substring(0, 4) + "." + validStart.substring(4, 6) + "." + validStart.substring(6);
		}

		if (validEnd.length() == 8) {
			validEnd = validEnd.substring(0, 4) + "." + validEnd.substring(4, 6) + "." + validEnd.substring(6);
		}

		paint.setTextSize(32);
		canvas.drawText(validStart + "-" + validEnd, 405, 530, paint);

		return background;
	}

	/**
	 * Returns the Binding from createCardImages typed as Object.
	 */
	public Object build(IdentityCardZ identityCardZ){
		loadCardData(identityCardZ);
		return createCardImages();
	}
}
