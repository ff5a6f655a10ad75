/*
 * Start and stop operations, each returning a boolean result.
 */
package com.elvafen.factbook.interfaces;

public interface Startable {
	public boolean Start();

	public boolean Stop();
}
