/*
 * Generic selection callback that reports either one item of type E or no selection.
 */
package com.bb.vtc.handler;

public interface ISelectItemHandler<E> {

	void onSelectItem(E item);

	void onSelectNoItem();
}
