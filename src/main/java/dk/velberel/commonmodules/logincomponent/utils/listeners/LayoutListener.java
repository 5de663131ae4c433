package dk.velberel.commonmodules.logincomponent.utils.listeners;

/*
 *  Used to attach layout to parent.
 */
public interface LayoutListener {
	/**
	 * Gives the listener the sender whose onLayoutChange it will receive.
	 */
	void setLayoutSender(LayoutSender layoutSender);
}
