/*
 * Reads an XML stream as UTF-8 with a pull parser and returns the text of every TEXT event in
 * document order, ignoring tag names and attributes entirely.
 */
package cn.garlania.android.utils.db;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DbConfigXmlConverter {

    public static List<String> convertDbConfigXml(InputStream inputStream){
        XmlPullParser xmlPullParser = Xml.newPullParser();

        List<String> logicList = new ArrayList<String>();

        try {
            xmlPullParser.setInput(inputStream,"UTF-8");
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT){
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        logicList.add(xmlPullParser.getText());
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logicList;
    }
}
