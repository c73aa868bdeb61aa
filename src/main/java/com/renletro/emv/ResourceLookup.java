/*
 * Finds an Android resource id by reflection on the app's generated R class: it picks the nested
 * class for the given type and reads the named static int. Any failure is logged and gives 0.
 */
package com.renletro.emv;

import android.content.Context;
import com.renletro.log.Logger;

import java.lang.reflect.Field;

public class ResourceLookup
{
  public static int getResourceId(Context context,String type,String name)
  {
    int result = 0;
    String packageName = context.getPackageName();
    Logger.logInfo(ResourceLookup.class, "packageName = " + packageName);
    Logger.logInfo(ResourceLookup.class, packageName + "." + type + "." + name);
    try
    {
      Class[] classes = Class.forName(packageName + ".R").getClasses();
      Class r = null;
      for (int i = 0; i < classes.length; i++) {
        // Nested class names look like "pkg.R$string", so the part after "$" is compared with the
        // type.
        if (classes[i].getName().split("\\$")[1].equals(type))
        {
          r = classes[i];
          break;
        }
      }
      if (r != null) {
        Field field = r.getField(name);
        result = field.getInt(r);
      }
    } catch (Exception e) {
      Logger.logError(ResourceLookup.class, "资源文件丢失，请确保R." + type + "." + name + "资源存在！");
      Logger.logError(ResourceLookup.class, "sdk2.0.18版本以上扫码将尽量使用系统服务，请升级系统再试！");
      Logger.logError(ResourceLookup.class, "如果使用sdk本地扫码服务，请确保sdk老版本中资源文件移植完全！");
    }

    return result;
  }
}
