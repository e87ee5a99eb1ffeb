/*
 * Describes app theming as an app_type string, a nav_type flag, a list of Tab entries and one
 * Theme, each behind plain getters and setters. Tab and Theme are non-static inner classes, so
 * each instance is tied to a ThemeConfig and is built as outer.new Tab() or outer.new Theme().
 * String fields start empty rather than null, while tab and theme stay null until set and nav_type
 * reads false.
 */
package com.app.model.protocol;

import java.util.List;

public class ThemeConfig{
   /**
    * NATIVE and WEEX hold the strings native and weextab; nothing in this class compares app_type
    * with them or limits app_type to these values.
    */
   public static final String NATIVE = "native";
   public static final String WEEX = "weextab";
    private String app_type = "";
    private boolean nav_type;
    private List<Tab> tab;
    private Theme theme;

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public void setNav_type(boolean nav_type) {
        this.nav_type = nav_type;
    }

    public void setTab(List<Tab> tab) {
        this.tab = tab;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public String getApp_type() {
        return app_type;
    }

    public boolean isNav_type() {
        return nav_type;
    }

    public List<Tab> getTab() {
        return tab;
    }

    public Theme getTheme() {
        return theme;
    }

    /**
     * Each tab keeps a select value and a normal value for both its icon and its color; all six
     * strings start empty, not null, unless a setter passes null.
     */
    public class Tab{
        private String name = "";
        private String url = "";
        private String selectIcon = "";
        private String normalIcon= "";
        private String selectColor = "";
        private String normalColor = "";

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getSelectIcon() {
            return selectIcon;
        }

        public String getNormalIcon() {
            return normalIcon;
        }

        public String getSelectColor() {
            return selectColor;
        }

        public String getNormalColor() {
            return normalColor;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSelectIcon(String selectIcon) {
            this.selectIcon = selectIcon;
        }

        public void setNormalIcon(String normalIcon) {
            this.normalIcon = normalIcon;
        }

        public void setSelectColor(String selectColor) {
            this.selectColor = selectColor;
        }

        public void setNormalColor(String normalColor) {
            this.normalColor = normalColor;
        }
    }

    /**
     * Holds three strings that each start empty; versionCode is kept as text, so comparing two
     * versions as numbers means parsing it first.
     */
    public class Theme{
        /*
        主题颜色
         */
        private String themeColor = "";
        /*
        版本号
         */
        private String versionCode = "";

        /*
        主题版本
         */
        private String themeVersion = "";

        public void setThemeColor(String themeColor) {
            this.themeColor = themeColor;
        }

        public void setVersionCode(String versionCode) {
            this.versionCode = versionCode;
        }

        public void setThemeVersion(String themeVersion) {
            this.themeVersion = themeVersion;
        }

        public String getThemeColor() {
            return themeColor;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getThemeVersion() {
            return themeVersion;
        }
    }
}
