/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling), which the registry does
 * not serve and whose on-device model can't run here. The labeler finds no labels in any image.
 */
package com.google.mlkit.vision.label;

/** One label found in an image. */
public class ImageLabel {

    /**
     * Only the text is kept; ML Kit's label also carries a confidence and an index.
     */
    private final String text;

    public ImageLabel(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
