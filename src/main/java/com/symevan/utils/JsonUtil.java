package com.symevan.utils;

import com.symevan.AdapterFactories;
import com.symevan.DateTypeAdapter;
import com.symevan.GsonSettings;
import com.symevan.JsonCodec;
import com.symevan.NullValue;
import com.symevan.TypeToken;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Json处理工具类
 */

public class JsonUtil {
    /**
     * 把Object转化成Json格式字符串
     */
    public static String format(Object object) {
        GsonSettings settings = new GsonSettings();
        settings.serializeNulls = true;
        List factories = new ArrayList();
        factories.addAll(settings.factories);
        Collections.reverse(factories);
        factories.addAll(settings.hierarchyFactories);
        
        int datetimeStyle = settings.dateStyle;
        int timeStyle =settings.timeStyle;
        String datePattern = null;
        if (datePattern != null
                && !"".equals(datePattern.trim()) ) {
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter(datePattern) ;
            factories.add(AdapterFactories.newFactory(TypeToken.get(java.util.Date.class), dateTypeAdapter));
            factories.add(AdapterFactories.newFactory(TypeToken.get(Timestamp.class), dateTypeAdapter));
            factories.add(AdapterFactories.newFactory(TypeToken.get(java.sql.Date.class), dateTypeAdapter));
        } else if (datetimeStyle != java.text.DateFormat.DEFAULT && timeStyle !=java.text.DateFormat.DEFAULT){
            DateTypeAdapter dateTypeAdapter = new DateTypeAdapter(datetimeStyle, timeStyle) ;
            factories.add(AdapterFactories.newFactory(TypeToken.get(java.util.Date.class), dateTypeAdapter));
            factories.add(AdapterFactories.newFactory(TypeToken.get(Timestamp.class), dateTypeAdapter));
            factories.add(AdapterFactories.newFactory(TypeToken.get(java.sql.Date.class), dateTypeAdapter));
        }
        
        JsonCodec newGson = new JsonCodec(settings.excluder, settings.fieldNamingPolicy,
                settings.instanceCreators, settings.serializeNulls, false, false, settings.escapeHtmlChars, false,
                false, settings.longSerializationPolicy, factories);
        
        String json = null;
        if (object !=  null) {
            Class type = object.getClass() ;
            StringWriter writer = new StringWriter();
            newGson.toJson(object, type, writer);
            json = writer.toString();
        } else {
            NullValue nullV = NullValue.INSTANCE ;
            StringWriter writer = new StringWriter();
            newGson.toJson(nullV, writer);
            json = writer.toString();
        }
        return json;
    }
    
    /**
     * 把Object转化成URL的json格式字符串
     */
    public static String formatURLString(Object object) {
        String json = null;
        try {
            String originJson = format(object);
            json = URLEncoder.encode(originJson, "utf-8");
        } catch(Exception ex){}
        return json;
    }

    /**
     * 把json字符串转化成Object
     */
    public static Object parse(String json, Class classOfT ){
        JsonCodec newGson = new JsonCodec();
        Object obj = null ;
        try{
            obj = newGson.fromJson(json, classOfT) ;
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return obj ;
    }
    
    /**
     * 把json字符串转化成Object数组
     */
    public static Object[] parseArr( String json, Class classOfT )  {
        Object[] objs = (Object[])parse(json, classOfT) ;
        return objs ;
    }
    
    /**
     * 把json字符串转化成List
     */
    public static ArrayList parseList( String json, Class classOfT ) {
        return new ArrayList<Object>(Arrays.asList((Object[])parse(json, classOfT)));
    }
}
