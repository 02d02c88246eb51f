package cn.com.selberel.console;

/**
 * Holder the Linux tray creates once; it keeps no state.
 */
public class DisplayItems {

}
