/*
 * Interface with no methods, so implementing it adds no behaviour.
 */
package com.sellevel.Shift.interfaces;

public interface OnPublicTokenListener {

}
