/*
 * Tree of public fields that mirrors city.json: each Province has p and list c, each Area has n
 * and list a, and each Street has s.
 */
package cn.garlania.android.bean;

import java.util.ArrayList;

/**
 * assets/city.json：省(p) - 市(n) - 区(s) 三级
 */
public class China {

    public ArrayList<Province> citylist;

    public static class Province {
        public String p;
        public ArrayList<Area> c;

        public static class Area {
            public String n;
            public ArrayList<Street> a;

            public static class Street {
                public String s;
            }
        }
    }
}
