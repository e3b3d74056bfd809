/*
 * Plain holder for one picker cell: a label, the text inserted into the comment, an asset image
 * path and a drawable id. FaceGridAdapter and the layouts treat the face_del_icon id as the delete
 * key and an empty text as a blank cell.
 */
package com.jalvonex.zbzfactory.widget.facewidget;

public class Face {
    private String label;
    private String text;
    private String imagePath;
    private int iconRes;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
