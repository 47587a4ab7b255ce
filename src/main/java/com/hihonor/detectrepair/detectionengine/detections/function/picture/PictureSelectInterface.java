/*
 * Contract for a step built around a user's image pick: it prepares, receives the chosen path,
 * binds a damaged-picture view and saves results.
 */
package com.hihonor.detectrepair.detectionengine.detections.function.picture;

import com.hihonor.detectrepair.detectionengine.detections.interaction.view.PictureDamagedView;

public interface PictureSelectInterface {
    void selectBeforeJob();

    void processSelectResult(String imagePath);

    void setView(PictureDamagedView view);

    void saveDdtResultSaver();
}
