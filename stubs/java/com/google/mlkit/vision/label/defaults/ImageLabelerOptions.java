/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling), which the registry does
 * not serve and whose on-device model can't run here. The labeler finds no labels in any image.
 */
package com.google.mlkit.vision.label.defaults;

public class ImageLabelerOptions {

    public static final ImageLabelerOptions DEFAULT_OPTIONS = new ImageLabelerOptions();

    private ImageLabelerOptions() {
    }
}
