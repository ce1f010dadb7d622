/*
 * Holds a spring's tension and friction, set by the constructor, plus stiffness and damping fields
 * it leaves at zero; DEFAULT is a shared, mutable instance.
 */
package app.spring;

public class SpringConfig {

    public static SpringConfig DEFAULT = new SpringConfig(176, 26);

    public double tension;
    public double friction;

    public double stiffness;
    public double damping;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    @Override
    public String toString() {
        String string = "tension,friction=[" + tension + "," + friction + "]"
                + "stiffness,damping=[" + stiffness + "," + damping + "]";
        return string;
    }
}
