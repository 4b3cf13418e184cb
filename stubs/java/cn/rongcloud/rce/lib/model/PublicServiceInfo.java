// Stand-in for the enterprise library's PublicServiceInfo: a public service account of the store.
package cn.rongcloud.rce.lib.model;

import stubstore.Store;

public class PublicServiceInfo {
    private final String id;
    private final String name;
    private final String description;
    private final String portraitUrl;

    public PublicServiceInfo(String id, String name, String description, String portraitUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.portraitUrl = portraitUrl;
    }

    public static PublicServiceInfo fromStore(Store.PublicService p) {
        return new PublicServiceInfo(p.id, p.name, p.description, p.portraitUrl);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }
}
