/*
 * Unchecked exception with no message or fields of its own.
 */
package error;

public class UnsupportedAnimationException extends RuntimeException {
}
