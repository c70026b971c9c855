// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: the base layer's real name,
// for the one caller that uses it. The layer itself is f_2.
package per.goweii.anylayer;

/** Holds the real name of f_2's nested animator creator. */
public interface Layer {

    /** f_2.k_2 under its real name. */
    interface AnimatorCreator extends f_2.k_2 {
    }
}
