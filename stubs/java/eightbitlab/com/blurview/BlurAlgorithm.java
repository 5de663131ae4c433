// Stand-in for BlurView's BlurAlgorithm (library not on Maven Central).
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
