/*
 * Holds one shared child-lock flag, created lazily by the first getInstance. The picture fragment
 * writes it from its switch and reads it on each resume, and setInstance replaces the shared
 * object.
 */
package dk.velberel.nemfoto.camera;

public class CameraStatusSingleton {

  private static CameraStatusSingleton instance;

  private boolean childStatusLocked = false;

  public CameraStatusSingleton() {

  }

  public static CameraStatusSingleton getInstance() {
    if (instance == null) {
      instance = new CameraStatusSingleton();
    }
    return instance;
  }

  public static void setInstance(CameraStatusSingleton instance) {
    CameraStatusSingleton.instance = instance;
  }


  public boolean isChildStatusLocked() {
    return childStatusLocked;
  }

  public void setChildStatusLocked(boolean childStatusLocked) {
    this.childStatusLocked = childStatusLocked;
  }
}
