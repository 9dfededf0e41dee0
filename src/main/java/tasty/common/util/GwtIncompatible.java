package tasty.common.util;

/**
 * Marks what a GWT/J2CL build of the library leaves out, such as code using reflection.
 */
public @interface GwtIncompatible {
}
