/*
 * Declares an empty public class with no members.
 */
package oracle.oats.test;

public class FrameworkTest {
}
