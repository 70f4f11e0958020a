/*
 * Empty interface that declares no constants and no methods.
 */
package com.fenlelix.investor.tv.KLinePart;

public interface IViewConst {		
}
