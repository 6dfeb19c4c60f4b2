/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelvolix.privatetalk;

public final class AppConstants {
}
