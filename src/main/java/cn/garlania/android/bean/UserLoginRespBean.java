/*
 * The outer class only groups the nested Tocken type, a holder for one string.
 */
package cn.garlania.android.bean;

public class UserLoginRespBean {

    public static class Tocken {

        private String tocken;

        public String getTocken() {
            return tocken;
        }

        public void setTocken(String tocken) {
            this.tocken = tocken;
        }
    }
}
