package dk.velberel.commonmodules.logincomponent.utils.listeners;

/*
 * Layouts implementing this can be attached to an implementation of LayoutListener
 */
public interface LayoutSender {
	/**
	 * No arguments are passed, so receivers must read any new layout state themselves.
	 */
	void onLayoutChange();
}
