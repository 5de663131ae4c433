package dk.velberel.nemfoto;

import android.hardware.camera2.impl.CameraCaptureSessionImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;

/** Test host: Robolectric's camera session, which also stops its requests when asked. */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class CameraSessionShadow extends ShadowCameraCaptureSessionImpl {

    @Implementation
    protected void stopRepeating() {
    }

    @Implementation
    protected void abortCaptures() {
    }
}
