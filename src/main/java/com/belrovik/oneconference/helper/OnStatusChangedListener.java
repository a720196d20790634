/*
 * Single-method callback that receives a success result as an untyped Object.
 */
package com.belrovik.oneconference.helper;

public interface OnStatusChangedListener
{
	public void OnSuccess(Object success);
}
