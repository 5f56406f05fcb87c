/*
 * Declares an empty message class with no fields or methods.
 */
package se.ixvotia.rtslab.messages;

public class ReconfigurationMessage {
}
