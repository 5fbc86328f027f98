/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling), which the registry does
 * not serve and whose on-device model can't run here. The labeler finds no labels in any image.
 */
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public interface ImageLabeler {

    Task<List<ImageLabel>> process(InputImage image);
}
