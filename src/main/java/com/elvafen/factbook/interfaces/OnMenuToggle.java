/*
 * Toggles a menu open or closed and reports its state.
 */
package com.elvafen.factbook.interfaces;

public interface OnMenuToggle {

	public void ToggleMenu();

	public boolean isMenuOpen();
	
}
