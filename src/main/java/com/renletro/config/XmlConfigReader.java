/*
 * Reads one integer setting from an XML file in the app's assets. readIntFromAsset opens the asset
 * and hands the stream to parseIntTag, which scans it with a pull parser and returns the text
 * after the matching start tag as an int. -12345 passes between the two methods as the "not found"
 * marker. A missing file becomes ConfigException code 0; a missing or unparsable value becomes
 * code 1.
 */
package com.renletro.config;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

import com.renletro.error.ConfigException;
import com.renletro.language.LanguageUtils;
import com.renletro.log.Logger;

/**
 * 从配置文件中读取配置信息
 *
 */
public class XmlConfigReader {
	
	public int readIntFromAsset(Context context, String xmlPath, String key) throws ConfigException{
		
		// Starts at the same -12345 marker that parseIntTag returns when no tag matches, so any
		// stored value equal to it is reported as missing.
		int configInfo = -12345;
		InputStream in = null;
		
		try{
			
			in = context.getAssets().open(xmlPath);
			
		}catch(IOException e){
			throw new ConfigException(0, LanguageUtils.getInstance().localize("XML配置文件不存在", "The XML configuration file does not exist"));
		}
		
		try{
			
			configInfo = parseIntTag(in, key);
			in.close();
			in = null;

			if(configInfo == -12345)
				throw new ConfigException(1, LanguageUtils.getInstance().localize("XML配置参数不存在", "XML configuration parameters do not exist"));

		}catch(Exception e){
			// Every failure in this block, including the ConfigException thrown just above and a
			// NumberFormatException from parseInt, is rethrown as code 1 carrying only the
			// original message.
			throw new ConfigException(1, e.getMessage());
		}
			
		return configInfo;
	}
	
	public int parseIntTag(InputStream in, String key) throws Exception{	
		
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		
		int eventType = parser.getEventType();
		String tagInt = null;
		
		while(eventType != XmlPullParser.END_DOCUMENT){
			
			switch(eventType){
			
				case XmlPullParser.START_TAG:
					Logger.logInfo(XmlConfigReader.class, "XmlPullParser.START_TAG = " + parser.getName());
					
					// If the key tag occurs more than once, tagInt is overwritten each time, so
					// the last match wins.
					if(parser.getName().equals(key)){
						
						// Advances to the event right after the start tag, which is expected to be
						// the element's text.
						parser.next();
						tagInt = parser.getText();
						
						Logger.logInfo(XmlConfigReader.class, "tagInt = " + tagInt);	
					}
					
					break;
				
				default:
					break;
			}
			
			eventType = parser.next();
		}
		
		// For example, <timeout>30</timeout> with key "timeout" yields 30. Text that is not a
		// plain integer makes parseInt throw NumberFormatException.
		return tagInt != null ? Integer.parseInt(tagInt) : -12345;
	}
	
	
}
