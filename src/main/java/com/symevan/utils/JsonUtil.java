/*
 * Converts between objects and JSON with Gson. format writes null fields, and writes null for a
 * null object; formatURLString URL-encodes that output. parse, parseArr and parseList deserialize
 * into a given class. parse returns null on failure and formatURLString returns null on an
 * encoding error.
 */
package com.symevan.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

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
        GsonBuilder settings = new GsonBuilder();
        settings.serializeNulls();
        
        // datePattern is null and both styles are DEFAULT, so neither branch runs and Gson's
        // default date format applies.
        int datetimeStyle = java.text.DateFormat.DEFAULT;
        int timeStyle =java.text.DateFormat.DEFAULT;
        String datePattern = null;
        if (datePattern != null
                && !"".equals(datePattern.trim()) ) {
            settings.setDateFormat(datePattern);
        } else if (datetimeStyle != java.text.DateFormat.DEFAULT && timeStyle !=java.text.DateFormat.DEFAULT){
            settings.setDateFormat(datetimeStyle, timeStyle);
        }
        
        Gson newGson = settings.create();
        
        String json = null;
        if (object !=  null) {
            // The runtime class is used, so fields declared in subclasses are also written.
            Class type = object.getClass() ;
            StringWriter writer = new StringWriter();
            newGson.toJson(object, type, writer);
            json = writer.toString();
        } else {
            JsonNull nullV = JsonNull.INSTANCE ;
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
            // An encoding error is swallowed and null is returned.
            String originJson = format(object);
            json = URLEncoder.encode(originJson, "utf-8");
        } catch(Exception ex){}
        return json;
    }

    /**
     * 把json字符串转化成Object
     */
    public static Object parse(String json, Class classOfT ){
        Gson newGson = new Gson();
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
        // classOfT must be an array class such as Foo[].class, or the cast fails.
        return (Object[])parse(json, classOfT) ;
    }
    
    /**
     * 把json字符串转化成List
     */
    public static ArrayList parseList( String json, Class classOfT ) {
        // A failed parse returns null, which makes Arrays.asList throw instead of giving an empty
        // list.
        return new ArrayList<Object>(Arrays.asList((Object[])parse(json, classOfT)));
    }
}
