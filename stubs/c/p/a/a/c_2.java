// Stand-in for the puzzle library's Line (not served), under the name the layouts import: only
// its direction.
package c.p.a.a;

public class c_2 {
    public enum a_2 { HORIZONTAL, VERTICAL }
}
