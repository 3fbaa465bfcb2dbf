/*
 * Declares one callback for reapplying the current theme color to views.
 */
package pts.LianShang.listener;

/**
 * 主题色改变
 */
public interface ThemeChangeListener {
	void themeChange();
}
