/*
 * Text for one overlay highlight step: an explanation fixed at construction, a button label that
 * can be replaced, and an optional title.
 */
package dk.velberel.commonmodules.logincomponent.models.overlay;

public class HighlightPageContent {

	private final String textExplanation;
	private String textTitle;
	private String textButton;

	public HighlightPageContent(String textExplanation, String textButton) {
		this.textExplanation = textExplanation;
		this.textButton = textButton;
	}

	public String getTextButton() {
		return textButton;
	}

	public String getTextExplanation() {
		return textExplanation;
	}

	/**
	 * Returns null unless setTextTitle has been called, because the constructor never sets the
	 * title.
	 */
	public String getTextTitle() {
		return textTitle;
	}

	public void setTextButton(String textButton) {
		this.textButton = textButton;
	}

	public void setTextTitle(String textTitle) {
		this.textTitle = textTitle;
	}

}
