/*
 * Holds one emoji category: a title, an order value, the asset folder the code reads as
 * emoji/<folder>/, and a count that the picker layouts use as the number of pager pages in the
 * category.
 */
package com.jalvonex.zbzfactory.widget.facewidget;

public class EmojiCategory {
    private String title;
    private int faceCount;
    private int order;

    private String folder;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }
}
