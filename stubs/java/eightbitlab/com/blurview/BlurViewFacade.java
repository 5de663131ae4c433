// Stand-in for BlurView's BlurViewFacade (library not on Maven Central): keeps the blur settings.
package eightbitlab.com.blurview;

public interface BlurViewFacade {
    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    BlurViewFacade setBlurRadius(float radius);
}
