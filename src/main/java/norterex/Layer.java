/*
 * Layer values compare by identity, since equals is not overridden; NONE is one shared instance.
 */
package norterex;

/**
 * A layer of the graph; the caller's registry hands out values other than NONE.
 */
public class Layer {

	public static final Layer NONE = new Layer();
}
