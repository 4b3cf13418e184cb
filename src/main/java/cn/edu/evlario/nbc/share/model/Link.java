/*
 * Immutable holder for one link preview: page address, title, description and image address, set
 * once in the constructor. When built by ParseUtils, the description and image may be null.
 */
package cn.edu.evlario.nbc.share.model;

/**
 * @Description 链接预览数据：地址、标题、描述和预览图
 */
public class Link {
    private String url;
    private String title;
    private String description;
    private String imageUrl;

    public Link(String url, String title, String description, String imageUrl) {
        this.url = url;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
