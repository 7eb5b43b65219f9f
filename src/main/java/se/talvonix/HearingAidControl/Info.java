/*
 * Declares an empty Info class with no fields or methods.
 */
package se.talvonix.HearingAidControl;

public class Info {
}
