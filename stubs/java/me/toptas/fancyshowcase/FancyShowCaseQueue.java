// Stand-in for FancyShowCaseView's queue (library not on Maven Central): shows its views one after
// another, the next when the current one is removed.
package me.toptas.fancyshowcase;

import java.util.LinkedList;
import java.util.Queue;

public class FancyShowCaseQueue {
    private final Queue<FancyShowCaseView> queue = new LinkedList<>();
    private FancyShowCaseView current;

    public FancyShowCaseQueue add(FancyShowCaseView view) {
        queue.add(view);
        return this;
    }

    public FancyShowCaseView getCurrent() {
        return current;
    }

    public void show() {
        current = queue.poll();
        if (current != null) {
            current.show(this::show);
        }
    }
}
