/*
 * Stand-in for ML Kit image labeling (com.google.mlkit:image-labeling), which the registry does
 * not serve and whose on-device model can't run here. The labeler finds no labels in any image.
 */
package com.google.mlkit.vision.label;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions;

import java.util.Collections;
import java.util.List;

public final class ImageLabeling {

    private ImageLabeling() {
    }

    /** A labeler whose task succeeds with an empty list of labels. */
    public static ImageLabeler getClient(ImageLabelerOptions options) {
        // options is ignored, and every labeler gives the same empty result for any image.
        return new ImageLabeler() {
            @Override
            public Task<List<ImageLabel>> process(InputImage image) {
                return Tasks.forResult(Collections.<ImageLabel>emptyList());
            }
        };
    }
}
