/*
 * Carries only a public int mark, left at 0 by the no-arg constructor.
 */
package draderel.AndroidClient.AndroidClient;

public class SimpleEvent2 {
    public int mark;

    public SimpleEvent2(int mark) {
        this.mark = mark;
    }

    public SimpleEvent2() { }
}
