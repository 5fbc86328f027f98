/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling), which the registry does
 * not serve and whose on-device model can't run here. The labeler finds no labels in any image.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Any rotation is accepted here, while ML Kit rejects values other than 0, 90, 180 and 270.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }
}
