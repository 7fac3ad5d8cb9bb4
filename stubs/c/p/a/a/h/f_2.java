// Stand-in for the puzzle library's second straight layout base (not served): the same steps.
package c.p.a.a.h;

public abstract class f_2 extends e_2 {
}
