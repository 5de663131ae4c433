/*
 * Pairs a Fotoapparat photo result with a ticked flag that starts false; both are plain mutable
 * properties with getters and setters.
 */
package dk.velberel.nemfoto.camera;

import io.fotoapparat.result.PhotoResult;

public class CheckablePhotoResult {
  public PhotoResult getPhotoResult() {
    return photoResult;
  }

  public void setPhotoResult(PhotoResult photoResult) {
    this.photoResult = photoResult;
  }

  public boolean isTicked() {
    return isTicked;
  }

  public void setTicked(boolean ticked) {
    isTicked = ticked;
  }

  private PhotoResult photoResult;
  private boolean isTicked;

  public CheckablePhotoResult(PhotoResult photoResult) {
    this.photoResult=photoResult;
  }
}
