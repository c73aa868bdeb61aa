package sunrise.pos;

import android.content.Context;
import android.os.Build;

import com.telpo.tps550.api.TelpoException;

/**
 * 天波POS IC卡座上电准备
 */
public class TpsPowerHelper {
    private final Context context;

    public TpsPowerHelper(Context context) {
        this.context = context;
    }

    /**
     * @param slot    卡座，0 为用户卡座
     * @param voltage 电压，0 为 5V
     */
    public void prepare(int slot, int voltage) throws TelpoException {
        if (!Build.MODEL.toUpperCase().startsWith("TPS")) {
            throw new TelpoException("not a Telpo terminal: " + Build.MODEL);
        }
        if (slot != 0 || voltage != 0) {
            throw new TelpoException("unsupported slot/voltage " + slot + "/" + voltage);
        }
    }
}
