/*
 * Maps the app-list response as nested types: type2 holds types, each type has a name and an apps
 * list, and each app has id, name, description, logo and home-page URLs, and an int state. Field
 * names, including the snake_case ones, must match the JSON keys; renaming one silently leaves it
 * null or 0. Any level can be null when its key is absent, so callers walk the chain with null
 * checks.
 */
package cn.edu.evlario.nbc.ui.utils;

import java.util.List;

/**
 * 应用搜索接口（/api/apps/all）的 result：type2.types[].apps[]。
 */
public class OAWebAppBean {
    private Type2Bean type2;

    public Type2Bean getType2() {
        return type2;
    }

    public static class Type2Bean {
        private List<TypesBean> types;

        public List<TypesBean> getTypes() {
            return types;
        }

        public static class TypesBean {
            private String name;
            private List<AppsBean> apps;

            public String getName() {
                return name;
            }

            public List<AppsBean> getApps() {
                return apps;
            }

            public static class AppsBean {
                private String id;
                private String name;
                private String description;
                /**
                 * Snake case is kept because the deserializer matches this name to the JSON key.
                 */
                private String logo_url;
                private String home_page_url;
                private int state;

                public String getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getDescription() {
                    return description;
                }

                public String getLogo_url() {
                    return logo_url;
                }

                public String getHome_page_url() {
                    return home_page_url;
                }

                public int getState() {
                    return state;
                }
            }
        }
    }
}
