/*
 * Pairs the view an overlay highlights with the content entries shown for it, both fixed at
 * construction. The list is kept by reference, so later changes to it show through.
 */
package dk.velberel.commonmodules.logincomponent.models.overlay;

import android.view.View;

import java.util.List;

public class HighlightPage {

	private final List<HighlightPageContent> contents;
	private final View focusView;

	public HighlightPage(View focusView, List<HighlightPageContent> contents) {
		this.focusView = focusView;
		this.contents = contents;
	}

	public List<HighlightPageContent> getContents() {
		return contents;
	}

	public View getFocusView() {
		return focusView;
	}
}
