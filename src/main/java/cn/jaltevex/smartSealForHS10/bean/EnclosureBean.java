/*
 * Plain holder that pairs an attachment's server path with its original file name; both strings
 * start null and are set only through the setters.
 */
package cn.jaltevex.smartSealForHS10.bean;

/**
 * 附件：服务器上的路径（path）和原文件名（originalName）
 */
public class EnclosureBean {
    private String path;
    private String originalName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getOriginalName() {
        return originalName;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
}
