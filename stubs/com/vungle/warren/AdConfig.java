// Stand-in for the Vungle play options (com.vungle.warren.AdConfig): the type only.
package com.vungle.warren;

public class AdConfig {
}
