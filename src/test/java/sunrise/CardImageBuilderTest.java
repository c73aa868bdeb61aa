package sunrise;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.TestCards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CardImageBuilderTest {
    @Test
    public void frontAndBackImagesWithTheWltPhotoDecoded() throws Exception {
        byte[] wlt = TestCards.zhangSan().wlt;
        Bitmap photo = IDImageUtil.dealIDImage(wlt);
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());

        IdentityCardZ card = new IdentityCardZ();
        card.name = "张三";
        card.gender = "男";
        card.ethnicity = "汉族";
        card.birth = "19900101";
        card.address = "北京市东城区景山前街4号故宫博物院东华门内";
        card.cardNo = "11010119900101123X";
        card.authority = "北京市公安局东城分局";
        card.period = "20200101-20400101";
        card.avatar = wlt;

        Object result = IDImageUtil.makeIDImage(RuntimeEnvironment.getApplication(), card);

        Field setting = result.getClass().getDeclaredField("setting");
        setting.setAccessible(true);
        assertEquals("{\"code\":0,\"label\":\"生成成功\",\"enabled\":true}", new Gson().toJson(setting.get(result)));
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "temp");
        for (String name : new String[]{"on.jpg", "off.jpg"}) {
            Bitmap b = BitmapFactory.decodeFile(new File(dir, name).getPath());
            assertEquals(1500, b.getWidth());
            assertEquals(1200, b.getHeight());
        }
    }

    @Test
    public void wltPhotoDecodedToImageBytes() {
        byte[] image = IDImageUtil.dealIDImageToByteArray(TestCards.zhangSan().wlt);
        Bitmap photo = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
    }
}
